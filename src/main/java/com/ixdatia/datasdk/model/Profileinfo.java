package com.ixdatia.datasdk.model;

import com.google.gson.Gson;

import java.io.Serializable;

public class Profileinfo implements Serializable {

	private static final long serialVersionUID = -1;
	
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
	
}
