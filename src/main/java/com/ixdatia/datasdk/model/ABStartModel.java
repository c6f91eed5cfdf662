/*
 * Holds the two values the server returns for the splash A/B test, abtag and flag, read-only after
 * Gson fills them.
 */
package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * 启动页 A/B 实验的标记。
 */
public class ABStartModel implements Serializable {

    private String abtag;
    private String flag;

    public String getAbtag() {
        return abtag;
    }

    public String getFlag() {
        return flag;
    }
}
