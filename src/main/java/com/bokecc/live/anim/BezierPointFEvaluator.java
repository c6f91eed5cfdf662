/*
 * Computes points on a cubic Bezier curve for a PointF animation. The animation's start and end
 * values are the curve's end points, and the two fixed control points come from the constructor.
 */
package com.bokecc.live.anim;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

/**
 * 三阶贝塞尔曲线估值器：起点、终点由动画给出，两个控制点由构造参数给出。
 */
public class BezierPointFEvaluator implements TypeEvaluator<PointF> {

    private final PointF control1;
    private final PointF control2;

    public BezierPointFEvaluator(PointF control1, PointF control2) {
        this.control1 = control1;
        this.control2 = control2;
    }

    @Override
    public PointF evaluate(float t, PointF start, PointF end) {
        // B(t) = (1-t)³·P0 + 3t(1-t)²·P1 + 3t²(1-t)·P2 + t³·P3
        float u = 1 - t;
        // A new PointF is made on each call, so returned values are not shared between frames; at
        // t = 0 the result equals start, and at t = 1 it equals end.
        PointF point = new PointF();
        point.x = u * u * u * start.x
                + 3 * t * u * u * control1.x
                + 3 * t * t * u * control2.x
                + t * t * t * end.x;
        point.y = u * u * u * start.y
                + 3 * t * u * u * control1.y
                + 3 * t * t * u * control2.y
                + t * t * t * end.y;
        return point;
    }
}
