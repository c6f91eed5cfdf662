/*
 * Holds two ints, start and end, set once by the constructor.
 */
package com.bokecc.dance.player.event;

public class Range {
    private int end;

    public Range(int start, int end) {
        this.start = start;
        this.end = end;
    }

    private int start;
}
