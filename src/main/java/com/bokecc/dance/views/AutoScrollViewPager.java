/*
 * Keeps a self-reposting Runnable on a main-thread handler that advances the page. startAutoScroll
 * starts the chain, and touches and window attachment cancel and restart it. The autoScroll flag
 * decides whether those restarts happen.
 */
package com.bokecc.dance.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自动轮播的 ViewPager：startAutoScroll 之后每隔一段时间翻到下一页，最后一页之后回到第一页。
 * 手指按住时暂停，松开后重新计时；离开窗口时停止。
 */
public class AutoScrollViewPager extends ViewPager {

    /**
     * Bound to the main looper, so the paging Runnable always runs on the UI thread, whatever
     * thread created the view.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval;
    private boolean autoScroll;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            // Ends the chain without reposting when auto-scroll is off or there is at most one
            // page. It resumes on the next start, touch release or reattach.
            if (!autoScroll || adapter == null || adapter.getCount() <= 1) {
                return;
            }
            // From the last page it jumps back without animation. With 3 pages and the current
            // page at 2, next is 3, so page 0 is shown.
            int next = getCurrentItem() + 1;
            if (next >= adapter.getCount()) {
                setCurrentItem(0, false);
            } else {
                setCurrentItem(next, true);
            }
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 每隔 intervalMillis 毫秒翻一页
     */
    public void startAutoScroll(long intervalMillis) {
        interval = intervalMillis;
        autoScroll = true;
        // Removing first keeps a single pending chain when start is called repeatedly.
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, interval);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (autoScroll) {
            int action = ev.getActionMasked();
            // Cancels on press so the page does not move under the finger; the full interval
            // restarts on release or cancel.
            if (action == MotionEvent.ACTION_DOWN) {
                handler.removeCallbacks(scrollTask);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                handler.removeCallbacks(scrollTask);
                handler.postDelayed(scrollTask, interval);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels before detaching, so the handler holds no pending post for a detached view.
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only if startAutoScroll was called earlier, and uses the last interval given.
        if (autoScroll) {
            handler.removeCallbacks(scrollTask);
            handler.postDelayed(scrollTask, interval);
        }
    }
}
