/*
 * Round progress indicator: a filled disc centred in the view and, while progress is above zero, a
 * clockwise arc starting at the top that sweeps progress/max of a full turn around the disc.
 * Progress text with a "%" sign is drawn at the centre. Sizes and colours are read from styled
 * attributes once in the constructor, before the paints are built from them.
 */
package com.bokecc.dance.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bokecc.dance.R;

public class ArcProgressBar extends View {
    private Paint arcPaint;
    private Paint textPaint;
    private Paint circlePaint;
    private int centerX;
    private int centerY;
    private int progress;

    private float radius; // 圆的半径
    private float arcRadius; // 圆弧半径
    private float strokeWidth; // 圆弧宽度
    private int max = 100; // 最大值
    private float textHeight; // 文字高度
    private float textWidth; // 文字长度
    private int circleColor;
    private int arcColor;
    private int textColor;

    public ArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initPaints();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Values are read by raw index into the styleable array, so its attribute order must
        // match: 0 stroke width (default 10), 1 radius (default 80), then the circle, arc and text
        // colours (default -1).
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ArcProgressBar, 0, 0);
        radius = a.getDimension(1, 80);
        strokeWidth = a.getDimension(0, 10);
        circleColor = a.getColor(2, -1);
        arcColor = a.getColor(3, -1);
        textColor = a.getColor(4, -1);
        a.recycle();
        // The arc's centreline sits half a stroke outside the disc, so its inner edge meets the
        // rim: radius 80 and stroke 10 give arcRadius 85, and the stroke spans 80 to 90.
        arcRadius = radius + strokeWidth / 2;
    }

    private void initPaints() {
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(circleColor);
        circlePaint.setStyle(Paint.Style.FILL);

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setColor(arcColor);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textColor);
        // Text size is half the disc radius.
        textPaint.setTextSize(radius / 2);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Line height rounded up. onDraw uses it to place the baseline near the vertical centre.
        textHeight = (int) Math.ceil(fm.descent - fm.ascent);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The centre is recomputed on each draw, so size changes are followed.
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;

        // 绘制背景圆点
        canvas.drawCircle(centerX, centerY, radius, circlePaint);

        //  先画圆弧  再画百分比  因为百分比的中部距离底边大约是0.25 所以需要加上 这个值/4
        //  定义的大圆的坐标
        if(progress>0) {
            RectF oval = new RectF();
            oval.left = (centerX - arcRadius);
            oval.top = (centerY - arcRadius);
            oval.right = (float) (arcRadius * 2 + (centerX - arcRadius));
            oval.bottom = (float) (arcRadius * 2 + (centerY - arcRadius));
            // -90 degrees starts the arc at the top. The sweep is 360 × progress/max: progress 25
            // of 100 gives 90 degrees.
            canvas.drawArc(oval, -90, 360 * ((float) progress / max), false, arcPaint);
            // 绘制进度文字
            String text = progress + "%";
            // The text starts half its measured width left of centre, so it is centred
            // horizontally.
            textWidth = textPaint.measureText(text, 0, text.length());
            canvas.drawText(text, centerX - textWidth / 2, centerY + textHeight / 4, textPaint);
        }
    }

    /**
     * postInvalidate allows calls from any thread. The value is not clamped to the range 0 to max.
     */
    public void setProgress(int progress){
        this.progress = progress;
        postInvalidate();
    }

}
