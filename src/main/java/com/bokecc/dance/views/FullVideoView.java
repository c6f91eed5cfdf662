/*
 * A VideoView that sizes itself to the parent's limits instead of to the video's aspect ratio,
 * stretching the picture over the whole area.
 */
package com.bokecc.dance.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 铺满父布局的 VideoView：不按视频宽高比缩小自己，视频被拉伸到整个区域（开屏视频广告、引导视频用）。
 */
public class FullVideoView extends VideoView {

    public FullVideoView(Context context) {
        super(context);
    }

    public FullVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a default of 0, an exact or at-most spec yields the spec size, while an unspecified
        // spec yields 0.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
