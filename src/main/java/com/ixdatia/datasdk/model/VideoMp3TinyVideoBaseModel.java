/*
 * Adds only example to VideoUserProfile; it is read-only and kept as the server's text.
 */
package com.ixdatia.datasdk.model;

/**
 * 音乐、主题、合集下的一个小视频。example：是否为示范视频。
 */
public class VideoMp3TinyVideoBaseModel extends VideoUserProfile {

    private String example;

    public String getExample() {
        return example;
    }
}
