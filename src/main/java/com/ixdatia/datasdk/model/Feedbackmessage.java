/*
 * Gson models for a feedback message and a page of messages, read through fromJson or fromjson.
 * Each call creates its own Gson, so no parser state is shared between calls.
 */
package com.ixdatia.datasdk.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

public class Feedbackmessage implements Serializable {

	private static final long serialVersionUID = -1;
	
	public String uid;
	public String username;
	public String avatar;
	public String time;
	public String bubble;
	public String content;

	public static Feedbackmessage fromJson(String jsonstr) {

		Gson gson = new Gson();

		return gson.fromJson(jsonstr, Feedbackmessage.class);
	}

	/**
	 * Page envelope with the element list in datas; it is the only envelope here that can also be
	 * written back out.
	 */
	public static class FeedbackMessageRequestData {

		public int pagesize;
		public ArrayList<Feedbackmessage> datas;

		public static FeedbackMessageRequestData fromjson(String jsonstr) {

			Gson gson = new Gson();

			return gson.fromJson(jsonstr, FeedbackMessageRequestData.class);
		}
		
		/**
		 * Inverse of fromjson: writes pagesize and datas as JSON, and by Gson's default a null
		 * datas is left out.
		 */
		public static String tojson(FeedbackMessageRequestData data){
			Gson gson = new Gson();
			return gson.toJson(data);
		}

	}

}
