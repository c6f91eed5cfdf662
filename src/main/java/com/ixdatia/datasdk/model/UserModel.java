/*
 * Read-only Gson model for one user. is_follow is an int but level_teach is a string here, while
 * BlackList parses level_teach as an int. TinyVideoHeaderModel uses only id and avatar.
 */
package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * 粉丝、关注列表里的一个用户。is_follow：1 已关注，0 未关注。
 */
public class UserModel implements Serializable {

    private String id;
    private String name;
    private String avatar;
    private String level;
    private String level_teach;
    private int is_follow;
    private String sign;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getLevel() {
        return level;
    }

    public String getLevel_teach() {
        return level_teach;
    }

    public int getIs_follow() {
        return is_follow;
    }

    public String getSign() {
        return sign;
    }
}
