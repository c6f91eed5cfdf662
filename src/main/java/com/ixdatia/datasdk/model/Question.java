/*
 * Serializable Gson model for a question entry with four string fields; fromJson returns null for
 * null or empty input.
 */
package com.ixdatia.datasdk.model;

import com.google.gson.Gson;

import java.io.Serializable;

public class Question implements Serializable{

	private static final long serialVersionUID = -1;

	public String content;
	public String issue;
	public String is_show;
	public String url;

	public static Question fromJson(String jsonstr) {

		Gson gson = new Gson();

		return gson.fromJson(jsonstr, Question.class);
	}

}
