/*
 * Holds profile fields parsed from JSON with Gson through fromJson, using the field names as the
 * JSON keys.
 */
package com.ixdatia.datasdk.model;

import com.google.gson.Gson;

import java.io.Serializable;

public class Profileinfo implements Serializable {

	private static final long serialVersionUID = -1;
	
	/**
	 * id, pid and level_teach are ints, so Gson accepts numbers or numeric strings there and
	 * throws on other text; the counts below are kept as strings.
	 */
	public int id;
//	分类
	public String type;
// 	分类id
	public int pid;
	public String name;
//	图标
	public String avatar;
	
	public String keyword;
	
	
	public static Profileinfo fromJson(String text){
		return new Gson().fromJson(text, Profileinfo.class);
	}
	
	public String signature;

	public String avatar_big;
	public String space_pic;
	public String level;
	public int level_teach;
	public String follow_num;
	public String fans_num;
	public String flower_num;
	public String video_num;
	public String is_follow;
	public String team_name;
	public String province;
	public String city;
	public String head_effect_url;
	public String medal_event_taskid;
	public String medal_event_bubble;
	public String medal_goods_taskid;
	public String medal_goods_bubble;
	
}
