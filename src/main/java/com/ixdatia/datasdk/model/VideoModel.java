/*
 * Base of the video list models: VideoUserProfile extends it and VideoMp3TinyVideoBaseModel
 * extends that, so these fields are shared by all three. Every field is a public String with a
 * matching getter and setter, so Gson can fill it from JSON and code can change it either way.
 * Counts and duration are kept as text, not numbers.
 */
package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * 一个视频的基本信息：id、标题、封面、播放地址、播放数、评论数等。
 */
public class VideoModel implements Serializable {

    /**
     * id and vid are separate fields with separate setters; nothing in this class keeps them in
     * step.
     */
    public String id;
    public String vid;
    public String siteid;
    public String title;
    public String pic;
    public String videourl;
    public String mp3url;
    public String degree;
    /**
     * A missing count is null rather than 0, unlike the int fields of the subclasses, so parse it
     * with a null check.
     */
    public String hits_total;
    public String user_hits;
    public String comment_total;
    public String head_t;
    public String duration;
    public String pc_uid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getSiteid() {
        return siteid;
    }

    public void setSiteid(String siteid) {
        this.siteid = siteid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getVideourl() {
        return videourl;
    }

    public void setVideourl(String videourl) {
        this.videourl = videourl;
    }

    public String getMp3url() {
        return mp3url;
    }

    public void setMp3url(String mp3url) {
        this.mp3url = mp3url;
    }

    public String getDegree() {
        return degree;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public String getHits_total() {
        return hits_total;
    }

    public void setHits_total(String hits_total) {
        this.hits_total = hits_total;
    }

    public String getUser_hits() {
        return user_hits;
    }

    public void setUser_hits(String user_hits) {
        this.user_hits = user_hits;
    }

    public String getComment_total() {
        return comment_total;
    }

    public void setComment_total(String comment_total) {
        this.comment_total = comment_total;
    }

    public String getHead_t() {
        return head_t;
    }

    public void setHead_t(String head_t) {
        this.head_t = head_t;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getPc_uid() {
        return pc_uid;
    }

    public void setPc_uid(String pc_uid) {
        this.pc_uid = pc_uid;
    }
}
