/*
 * A recommended item, plus a paged wrapper holding the recommendation list; both parse JSON with
 * fastjson, whose public field names are the keys.
 */
package com.bokecc.dance.models;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;

public class Recommend {
    public String id;
    public String title;
    public String url;
    public String type;
    public String stype;
    public String pic;
    public int userid;
    public String is_share;

    public static Recommend fromJson(String json) {
        Recommend s = JSON.parseObject(json, Recommend.class);
        return s;
    }

    public static class RecommendRequestData {
        public int pagesize;
        public ArrayList<Recommend> datas;

        /**
         * pagesize and datas are filled directly from the matching JSON keys.
         */
        public static RecommendRequestData fromJson(String json) {
            RecommendRequestData s = JSON.parseObject(json, RecommendRequestData.class);
            return s;
        }
    }
}
