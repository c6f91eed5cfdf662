// Stand-in for the RangeSeekBar library (org.florescu, in the fork whose listener also gets the
// MotionEvent): a bar with two thumbs selecting a sub-range of [absolute min, absolute max].
// a(min, max) sets the absolute range; values come back in the number type of the absolute min.
// The listener hears of each touch down, move and up on a thumb.
package org.florescu.android.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A two-thumb range bar that keeps its selection as normalized positions in [0, 1] and turns them
 * into numbers of the absolute min's type; unlike the library, this stub reads no XML attributes
 * and draws plain circles for thumbs, with no images or value labels.
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T> {
        void a(RangeSeekBar<?> bar, T minValue, T maxValue, MotionEvent event);
    }

    private static final int LINE_COLOR = 0xffcccccc;
    private static final int RANGE_COLOR = 0xff3ba5f9;
    private static final int THUMB_COLOR = 0xffffffff;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float lineHeight;

    private T absoluteMinValue;
    private T absoluteMaxValue;
    private double normalizedMinValue = 0d;
    private double normalizedMaxValue = 1d;
    private boolean draggingMinThumb;
    private boolean dragging;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        lineHeight = 3 * density;
        setFocusable(true);
    }

    /** Sets the absolute range; the selection becomes the whole range. */
    public void a(T minValue, T maxValue) {
        absoluteMinValue = minValue;
        absoluteMaxValue = maxValue;
        normalizedMinValue = 0d;
        normalizedMaxValue = 1d;
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    public T getSelectedMinValue() {
        return toValue(normalizedMinValue);
    }

    public T getSelectedMaxValue() {
        return toValue(normalizedMaxValue);
    }

    public void setSelectedMinValue(T value) {
        normalizedMinValue = Math.min(toNormalized(value), normalizedMaxValue);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        normalizedMaxValue = Math.max(toNormalized(value), normalizedMinValue);
        invalidate();
    }

    private double absoluteMin() {
        return absoluteMinValue == null ? 0d : absoluteMinValue.doubleValue();
    }

    private double absoluteMax() {
        return absoluteMaxValue == null ? 0d : absoluteMaxValue.doubleValue();
    }

    private double toNormalized(T value) {
        double span = absoluteMax() - absoluteMin();
        if (value == null || span == 0d) {
            return 0d;
        }
        return Math.min(1d, Math.max(0d, (value.doubleValue() - absoluteMin()) / span));
    }

    /** The value at a normalized position, in the number type of the absolute min. */
    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        double value = absoluteMin() + normalized * (absoluteMax() - absoluteMin());
        Number result;
        if (absoluteMinValue instanceof Integer) {
            result = (int) Math.round(value);
        } else if (absoluteMinValue instanceof Long) {
            result = Math.round(value);
        } else if (absoluteMinValue instanceof Float) {
            result = (float) value;
        } else if (absoluteMinValue instanceof Short) {
            result = (short) Math.round(value);
        } else if (absoluteMinValue instanceof Byte) {
            result = (byte) Math.round(value);
        } else {
            // Any other number type comes back as a Double here, whereas the library's number-type
            // lookup throws for a type it does not support.
            result = value;
        }
        return (T) result;
    }

    private float lineLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float lineWidth() {
        return Math.max(0f, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius);
    }

    private float toScreenX(double normalized) {
        return (float) (lineLeft() + normalized * lineWidth());
    }

    private double toNormalizedX(float x) {
        float width = lineWidth();
        if (width <= 0f) {
            return 0d;
        }
        return Math.min(1d, Math.max(0d, (x - lineLeft()) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? 200 : MeasureSpec.getSize(widthMeasureSpec);
        int height = resolveSize((int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float minX = toScreenX(normalizedMinValue);
        float maxX = toScreenX(normalizedMaxValue);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(LINE_COLOR);
        canvas.drawRect(lineLeft(), centerY - lineHeight / 2, lineLeft() + lineWidth(), centerY + lineHeight / 2, paint);
        paint.setColor(RANGE_COLOR);
        canvas.drawRect(minX, centerY - lineHeight / 2, maxX, centerY + lineHeight / 2, paint);
        paint.setColor(THUMB_COLOR);
        canvas.drawCircle(minX, centerY, thumbRadius, paint);
        canvas.drawCircle(maxX, centerY, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                float minDistance = Math.abs(x - toScreenX(normalizedMinValue));
                float maxDistance = Math.abs(x - toScreenX(normalizedMaxValue));
                if (Math.min(minDistance, maxDistance) > 2 * thumbRadius) {
                    return false;
                }
                // Thumbs on top of each other: in the right half take the min thumb (it has room
                // to the left), in the left half the max thumb.
                draggingMinThumb = minDistance < maxDistance
                        || (minDistance == maxDistance && normalizedMinValue > 0.5d);
                dragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                setPressed(true);
                notifyListener(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    moveThumb(event.getX());
                    notifyListener(event);
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    moveThumb(event.getX());
                    dragging = false;
                    setPressed(false);
                    notifyListener(event);
                    return true;
                }
                return false;
            default:
                return dragging;
        }
    }

    private void moveThumb(float x) {
        double normalized = toNormalizedX(x);
        if (draggingMinThumb) {
            normalizedMinValue = Math.min(normalized, normalizedMaxValue);
        } else {
            normalizedMaxValue = Math.max(normalized, normalizedMinValue);
        }
        invalidate();
    }

    private void notifyListener(MotionEvent event) {
        if (listener != null) {
            listener.a(this, getSelectedMinValue(), getSelectedMaxValue(), event);
        }
    }
}
