/*
 * Plain holder for a team member, all fields public strings.
 */
package com.ixdatia.datasdk.model;

public class TeamMember {
	
	public String id;
	public String uid;
	public String avatar;
	public String name;
	public String sign;
	public String is_admin;
	public String level;
}
