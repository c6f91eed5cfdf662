/*
 * Seek bar that runs vertically, with the bottom as 0 and the top as max. It takes whatever size
 * it is offered and rotates the canvas before the base class draws its horizontal track. Touch
 * handling is done here rather than by the base class, turning touch Y into progress and reporting
 * only the start and stop of tracking to its own listener interface. D-pad keys are remapped so
 * that up and down act as the base class's right and left.
 */
package com.bokecc.dance.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.AbsSeekBar;

public class VerticalSeekBar extends AbsSeekBar {
    private int measuredHeight;
    private int measuredWidth;
    private OnSeekBarChangeListener listener;
    private Drawable thumb;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void requestParentDisallowIntercept() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void updateProgressFromEvent(MotionEvent event) {
        int bottom = getHeight();
        // extra is the usable track length inside the top and bottom padding.
        int extra = bottom - getPaddingBottom() - getPaddingTop();
        float percent;
        int y = (int) event.getY();
        if (y > bottom - getPaddingBottom()) {
            percent = 0.0f;
        } else if (y < getPaddingTop()) {
            percent = 1.0f;
        } else {
            // Worked example: height 200, padding 10 at top and bottom, extra 180; a touch at
            // y=100 gives (190-100)/180 = 0.5, so progress is 50 when max is 100. Touches below
            // the padded bottom clamp to 0, and touches above the padded top clamp to 1.
            percent = (bottom - getPaddingBottom() - y) / ((float) (extra));
        }
        int offset = (int) (getMax() * percent);
        setProgress(offset);
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // Only key-down events are remapped; any other action returns false and stays unhandled.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        KeyEvent swap;
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_DPAD_DOWN:
            swap = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
            // KeyEvent.dispatch calls this view's onKeyDown directly, so the swapped key does not
            // pass back through this method. Down becomes left (lower progress) and up becomes
            // right (higher progress).
            return swap.dispatch(VerticalSeekBar.this);
        case KeyEvent.KEYCODE_DPAD_UP:
            swap = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
            return swap.dispatch(VerticalSeekBar.this);
        case KeyEvent.KEYCODE_DPAD_LEFT:
            swap = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
            return swap.dispatch(VerticalSeekBar.this);
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            swap = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
            return swap.dispatch(VerticalSeekBar.this);
        default:
            // Other keys are re-created carrying only the action and key code, so repeat count and
            // meta state are dropped.
            swap = new KeyEvent(KeyEvent.ACTION_DOWN, event.getKeyCode());
            return swap.dispatch(VerticalSeekBar.this);
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        // After rotating by -90 degrees, translating by -measuredHeight maps a drawing point (x,
        // y) to screen (y, height - x). The start of the horizontal track therefore lands at the
        // bottom edge.
        c.rotate(-90);
        c.translate(-measuredHeight, 0);
        super.onDraw(c);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Spec sizes are taken whatever their mode, so wrap_content also receives the full
        // available size. onDraw uses the stored height.
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Width and height are passed swapped, so the base class lays out its track along the
        // view's height to match the rotated drawing.
        super.onSizeChanged(h, w, oldw, oldh);
    }

    void notifyStartTrackingTouch() {
        if (listener != null) {
            listener.onStartTrackingTouch(this);
        }
    }

    void notifyStopTrackingTouch() {
        if (listener != null) {
            listener.onStopTrackingTouch(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar consumes no touches.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            setPressed(true);
            notifyStartTrackingTouch();
            updateProgressFromEvent(event);
            break;
        case MotionEvent.ACTION_MOVE:
            updateProgressFromEvent(event);
            // During a drag the parent is asked not to intercept, so a scrolling container cannot
            // take the gesture.
            requestParentDisallowIntercept();
            break;
        case MotionEvent.ACTION_UP:
            updateProgressFromEvent(event);
            notifyStopTrackingTouch();
            setPressed(false);
            break;
        // A cancel ends tracking without moving the progress.
        case MotionEvent.ACTION_CANCEL:
            notifyStopTrackingTouch();
            setPressed(false);
            break;
        }
        // Every event is consumed while enabled, including actions not listed.
        return true;
    }

    public void setOnSeekBarChangeListener(
            final OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setThumb(Drawable thumb) {
        this.thumb = thumb;
        super.setThumb(thumb);
    }

    public interface OnSeekBarChangeListener {
        public void onStartTrackingTouch(VerticalSeekBar seekBar);

        public void onStopTrackingTouch(VerticalSeekBar seekBar);
    }

}
