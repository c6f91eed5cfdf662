/*
 * id and theme_url are server values with getters only. effect is written by the client once it
 * has a local path.
 */
package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * 小视频特效（贴纸）：theme_url 为特效文件地址，effect 为下载后的本地路径。
 */
public class TinyVideoStickerModel implements Serializable {

    private String id;
    private String theme_url;
    private String effect;

    public String getId() {
        return id;
    }

    public String getTheme_url() {
        return theme_url;
    }

    public void setEffect(String effect) {
        this.effect = effect;
    }
}
