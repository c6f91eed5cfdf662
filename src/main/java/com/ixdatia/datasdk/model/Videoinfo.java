/*
 * Holds a video entry that Gson parses from and writes to JSON. VideoinfoRequestData is a page
 * wrapper holding a message, a page size, endid and the list of entries. Most numeric-looking
 * values are kept as strings. Only a few fields are ints, and their defaults survive parsing when
 * the key is missing.
 */
package com.ixdatia.datasdk.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

public class Videoinfo implements Serializable {

    private static final long serialVersionUID = -1;

    //视频集合类型
    public static final int TYPE_VIDEO_COLLECTION = 5;
    public static final int TYPE_TINY_VIDEO_RECOMMEND = 6;

    public String id;
    public String sorttitle;
    public String title;
    public String recommend_pic;
    public String user_hits;
    public String hits_total;
    public String avatar;
    public String pic;
    public String name;
    public String keyword;
    public String duration;
    public String videourl;
    public String mp3url;
    public String head_t;
    public String type;
    public String createtime;
    public String uid;
    public String siteid;
    public String position;
    public String time;
    public String tempdate;
    public String watchtime;
    public String watchdate;
    public String favtime;
    public String page;
    public int height;
    public int width;
    /**
     * These defaults apply when the JSON omits the key, because Gson uses the default constructor.
     */
    public int more = 1;
    public int view = 0;
    public int is_fav;
    public String video_num;
    public int status;
    public String vid;
    public String child_category;
    public int selecttype = 0;
    public int currentPlayTime;
    public int item_type;//视频类型
    public String related_h5_url; //相关 h5 页面地址

    public static Videoinfo fromJson(String text) {
        return new Gson().fromJson(text, Videoinfo.class);
    }

    /**
     * Null fields are left out of the output.
     */
    public static String tojsonString(Videoinfo vi) {
        return new Gson().toJson(vi);
    }

    /**
     * Page wrapper whose datas list is null, not empty, when the JSON has no datas key.
     */
    public static class VideoinfoRequestData {
        public String msg;
        public int pagesize;
        public String endid;
        public ArrayList<Videoinfo> datas;

        public static VideoinfoRequestData fromjson(String text) {
            return new Gson().fromJson(text, VideoinfoRequestData.class);
        }

        public static String tojson(VideoinfoRequestData videoinfoRequestData) {
            return new Gson().toJson(videoinfoRequestData);
        }
    }

}
