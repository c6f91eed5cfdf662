/*
 * Tag entry whose subTags list holds SubTagsBean items with the same display fields plus
 * background_img; both classes are Serializable.
 */
package com.ixdatia.datasdk.model;

import java.io.Serializable;
import java.util.List;

public class TagList implements Serializable{

	public static final long serialVersionUID = -1;
	public String id;
	public String name;
	public String color;
	public String background;
	public String style;
	public String position;
	public List<SubTagsBean> subTags;

	/**
	 * Static nested class, so Gson and Java serialization can create it without an outer TagList.
	 */
	public static class SubTagsBean implements Serializable{
		public String id;
		public String name;
		public String color;
		public String background;
		public String background_img;
		public String style;
		public String position;
	}
}
