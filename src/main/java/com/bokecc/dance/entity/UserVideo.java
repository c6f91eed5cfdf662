/*
 * Plain bean with a no-argument constructor, a full constructor and a get/set pair for each of its
 * five fields; it holds no logic. The count, the tips flag and the time are all strings, so
 * callers parse them before doing arithmetic or comparing.
 */
package com.bokecc.dance.entity;

/**
 * 本地记录的一位作者：看过 TA 的视频次数（num）、是否已弹过关注提示（tips 为 "1"）以及最后观看时间（time）。
 * 保存在 USER_VIDEO 表中，uid 唯一。
 */
public class UserVideo {

    /**
     * A boxed Long, so it stays null until a value is set.
     */
    private Long id;
    private String uid;
    private String num;
    private String tips;
    private String time;

    public UserVideo() {
    }

    public UserVideo(Long id, String uid, String num, String tips, String time) {
        this.id = id;
        this.uid = uid;
        this.num = num;
        this.tips = tips;
        this.time = time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
