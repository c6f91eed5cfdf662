/*
 * good_total arrives as a string, kept exactly as the server sent it.
 */
package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * 点赞、取消点赞后视频的点赞数。
 */
public class GoodVideoModel implements Serializable {

    private String good_total;

    public String getGood_total() {
        return good_total;
    }
}
