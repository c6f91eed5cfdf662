/*
 * Holds one item of a comment or video feed, parsed from JSON by fastjson. It also carries video
 * fields and ad state (adContainer, hasShowAds, isExposured), so both kinds of item can share one
 * list. convertVideo copies a Videoinfo's fields into a fresh Comment, and CommentRequestData
 * wraps one page of Comments with its pagesize.
 */
package com.bokecc.dance.models;

import android.view.View;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.ArrayList;

public class Comment implements Serializable {
  private static final long serialVersionUID = -1L;

  public String content;
  public String id;
  public String time;
  public boolean isad;
  public String adname;
  public boolean isShowHeader;
  
  public String degree;
  public int goods_medal;
  public int lite_medal;

  public View adContainer;
  public String avatar;
  public String cid;
  public String comment_total;
  public String createtime;
  public String duration;
  public String good_total;
  public boolean hasShowAds;
  public String head_effect;
  public String head_effect_url;
  public String head_t;
  public int height;
  public String hits_total;
  public int hot;
  public boolean isExposured;
  public int item_type;
  public String level;
  public int local_item_type;
  public String logo;
  public String mp3url;
  public String name;
  public String oid;
  public String pc_uid;
  public String pic;
  public int praise;
  public String rank;
  public String recommend_pic;
  public String recontent;
  public String rename;
  public String reuid;
  public String rmodelid;
  public String rsource;
  public String ruuid;
  public String siteid;
  public String strategyid;
  public String teach;
  public String title;
  public String type;
  public String uid;
  public String user_hits;
  public String vid;
  public String videourl;
  public String vtype;
  public int width;
  
  public static Comment fromJson(String json) {
    return JSON.parseObject(json, Comment.class);
  }
  
  /**
   * Neither reads nor changes this, and returns a new Comment. Only the listed video fields are
   * copied; content, name and the ad flags keep their defaults.
   */
  public Comment convertVideo(Videoinfo video) {
      Comment c = new Comment();
      c.id = video.id;
      c.title = video.title;
      c.pic = video.pic;
      // Concatenating with "" turns the source value into a String whatever its type, so 120
      // becomes "120", and a null reference would become the text "null".
      c.hits_total = video.hits_total + "";
      c.user_hits = video.user_hits;
      c.comment_total = video.comment_total + "";
      c.videourl = video.videourl;
      c.siteid = video.siteid;
      c.vid = video.vid;
      c.degree = video.degree;
      c.mp3url = video.mp3url;
      c.duration = video.duration;
      c.pc_uid = video.pc_uid;
      // local_item_type is fixed at 2 here rather than copied, unlike item_type a few lines below.
      c.local_item_type = 2;
      c.rsource = video.rsource;
      c.good_total = video.good_total;
      c.item_type = video.item_type;
      c.oid = video.oid;
      c.rank = video.rank;
      c.ruuid = video.ruuid;
      c.avatar = video.avatar;
      c.rmodelid = video.rmodelid;
      c.teach = video.teach;
      c.uid = video.uid;
      c.head_t = video.head_t;
      c.createtime = video.createtime;
      c.strategyid = video.strategyid;
      c.vtype = video.vtype;
      c.recommend_pic = video.recommend_pic;
      c.width = video.width;
      c.height = video.height;
      return c;
  }
  
  /**
   * Holds one page of Comments with its pagesize; the explicit no-arg constructor gives JSON
   * parsers a way to create it.
   */
  public static class CommentRequestData {
    public int pagesize;
    public ArrayList<Comment> datas;

    public CommentRequestData() {
    }
  }
}
