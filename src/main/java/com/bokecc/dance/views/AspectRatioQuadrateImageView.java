/*
 * ImageView that measures as a square, as wide as the offered width, while it holds a drawable,
 * and measures normally when it has none.
 */
package com.bokecc.dance.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AspectRatioQuadrateImageView extends ImageView {

	public AspectRatioQuadrateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AspectRatioQuadrateImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (getDrawable() != null) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// The width spec size is used for both sides, whatever the height spec or either mode
			// says.
			setMeasuredDimension(width, width);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
