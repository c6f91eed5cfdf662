/*
 * Holds the settings of a draft video as a serializable bean: mostly strings, plus a list of
 * integers in effects. fromJson and toJsonString convert a config to and from fastjson text,
 * mapping values through the getter and setter pairs, so those accessor names set the JSON keys.
 * Fields absent from parsed JSON keep their defaults, which are null except for coverTime, which
 * starts as "0".
 */
package com.bokecc.tinyvideo.model;

import com.alibaba.fastjson.JSON;
import com.bokecc.basic.utils.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Implements Serializable so a config can also travel whole through Java serialization; each field
 * is a String or an ArrayList of Integer, and both are serializable.
 */
public class DraftsVideoConfig implements Serializable {

    private String coverPath;
    private String is_create_active;
    private String activeId;
    private String fromAct;
    private String mp3name;
    private String mp3id;
    private String from;
    private String effectid;
    private String defaultEffect;
    private String type;
    private String is_atfriend;
    private String isillustrate;
    private String fromType;
    /**
     * Defaults to the string "0", so a config that was never set, or was parsed without this key,
     * still reports a cover time.
     */
    private String coverTime = "0";
    private String isfrommp3;

    /**
     * Null until it is set or parsed, so callers reading it must handle null.
     */
    private ArrayList<Integer> effects;

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    /**
     * The underscore in this accessor pair carries into the JSON key, so renaming the pair changes
     * the stored format and breaks round-trips with existing JSON.
     */
    public String getIs_create_active() {
        return is_create_active;
    }

    public void setIs_create_active(String is_create_active) {
        this.is_create_active = is_create_active;
    }

    public String getActiveId() {
        return activeId;
    }

    public void setActiveId(String activeId) {
        this.activeId = activeId;
    }

    public String getFromAct() {
        return fromAct;
    }

    public void setFromAct(String fromAct) {
        this.fromAct = fromAct;
    }

    public String getMp3name() {
        return mp3name;
    }

    public void setMp3name(String mp3name) {
        this.mp3name = mp3name;
    }

    public String getMp3id() {
        return mp3id;
    }

    public void setMp3id(String mp3id) {
        this.mp3id = mp3id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getEffectid() {
        return effectid;
    }

    public void setEffectid(String effectid) {
        this.effectid = effectid;
    }

    public String getDefaultEffect() {
        return defaultEffect;
    }

    public void setDefaultEffect(String defaultEffect) {
        this.defaultEffect = defaultEffect;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIs_atfriend() {
        return is_atfriend;
    }

    public void setIs_atfriend(String is_atfriend) {
        this.is_atfriend = is_atfriend;
    }

    public String getIsillustrate() {
        return isillustrate;
    }

    public void setIsillustrate(String isillustrate) {
        this.isillustrate = isillustrate;
    }

    public String getFromType() {
        return fromType;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public String getCoverTime() {
        return coverTime;
    }

    public void setCoverTime(String coverTime) {
        this.coverTime = coverTime;
    }

    /**
     * Parses with fastjson into a new config; only keys that match a setter are filled, and the
     * rest keep their defaults.
     */
    public static DraftsVideoConfig fromJson(String json){
        return JSON.parseObject(json, DraftsVideoConfig.class);
    }

    /**
     * Serializes the config once for the log and again for the return value; both passes read the
     * same getters, so the logged text matches the returned text.
     */
    public static String toJsonString(DraftsVideoConfig config){
        LogUtils.log("DraftsVideoConfig", "toJsonString: " + JSON.toJSONString(config));
        return JSON.toJSONString(config);
    }

    public String getIsfrommp3() {
        return isfrommp3;
    }

    public void setIsfrommp3(String isfrommp3) {
        this.isfrommp3 = isfrommp3;
    }

    /**
     * Returns the held list itself, not a copy, so changes made by the caller show up in later
     * serialization.
     */
    public ArrayList<Integer> getEffects() {
        return effects;
    }

    public void setEffects(ArrayList<Integer> effects) {
        this.effects = effects;
    }
}
