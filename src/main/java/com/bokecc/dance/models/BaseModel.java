/*
 * Common response envelope with code, msg and pagesize fields, parsed by fastjson; other model
 * classes extend it.
 */
package com.bokecc.dance.models;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class BaseModel implements Serializable {
	public String code;
	public String msg;
	public int pagesize;

	public static BaseModel fromJson(String json) {
		return JSON.parseObject(json, BaseModel.class);
	}

}
