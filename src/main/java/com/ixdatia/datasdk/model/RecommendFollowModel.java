/*
 * Gson model for a recommended user, and the base of SearchUserMore. The five server fields have
 * getters only. hasFollow and uiChecked have setters and start false after parsing, because Gson
 * leaves missing booleans at their default.
 */
package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * 推荐关注的一个用户。hasFollow、uiChecked 为本地状态（已关注、界面上勾选）。
 */
public class RecommendFollowModel implements Serializable {

    private String userid;
    private String title;
    private String content;
    private String avatar;
    private String type;
    /**
     * Independent of uiChecked: a user can be ticked in the UI while hasFollow is still false, and
     * the other way round.
     */
    private boolean hasFollow;
    private boolean uiChecked;

    public String getUserid() {
        return userid;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getType() {
        return type;
    }

    public boolean isHasFollow() {
        return hasFollow;
    }

    public void setHasFollow(boolean hasFollow) {
        this.hasFollow = hasFollow;
    }

    public boolean isUiChecked() {
        return uiChecked;
    }

    public void setUiChecked(boolean uiChecked) {
        this.uiChecked = uiChecked;
    }
}
