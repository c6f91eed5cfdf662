/*
 * Defines a flat, Serializable video record with public fields that fastjson reads and writes
 * directly. VideoUserProfile.convertVideoInfo fills it from a list model. The nested classes
 * describe the response shapes that contain it: a home payload with several named Videoinfo lists
 * and an Indexlist section, and a paged list payload. Each shape has a static helper that parses
 * JSON into it, and some also write it back out.
 */
package com.bokecc.dance.models;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.ArrayList;

public class Videoinfo implements Serializable {

    /**
     * An explicit serialVersionUID stops Java from computing one from the class layout. Adding or
     * removing fields then leaves older serialized Videoinfo objects readable instead of failing
     * with an InvalidClassException.
     */
    private static final long serialVersionUID = -1L;
    /**
     * These six int codes, 1 to 6, are declared here for callers to compare against. Nothing in
     * this class reads them.
     */
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_LIVE = 2;
    public static final int TYPE_TINY_VIDEO = 3;
    public static final int TYPE_ACTIVE = 4;
    public static final int TYPE_VIDEO_COLLECTION = 5;
    public static final int TYPE_TINY_VIDEO_RECOMMEND = 6;
    public int index_list_position;
    public String watchdate;
    public String watchtime;
    public String tempdate;
    public String time;
    public int currentPlayTime;
    public String id;//视频id
    public String title;
    public String pic;//视频封面图
    public int hits_total;//播放量
    public String user_hits;
    public String videourl;
    public String mp3url;
    public String degree;//难度系数
    public String siteid;
    public String vid;
    public String open_time;
    public String createtime;
    public String teach;
    public String type;
    public String child_category;
    public String child_category_txt;
    public String pc_uid;
    public int item_type;
    public String mindex;
    public int status;
    public String videopath;
    public String isfollow;
    public String is_good;
    public int width;//视频宽度
    public int height;//视频高度
    public boolean isToComment = false;
    public boolean isZan;
    public String sortindex;
    public String sorticon;
    public String sorttitle;
    public int comment_total;//评论数量
    public String good_total;//点赞量
    public String highlight;
    public String buttom_name;
    /**
     * These start values match the ones the Indexlist constructor assigns, so a record parsed
     * without these keys gets the same defaults as an index entry.
     */
    public int buttom = 0;
    public int buttom_open = 1;
    public int more = 1;
    public int view = 0;
    public String best;
    public String keyword;
    public int is_special;
    /**
     * This has the same "-1" default as VideoUserProfile.rsource. convertVideoInfo overwrites it
     * with the source's value.
     */
    public String rsource = "-1";
    public String lastindex;
    public String frank;
    public String avatar;
    public String head_t;
    public boolean islastindex = false;
    public boolean bannershow = false;
    public int fav_num;
    public String tagbl;
    public int intouid;
    public String ushare;


    public String chot = "0";
    public int selecttype = 0;
    public String short_title;
    public String rmodelid;
    public String genre;
    public String genre_txt;
    public String duration;
    public String overtime;
    public String endid;
    public String uid;
    public String rank;
    public String name;
    public int online;
    public String examlpe;
    public String strategyid;
    public String ruuid;

    public String position;

    public String val;

    public String oid;
    public String vtype;
    public boolean isBType = false;

    public String recommend_pic;

    public String distance;
    public String page;


    public String stick;


    /**
     * 索引列表
     */
    public static class Indexlist {
        public String buttom_name;
        public int buttom;
        public int buttom_open;
        public int more;
        public int view;
        public String title;
        public String icon;
        public String endid;
        public String index;

        /**
         * fastjson creates the object with this no-argument constructor before assigning the keys
         * present in the JSON. Any key absent from the input therefore keeps these values: buttom
         * 0, buttom_open 1, more 1, view 0 and an empty endid.
         */
        public Indexlist() {
            super();
            this.buttom = 0;
            this.buttom_open = 1;
            this.more = 1;
            this.view = 0;
            this.endid = "";

        }

        /*
         * Json转换成数据
         */
        public static Indexlist fromjson(String json) {
            Indexlist response = JSON.parseObject(json, Indexlist.class);
            return response;
        }

    }

    /**
     * 接收数据
     */
    public static class HomeInfoRequestData {
        public ArrayList<Videoinfo> share;
        public ArrayList<Videoinfo> follow;
        public ArrayList<Videoinfo> ixdatia;
        public ArrayList<Videoinfo> choice;
        public ArrayList<Videoinfo> today;
        /**
         * recommend is the only list whose element type is Recommend rather than Videoinfo, so its
         * JSON items are bound to that class.
         */
        public ArrayList<Recommend> recommend;
        public ArrayList<Videoinfo> hot;
        public ArrayList<Videoinfo> news;

        public ArrayList<Indexlist> index_list;

        /**
         * Parses the whole home response in one call, and fastjson binds each JSON array to the
         * list field of the same name.
         */
        public static HomeInfoRequestData Jsontoclass(String json) {
            HomeInfoRequestData response = JSON.parseObject(json, HomeInfoRequestData.class);
            return response;
        }
    }

    public static class VideoinfoRequestData {
        public String endid;
        public ArrayList<Videoinfo> datas;
        public int pagesize;
        public String msg;

        public static VideoinfoRequestData fromjson(String json) {
            VideoinfoRequestData response = JSON.parseObject(json, VideoinfoRequestData.class);
            return response;
        }

        /**
         * Serialises the public fields with fastjson's default settings, so the output mirrors
         * what fromjson reads back.
         */
        public static String tojson(VideoinfoRequestData request) {
            return JSON.toJSONString(request);
        }
    }

    /**
     * This is the single-record counterpart of VideoinfoRequestData.fromjson. tojsonString below
     * serialises a record back through the same fastjson field mapping.
     */
    public static Videoinfo fromJson(String json) {
        Videoinfo response = JSON.parseObject(json, Videoinfo.class);
        return response;
    }

    public static String tojsonString(Videoinfo request) {
        return JSON.toJSONString(request);
    }

}
