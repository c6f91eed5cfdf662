// Stand-in for the PullToRefresh fork's SuperSwipeRefreshLayout: the support library's
// SwipeRefreshLayout with the fork's listener. a() on the listener is the refresh; while the
// finger pulls the child down at its top, a(int) gets the pull distance and a(boolean) whether
// letting go now would refresh. The layout's a() tells whether a refresh is running.
package com.handmark.pulltorefresh.library.swipe;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SuperSwipeRefreshLayout extends SwipeRefreshLayout {

    public interface c {
        void a();

        void a(int distance);

        void a(boolean enable);
    }

    /** The finger travels twice as far as the spinner, as in SwipeRefreshLayout. */
    private static final float DRAG_RATE = 0.5f;

    private final int triggerDistance;
    private c onPullRefreshListener;
    private float downY;

    public SuperSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        triggerDistance = Math.round(64 * context.getResources().getDisplayMetrics().density);
        setDistanceToTriggerSync(triggerDistance);
    }

    public void setOnPullRefreshListener(final c listener) {
        onPullRefreshListener = listener;
        setOnRefreshListener(listener == null ? null : new OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.a();
            }
        });
    }

    /** True while a refresh is running. */
    public boolean a() {
        return isRefreshing();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (onPullRefreshListener != null && isEnabled() && !isRefreshing()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!canChildScrollUp()) {
                        int distance = Math.max(0, Math.round((event.getY() - downY) * DRAG_RATE));
                        onPullRefreshListener.a(distance);
                        onPullRefreshListener.a(distance > triggerDistance);
                    }
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
