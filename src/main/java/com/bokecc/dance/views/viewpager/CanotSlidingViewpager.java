/*
 * A ViewPager that filters touch input by drag direction. Both the intercept handler and the touch
 * handler first ask isSwipeAllowed, and the ViewPager sees the event only if that check agrees.
 * The down event stores its x position in downX and later move events are compared against it, so
 * the direction test relies on the down event being seen first.
 */
package com.bokecc.dance.views.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class CanotSlidingViewpager extends ViewPager {

    /**
     * The constructor sets this to right; with all no filtering is done, and with none every event
     * is blocked.
     */
    private SwipeDirection allowedSwipeDirection;

    private float downX;

    public CanotSlidingViewpager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.allowedSwipeDirection = SwipeDirection.right;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return this.isSwipeAllowed(ev) && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return this.isSwipeAllowed(ev) && super.onInterceptTouchEvent(ev);
    }

    private boolean isSwipeAllowed(MotionEvent event) {
        if (this.allowedSwipeDirection == SwipeDirection.all) return true;

        if (this.allowedSwipeDirection == SwipeDirection.none) return false;

        // 0 = ACTION_DOWN, 2 = ACTION_MOVE
        if (event.getAction() == 0) {
            this.downX = event.getX();
            return true;
        } else if (event.getAction() == 2) {
            try {
                float deltaX = event.getX() - this.downX;
                Log.i("CanotSlidingViewpager", "IsSwipeAllowed: " + deltaX);
                // A positive delta is a drag toward larger x. For example, down at 100 and move at
                // 130 gives 30, which is rejected when the setting is right, while left rejects
                // negative deltas.
                if (deltaX > 0.0F
                        && this.allowedSwipeDirection == SwipeDirection.right)
                    return false;
                if (deltaX < 0.0F
                        && this.allowedSwipeDirection == SwipeDirection.left) {
                    return false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Up, cancel and any other actions always pass, as do moves with zero delta.
        return true;
    }

    public void setAllowedSwipeDirection(SwipeDirection direction) {
        this.allowedSwipeDirection = direction;
    }
}
