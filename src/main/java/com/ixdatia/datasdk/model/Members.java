/*
 * Fields are public and only id and name have getters. isAt is false after parsing until the UI
 * sets it.
 */
package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * 列表里的一个用户（粉丝、可以 @ 的人）。isAt 为本地选中状态。
 */
public class Members implements Serializable {

    public String id;
    public String name;
    public String avatar;
    public String level;
    public int level_teach;
    public String is_follow;
    public String sign;
    public boolean isAt;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
