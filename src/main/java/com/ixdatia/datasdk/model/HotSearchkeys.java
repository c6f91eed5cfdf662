/*
 * Holds two keyword lists and a feedback URL as fields of one JSON object.
 */
package com.ixdatia.datasdk.model;

import java.util.ArrayList;

/**
 * 
 * 热门搜索关键词
 */
public class HotSearchkeys {
	public ArrayList<HotSearch> hot_search;
	public ArrayList<HotSearch> hot_keyword;
	public String feedback_url;
}
