/*
 * Gson model for a nearby user. is_follow is the only field with a setter, so a follow or unfollow
 * can be shown by setting it to 1 or 0 without reloading the list.
 */
package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * 附近的人。is_follow：1 已关注，0 未关注。
 */
public class NearbyPerson implements Serializable {

    private String uid;
    private String name;
    private String avatar;
    private String distance;
    private int is_follow;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDistance() {
        return distance;
    }

    public int getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(int is_follow) {
        this.is_follow = is_follow;
    }
}
