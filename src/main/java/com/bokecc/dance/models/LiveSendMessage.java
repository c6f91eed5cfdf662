/*
 * Carries one live chat message between JSON and objects with fastjson, through toJson and
 * fromJson. Because most accessors use short names, the wire keys are "c", "uu", "n" and "l"
 * rather than the field names, with "uid" and "t_p" kept as is.
 */
package com.bokecc.dance.models;

import com.alibaba.fastjson.JSON;

public class LiveSendMessage {

    private String content;
    private int uid;
    private String uuid;
    private String nickname;
    private int level;
    private String t_p;

    public String getT_p() {
        return t_p;
    }

    public void setT_p(String t_p) {
        this.t_p = t_p;
    }

    /**
     * For content "hi", toJson emits the key "c" with value "hi"; renaming this accessor would
     * change the wire format.
     */
    public String getC() {
        return content;
    }

    public void setC(String c) {
        this.content = c;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int u) {
        this.uid = u;
    }

    public String getUu() {
        return uuid;
    }

    public void setUu(String uu) {
        this.uuid = uu;
    }

    public String getN() {
        return nickname;
    }

    public void setN(String n) {
        this.nickname = n;
    }

    public int getL() {
        return level;
    }

    public void setL(int l) {
        this.level = l;
    }

    public static String toJson(LiveSendMessage message) {
        return JSON.toJSONString(message);
    }

    public static LiveSendMessage fromJson(String s) {
        return JSON.parseObject(s, LiveSendMessage.class);
    }
}
