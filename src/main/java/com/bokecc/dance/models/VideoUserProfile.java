/*
 * Holds one video list item: the VideoModel base fields plus uploader, ranking, layout and display
 * fields. Data enters through the static convertFromNet overloads, which copy a data-SDK object
 * field by field into a new app model. convertVideoInfo then flattens an instance into a
 * Videoinfo, and clone copies one instance's values into another existing one. All three paths use
 * plain setters, so a field missing from a path keeps whatever the target object already had.
 * Titles pass through ImageUrlUtils.formatTitle in convertFromNet and clone, but convertVideoInfo
 * copies the stored title unchanged.
 */
package com.bokecc.dance.models;

import android.text.TextUtils;

import com.bokecc.basic.utils.ImageUrlUtils;
import com.ixdatia.datasdk.model.VideoModel;
import com.ixdatia.datasdk.model.VideoMp3TinyVideoBaseModel;

public class VideoUserProfile extends VideoModel {

    /**
     * url, close, pull_num and is_default are filled by each convertFromNet overload. Neither
     * convertVideoInfo nor clone copies them, so they are lost when an item becomes a Videoinfo or
     * is cloned into another instance.
     */
    private String url;
    private int close;
    private int pull_num;
    private int is_default;
    public int errorLoadTime;
    private boolean hasload;
    /**
     * page and position are public, and no converter, convertVideoInfo or clone reads or writes
     * them here.
     */
    public String page;
    public String position;
    /**
     * val is not set by the VideoUserProfile overload of convertFromNet. It reaches instances only
     * through setVal, direct assignment or clone, and convertVideoInfo passes it on to
     * Videoinfo.val.
     */
    public String val;

    /**
     * A new instance starts with "-1". The VideoUserProfile overload of convertFromNet replaces it
     * with the SDK value even when that value is null, so the "-1" survives only on objects not
     * built that way. Videoinfo.rsource uses the same "-1" default.
     */
    private String rsource = "-1";
    private String frank;
    /**
     * child_category is not copied by any convertFromNet overload. It is only carried by clone and
     * by convertVideoInfo.
     */
    public String child_category;

    private int width;
    private int height;
    private int item_type;
    /**
     * status is kept as text here, but convertVideoInfo parses it into Videoinfo's int status, so
     * a non-empty value must be a plain integer.
     */
    private String status;
    private String teach;
    private String type;

    private String uid;
    private String name;
    private String avatar;
    private String createtime;
    private String good_total;
    private String ruuid;
    private String rank;
    private String rmodelid;
    private String strategyid;
    private String stick;
    private String oid;
    private String vtype;
    private String recommend_pic;
    private String distance;
    /**
     * examlpe is filled only by the tiny-video overload of convertFromNet, which reads it from the
     * source's getExample().
     */
    private String examlpe;
    /**
     * is_good and isfollow are set only by the attention-model overload of convertFromNet. clone
     * does not copy them, while convertVideoInfo does.
     */
    private String is_good;
    private String isfollow;
    private String choice;

    public int getClose() {
        return close;
    }

    public void setClose(int close) {
        this.close = close;
    }

    public int getPull_num() {
        return pull_num;
    }

    public void setPull_num(int pull_num) {
        this.pull_num = pull_num;
    }

    public int getIs_default() {
        return is_default;
    }

    public void setIs_default(int is_default) {
        this.is_default = is_default;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isHasload() {
        return hasload;
    }

    public void setHasload(boolean hasload) {
        this.hasload = hasload;
    }

    public String getFrank() {
        return frank;
    }

    public void setFrank(String frank) {
        this.frank = frank;
    }

    public String getChoice() {
        return choice;
    }

    public void setChoice(String choice) {
        this.choice = choice;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public String getStrategyid() {
        return strategyid;
    }

    public void setStrategyid(String strategyid) {
        this.strategyid = strategyid;
    }

    public String getRuuid() {
        return ruuid;
    }

    public void setRuuid(String ruuid) {
        this.ruuid = ruuid;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getRmodelid() {
        return rmodelid;
    }

    public void setRmodelid(String rmodelid) {
        this.rmodelid = rmodelid;
    }

    public String getRsource() {
        return rsource;
    }

    public void setRsource(String rsource) {
        this.rsource = rsource;
    }

    public String getGood_total() {
        return good_total;
    }

    public void setGood_total(String good_total) {
        this.good_total = good_total;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getItem_type() {
        return item_type;
    }

    public void setItem_type(int item_type) {
        this.item_type = item_type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTeach() {
        return teach;
    }

    public void setTeach(String teach) {
        this.teach = teach;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getChild_category() {
        return child_category;
    }

    public void setChild_category(String child_category) {
        this.child_category = child_category;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getStick() {
        return stick;
    }

    public void setStick(String stick) {
        this.stick = stick;
    }

    public String getExamlpe() {
        return examlpe;
    }

    public void setExamlpe(String examlpe) {
        this.examlpe = examlpe;
    }

    public String getIsfollow() {
        return isfollow;
    }

    public void setIsfollow(String isfollow) {
        this.isfollow = isfollow;
    }

    public String getIs_good() {
        return is_good;
    }

    public void setIs_good(String is_good) {
        this.is_good = is_good;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getVtype() {
        return vtype;
    }

    public void setVtype(String vtype) {
        this.vtype = vtype;
    }

    public String getRecommend_pic() {
        return recommend_pic;
    }

    public void setRecommend_pic(String recommend_pic) {
        this.recommend_pic = recommend_pic;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * 解析数据
     */
    public static VideoUserProfile convertFromNet(com.ixdatia.datasdk.model.VideoUserProfile datass) {
        // Copies the SDK object's fields into a fresh instance one setter at a time, and the title
        // is normalised through ImageUrlUtils.formatTitle. Of the extra fields, choice is copied,
        // but val, duration, is_good, isfollow, examlpe and child_category are not, so they keep
        // the new object's initial values.
        VideoUserProfile dance = new VideoUserProfile();
        dance.setId(datass.getId());
        dance.setTitle(ImageUrlUtils.formatTitle(datass.getTitle()));
        dance.setPic(datass.getPic());
        dance.setUser_hits(datass.getUser_hits());
        dance.setHits_total(datass.getHits_total());
        dance.setComment_total(datass.getComment_total());
        dance.setVideourl(datass.getVideourl());
        dance.setSiteid(datass.getSiteid());
        dance.setVid(datass.getVid());
        dance.setDegree(datass.getDegree());
        dance.setTeach(datass.getTeach());
        dance.setMp3url(datass.getMp3url());
        dance.setWidth(datass.getWidth());
        dance.setHeight(datass.getHeight());
        dance.setType(datass.getType());
        dance.setItem_type(datass.getItem_type());
        dance.setStatus(datass.getStatus());
        dance.setTeach(datass.getTeach());
        dance.setCreatetime(datass.getCreatetime());
        dance.setUid(datass.getUid());
        dance.setName(datass.getName());
        dance.setAvatar(datass.getAvatar());
        dance.setHead_t(datass.getHead_t());
        dance.setGood_total(datass.getGood_total());
        // This overwrites the "-1" field default with the SDK's value, whatever that value is.
        dance.setRsource(datass.getRsource());
        dance.setRuuid(datass.getRuuid());
        dance.setRank(datass.getRank());
        dance.setRmodelid(datass.getRmodelid());
        dance.setStrategyid(datass.getStrategyid());
        dance.setStick(datass.getStick());
        dance.setChoice(datass.getChoice());
        dance.setOid(datass.getOid());
        dance.setVtype(datass.getVtype());
        dance.setRecommend_pic(datass.getRecommend_pic());
        dance.setDistance(datass.getDistance());
        dance.setDistance(datass.getDistance());
        dance.setFrank(datass.getFrank());
        dance.setUrl(datass.getUrl());
        dance.setPull_num(datass.getPull_num());
        dance.setIs_default(datass.getIs_default());
        dance.setClose(datass.getClose());
        return dance;
    }

    /**
     * 解析数据
     */
    public static VideoAttentionModel convertFromNet(com.ixdatia.datasdk.model.VideoAttentionModel datass) {
        // Runs the same field-by-field copy into a new VideoAttentionModel. Compared with the
        // overload above, this one also sets val, duration, is_good and isfollow, and it leaves
        // choice unset.
        VideoAttentionModel dance = new VideoAttentionModel();
        dance.setId(datass.getId());
        dance.setTitle(ImageUrlUtils.formatTitle(datass.getTitle()));
        dance.setPic(datass.getPic());
        dance.setUser_hits(datass.getUser_hits());
        dance.setHits_total(datass.getHits_total());
        dance.setComment_total(datass.getComment_total());
        dance.setVideourl(datass.getVideourl());
        dance.setSiteid(datass.getSiteid());
        dance.setVid(datass.getVid());
        dance.setDegree(datass.getDegree());
        dance.setTeach(datass.getTeach());
        dance.setMp3url(datass.getMp3url());
        dance.setWidth(datass.getWidth());
        dance.setHeight(datass.getHeight());
        dance.setType(datass.getType());
        dance.setItem_type(datass.getItem_type());
        dance.setStatus(datass.getStatus());
        dance.setTeach(datass.getTeach());
        dance.setCreatetime(datass.getCreatetime());
        dance.setUid(datass.getUid());
        dance.setName(datass.getName());
        dance.setAvatar(datass.getAvatar());
        dance.setHead_t(datass.getHead_t());
        dance.setGood_total(datass.getGood_total());
        dance.setRsource(datass.getRsource());
        dance.setRuuid(datass.getRuuid());
        dance.setRank(datass.getRank());
        dance.setRmodelid(datass.getRmodelid());
        dance.setStrategyid(datass.getStrategyid());
        dance.setStick(datass.getStick());
        dance.setVal(datass.getVal());
        dance.setOid(datass.getOid());
        dance.setVtype(datass.getVtype());
        dance.setRecommend_pic(datass.getRecommend_pic());
        dance.setDistance(datass.getDistance());
        dance.setFrank(datass.getFrank());
        dance.setUrl(datass.getUrl());
        dance.setPull_num(datass.getPull_num());
        dance.setIs_default(datass.getIs_default());
        dance.setClose(datass.getClose());
        dance.setDuration(datass.getDuration());
        dance.setIs_good(datass.getIs_good());
        dance.setIsfollow(datass.getIsfollow());
        return dance;
    }

    /**
     * 解析数据
     */
    public static VideoMp3TinyVideoModel convertFromNet(VideoMp3TinyVideoBaseModel datass) {
        // Builds a VideoMp3TinyVideoModel from the tiny-video SDK base model. rsource, ruuid,
        // rmodelid, strategyid, val and choice are never set here, while examlpe and duration are.
        VideoMp3TinyVideoModel dance = new VideoMp3TinyVideoModel();
        dance.setId(datass.getId());
        dance.setTitle(ImageUrlUtils.formatTitle(datass.getTitle()));
        dance.setPic(datass.getPic());
        dance.setUser_hits(datass.getUser_hits());
        dance.setHits_total(datass.getHits_total());
        dance.setComment_total(datass.getComment_total());
        dance.setVideourl(datass.getVideourl());
        dance.setSiteid(datass.getSiteid());
        dance.setVid(datass.getVid());
        dance.setDegree(datass.getDegree());
        dance.setTeach(datass.getTeach());
        dance.setMp3url(datass.getMp3url());
        dance.setWidth(datass.getWidth());
        dance.setHeight(datass.getHeight());
        dance.setType(datass.getType());
        dance.setItem_type(datass.getItem_type());
        dance.setStatus(datass.getStatus());
        dance.setTeach(datass.getTeach());
        dance.setCreatetime(datass.getCreatetime());
        dance.setUid(datass.getUid());
        dance.setName(datass.getName());
        dance.setAvatar(datass.getAvatar());
        dance.setHead_t(datass.getHead_t());
        dance.setGood_total(datass.getGood_total());
        dance.setStick(datass.getStick());
        dance.setRank(datass.getRank());
        // The source getter is getExample, and it feeds the examlpe setter.
        dance.setExamlpe(datass.getExample());
        dance.setOid(datass.getOid());
        dance.setVtype(datass.getVtype());
        dance.setRecommend_pic(datass.getRecommend_pic());
        dance.setDistance(datass.getDistance());
        dance.setFrank(datass.getFrank());
        dance.setUrl(datass.getUrl());
        dance.setPull_num(datass.getPull_num());
        dance.setIs_default(datass.getIs_default());
        dance.setClose(datass.getClose());
        dance.setDuration(datass.getDuration());
        return dance;
    }


    /**
     * 转换成 Videoinfo
     */
    public Videoinfo convertVideoInfo() {
        // Creates a new Videoinfo and copies this model into its public fields. Videoinfo keeps
        // hits_total, status and comment_total as int, so those three strings are parsed. url,
        // close, pull_num, is_default, choice, pc_uid, page and position are not carried over. The
        // title is copied as stored, without another formatTitle call.
        Videoinfo videoinfo = null;
        videoinfo = new Videoinfo();
        videoinfo.id = getId();
        videoinfo.title = getTitle();
        videoinfo.pic = getPic();
        // A null or empty string gives 0 and "1234" gives 1234. Text such as "1.2k" or " 5" makes
        // Integer.parseInt throw NumberFormatException out of this method, so no Videoinfo is
        // returned.
        videoinfo.hits_total = TextUtils.isEmpty(getHits_total()) ? 0 : Integer.parseInt(getHits_total());
        videoinfo.user_hits = getUser_hits();
        videoinfo.videourl = getVideourl();
        videoinfo.degree = getDegree();
        videoinfo.siteid = getSiteid();
        videoinfo.vid = getVid();
        videoinfo.mp3url = getMp3url();
        // Uses the same empty-gives-0 rule as hits_total. Any non-empty status string must parse
        // as an int.
        videoinfo.status = TextUtils.isEmpty(getStatus()) ? 0 : Integer.parseInt(getStatus());
        videoinfo.teach = getTeach();
        videoinfo.type = getType();
        videoinfo.item_type = getItem_type();
        videoinfo.createtime = getCreatetime();
        // comment_total follows the same empty-gives-0 and parse-or-throw rule as hits_total.
        videoinfo.comment_total = TextUtils.isEmpty(getComment_total()) ? 0 : Integer.parseInt(getComment_total());
        videoinfo.child_category = getChild_category();
        videoinfo.uid = getUid();
        videoinfo.name = getName();
        videoinfo.avatar = getAvatar();
        videoinfo.head_t = getHead_t();
        videoinfo.good_total = getGood_total();
        videoinfo.rsource = getRsource();
        videoinfo.rank = getRank();
        videoinfo.rmodelid = getRmodelid();
        videoinfo.ruuid = getRuuid();
        videoinfo.strategyid = getStrategyid();
        videoinfo.stick = getStick();
        videoinfo.val = getVal();
        videoinfo.width = getWidth();
        videoinfo.height = getHeight();
        videoinfo.examlpe = getExamlpe();
        videoinfo.oid = getOid();
        videoinfo.vtype = getVtype();
        videoinfo.recommend_pic = getRecommend_pic();
        videoinfo.distance = getDistance();
        videoinfo.frank = getFrank();
        videoinfo.duration = getDuration();
        videoinfo.isfollow = getIsfollow();
        videoinfo.is_good = getIs_good();
        return videoinfo;
    }

    /**
     * Overwrites videoBean in place with watchedVideoBean's values and returns nothing. The first
     * argument is the destination, so swapping the arguments copies in the other direction. A null
     * in the source replaces the destination's value with null. A null argument throws
     * NullPointerException at the first setter. url, close, pull_num, is_default, hasload,
     * errorLoadTime, page, position, is_good and isfollow are left as the destination had them.
     */
    public static void clone(VideoUserProfile videoBean, VideoUserProfile watchedVideoBean) {
        videoBean.setPic(watchedVideoBean.getPic());
        videoBean.setItem_type(watchedVideoBean.getItem_type());
        videoBean.setWidth(watchedVideoBean.getWidth());
        videoBean.setHeight(watchedVideoBean.getHeight());
        videoBean.setFrank(watchedVideoBean.getFrank());
        // The source's avatar is read straight from the private field, which gives the same value
        // as getAvatar().
        videoBean.setAvatar(watchedVideoBean.avatar);
        videoBean.setChild_category(watchedVideoBean.getChild_category());
        videoBean.setChoice(watchedVideoBean.getChoice());
        videoBean.setCreatetime(watchedVideoBean.getCreatetime());
        videoBean.setDistance(watchedVideoBean.getDistance());
        videoBean.setExamlpe(watchedVideoBean.getExamlpe());
        videoBean.setGood_total(watchedVideoBean.getGood_total());
        videoBean.setName(watchedVideoBean.getName());
        videoBean.setOid(watchedVideoBean.getOid());
        videoBean.setRecommend_pic(watchedVideoBean.getRecommend_pic());
        videoBean.setRmodelid(watchedVideoBean.getRmodelid());
        videoBean.setRsource(watchedVideoBean.getRsource());
        videoBean.setRank(watchedVideoBean.getRank());
        videoBean.setRuuid(watchedVideoBean.getRuuid());
        videoBean.setStatus(watchedVideoBean.getStatus());
        videoBean.setStick(watchedVideoBean.getStick());
        videoBean.setStrategyid(watchedVideoBean.getStrategyid());
        videoBean.setTeach(watchedVideoBean.getTeach());
        videoBean.setType(watchedVideoBean.getType());
        videoBean.setUid(watchedVideoBean.getUid());
        videoBean.setVal(watchedVideoBean.getVal());
        videoBean.setVtype(watchedVideoBean.getVtype());

        // The calls from here down use setters inherited from VideoModel and cover the base video
        // fields, including pc_uid, which the converters never set.
        videoBean.setComment_total(watchedVideoBean.getComment_total());
        videoBean.setDegree(watchedVideoBean.getDegree());
        videoBean.setDuration(watchedVideoBean.getDuration());
        videoBean.setHead_t(watchedVideoBean.getHead_t());
        videoBean.setHits_total(watchedVideoBean.getHits_total());
        videoBean.setId(watchedVideoBean.getId());
        videoBean.setMp3url(watchedVideoBean.getMp3url());
        videoBean.setPc_uid(watchedVideoBean.getPc_uid());
        videoBean.setSiteid(watchedVideoBean.getSiteid());
        // The title is passed through formatTitle again instead of being copied raw, so the
        // destination gets the same formatting that convertFromNet applies.
        videoBean.setTitle(ImageUrlUtils.formatTitle(watchedVideoBean.getTitle()));
        videoBean.setUser_hits(watchedVideoBean.getUser_hits());
        videoBean.setVid(watchedVideoBean.getVid());
        videoBean.setVideourl(watchedVideoBean.getVideourl());
    }
}
