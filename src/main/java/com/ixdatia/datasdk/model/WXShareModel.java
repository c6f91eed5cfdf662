/*
 * Holds share content in private fields behind getters and setters, one level nested: play_share
 * holds a PlayShareBean with its own three fields. The accessors only read and write the fields,
 * with no checks or copies. A null nested bean stays null until it is set.
 */
package com.ixdatia.datasdk.model;

public class WXShareModel {

    private String share_content;
    private String share_title;
    private String share_pic;
    private String share_h5_url;
    private PlayShareBean play_share;

    public String getShare_content() {
        return share_content;
    }

    public void setShare_content(String share_content) {
        this.share_content = share_content;
    }

    public String getShare_title() {
        return share_title;
    }

    public void setShare_title(String share_title) {
        this.share_title = share_title;
    }

    public String getShare_pic() {
        return share_pic;
    }

    public void setShare_pic(String share_pic) {
        this.share_pic = share_pic;
    }

    public String getShare_h5_url() {
        return share_h5_url;
    }

    public void setShare_h5_url(String share_h5_url) {
        this.share_h5_url = share_h5_url;
    }

    public PlayShareBean getPlay_share() {
        return play_share;
    }

    public void setPlay_share(PlayShareBean play_share) {
        this.play_share = play_share;
    }

    /**
     * Static nested class, so it can be created on its own, for example by Gson reflection,
     * without a WXShareModel.
     */
    public static class PlayShareBean {
        private String meta_name;
        private String h5;
        private String page;

        public String getMeta_name() {
            return meta_name;
        }

        public void setMeta_name(String meta_name) {
            this.meta_name = meta_name;
        }

        public String getPage() {
            return page;
        }

        public void setPage(String page) {
            this.page = page;
        }

        public String getH5() {
            return h5;
        }

        public void setH5(String h5) {
            this.h5 = h5;
        }
    }
}
