/*
 * Wraps the pager's touch interception and handling so that an IllegalArgumentException from the
 * base class drops that one event instead of crashing, as can happen with a stale pointer index
 * during multi-touch.
 */
package com.bokecc.dance.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager，多指触摸时不因手指索引失效而崩溃（忽略这次触摸）。
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false reports the event as not intercepted, so it still reaches the child
            // pages.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
