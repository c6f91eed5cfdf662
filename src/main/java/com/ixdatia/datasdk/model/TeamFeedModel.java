/*
 * Plain holder for a team feed post and its list of picture strings.
 */
package com.ixdatia.datasdk.model;

import java.util.ArrayList;

public class TeamFeedModel {
	
	public String id;
	public String avatar;
	public String uid;
	public String name;
	public String addtime;
	
	public ArrayList<String> pics;

}
