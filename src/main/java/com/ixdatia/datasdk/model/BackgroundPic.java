/*
 * Read-only Gson model for a home background picture. type is an int, so a missing value parses as
 * 0, and only getters are offered.
 */
package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * 首页背景图：主题图 theme_url 与原图 pic。
 */
public class BackgroundPic implements Serializable {

    private String id;
    private int type;
    private String pic;
    private String theme_url;

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getPic() {
        return pic;
    }

    public String getTheme_url() {
        return theme_url;
    }
}
