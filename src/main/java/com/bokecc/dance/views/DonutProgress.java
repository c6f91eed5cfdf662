/*
 * Draws a circular progress ring. The constructor reads colours, stroke widths, text sizes and the
 * max from XML attributes, and initPaints copies them into the paints once. onDraw recomputes the
 * geometry from the current size on every pass: the finished arc starts at the top, the unfinished
 * arc covers the rest, and an optional filled inner disc and centred text sit inside. setProgress
 * and setMax clamp their values and invalidate, so each draw uses the latest numbers. Colour and
 * size fields reach the paints only through initPaints, so they take effect only at construction.
 */
package com.bokecc.dance.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.bokecc.dance.R;

/**
 * 环形进度条：底色圆环上画出已完成部分的圆弧，中间可显示 “前缀 + 进度 + 后缀” 的文字和一行底部文字。
 */
public class DonutProgress extends View {

    private final Paint finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint innerCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint innerBottomTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF finishedOuterRect = new RectF();
    private final RectF unfinishedOuterRect = new RectF();

    private int progress;
    private int max = 100;
    private int finishedColor;
    private int unfinishedColor;
    private float finishedStrokeWidth;
    private float unfinishedStrokeWidth;
    private int innerBackgroundColor;
    private float textSize;
    private int textColor;
    private String prefixText;
    private String suffixText;
    private String innerBottomText;
    private float innerBottomTextSize;
    private int innerBottomTextColor;
    /**
     * 是否在中间显示进度文字
     */
    private boolean showProgress = true;

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DonutProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The defaults are converted once here into pixels for the current display: a 4dp stroke
        // and 14sp text.
        float defaultStroke = dp(4);
        float defaultText = sp(14);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DonutProgress, defStyleAttr, 0);
        try {
            finishedColor = a.getColor(R.styleable.DonutProgress_donut_finished_color, Color.rgb(66, 145, 241));
            unfinishedColor = a.getColor(R.styleable.DonutProgress_donut_unfinished_color, Color.rgb(204, 204, 204));
            textColor = a.getColor(R.styleable.DonutProgress_donut_text_color, Color.WHITE);
            textSize = a.getDimension(R.styleable.DonutProgress_donut_text_size, defaultText);
            // A zero or negative max falls back to 100, which keeps the sweep division in onDraw
            // from ever dividing by zero.
            max = a.getInt(R.styleable.DonutProgress_donut_max, 100);
            if (max <= 0) {
                max = 100;
            }
            progress = a.getInt(R.styleable.DonutProgress_donut_progress, 0);
            finishedStrokeWidth = a.getDimension(R.styleable.DonutProgress_donut_finished_stroke_width, defaultStroke);
            unfinishedStrokeWidth = a.getDimension(R.styleable.DonutProgress_donut_unfinished_stroke_width, defaultStroke);
            prefixText = a.getString(R.styleable.DonutProgress_donut_prefix_text);
            suffixText = a.getString(R.styleable.DonutProgress_donut_suffix_text);
            // Without a suffix attribute the text reads as a percentage, for example "25%".
            if (suffixText == null) {
                suffixText = "%";
            }
            innerBackgroundColor = a.getColor(R.styleable.DonutProgress_donut_background_color, Color.TRANSPARENT);
            innerBottomText = a.getString(R.styleable.DonutProgress_donut_inner_bottom_text);
            innerBottomTextSize = a.getDimension(R.styleable.DonutProgress_donut_inner_bottom_text_size, defaultText);
            // The bottom text colour defaults to the main text colour, so this line must stay
            // after textColor is read.
            innerBottomTextColor = a.getColor(R.styleable.DonutProgress_donut_inner_bottom_text_color, textColor);
        } finally {
            // TypedArray is a shared resource and must be recycled even if reading an attribute
            // throws.
            a.recycle();
        }
        initPaints();
    }

    private void initPaints() {
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        innerBottomTextPaint.setColor(innerBottomTextColor);
        innerBottomTextPaint.setTextSize(innerBottomTextSize);
        innerBottomTextPaint.setTextAlign(Paint.Align.CENTER);

        finishedPaint.setColor(finishedColor);
        finishedPaint.setStyle(Paint.Style.STROKE);
        finishedPaint.setStrokeWidth(finishedStrokeWidth);

        unfinishedPaint.setColor(unfinishedColor);
        unfinishedPaint.setStyle(Paint.Style.STROKE);
        unfinishedPaint.setStrokeWidth(unfinishedStrokeWidth);

        innerCirclePaint.setColor(innerBackgroundColor);
    }

    public void setMax(int max) {
        if (max > 0) {
            this.max = max;
            // Lowering max also pulls progress down: progress 80 with a new max of 50 becomes 50.
            // Non-positive values are ignored.
            this.progress = Math.min(progress, max);
            invalidate();
        }
    }

    public void setProgress(int progress) {
        // Clamped into [0, max]: with max 100, -5 gives 0 and 130 gives 100.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * 设置是否在圆环中间显示进度文字
     */
    public void setShowProgress(boolean showProgress) {
        if (this.showProgress != showProgress) {
            this.showProgress = showProgress;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // The ring fits the smaller side and is centred, so a 300x200 view gives a 200px square
        // starting at left 50, top 0.
        float size = Math.min(width, height);
        float delta = Math.max(finishedStrokeWidth, unfinishedStrokeWidth);
        float left = (width - size) / 2f;
        float top = (height - size) / 2f;
        // Both rects are inset by the thicker stroke on every side, so that stroke, which
        // straddles the arc's path, stays inside the view.
        finishedOuterRect.set(left + delta, top + delta, left + size - delta, top + size - delta);
        unfinishedOuterRect.set(left + delta, top + delta, left + size - delta, top + size - delta);

        // Worked example: size 200 with strokes 10 and 4 gives delta 10, and (200 - 4 + 6) / 2 -
        // 10 = 91px.
        float innerRadius = (size - Math.min(finishedStrokeWidth, unfinishedStrokeWidth)
                + Math.abs(finishedStrokeWidth - unfinishedStrokeWidth)) / 2f - delta;
        // The disc is skipped for a fully transparent background, and when strokes are thick
        // enough to leave no positive radius.
        if (innerRadius > 0 && Color.alpha(innerBackgroundColor) != 0) {
            canvas.drawCircle(width / 2f, height / 2f, innerRadius, innerCirclePaint);
        }
        // This is the finished arc in degrees: progress 25 of max 100 gives 90, drawn clockwise
        // from -90 (the top). The unfinished arc starts where that one ends and covers the
        // remaining 270.
        float sweep = progress * 360f / max;
        canvas.drawArc(finishedOuterRect, -90, sweep, false, finishedPaint);
        canvas.drawArc(unfinishedOuterRect, -90 + sweep, 360 - sweep, false, unfinishedPaint);

        if (showProgress) {
            String text = (prefixText == null ? "" : prefixText) + progress + suffixText;
            // ascent is negative, so this sum is negative, and a baseline at (height - sum) / 2
            // centres the glyphs vertically. For example, height 200 with ascent -30 and descent 8
            // gives a baseline of 111.
            float textHeight = textPaint.descent() + textPaint.ascent();
            canvas.drawText(text, width / 2f, (height - textHeight) / 2f, textPaint);
            // The bottom line appears only together with the progress text and only for a
            // non-empty string. Its baseline sits a quarter of the ring size above the view's
            // bottom edge, shifted by half its own metrics.
            if (!TextUtils.isEmpty(innerBottomText)) {
                float bottomHeight = innerBottomTextPaint.descent() + innerBottomTextPaint.ascent();
                canvas.drawText(innerBottomText, width / 2f,
                        height - size * 0.25f - bottomHeight / 2f, innerBottomTextPaint);
            }
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }
}
