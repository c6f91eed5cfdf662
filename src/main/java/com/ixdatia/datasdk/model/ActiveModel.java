/*
 * Gson fills this splash-ad and theme configuration from the server, and each field has a getter.
 * Only displayedCount, mp3id and effect_id have setters, so these are the values the client can
 * change after parsing. The int fields default to 0 when the JSON leaves them out. For show_time
 * that default reads as unlimited.
 */
package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * 启动页广告、活动（主题）的配置。
 */
public class ActiveModel implements Serializable {

    private String id;
    private String title;
    private String content;
    private String pic;
    private String num;
    private String share_url;
    //广告形式：0 不展示，1 图片，2 视频，3 H5
    private String screen_type;
    //点击后的去向与参数
    private String type;
    private String val;
    private String home_screen;
    private String video_url;
    private String show_url;
    //展示秒数
    private String time;
    //最多展示次数，0 为不限
    private int show_time;
    //本地记录的已展示次数
    private int displayedCount;
    /**
     * mp3id and effect_id are server values that can also be overwritten through their setters.
     */
    private String mp3id;
    private String effect_id;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPic() {
        return pic;
    }

    public String getNum() {
        return num;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getScreen_type() {
        return screen_type;
    }

    public String getType() {
        return type;
    }

    public String getVal() {
        return val;
    }

    public String getHome_screen() {
        return home_screen;
    }

    public String getVideo_url() {
        return video_url;
    }

    public String getShow_url() {
        return show_url;
    }

    public String getTime() {
        return time;
    }

    public int getShow_time() {
        return show_time;
    }

    public int getDisplayedCount() {
        return displayedCount;
    }

    public void setDisplayedCount(int displayedCount) {
        this.displayedCount = displayedCount;
    }

    public String getMp3id() {
        return mp3id;
    }

    public void setMp3id(String mp3id) {
        this.mp3id = mp3id;
    }

    public String getEffect_id() {
        return effect_id;
    }

    public void setEffect_id(String effect_id) {
        this.effect_id = effect_id;
    }
}
