/*
 * Draws the drawable through a BitmapShader clipped to a circle centered in the padded area, then
 * strokes an optional ring at its edge. onDraw asks getBitmap for a bitmap and rebuilds the shader
 * only when that bitmap object changes. A non-bitmap drawable is rendered into a cached bitmap,
 * which is redrawn in place while the drawable and size stay the same. ImageView's own drawing and
 * scaleType are not used, because super.onDraw is never called.
 */
package com.bokecc.dance.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bokecc.dance.R;

/**
 * 圆形头像：把图片按中心裁剪画进一个圆里，可带一圈描边（border_width、border_color）。
 */
public class CircleImageView extends ImageView {

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();

    /**
     * In pixels; 0 means no ring, and the image fills the whole circle.
     */
    private int borderWidth;
    private int borderColor = Color.WHITE;

    /**
     * The drawable last rendered into convertedBitmap; together the two let getBitmap reuse one
     * bitmap across frames.
     */
    private Drawable convertedDrawable;
    private Bitmap convertedBitmap;
    /**
     * The bitmap the current shader was built from, compared by identity to decide whether a new
     * shader is needed.
     */
    private Bitmap shaderBitmap;
    private BitmapShader shader;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            // Attributes are read only when attrs is given; the one-argument constructor keeps
            // width 0 and white.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
            borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
            borderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.WHITE);
            a.recycle();
        }
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        // outer is half the shorter side, and inner leaves room for the ring. A 100x80 area with a
        // border of 4 gives outer 40 and inner 36.
        float outer = Math.min(width, height) / 2f;
        float inner = outer - borderWidth;

        Bitmap bitmap = getBitmap(drawable);
        if (bitmap != null && inner > 0) {
            // A redrawn convertedBitmap is the same object, so its shader is kept and simply shows
            // the new pixels.
            if (shader == null || bitmap != shaderBitmap) {
                shaderBitmap = bitmap;
                shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            }
            // 居中裁剪：短边撑满圆的直径
            float diameter = inner * 2;
            // Continuing the example, a 200x100 bitmap with diameter 72 gives scale max(0.36,
            // 0.72) = 0.72, so the bitmap becomes 144x72.
            float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
            shaderMatrix.reset();
            shaderMatrix.setScale(scale, scale);
            // Centers the scaled bitmap on the circle: with cx 50 and cy 40, it is shifted by -22
            // and 4.
            shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
            shader.setLocalMatrix(shaderMatrix);
            bitmapPaint.setShader(shader);
            canvas.drawCircle(cx, cy, inner, bitmapPaint);
        }
        if (borderWidth > 0) {
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            // A stroke is centered on its path, so radius outer - width/2 puts the ring exactly
            // between inner and outer, from 36 to 40 here.
            canvas.drawCircle(cx, cy, outer - borderWidth / 2f, borderPaint);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Forces a redraw so the next onDraw picks up the new drawable.
        invalidate();
    }

    /**
     * 位图图片直接使用；其他图片（颜色、渐变、过渡动画等）画到一张位图上。
     */
    private Bitmap getBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        // A drawable without an intrinsic size, such as a plain color, is rendered at the view
        // size, at least 1x1.
        if (w <= 0 || h <= 0) {
            w = Math.max(1, getWidth());
            h = Math.max(1, getHeight());
        }
        if (drawable == convertedDrawable && convertedBitmap != null
                && convertedBitmap.getWidth() == w && convertedBitmap.getHeight() == h) {
            // 重画到同一张位图上，跟随过渡动画的变化
            convertedBitmap.eraseColor(Color.TRANSPARENT);
            Canvas canvas = new Canvas(convertedBitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
            return convertedBitmap;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
            // Only a successfully created bitmap becomes the cache; a different drawable or size
            // replaces the previous pair.
            convertedDrawable = drawable;
            convertedBitmap = bitmap;
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
