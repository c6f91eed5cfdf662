/*
 * Holds a user's account fields and reads and writes them as JSON with Gson, using the field names
 * as the JSON keys.
 */
package com.ixdatia.datasdk.model;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 账号信息
 */
public class Account implements Serializable {
    public static final long serialVersionUID = -8600507861991795487L;
    public String avatar;
    public String expireTime;
    public String token;
    public String uid;
    public String unionid;
    public String openid;
    /**
     * Starts as an empty string, and Gson keeps that value when the JSON has no name key, because
     * Gson builds the object through the default constructor.
     */
    public String name = "";
    public String id;
    public String mobile;
    public String signature;
    public String level;
    public String tangling;
    public String upgrade_days;
    public String age_range;
    public String dance_level;
    public String dance_role;

    public static Account fromJson(String text) {
        return new Gson().fromJson(text, Account.class);
    }

    /**
     * Gson leaves null fields out of the output.
     */
    public static String toJsonString(Account account) {
        return new Gson().toJson(account);
    }
}
