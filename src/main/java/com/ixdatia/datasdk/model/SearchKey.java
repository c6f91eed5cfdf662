/*
 * Search keyword record that sorts by lastSearchTime, newest first. Two keys are equal when pid,
 * keyword and type match and then either the uids match, when this key has a uid, or the pics
 * match when both uids are null.
 */
package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * 
 * 查询的关键词信息
 */
public class SearchKey implements Serializable,Comparable<SearchKey>{
	private static final long serialVersionUID = -1;

	public final static String TYPE_MUSIC="1",TYPE_SPACE="2";

	public String pid = "0";//": 0, // 搜索歌手时，该歌手的id
	public String keyword;//": "单身依旧", //搜索的关键词
	public String type;//": 1, //1表示歌曲，2表示空间
	public String uid;//": 0, // 在type为2的时候，才会有uid
	public String pic;// 图片
	public long lastSearchTime;// 历史足迹用
	
	
	/**
	 * Transient, so these view flags are left out of Gson output and Java serialization and start
	 * as false.
	 */
	public transient boolean isEnd=false;
	public transient boolean isShowMore=false;

	@Override
	public int compareTo(SearchKey lsk) {
		long staytimes=lastSearchTime;
		long otherst=lsk.lastSearchTime;
		// Descending order: a key searched at time 200 returns -1 against one searched at 100, so
		// it sorts first.
		return staytimes>otherst?-1:staytimes<otherst?1:0;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		SearchKey searchKey = (SearchKey) o;

		if (pid != null ? !pid.equals(searchKey.pid) : searchKey.pid != null) return false;
		if (keyword != null ? !keyword.equals(searchKey.keyword) : searchKey.keyword != null)
			return false;
		if (type != null ? !type.equals(searchKey.type) : searchKey.type != null) return false;
		// uid 不为空时只比较 uid
		if (uid != null) return uid.equals(searchKey.uid);
		if (searchKey.uid != null) return false;
		return !(pic != null ? !pic.equals(searchKey.pic) : searchKey.pic != null);

	}

	@Override
	public int hashCode() {
		int result = pid != null ? pid.hashCode() : 0;
		result = 31 * result + (keyword != null ? keyword.hashCode() : 0);
		result = 31 * result + (type != null ? type.hashCode() : 0);
		result = 31 * result + (uid != null ? uid.hashCode() : 0);
		// pic is hashed only when uid is null, which matches equals, so equal keys get equal
		// hashes.
		result = 31 * result + (uid == null && pic != null ? pic.hashCode() : 0);
		return result;
	}
}
