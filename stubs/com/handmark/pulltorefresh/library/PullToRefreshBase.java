// Stand-in for the Handmark PullToRefresh library's PullToRefreshBase: a vertical layout holding a
// pull header, the refreshable view and a pull footer. Dragging the content down at its start (or
// up at its end, as the Mode allows) past the header height and letting go starts a refresh and
// calls the refresh listener; onRefreshComplete() hides the header again.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which ends of the content can be pulled. */
    public enum Mode {
        /**
         * Only four modes exist here; the library's Mode also has MANUAL_REFRESH_ONLY, plus older
         * aliases such as PULL_DOWN_TO_REFRESH.
         */
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /**
     * The library's State also has MANUAL_REFRESHING and OVERSCROLLING, and this stub never
     * reaches those states.
     */
    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** A pull moves the content by half the finger's travel. */
    private static final float FRICTION = 2.0f;

    private T refreshableView;
    private FrameLayout refreshableViewWrapper;
    private TextView headerLabel;
    private TextView footerLabel;
    private int loadingSize;
    private int touchSlop;

    private Mode mode = Mode.PULL_FROM_START;
    private State state = State.RESET;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;

    private float initialY;
    private boolean beingDragged;
    private boolean pullingFromStart = true;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        loadingSize = Math.round(60 * context.getResources().getDisplayMetrics().density);

        headerLabel = createLabel(context);
        addView(headerLabel, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, loadingSize));

        refreshableView = createRefreshableView(context, attrs);
        refreshableViewWrapper = new FrameLayout(context);
        refreshableViewWrapper.addView(refreshableView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(refreshableViewWrapper, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

        footerLabel = createLabel(context);
        addView(footerLabel, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, loadingSize));

        // Header and footer sit just outside the visible area; a pull scrolls one of them in.
        setPadding(0, -loadingSize, 0, -loadingSize);
        updateLabels();
    }

    private TextView createLabel(Context context) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextSize(14);
        label.setTextColor(0xff999999);
        return label;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the content shows its first row, so a downward pull may start. */
    protected abstract boolean isReadyForPullStart();

    /** True when the content shows its last row, so an upward pull may start. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    FrameLayout getRefreshableViewWrapper() {
        return refreshableViewWrapper;
    }

    public final void setMode(Mode mode) {
        if (mode != null && mode != this.mode) {
            this.mode = mode;
            if (state != State.REFRESHING) {
                resetHeader();
            }
        }
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    /** Shows the refreshing header without calling the listener. */
    public final void setRefreshing() {
        // In this stub the refreshing header only appears and the refresh listener is never
        // called. In the library, setRefreshing() does call the listener once the header has
        // scrolled into view.
        if (state == State.REFRESHING) {
            return;
        }
        pullingFromStart = !mode.permitsPullFromEnd() || mode.permitsPullFromStart();
        setState(State.REFRESHING);
    }

    /** Ends a refresh: the header scrolls away and pulling works again. */
    public final void onRefreshComplete() {
        if (state != State.RESET) {
            resetHeader();
        }
    }

    private void resetHeader() {
        beingDragged = false;
        setState(State.RESET);
    }

    private void setState(State newState) {
        state = newState;
        // In this stub, RESET and REFRESHING jump straight to their scroll position with scrollTo.
        // The library moves the header into place with an animated smooth scroll instead.
        switch (newState) {
            case RESET:
                scrollTo(0, 0);
                break;
            case REFRESHING:
                scrollTo(0, pullingFromStart ? -loadingSize : loadingSize);
                break;
            default:
                break;
        }
        updateLabels();
    }

    private void updateLabels() {
        String text;
        switch (state) {
            case RELEASE_TO_REFRESH:
                text = "松开刷新";
                break;
            case REFRESHING:
                text = "正在加载...";
                break;
            default:
                text = null;
                break;
        }
        headerLabel.setText(text != null ? text : "下拉刷新");
        footerLabel.setText(text != null ? text : "上拉加载更多");
    }

    private void callRefreshListener() {
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (pullingFromStart) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private boolean canPull() {
        return mode != Mode.DISABLED && state != State.REFRESHING;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!canPull()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged) {
                    float dy = event.getY() - initialY;
                    if (dy > touchSlop && mode.permitsPullFromStart() && isReadyForPullStart()) {
                        beingDragged = true;
                        pullingFromStart = true;
                    } else if (dy < -touchSlop && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
                        beingDragged = true;
                        pullingFromStart = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
            default:
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canPull()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                return isReadyForPullStart() || isReadyForPullEnd();
            case MotionEvent.ACTION_MOVE:
                if (beingDragged) {
                    pullTo(event.getY());
                    return true;
                }
                return onInterceptTouchEvent(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    if (state == State.RELEASE_TO_REFRESH) {
                        setState(State.REFRESHING);
                        callRefreshListener();
                    } else {
                        setState(State.RESET);
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private void pullTo(float y) {
        int distance = Math.round((y - initialY) / FRICTION);
        int scroll = pullingFromStart ? Math.min(0, -distance) : Math.max(0, -distance);
        scrollTo(0, scroll);
        State pulled = Math.abs(scroll) >= loadingSize ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
        if (pulled != state) {
            state = pulled;
            updateLabels();
        }
    }
}
