/*
 * Serializable Gson search result for an mp3; fromJson fills fields by exact key name.
 */
package com.ixdatia.datasdk.model;

import com.google.gson.Gson;

import java.io.Serializable;

public class SearchMp3 implements Serializable {

	private static final long serialVersionUID = -1;
	
	public String id;
	public String name;
	public String mp3url;
	public String team;
	/**
	 * fans and userid are strings, not numbers.
	 */
	public String fans;
	public String userid;
	
	public static SearchMp3 fromJson(String jsonstr) {
		
		Gson gson = new Gson();
		
		return gson.fromJson(jsonstr, SearchMp3.class);
	}
	
}
