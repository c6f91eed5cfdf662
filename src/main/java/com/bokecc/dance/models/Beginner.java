/*
 * Holds a title, description and pid, built from a JSON string by fastjson's parseObject.
 */
package com.bokecc.dance.models;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class Beginner implements Serializable {

	public String title;
	public String desc;
	public String pid;
    
    public static Beginner fromJson(String json){
    	return JSON.parseObject(json, Beginner.class);
    }

}
