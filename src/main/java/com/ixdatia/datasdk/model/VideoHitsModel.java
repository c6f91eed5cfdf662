/*
 * Public String fields with no getters, so a report is built by setting the fields directly.
 * Values such as position and rank are kept as strings.
 */
package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * 一次播放的上报内容：视频 id、来源页面与位置、推荐相关的标记、播放的 CDN。
 */
public class VideoHitsModel implements Serializable {

    public String id;
    public String source;
    public String client_module;
    public String page;
    public String position;
    public String cdn_source;
    public String rsource;
    public String ruuid;
    public String rank;
    public String rmodelid;
    public String strategyid;
    public String frank;
    //是否为小视频："1" 是，"0" 否
    public String lite;
}
