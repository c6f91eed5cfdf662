/*
 * Vertical LinearLayout holding one scrolling content view made by the subclass, plus a zoom image
 * and header content inflated from layout attributes for the subclass to place.
 * onInterceptTouchEvent watches for a downward drag past the touch slop while the content is at
 * its top and then claims the gesture; onTouchEvent turns the drag into a pull distance for
 * pullHeaderToZoom and, on release, animates that distance back to zero and notifies the listener.
 * The subclass supplies the content view, the at-top check and the header resizing.
 */
package com.bokecc.dance.views.pulltozoomview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.bokecc.dance.R;

/**
 * 下拉放大头部的容器：内容（getPullRootView）滚到顶后继续下拉，头部跟着拉高、图片放大，松手弹回并回调
 * onPullZoomEnd。头部的放大图（zoomView）和头部内容（headerView）来自布局属性 zoomView、headerView。
 */
public abstract class PullToZoomBase<T extends View> extends LinearLayout {

    /**
     * The pull distance is finger travel divided by this: a 300px drag stretches the header by
     * 150px.
     */
    private static final float FRICTION = 2.0f;

    protected T rootView;
    protected View headerView;
    protected View zoomView;

    private boolean zoomEnabled = true;
    private boolean parallax = true;
    private boolean hideHeader;
    private boolean zooming;
    private boolean beingDragged;
    private float lastMotionY;
    private float initialMotionY;
    private final int touchSlop;
    private OnPullZoomListener onPullZoomListener;
    private ValueAnimator resetAnimator;

    public PullToZoomBase(Context context) {
        this(context, null);
    }

    public PullToZoomBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // createRootView runs inside this constructor, before any subclass field initialisers or
        // constructor body, so implementations cannot rely on subclass fields.
        rootView = createRootView(context, attrs);
        if (attrs != null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToZoomView);
            // A missing attribute yields 0 and leaves the view null; views are inflated without a
            // parent, so layout_ attributes on their root elements are not applied and the
            // subclass supplies layout params when adding them.
            int zoomViewResId = a.getResourceId(R.styleable.PullToZoomView_zoomView, 0);
            if (zoomViewResId > 0) {
                zoomView = inflater.inflate(zoomViewResId, null, false);
            }
            int headerViewResId = a.getResourceId(R.styleable.PullToZoomView_headerView, 0);
            if (headerViewResId > 0) {
                headerView = inflater.inflate(headerViewResId, null, false);
            }
            // Parallax defaults to on when the attribute is absent.
            parallax = a.getBoolean(R.styleable.PullToZoomView_isHeaderParallax, true);
            a.recycle();
        }
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Called from the constructor with the same attributes as this view; the result fills the
     * whole layout.
     */
    protected abstract T createRootView(Context context, AttributeSet attrs);

    /**
     * 内容已滚到最顶，可以开始下拉放大
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * 下拉了 distance 像素（正值），放大头部
     */
    protected abstract void pullHeaderToZoom(int distance);

    /**
     * 头部当前被拉高的像素
     */
    protected abstract int getZoomedDistance();

    public T getPullRootView() {
        return rootView;
    }

    public View getZoomView() {
        return zoomView;
    }

    public View getHeaderView() {
        return headerView;
    }

    public void setOnPullZoomListener(OnPullZoomListener listener) {
        this.onPullZoomListener = listener;
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    /**
     * 滚动内容时头部是否以一半的速度视差移动
     */
    public void setParallax(boolean parallax) {
        this.parallax = parallax;
    }

    public boolean isParallax() {
        return parallax;
    }

    public void setHideHeader(boolean hideHeader) {
        this.hideHeader = hideHeader;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With zooming off or the header hidden, touches pass straight through to the content.
        if (!zoomEnabled || hideHeader) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            beingDragged = false;
            return false;
        }
        // Once a drag has started, every later event in the gesture is intercepted, so the content
        // does not scroll at the same time.
        if (action != MotionEvent.ACTION_DOWN && beingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastMotionY = initialMotionY = event.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isReadyForPullStart()) {
                    float dy = event.getY() - lastMotionY;
                    // Only a downward move larger than the slop starts a drag; initialMotionY
                    // stays at the anchor, so the slop distance counts toward the pull.
                    if (dy > touchSlop) {
                        lastMotionY = event.getY();
                        beingDragged = true;
                    }
                } else {
                    // While the content can still scroll, the anchor follows the finger, so the
                    // slop is measured from where the content reached its top rather than from the
                    // first touch.
                    lastMotionY = initialMotionY = event.getY();
                }
                break;
            default:
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnabled || hideHeader) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming DOWN only when at the top lets this view receive the rest of the
                // gesture when no child consumed it.
                if (isReadyForPullStart()) {
                    lastMotionY = initialMotionY = event.getY();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (beingDragged) {
                    lastMotionY = event.getY();
                    // Measured from initialMotionY rather than the previous event and never
                    // negative: moving back above the start point gives 0 instead of shrinking the
                    // header below its resting height.
                    int distance = Math.round(Math.max(0, lastMotionY - initialMotionY) / FRICTION);
                    pullHeaderToZoom(distance);
                    zooming = true;
                    if (onPullZoomListener != null) {
                        onPullZoomListener.onPullZooming(distance);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    // zooming is set only after a move was applied, so a drag that ends without
                    // one neither animates nor reports an end.
                    if (zooming) {
                        smoothScrollToTop();
                        zooming = false;
                        if (onPullZoomListener != null) {
                            onPullZoomListener.onPullZoomEnd();
                        }
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * 松手后头部弹回原来的大小
     */
    protected void smoothScrollToTop() {
        if (resetAnimator != null) {
            resetAnimator.cancel();
        }
        // Cancelling the previous animation keeps two animators from resizing the header at once;
        // the new one runs from the current stretch to 0 over 200ms, for example 150 down to 0,
        // each value passed to pullHeaderToZoom.
        resetAnimator = ValueAnimator.ofInt(getZoomedDistance(), 0);
        resetAnimator.setDuration(200);
        resetAnimator.setInterpolator(new DecelerateInterpolator());
        resetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pullHeaderToZoom((Integer) animation.getAnimatedValue());
            }
        });
        resetAnimator.start();
    }

    public interface OnPullZoomListener {
        /**
         * 正在下拉，参数为拉出的距离（像素）
         */
        void onPullZooming(int state);

        /**
         * 松手，下拉结束
         */
        void onPullZoomEnd();
    }
}
