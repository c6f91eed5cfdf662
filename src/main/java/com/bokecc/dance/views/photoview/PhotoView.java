/*
 * Shows an image that can be pinch-zoomed, dragged and double-tapped. The drawn matrix is
 * baseMatrix, which fits the whole image centred in the view, followed by suppMatrix, which holds
 * the user's zoom and pan; gestures only change suppMatrix and then call applyMatrix, which pulls
 * the image back so no gap opens at an edge and rebuilds the drawn matrix. Setting a new image or
 * resizing the view resets both matrices.
 */
package com.bokecc.dance.views.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放查看的图片：图片先居中完整显示，双指缩放（1～4 倍），放大后可拖动，双击在原大和 2.5 倍之间切换。
 */
public class PhotoView extends ImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF rect = new RectF();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // MATRIX scale type makes ImageView draw with the matrix given to setImageMatrix; with any
        // other scale type it would compute its own.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // Clamps the factor so the resulting scale stays within 1 to 4: at scale 3 a
                // factor of 1.5 would give 4.5, so it becomes 4/3 and the scale lands on exactly
                // 4.
                if (scale * factor < MIN_SCALE) {
                    factor = MIN_SCALE / scale;
                } else if (scale * factor > MAX_SCALE) {
                    factor = MAX_SCALE / scale;
                }
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At scale 1 the image fits the view, so drags do nothing; the distances are
                // negated because the detector reports the previous position minus the current
                // one, opposite to the finger's movement.
                if (getScale() > MIN_SCALE) {
                    suppMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above 1 goes back to the fitted size, otherwise it zooms to 2.5; from
                // scale 1 the factor is 2.5, from scale 3 it is 1/3, both applied around the tap
                // point.
                float target = getScale() > MIN_SCALE ? MIN_SCALE : DOUBLE_TAP_SCALE;
                float factor = target / getScale();
                suppMatrix.postScale(factor, factor, e.getX(), e.getY());
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The ImageView constructor can call this for an android:src attribute before this class's
        // field initialisers run, when baseMatrix is still null.
        if (baseMatrix != null) {
            resetMatrix();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetMatrix();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        resetMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        // Only a real bounds change resets, so a relayout at the same bounds keeps the user's
        // zoom.
        if (changed) {
            resetMatrix();
        }
        return changed;
    }

    private void resetMatrix() {
        baseMatrix.reset();
        suppMatrix.reset();
        Drawable drawable = getDrawable();
        // Padding is subtracted so the fitted image sits inside the padded area; with no drawable,
        // no size yet, or a drawable without an intrinsic size, baseMatrix stays the identity.
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /**
     * Reads only suppMatrix's x scale, so the result is the zoom relative to the fitted size: 1
     * means fitted, whatever baseMatrix scales by.
     */
    private float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * 放大后不让图片边缘离开控件，不大于控件的一边居中
     */
    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        Drawable drawable = getDrawable();
        if (drawable != null) {
            rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float dx = 0;
            float dy = 0;
            int width = getWidth();
            int height = getHeight();
            // An image no wider than the view is centred: view 1000 wide, image 800 wide at left
            // 50, dx = 100 - 50 = 50. A wider image only moves if an edge left a gap: left at 30
            // gives dx = -30.
            if (rect.width() <= width) {
                dx = (width - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < width) {
                dx = width - rect.right;
            }
            if (rect.height() <= height) {
                dy = (height - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < height) {
                dy = height - rect.bottom;
            }
            // The correction goes into suppMatrix so it carries into the next gesture, and the
            // drawn matrix is rebuilt to include it.
            if (dx != 0 || dy != 0) {
                suppMatrix.postTranslate(dx, dy);
                drawMatrix.set(baseMatrix);
                drawMatrix.postConcat(suppMatrix);
            }
        }
        setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = scaleDetector.onTouchEvent(event);
        handled |= gestureDetector.onTouchEvent(event);
        // While zoomed in, the parent is asked not to intercept, so a pager or scrolling container
        // does not take over the drag.
        if (getScale() > MIN_SCALE && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return handled || super.onTouchEvent(event);
    }
}
