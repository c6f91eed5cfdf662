/*
 * Extends VideoModel with author, layout and recommendation fields, and is itself extended by
 * VideoMp3TinyVideoBaseModel. Fields are public but only getters are declared, so changes are made
 * by writing the fields directly. Most values stay strings as the server sent them. item_type,
 * width, height, close, pull_num and is_default are ints and become 0 when the JSON leaves them
 * out.
 */
package com.ixdatia.datasdk.model;

/**
 * 列表里的一个视频及其作者、推荐相关的信息（首页、关注、用户空间等列表共用）。
 */
public class VideoUserProfile extends VideoModel {

    public String uid;
    public String name;
    public String avatar;
    public String createtime;
    /**
     * Text, like good_total in GoodVideoModel, so a count from that reply can be put straight back
     * into this field.
     */
    public String good_total;
    public String teach;
    public String type;
    public String status;
    public int item_type;
    /**
     * width and height are 0 when absent, so any ratio taken from them needs a zero check, as
     * RenderView does for its own video size.
     */
    public int width;
    public int height;
    public String url;
    public int close;
    public int pull_num;
    public int is_default;
    /**
     * These six recommendation fields share their names with public fields of VideoHitsModel, so a
     * play report can copy them one by one.
     */
    public String rsource;
    public String ruuid;
    public String rank;
    public String rmodelid;
    public String strategyid;
    public String frank;
    public String stick;
    public String choice;
    public String val;
    public String oid;
    public String vtype;
    public String recommend_pic;
    public String distance;
    /**
     * is_good and isfollow are strings here, unlike the int is_follow of UserModel and
     * NearbyPerson.
     */
    public String is_good;
    public String isfollow;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getGood_total() {
        return good_total;
    }

    public String getTeach() {
        return teach;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public int getItem_type() {
        return item_type;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getUrl() {
        return url;
    }

    public int getClose() {
        return close;
    }

    public int getPull_num() {
        return pull_num;
    }

    public int getIs_default() {
        return is_default;
    }

    public String getRsource() {
        return rsource;
    }

    public String getRuuid() {
        return ruuid;
    }

    public String getRank() {
        return rank;
    }

    public String getRmodelid() {
        return rmodelid;
    }

    public String getStrategyid() {
        return strategyid;
    }

    public String getFrank() {
        return frank;
    }

    public String getStick() {
        return stick;
    }

    public String getChoice() {
        return choice;
    }

    public String getVal() {
        return val;
    }

    public String getOid() {
        return oid;
    }

    public String getVtype() {
        return vtype;
    }

    public String getRecommend_pic() {
        return recommend_pic;
    }

    public String getDistance() {
        return distance;
    }

    public String getIs_good() {
        return is_good;
    }

    public String getIsfollow() {
        return isfollow;
    }
}
