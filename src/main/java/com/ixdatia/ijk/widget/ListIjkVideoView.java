/*
 * Subclasses IjkVideoView. Each of the three standard view constructors passes straight to it, and
 * the only change is addRenderViewOnCreate answering false, so the parent's construction-time hook
 * is turned down.
 */
package com.ixdatia.ijk.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 列表里的视频控件：创建时是空的，setVideoPath 时才放上画面，所以 getChildCount() 为 0 表示还没有播放过。
 * 释放后调用方可以 removeAllViews 回到空的状态。
 */
public class ListIjkVideoView extends IjkVideoView {

    public ListIjkVideoView(Context context) {
        super(context);
    }

    public ListIjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListIjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean addRenderViewOnCreate() {
        return false;
    }
}
