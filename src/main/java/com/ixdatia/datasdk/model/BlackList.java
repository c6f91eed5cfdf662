/*
 * Read-only Gson model for one blocked user. level is a string while level_teach is an int, so a
 * missing level_teach becomes 0.
 */
package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * 黑名单里的一个用户。
 */
public class BlackList implements Serializable {

    private String id;
    private String name;
    private String avatar;
    private String level;
    private int level_teach;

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

    public int getLevel_teach() {
        return level_teach;
    }
}
