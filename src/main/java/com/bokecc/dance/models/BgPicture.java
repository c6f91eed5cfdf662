/*
 * Describes a background picture entry (paths, theme URL, video, mask) parsed from JSON by Gson.
 * type starts at 0 and progress at -1, and those values remain when the JSON omits them.
 */
package com.bokecc.dance.models;

import com.google.gson.Gson;

import java.io.Serializable;

public class BgPicture implements Serializable {
	public String id;
	public String path;
	public String pic;
	public String addtime;
	public String theme_url;
	public String video;
	public int type = 0;
	public String mask;
	private static final long serialVersionUID = -1L;
	public int progress = -1;
	
	public static BgPicture fromJson(String json) {
		return new Gson().fromJson(json, BgPicture.class);
	} 
	
}
