/*
 * Serializable holder for a titled recommendation, with a position string and its recommended
 * videos.
 */
package com.ixdatia.datasdk.model;

import java.io.Serializable;
import java.util.ArrayList;

public class RecommendDance implements Serializable{
    private static final long serialVersionUID = -1L;
    public String title;// 标题
    public String position;
    public ArrayList<Videoinfo> list;// 推荐的视频
}
