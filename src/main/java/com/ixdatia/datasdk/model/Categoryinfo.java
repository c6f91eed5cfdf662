/*
 * Category record parsed from JSON with Gson; fromJson fills the public fields by key name, and
 * JSON without a type key keeps the default "1".
 */
package com.ixdatia.datasdk.model;

import com.google.gson.Gson;

public class Categoryinfo extends BaseModel {

 	private static final long serialVersionUID = -1;

	public String id;
	public String name;
	public String child;
	public String type = "1";	// 默认是1

	public static Categoryinfo fromJson(String jsonstr) {

		Gson gson = new Gson();

		return gson.fromJson(jsonstr, Categoryinfo.class);
	}
}
