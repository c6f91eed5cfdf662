/*
 * Plain data holder of eighteen public string fields with no behaviour, including durations and
 * yes/no flags that are kept as text, so callers must convert numbers and booleans themselves.
 */
package com.bokecc.dance.models.statistics;

public class VideoPlaySpeedModel {

    public String lite;  //是否是精简版
    public String vid;  //视频id
    public String playid;
    public String buffertime;  //缓冲时长
    public String playtime;  //播放时长
    public String percent;
    public String ishigh;  //是否为高清
    public String isnew;  //是否为最新
    public String isdownload; //是否为下载
    public String action;
    public String old_ac;
    public String new_ac;
    public String cdn_source;
    public String source;
    public String online;
    public String videotype;
    public String client_module;
    public String rate;
}
