/*
 * ImageView that, while it holds a drawable, takes the full offered width and sets its height to
 * half of it; without a drawable it measures as a normal ImageView.
 */
package com.bokecc.dance.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AspectRatioImageView1  extends ImageView {

    public AspectRatioImageView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioImageView1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getDrawable() != null) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Integer division rounds down: width 301 gives height 150. The height spec and both
            // spec modes are ignored.
            setMeasuredDimension(width, width *1 /2);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
