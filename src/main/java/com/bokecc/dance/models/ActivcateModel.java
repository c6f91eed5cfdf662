/*
 * Holds a server response parsed by Gson: the inherited code and msg, plus a datas payload. The
 * payload carries tutorial filter lists (degree, category, genre), share text, media hosts, a
 * video's play and download links, and feedback contact fields. The nested types are non-static
 * inner classes that Gson fills by reflection.
 */
package com.bokecc.dance.models;

import com.google.gson.Gson;

import java.util.ArrayList;

public class ActivcateModel extends BaseModel {

	public ActivcateResuestData datas;

	public class ActivcateResuestData {
		public ArrayList<TutorialData> degree;
		public ArrayList<TutorialData> category;
		public ArrayList<TutorialData> genre;
		public int next_sign;
		public String dance_level;
		public String category_id;
		public int level;
		public String wudan_help_qq;
		public String mobile;
		public String spark_callback;
		public String image_host;
		public String mp3_host;
		public String share_title;
		public String share_intro;
		public String share_logo;
		public String share_url;
		public String play_count;
		public Video video;
		public Feedback feedback;
	}

	public class Feedback {
		public String qq;
		public String title;
	}

	public class TutorialData {

		public String type = "0";
		public String id;
		public String name;

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append("id:").append(id);
			sb.append("name:").append(name);
			return sb.toString();
		}
	}

	public class Video {
		public String play;
		public String down;
	}

	/**
	 * Gson ignores JSON keys that have no matching field and leaves absent ones null or 0.
	 */
	public static ActivcateModel fromJson(String json) {
		return new Gson().fromJson(json, ActivcateModel.class);
	}

}
