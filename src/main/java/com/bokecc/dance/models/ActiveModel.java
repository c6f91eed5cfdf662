/*
 * Parses a Gson response listing Active tags and turns a tag into text for a MentionEditText. On
 * screen an Active shows as "#name# ". Its TagConvert produces the markup form, which wraps the id
 * and name in a tag element padded with &nbsp; on both sides.
 */
package com.bokecc.dance.models;

import android.graphics.Color;

import com.bokecc.dance.views.MentionEditText;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

public class ActiveModel extends BaseModel {

	public ActiveData datas;

	public class ActiveData {
		public ArrayList<Active> lists;
		public String is_exist;
		public String message;
	}

	public static class Active implements Serializable {
		public String id;
		public String name;
		public String pid;
		public String coverpath;
		public int seletetype = 0;

		public CharSequence charSequence() {
			return "#" + name + "# ";
		}

		public MentionEditText.FormatConverter formatData() {
			return new TagConvert(this);
		}

		public int color() {
			return Color.parseColor("#FF9800");
		}

		private class TagConvert implements MentionEditText.FormatConverter {
			public static final String TAG_FORMAT = "&nbsp;<tag id='%s' type='%s' name='%s'>%s</tag>&nbsp;";
			private final Active active;

			public TagConvert(Active active) {
				this.active = active;
			}

			@Override
			public CharSequence formatCharSequence() {
				// For id "7" and name "Dance" this gives "&nbsp;<tag id='7' type='bold'
				// name='#Dance'>#Dance# </tag>&nbsp;".
				return String.format(TAG_FORMAT, active.id, "bold", "#" + active.name, "#" + active.name + "# ");
			}

			@Override
			public CharSequence formatCharSequenceCustomer() {
				// Ends with two spaces, while charSequence() ends with one.
				return "#" + active.name + "#  ";
			}
		}
	}

	/**
	 * The declared return type is BaseModel, so callers must cast to ActiveModel to reach datas.
	 */
	public static BaseModel fromJson(String json) {
		return new Gson().fromJson(json, ActiveModel.class);
	}


}
