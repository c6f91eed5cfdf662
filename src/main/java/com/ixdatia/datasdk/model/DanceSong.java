/*
 * Holds one song entry parsed from JSON with Gson.
 */
package com.ixdatia.datasdk.model;

import com.google.gson.Gson;

import java.io.Serializable;

public class DanceSong implements Serializable{
	private static final long serialVersionUID = -1;
	public int id;
	public String keyword;//": "情非得已",
	public String pid;//": "18973",
	public String tag;//": "外语歌",
	public String content;//": "情非得已._情非得已",
	public String pic;
	/**
	 * The sample sends this as a string; Gson reads a numeric string such as "4" into the int 4
	 * and throws JsonSyntaxException for non-numeric text.
	 */
	public int type;//": "4",
	public String uid;//": "1767"
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public static DanceSong fromJson(String text) {
		return new Gson().fromJson(text, DanceSong.class);
	}
	
}
