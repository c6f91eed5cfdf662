// Stand-in for the PullToRefresh fork's SmartPullableLayout: a frame around one scrolling child
// (list or recycler). Dragging the child down at its top past the header height and letting go
// calls the listener's a() (refresh); dragging it up at its bottom, when pull-up is enabled, calls
// b() (load more). The layout's b() ends either and moves the child back.
package com.handmark.pulltorefresh.library.smartpull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SmartPullableLayout extends FrameLayout {

    /** a(): pulled down and released (refresh). b(): pulled up and released (load more). */
    public interface c {
        void a();

        void b();
    }

    private static final int IDLE = 0;
    private static final int PULLING_DOWN = 1;
    private static final int PULLING_UP = 2;
    private static final int REFRESHING = 3;
    private static final int LOADING = 4;

    private static final float FRICTION = 2.0f;

    private final TextView header;
    private final TextView footer;
    private final int triggerSize;
    private final int touchSlop;

    private c onPullListener;
    private boolean pullUpEnabled = true;
    private int state = IDLE;
    private float initialY;
    private float offset;

    public SmartPullableLayout(Context context) {
        this(context, null);
    }

    public SmartPullableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerSize = Math.round(60 * context.getResources().getDisplayMetrics().density);
        header = createLabel(context, Gravity.TOP);
        footer = createLabel(context, Gravity.BOTTOM);
    }

    private TextView createLabel(Context context, int gravity) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextSize(14);
        label.setTextColor(0xff999999);
        label.setVisibility(INVISIBLE);
        // Added first, so the content drawn later covers it until it moves aside.
        addView(label, 0, new LayoutParams(LayoutParams.MATCH_PARENT, triggerSize, gravity));
        return label;
    }

    public void setOnPullListener(c listener) {
        onPullListener = listener;
    }

    public void setPullUpEnabled(boolean enabled) {
        pullUpEnabled = enabled;
    }

    /** Ends a refresh or load: the content goes back into place. */
    public void b() {
        state = IDLE;
        moveContent(0);
    }

    private View getContent() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                return child;
            }
        }
        return null;
    }

    private void moveContent(float y) {
        offset = y;
        View content = getContent();
        if (content != null) {
            content.setTranslationY(y);
        }
        header.setVisibility(y > 0 ? VISIBLE : INVISIBLE);
        footer.setVisibility(y < 0 ? VISIBLE : INVISIBLE);
        boolean past = Math.abs(y) >= triggerSize;
        if (state == REFRESHING || state == LOADING) {
            header.setText("正在刷新...");
            footer.setText("正在加载...");
        } else {
            header.setText(past ? "松开刷新" : "下拉刷新");
            footer.setText(past ? "松开加载更多" : "上拉加载更多");
        }
    }

    private boolean canPull() {
        return isEnabled() && getContent() != null && (state == IDLE || state == PULLING_DOWN || state == PULLING_UP);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!canPull()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                state = IDLE;
                break;
            case MotionEvent.ACTION_MOVE:
                startPullIfReady(event.getY() - initialY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state != PULLING_DOWN && state != PULLING_UP) {
                    state = IDLE;
                }
                break;
            default:
                break;
        }
        return state == PULLING_DOWN || state == PULLING_UP;
    }

    private void startPullIfReady(float dy) {
        if (state != IDLE) {
            return;
        }
        View content = getContent();
        if (dy > touchSlop && !content.canScrollVertically(-1)) {
            state = PULLING_DOWN;
        } else if (dy < -touchSlop && pullUpEnabled && !content.canScrollVertically(1)) {
            state = PULLING_UP;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canPull()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - initialY;
                startPullIfReady(dy);
                if (state == PULLING_DOWN) {
                    moveContent(Math.max(0, dy / FRICTION));
                } else if (state == PULLING_UP) {
                    moveContent(Math.min(0, dy / FRICTION));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                return true;
            default:
                return false;
        }
    }

    private void release() {
        boolean past = Math.abs(offset) >= triggerSize;
        if (state == PULLING_DOWN && past) {
            state = REFRESHING;
            moveContent(triggerSize);
            if (onPullListener != null) {
                onPullListener.a();
            }
        } else if (state == PULLING_UP && past) {
            state = LOADING;
            moveContent(-triggerSize);
            if (onPullListener != null) {
                onPullListener.b();
            }
        } else {
            state = IDLE;
            moveContent(0);
        }
    }
}
