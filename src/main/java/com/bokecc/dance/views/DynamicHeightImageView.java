package com.bokecc.dance.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height follows its measured width times a ratio set by the caller; the
 * default ratio of 0 keeps normal measuring.
 */
public class DynamicHeightImageView extends ImageView{

	private float ratio = 0;
	public DynamicHeightImageView(Context context){
	    super(context);
	}
	public DynamicHeightImageView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}
	
	public void setRatio(float ratio) {
		this.ratio = ratio;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    
	    if(ratio != 0) {
		    int width = getMeasuredWidth();
		    // For example, width 400 with ratio 0.75 gives height 300; the cast drops any
		    // fraction.
		    int height = (int) (width * ratio);
		    setMeasuredDimension(width, height);
	    }
	}
}
