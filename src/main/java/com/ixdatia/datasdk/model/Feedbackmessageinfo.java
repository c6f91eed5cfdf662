/*
 * Gson model for a message in a feedback thread, plus a page wrapper. Fields are filled by key
 * name, so a missing key leaves its field null.
 */
package com.ixdatia.datasdk.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

public class Feedbackmessageinfo implements Serializable {

	private static final long serialVersionUID = -1;

	public String id;
	public String content;
	public String time;
	public String is_admin;
	public String uid;
	public String username;
	public String avatar;
	public static Feedbackmessageinfo fromJson(String jsonstr) {
		Gson gson = new Gson();

		return gson.fromJson(jsonstr, Feedbackmessageinfo.class);
	}

	/**
	 * Page of messages; datas stays null when the JSON has no datas key, and pagesize stays 0.
	 */
	public static class FeedbackmessageinfoRequestData {
		public ArrayList<Feedbackmessageinfo> datas;
		public int pagesize;

		public static FeedbackmessageinfoRequestData fromjson(String jsonstr) {
			Gson gson = new Gson();

			return gson.fromJson(jsonstr, FeedbackmessageinfoRequestData.class);
		}
	}
}
