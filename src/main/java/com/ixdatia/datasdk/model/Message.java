/*
 * Holds a set of counters parsed from JSON with Gson, one int per count.
 */
package com.ixdatia.datasdk.model;

import com.google.gson.Gson;

import java.io.Serializable;

public class Message implements Serializable {

    private static final long serialVersionUID = -1L;
    //    "total":16,"txdfeed":"1","follow":5,
//            "fans":0,"goods":0,"comment":5,"praise":5
    public int total;
    /**
     * The sample shows this as the string "1"; Gson parses numeric strings into int fields.
     */
    public int txdfeed;
    public int follow;
    public int fans;
    public int goods;
    public int comment;
    public int team;
    public int praise;

    public static Message fromJson(String text) {
        return new Gson().fromJson(text, Message.class);
    }


}
