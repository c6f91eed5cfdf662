/*
 * Enum of four swipe-direction values: all, left, right and none.
 */
package com.bokecc.dance.views.viewpager;

public enum SwipeDirection {
    all,
    left,
    right,
    none
}
