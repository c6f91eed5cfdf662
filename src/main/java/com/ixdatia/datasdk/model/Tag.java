/*
 * name comes from the server; mcolor is an int set locally and defaults to 0.
 */
package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * 分类标签。mcolor 为本地给的底色。
 */
public class Tag implements Serializable {

    public String name;
    public int mcolor;
}
