// Stand-in for the ratiolayout library's RatioRelativeLayout: a RelativeLayout kept at a width:height
// ratio. a(mode, ratioWidth, ratioHeight) sets the ratio and which side is given; without a ratio
// it measures as a plain RelativeLayout.
package net.soulwolf.widget.ratiolayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import net.soulwolf.widget.ratiolayout.RatioDatumMode;

public class RatioRelativeLayout extends RelativeLayout {

    private RatioDatumMode datumMode = RatioDatumMode.DATUM_WIDTH;
    private float ratioWidth;
    private float ratioHeight;

    public RatioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a(RatioDatumMode mode, float ratioWidth, float ratioHeight) {
        this.datumMode = mode;
        this.ratioWidth = ratioWidth;
        this.ratioHeight = ratioHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] specs = datumMode.measureSpecs(ratioWidth, ratioHeight, widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(specs[0], specs[1]);
    }
}
