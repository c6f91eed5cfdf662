/*
 * Bundles one video with the context in which it was opened. It holds the Videoinfo, the previous
 * page, source, module, page and position codes, an image height, the vid, and whether it came
 * from a splash ad. It implements Serializable, so writing it succeeds only if Videoinfo is
 * serializable too.
 */
package com.bokecc.dance.models;

import java.io.Serializable;

public class DanceTinyPagerData implements Serializable {


    private Videoinfo videoinfo; //视频详情
    private String old_activity; //上级页面
    private String source; //数据来源标识
    private String clientmoudle; //模块标识
    private String source_page; //页面编码
    private String source_position; //位置编码
    /**
     * Stored as given; the class does no scaling or validation.
     */
    private float imageH;
    /**
     * Kept apart from videoinfo and not synchronized with it, so setVideoinfo leaves vid
     * unchanged.
     */
    private String vid;

    public boolean isFromSplashAd() {
        return isFromSplashAd;
    }

    public void setFromSplashAd(boolean fromSplashAd) {
        isFromSplashAd = fromSplashAd;
    }

    /**
     * Declared after its accessors but set by the constructor like the other fields.
     */
    private boolean isFromSplashAd; //是否是来自开屏广告

    /**
     * Takes every field in declaration order, with isFromSplashAd last; no argument is checked, so
     * nulls are stored as passed.
     */
    public DanceTinyPagerData(Videoinfo videoinfo, String old_activity, String source, String clientmoudle,
                              String source_page, String source_position, float imageH, String vid, boolean isFromSplashAd) {
        this.videoinfo = videoinfo;
        this.old_activity = old_activity;
        this.source = source;
        this.clientmoudle = clientmoudle;
        this.source_page = source_page;
        this.source_position = source_position;
        this.imageH = imageH;
        this.vid = vid;
        this.isFromSplashAd = isFromSplashAd;
    }

    public Videoinfo getVideoinfo() {
        return videoinfo;
    }

    public void setVideoinfo(Videoinfo videoinfo) {
        this.videoinfo = videoinfo;
    }

    public String getOld_activity() {
        return old_activity;
    }

    public void setOld_activity(String old_activity) {
        this.old_activity = old_activity;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getClientmoudle() {
        return clientmoudle;
    }

    public void setClientmoudle(String clientmoudle) {
        this.clientmoudle = clientmoudle;
    }

    public String getSource_page() {
        return source_page;
    }

    public void setSource_page(String source_page) {
        this.source_page = source_page;
    }

    public String getSource_position() {
        return source_position;
    }

    public void setSource_position(String source_position) {
        this.source_position = source_position;
    }

    public float getImageH() {
        return imageH;
    }

    public void setImageH(float imageH) {
        this.imageH = imageH;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

}
