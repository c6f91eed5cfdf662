/*
 * Immutable event carrying one list position, set at construction and only read afterwards.
 */
package com.bokecc.dance.models.event;

/**
 * 小视频播放页翻到的条目在原列表中的位置，列表页收到后滚到该处。
 */
public class EventListPosition {

    private final int position;

    public EventListPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
