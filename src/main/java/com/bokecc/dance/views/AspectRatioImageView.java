package com.bokecc.dance.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Once it has a drawable, this ImageView takes the full offered width and sets its height to width
 * × 285 / 504, ignoring the height spec. Without a drawable, it measures normally.
 */
public class AspectRatioImageView extends ImageView {

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        if (d != null) {
            int availableWidth = MeasureSpec.getSize(widthMeasureSpec);
            // Integer math truncates: a 1080 px width gives 307800 / 504 = 610 px.
            int availableHeight = availableWidth * 285 / 504;
            setMeasuredDimension(availableWidth, availableHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
