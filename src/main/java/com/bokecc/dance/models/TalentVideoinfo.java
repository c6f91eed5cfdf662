/*
 * Video and page data for a talent video screen, parsed with fastjson from public fields whose
 * names are the JSON keys. TalentVideoinfoRequestData wraps Datas, which pairs one Infos header
 * with a list of Videoinfo items; Infos in turn nests Tags, AdInfo and two more video lists.
 * TalentVideoinfo itself is Serializable so instances can be passed through Java serialization.
 */
package com.bokecc.dance.models;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.ArrayList;

public class TalentVideoinfo implements Serializable{
    /**
     * Fixed value; changing it makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -1L;
    public String id;
    public String vid;
    public String siteid;
    public String title;
    public String pic;
    public String good_total;
    public String watchtime;
    public String videourl;
    public String mp3url;
    public String best;
    /**
     * Plain boolean, so it is false when the JSON has no such key.
     */
    public boolean isZan;
    public String hits_total;
    public int is_special;

    public static TalentVideoinfo fromJson(String json) {
        TalentVideoinfo video = JSON.parseObject(json, TalentVideoinfo.class);
        return video;
    }

    public static class Datas {
        public Infos info;
        public ArrayList<Videoinfo> lists;
    }

    public static class Infos {
        public int userid;
        public String isfollow;
        public String pid;
        public String parent_category;
        public String child_category;
        public String keyword;
        public String user_name;
        /**
         * Defaults to "0" so a response without is_good reads as not set rather than null.
         */
        public String is_good = "0";
        public String good_total;
        public String comment_total;
        public int hits_total;
        public int fav_num;
        public String share_title;
        public String share_content;
        public String active_url;
        public String activity_id;
        public String activity_tab;
        public String activity_value;
        public String effect_id;
        public String effect_name;
        public String effect_num;
        public String activity_des;
        public String pic;


        public String lite_mp3id;
        public String lite_mp3url;
        public int lite_genre;
        public String lite_mp3_name;
        public String lite_mp3_people;
        public int schedule;
        public int study_num;

        //分类标签
        public Tags tags;

        public AdInfo adinfo;

        public ArrayList<Videoinfo> small_list;

        public ArrayList<Videoinfo> user_small_list;

        /**
         * Parses only the header object; the surrounding Datas wrapper is not needed.
         */
        public static Infos fromJson(String json) {
            Infos infos = JSON.parseObject(json, Infos.class);
            return infos;
        }
    }

    /**
     * 广告信息
     */
    public static class AdInfo {
        public int ad_id;
        public int android_id;
        public int height;
        public int type;
    }

    public static class Tags {
        public Data music;
        public Data genre;
        public Data degree;
        public Data category;
    }

    /**
     * One labeled category entry with its parent's id and name.
     */
    public static class Data {
        public String id;
        public String name;
        public String parent_id;
        public String parent_name;
    }

    public static class TalentVideoinfoRequestData {
        public int pagesize;
        public String msg;
        public Datas datas;
    }

}
