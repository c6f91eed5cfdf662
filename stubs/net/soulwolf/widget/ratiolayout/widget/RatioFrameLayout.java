// Stand-in for the ratiolayout library's RatioFrameLayout: a FrameLayout kept at a width:height
// ratio. a(mode, ratioWidth, ratioHeight) sets the ratio and which side is given; without a ratio
// it measures as a plain FrameLayout.
package net.soulwolf.widget.ratiolayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import net.soulwolf.widget.ratiolayout.RatioDatumMode;

public class RatioFrameLayout extends FrameLayout {

    private RatioDatumMode datumMode = RatioDatumMode.DATUM_WIDTH;
    private float ratioWidth;
    private float ratioHeight;

    public RatioFrameLayout(Context context) {
        super(context);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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
