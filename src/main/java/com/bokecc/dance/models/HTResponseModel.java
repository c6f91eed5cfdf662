/*
 * Holds the decoded body of an ad response: a code, a message and one nested ad record. fromGson
 * parses a JSON string with fastjson despite its name, and the nested AdDataBean is filled through
 * its setters. Callers read the tracking URL lists and creative fields from getAdData() after
 * parsing. fastjson derives property names from accessor names, so the JSON keys this class binds
 * follow the getter and setter names rather than the field names.
 */
package com.bokecc.dance.models;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class HTResponseModel {

    private String code;
    private String msg;
    private AdDataBean adData;

    /**
     * Delegates to fastjson, so malformed JSON surfaces as fastjson's JSONException rather than a
     * null result.
     */
    public static HTResponseModel fromGson(String string) {
        return JSON.parseObject(string, HTResponseModel.class);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public AdDataBean getAdData() {
        return adData;
    }

    public void setAdData(AdDataBean adData) {
        this.adData = adData;
    }

    /**
     * One ad's creative, links and tracking lists, populated only through its public setters
     * because every field is private.
     */
    public static class AdDataBean {

        private String deepLink;
        private String clickURL;
        private String mainImg;
        private String downloadURL;
        private String height;
        private String title;
        private String iocImg;
        private String adType;
        private String adId;
        private String width;
        private String showType;
        private String adInfo;
        private String hxMediaFalg;
        /**
         * Declared with a wildcard type, so fastjson fills these lists with whatever element
         * objects it builds from untyped JSON, such as strings or JSONObject values; callers must
         * cast each element.
         */
        private List<?> imgs;
        private List<?> downloadFinishFollowURL;
        private List<?> installStartFollowURL;
        /**
         * Unlike the wildcard lists, the show and click lists are typed as strings, so fastjson
         * converts their elements to String.
         */
        private List<String> showFollowURL;
        private List<?> installFinishFollowURL;
        private List<String> clickFollowURL;
        private List<?> downloadStartFollowURL;

        public String getDeepLink() {
            return deepLink;
        }

        public void setDeepLink(String deepLink) {
            this.deepLink = deepLink;
        }

        public String getClickURL() {
            return clickURL;
        }

        public void setClickURL(String clickURL) {
            this.clickURL = clickURL;
        }

        public String getMainImg() {
            return mainImg;
        }

        public void setMainImg(String mainImg) {
            this.mainImg = mainImg;
        }

        public String getDownloadURL() {
            return downloadURL;
        }

        public void setDownloadURL(String downloadURL) {
            this.downloadURL = downloadURL;
        }

        /**
         * Because the accessors are named getH and setH, fastjson reads and writes this value
         * under the key "h", not "height".
         */
        public String getH() {
            return height;
        }

        public void setH(String h) {
            this.height = h;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getIocImg() {
            return iocImg;
        }

        public void setIocImg(String iocImg) {
            this.iocImg = iocImg;
        }

        public String getAdType() {
            return adType;
        }

        public void setAdType(String adType) {
            this.adType = adType;
        }

        public String getAdId() {
            return adId;
        }

        public void setAdId(String adId) {
            this.adId = adId;
        }

        /**
         * Named getW and setW, so the width travels under the JSON key "w"; the field name width
         * is never the key.
         */
        public String getW() {
            return width;
        }

        public void setW(String w) {
            this.width = w;
        }

        public String getShowType() {
            return showType;
        }

        public void setShowType(String showType) {
            this.showType = showType;
        }

        public String getAdInfo() {
            return adInfo;
        }

        public void setAdInfo(String adInfo) {
            this.adInfo = adInfo;
        }

        /**
         * The property name hxMediaFalg comes from this accessor pair and must match the incoming
         * key exactly as spelled.
         */
        public String getHxMediaFalg() {
            return hxMediaFalg;
        }

        public void setHxMediaFalg(String hxMediaFalg) {
            this.hxMediaFalg = hxMediaFalg;
        }

        public List<?> getImgs() {
            return imgs;
        }

        public void setImgs(List<?> imgs) {
            this.imgs = imgs;
        }

        public List<?> getDownloadFinishFollowURL() {
            return downloadFinishFollowURL;
        }

        public void setDownloadFinishFollowURL(List<?> downloadFinishFollowURL) {
            this.downloadFinishFollowURL = downloadFinishFollowURL;
        }

        public List<?> getInstallStartFollowURL() {
            return installStartFollowURL;
        }

        public void setInstallStartFollowURL(List<?> installStartFollowURL) {
            this.installStartFollowURL = installStartFollowURL;
        }

        public List<String> getShowFollowURL() {
            return showFollowURL;
        }

        public void setShowFollowURL(List<String> showFollowURL) {
            this.showFollowURL = showFollowURL;
        }

        public List<?> getInstallFinishFollowURL() {
            return installFinishFollowURL;
        }

        public void setInstallFinishFollowURL(List<?> installFinishFollowURL) {
            this.installFinishFollowURL = installFinishFollowURL;
        }

        public List<String> getClickFollowURL() {
            return clickFollowURL;
        }

        public void setClickFollowURL(List<String> clickFollowURL) {
            this.clickFollowURL = clickFollowURL;
        }

        public List<?> getDownloadStartFollowURL() {
            return downloadStartFollowURL;
        }

        public void setDownloadStartFollowURL(List<?> downloadStartFollowURL) {
            this.downloadStartFollowURL = downloadStartFollowURL;
        }
    }
}
