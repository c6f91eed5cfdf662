/*
 * One keyword of a hot-search list, with JSON conversion for whole lists and equality based on the
 * keyword alone.
 */
package com.ixdatia.datasdk.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class HotSearch {

	public String keyword;

	/**
	 * Returns an empty string for null input rather than the JSON text null.
	 */
	public static String toJson(ArrayList<HotSearch> data) {
		if(data==null)return "";
		return new Gson().toJson(data);
	}

	public static ArrayList<HotSearch> fromJson(String data) {
		// Null or empty input gives null, not an empty list.
		if(TextUtils.isEmpty(data))return null;
		return new Gson().fromJson(data, new TypeToken<List<HotSearch>>(){}.getType());
	}
	
	@Override
	public boolean equals(Object o) {
		// Two null keywords count as equal; hashCode agrees by hashing only the keyword.
		if(o instanceof HotSearch){
			HotSearch hs=(HotSearch)o;
			return TextUtils.equals(keyword, hs.keyword);
		}else{
			return super.equals(o);
		}
	}

	@Override
	public int hashCode() {
		return keyword == null ? 0 : keyword.hashCode();
	}
}
