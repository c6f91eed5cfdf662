/*
 * Gson models for one feedback entry and a page of entries. Each fromJson call builds a new Gson
 * and maps JSON keys onto the public fields by their exact names, so keys such as is_admin and
 * txd_name must match as written. Null or empty input gives null, and malformed JSON throws.
 */
package com.ixdatia.datasdk.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

public class Feedback implements Serializable {

	private static final long serialVersionUID = -1;

	public String title;
	public String content;
	public String pic;
	public String avatar;
	public int userid;
	public String time;
	public String val;
	public String stype;
	public String is_admin;
	public String is_share;
	public String txd_name;
	
	public String appuid;
	
	public int type;

	public static Feedback fromJson(String jsonstr) {

		Gson gson = new Gson();

		return gson.fromJson(jsonstr, Feedback.class);
	}

	/**
	 * Page envelope: pagesize and datas come from the same JSON object, and datas is a list of
	 * parsed Feedback entries.
	 */
	public static class FeedbackInfoRequestData {

		public int pagesize;
		public ArrayList<Feedback> datas;

		public static FeedbackInfoRequestData fromjson(String jsonstr) {

			Gson gson = new Gson();

			return gson.fromJson(jsonstr, FeedbackInfoRequestData.class);
		}

	}

}
