/*
 * Spawns heart ImageViews inside this RelativeLayout at caller-given offsets, animates them with
 * property animators and removes each one from the layout once its final animator ends. init loads
 * the single heart drawable and its intrinsic size, which every spawned heart uses for its
 * LayoutParams, and onMeasure records the layout size that the random curve helpers read. addHeart
 * plays a short grow-and-fade burst. startBeizerAnimation plays an enter, double-pulse and pause
 * sequence, then either flies the heart along a quadratic curve to the top-left corner or fades it
 * out. Only the flying variant notifies the registered end callback.
 */
package com.bokecc.live.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.dance.sdk.ScreenUtils;
import com.bokecc.dance.R;
import com.bokecc.live.anim.BezierPointFEvaluator;

import java.util.Random;

/**
 * 点赞动画
 */
public class PeriscopeLayout extends RelativeLayout {
    private static final String TAG = PeriscopeLayout.class.getSimpleName();

    /**
     * Holds exactly one drawable, loaded in init, and every heart view is given this same Drawable
     * instance.
     */
    private Drawable[] drawables;

    /**
     * Intrinsic size of the heart drawable in pixels, the base size of each heart view before any
     * scaling.
     */
    private int dHeight;
    private int dWidth;

    /**
     * Four interpolators, indexed 0 to 3, so random.nextInt(4) in getAnimator can pick any of
     * them.
     */
    private Interpolator[] interpolators;

    private LayoutParams layoutParams;
    private Context mContext;

    public static interface onHeartAnimEndCallback {
        public void onAnimEnd(boolean needSash);
    }

    /**
     * AnimEndListener invokes this only for hearts started with needDrop true, so onAnimEnd always
     * receives true here; while it is null, ends are silent.
     */
    public onHeartAnimEndCallback mHeartAnimEndCallback;

    public void setOnHeartAnimEndCallback(onHeartAnimEndCallback heartAnimEndCallback) {
        mHeartAnimEndCallback = heartAnimEndCallback;
    }

    public onHeartAnimEndCallback getHeartAnimEndCallback() {
        return mHeartAnimEndCallback;
    }

    private Interpolator line = new LinearInterpolator();
    private Interpolator accelerateInterpolator = new AccelerateInterpolator();
    private Interpolator decelerateInterpolator = new DecelerateInterpolator();
    private Interpolator accdec = new AccelerateDecelerateInterpolator();
    private Random random = new Random();

    public PeriscopeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    public PeriscopeLayout(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public PeriscopeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    @TargetApi(21)
    public PeriscopeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mContext = context;
        init();
    }

    /**
     * Runs from every constructor, so drawables, the heart size and the interpolator table exist
     * before any heart method is called.
     */
    private void init() {
        drawables = new Drawable[1];
        drawables[0] = getResources().getDrawable(R.drawable.icon_love_big);

        dHeight = drawables[0].getIntrinsicHeight();
        dWidth = drawables[0].getIntrinsicWidth();
        layoutParams = new LayoutParams(dWidth, dHeight);
        layoutParams.addRule(ALIGN_PARENT_TOP, TRUE);
        layoutParams.addRule(ALIGN_PARENT_LEFT, TRUE);
        interpolators = new Interpolator[4];
        interpolators[0] = line;
        interpolators[1] = accelerateInterpolator;
        interpolators[2] = decelerateInterpolator;
        interpolators[3] = accdec;
    }

    /**
     * Last measured size of this layout, zero until the first measure pass; getPointF and
     * getBezierValueAnimator depend on it.
     */
    private int mHeight, mWidth;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
    }

    public int getdHeight() {
        return dHeight;
    }

    public int getdWidth() {
        return dWidth;
    }

    /**
     * Builds fresh params anchored top-left at the heart's intrinsic size, so a caller's margins
     * become an offset from the layout's top-left corner.
     */
    private LayoutParams newHeartParams() {
        LayoutParams params = new LayoutParams(dWidth, dHeight);
        params.addRule(ALIGN_PARENT_TOP, TRUE);
        params.addRule(ALIGN_PARENT_LEFT, TRUE);
        return params;
    }

    /**
     * Places a full-size heart with its top-left at (x, y) and plays the 200 ms burst from
     * getEnterAnimtor, removing the view when it ends; the listener gets needDrop false, so no
     * callback fires.
     */
    public void addHeart(int x, int y) {
        Log.d(TAG, "x:" + x + "  y:" + y);
        ImageView imageView = new ImageView(getContext());
        imageView.setImageDrawable(drawables[0]);
        // Each heart gets its own LayoutParams, so its margins and size do not affect other hearts.
        LayoutParams layoutParams = newHeartParams();
        layoutParams.topMargin = y;
        layoutParams.leftMargin = x;
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView);
        AnimatorSet set = getEnterAnimtor(imageView);
        set.addListener(new AnimEndListener(imageView, false));
        set.start();
    }

    public void startBeizerAnimation(int x, int y, final boolean needDrop) {
        // The aspect check divides the device screen width by this view's height: a 1080-pixel
        // screen over a 600-pixel view gives 1.8, above 1.4, so the heart is drawn at 0.7 of its
        // intrinsic size.
        int height = PeriscopeLayout.this.getHeight();
        int width = ScreenUtils.getScreenWidth(mContext);
        float scale = 1.0f;
        if ((width * 1.0f / height) > 1.4f) {
            scale = 0.7f;
        }
        final float finalScale = scale;
        final ImageView imageView = new ImageView(getContext());
        imageView.setImageDrawable(drawables[0]);
        LayoutParams layoutParams = newHeartParams();
        layoutParams.topMargin = y;
        layoutParams.leftMargin = x;
        layoutParams.width = (int) (dWidth * finalScale);
        layoutParams.height = (int) (dHeight * finalScale);
        imageView.setLayoutParams(layoutParams);
        addView(imageView);

        // The curve runs from the heart's own top-left position to (20, 0), near the top-left
        // corner of the layout.
        Point start = new Point(x, y);
        Point end = new Point(20, 0);
        if (start == null || end == null) {
            return;
        }

        // The control point sits 100 pixels below the start, so the heart dips before rising; with
        // start (300, 500) the point at t = 0.5 is (90, 425).
        Point controll = new Point(20, start.y + 100);
        ValueAnimator bezierAnimator = ValueAnimator.ofObject(new BezierEvaluator1(controll), start, end);
        bezierAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Point point = (Point) animation.getAnimatedValue();
                // setX and setY write the view's translation so its left and top edges land on the
                // curve point in parent coordinates.
                imageView.setX(point.x);
                imageView.setY(point.y);
                invalidate();
            }
        });

        // Float division, so the end scale is proportional: a width of 100 gives 0.5 and a width
        // of 40 gives 1.25.
        float i = 50f / layoutParams.width;
        // The shrink starts from 1.0, the scale stopAnim leaves, and ends where the scaled layout
        // width times i is 50, so the heart finishes about 50 pixels wide whatever finalScale was.
        ObjectAnimator sx_end = ObjectAnimator.ofFloat(imageView, View.SCALE_X, 1.0f, i * 1.0f);
        ObjectAnimator sy_end = ObjectAnimator.ofFloat(imageView, View.SCALE_Y, 1.0f, i * 1.0f);
        AnimatorSet endAnimator = new AnimatorSet();
        endAnimator.playTogether(bezierAnimator, sx_end, sy_end);
        // The 500 ms duration and accelerate interpolator set here apply to all three children, so
        // the flight and the shrink speed up together.
        endAnimator.setInterpolator(new AccelerateInterpolator());
        endAnimator.setDuration(500);

        // enterAnim sets no duration of its own, so the fade-in keeps the ValueAnimator default of
        // 300 ms while the scale-up finishes in 150 ms; the set ends when the fade does.
        AnimatorSet enterAnim = new AnimatorSet();
        ObjectAnimator alpha = ObjectAnimator.ofFloat(imageView, View.ALPHA, 0.0f, 1.0f);
        ObjectAnimator sx = ObjectAnimator.ofFloat(imageView, View.SCALE_X, 0.6f, 1.0f);
        ObjectAnimator sy = ObjectAnimator.ofFloat(imageView, View.SCALE_Y, 0.6f, 1.0f);
        sx.setDuration(150).setInterpolator(new DecelerateInterpolator());
        sy.setDuration(150).setInterpolator(new DecelerateInterpolator());
        enterAnim.playTogether(alpha, sx, sy);

        // The pulses run 1.0 to 1.4 to 1.0 to 1.2 to 1.0, each step 50 ms, and stopAnim then holds
        // scale 1.0 for 100 ms as a pause before the exit.
        AnimatorSet pulseAnim1 = new AnimatorSet();
        ObjectAnimator pulse_sx = ObjectAnimator.ofFloat(imageView, View.SCALE_X, 1.0f, 1.4f);
        ObjectAnimator pulse_sy = ObjectAnimator.ofFloat(imageView, View.SCALE_Y, 1.0f, 1.4f);
        pulse_sx.setDuration(50);
        pulse_sy.setDuration(50);
        pulseAnim1.playTogether(pulse_sx, pulse_sy);

        AnimatorSet pulseAnimReverse1 = new AnimatorSet();
        ObjectAnimator pulse_sx_elapse = ObjectAnimator.ofFloat(imageView, View.SCALE_X, 1.4f, 1.0f);
        ObjectAnimator pulse_sy_elapse = ObjectAnimator.ofFloat(imageView, View.SCALE_Y, 1.4f, 1.0f);
        pulse_sx_elapse.setDuration(50);
        pulse_sy_elapse.setDuration(50);
        pulseAnimReverse1.playTogether(pulse_sx_elapse, pulse_sy_elapse);

        AnimatorSet pulseAnim2 = new AnimatorSet();
        ObjectAnimator pulse_sx_2 = ObjectAnimator.ofFloat(imageView, View.SCALE_X, 1.0f, 1.2f);
        ObjectAnimator pulse_sy_2 = ObjectAnimator.ofFloat(imageView, View.SCALE_Y, 1.0f, 1.2f);
        pulse_sx_2.setDuration(50);
        pulse_sy_2.setDuration(50);
        pulseAnim2.playTogether(pulse_sx_2, pulse_sy_2);

        AnimatorSet pulseAnimReverse2 = new AnimatorSet();
        ObjectAnimator pulse_sx_elapse_2 = ObjectAnimator.ofFloat(imageView, View.SCALE_X, 1.2f, 1.0f);
        ObjectAnimator pulse_sy_elapse_2 = ObjectAnimator.ofFloat(imageView, View.SCALE_Y, 1.2f, 1.0f);
        pulse_sx_elapse_2.setDuration(50);
        pulse_sy_elapse_2.setDuration(50);
        pulseAnimReverse2.playTogether(pulse_sx_elapse_2, pulse_sy_elapse_2);

        AnimatorSet stopAnim = new AnimatorSet();
        ObjectAnimator pulse_sx_stop_1 = ObjectAnimator.ofFloat(imageView, View.SCALE_X, 1.0f, 1.0f);
        ObjectAnimator pulse_sy_stop_1 = ObjectAnimator.ofFloat(imageView, View.SCALE_Y, 1.0f, 1.0f);
        pulse_sx_stop_1.setDuration(100);
        pulse_sy_stop_1.setDuration(100);
        stopAnim.playTogether(pulse_sx_stop_1, pulse_sy_stop_1);

        // rotate is played only in the needDrop branch, tilting the heart 23 degrees in 60 ms
        // before it flies.
        ObjectAnimator rotate = ObjectAnimator.ofFloat(imageView, View.ROTATION, 0.0f, 23.0f).setDuration(60);
        ObjectAnimator alpha_end = ObjectAnimator.ofFloat(imageView, View.ALPHA, 1.0f, 0.0f).setDuration(400);
        AnimatorSet set = new AnimatorSet();
        // The end listener goes on the last segment of each sequence, so the view is removed when
        // that segment finishes; the drop path runs about 300 + 200 + 100 + 60 + 500 = 1160 ms.
        if (needDrop) {
            endAnimator.addListener(new AnimEndListener(imageView, needDrop));
            set.playSequentially(enterAnim, pulseAnim1, pulseAnimReverse1, pulseAnim2, pulseAnimReverse2, stopAnim, rotate,
                    endAnimator);
        } else {
            alpha_end.addListener(new AnimEndListener(imageView, needDrop));
            set.playSequentially(enterAnim, pulseAnim1, pulseAnimReverse1, pulseAnim2, pulseAnimReverse2, stopAnim, alpha_end);
        }
        set.start();
    }

    /**
     * Moves its target to each PointF the evaluator yields and fades it as the animation advances,
     * for example alpha 0.25 at fraction 0.75.
     */
    private class BezierListenr implements ValueAnimator.AnimatorUpdateListener {

        private View target;

        public BezierListenr(View target) {
            this.target = target;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            // 获取运动的坐标
            PointF pointF = (PointF) animator.getAnimatedValue();
            target.setX(pointF.x);
            target.setY(pointF.y);
            target.setAlpha(1 - animator.getAnimatedFraction());
        }
    }

    /**
     * Chains the burst from getEnterAnimtor with the 3-second curve; the interpolator, picked at
     * random on each call, is set on the whole set and so reaches both children.
     */
    @TargetApi(14)
    private Animator getAnimator(View target) {
        AnimatorSet enterAnimSet = getEnterAnimtor(target);
        ValueAnimator bezierValueAnimator = getBezierValueAnimator(target);
        AnimatorSet finalSet = new AnimatorSet();
        finalSet.playSequentially(enterAnimSet);
        finalSet.playSequentially(enterAnimSet, bezierValueAnimator);
        finalSet.setInterpolator(interpolators[random.nextInt(4)]);
        finalSet.setTarget(target);
        return finalSet;
    }

    /**
     * Plays alpha 1 to 0 together with scale 0.2 to 6 over 200 ms at a linear pace, so the heart
     * swells to six times its size while fading out; the caller starts the returned set and
     * attaches its listeners.
     */
    private AnimatorSet getEnterAnimtor(View target) {
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(target, View.ALPHA, 1f, 0f);
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(target, View.SCALE_X, 0.2f, 6f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(target, View.SCALE_Y, 0.2f, 6f);

        AnimatorSet enter = new AnimatorSet();
        enter.setDuration(200);
        enter.setInterpolator(new LinearInterpolator());
        enter.playTogether(alphaAnim, scaleXAnim, scaleYAnim);

        enter.setTarget(target);
        return enter;
    }

    /**
     * Flies the target from bottom centre to a random x on the top edge over 3000 ms, handing
     * BezierPointFEvaluator two random points in the order getPointF(2), getPointF(1).
     */
    private ValueAnimator getBezierValueAnimator(View target) {

        BezierPointFEvaluator evaluator = new BezierPointFEvaluator(getPointF(2), getPointF(1));
        // The start uses integer arithmetic on the measured size, so it is only meaningful after
        // onMeasure; random.nextInt(getWidth()) needs a positive width or it throws
        // IllegalArgumentException.
        ValueAnimator animator = ValueAnimator.ofObject(evaluator, new PointF((mWidth - dWidth) / 2, mHeight - dHeight), new PointF(
                random.nextInt(getWidth()), 0));
        animator.addUpdateListener(new BezierListenr(target));
        animator.setTarget(target);
        animator.setDuration(3000);
        return animator;
    }

    /**
     * Returns a random point with x in [0, mWidth - 100) and y in [0, mHeight - 100) divided by
     * scale; nextInt throws IllegalArgumentException unless the measured width and height both
     * exceed 100.
     */
    private PointF getPointF(int scale) {
        PointF pointF = new PointF();
        pointF.x = random.nextInt((mWidth - 100));// 减去100，是为了控制 x轴活动范围
        // The division is integer before the float store: with mHeight 1000, a draw of 601 gives
        // 300 for scale 2 and 601 for scale 1, so scale 2 keeps the point in the upper half of the
        // range.
        pointF.y = random.nextInt((mHeight - 100)) / scale;// 再Y轴上，为了确保第二个点 在第一个点之上，把Y分成上下两半

        return pointF;
    }

    // 动画结束后，从父布局中移除。
    private class AnimEndListener extends AnimatorListenerAdapter {
        private View target;
        private boolean needDrop;

        public AnimEndListener(View target, boolean drop) {
            this.target = target;
            this.needDrop = drop;
        }

        /**
         * Removes the heart from this layout when the animator it was attached to ends, and
         * reports to the callback only for dropped hearts.
         */
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            removeView(target);
            if (mHeartAnimEndCallback != null && needDrop) {
                mHeartAnimEndCallback.onAnimEnd(needDrop);
            }
        }
    }

    // 二阶贝塞尔曲线
    public class BezierEvaluator1 implements TypeEvaluator<Point> {

        /**
         * Shared by every frame of one curve; evaluate reads it but never changes it.
         */
        private Point controllPoint;

        public BezierEvaluator1(Point point) {
            this.controllPoint = point;
        }

        /**
         * Quadratic Bezier (1-t)^2·P0 + 2t(1-t)·C + t^2·P1 on each axis, truncated to int; t = 0
         * returns start, t = 1 returns end, and each call makes a new Point.
         */
        @Override
        public Point evaluate(float t, Point start, Point end) {
            int add_x = (int) ((1 - t) * (1 - t) * start.x + 2 * t * (1 - t) * controllPoint.x + t * t * end.x);
            int add_y = (int) ((1 - t) * (1 - t) * start.y + 2 * t * (1 - t) * controllPoint.y + t * t * end.y);
            return new Point(add_x, add_y);
        }
    }

}
