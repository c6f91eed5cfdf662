/*
 * Serializable Gson model for a message entry with a page wrapper. fromJson maps keys by exact
 * field name, and null or empty input returns null.
 */
package com.ixdatia.datasdk.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

public class MessageNormal implements Serializable {

	private static final long serialVersionUID = -1;

	public String cid;
	public String reuid;
	public String type;
	public String uid;
	public String vid;
	public String status;

	public String content;
	public String time;
	public String rename;
	public String recontent;
	public String name;

	public String avatar;
	public String title;
	public String video_pic;

	/**
	 * int, so a missing replyed key leaves 0.
	 */
	public int replyed;

	public static MessageNormal fromJson(String jsonstr) {

		Gson gson = new Gson();

		return gson.fromJson(jsonstr, MessageNormal.class);
	}

	/**
	 * Page envelope without a parse helper of its own, unlike the other envelopes in this package.
	 */
	public static class MessageNormalRequestData {

		public ArrayList<MessageNormal> datas;
		public int pagesize;
	}
}
