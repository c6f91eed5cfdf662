/*
 * Getter and setter holder for follow_num and has_new_follow, both kept as strings, so callers
 * parse any number themselves.
 */
package com.ixdatia.datasdk.model;

public class HasNewFollowModel {

	private String follow_num;
	private String has_new_follow;
	public String getFollow_num() {
		return follow_num;
	}
	public void setFollow_num(String follow_num) {
		this.follow_num = follow_num;
	}
	public String getHas_new_follow() {
		return has_new_follow;
	}
	public void setHas_new_follow(String has_new_follow) {
		this.has_new_follow = has_new_follow;
	}
	
	
}
