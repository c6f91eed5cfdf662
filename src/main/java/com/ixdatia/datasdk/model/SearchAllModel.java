/*
 * Combined search result holding a user list and a video list behind getters and setters; either
 * list stays null when absent.
 */
package com.ixdatia.datasdk.model;

import java.util.List;

public class SearchAllModel extends BaseModel {
    private List<SearchUserModel> user;
    private List<SearchVideoModel> video;

    public List<SearchUserModel> getUser() {
	return user;
    }

    public void setUser(List<SearchUserModel> user) {
	this.user = user;
    }

    public List<SearchVideoModel> getVideo() {
	return video;
    }

    public void setVideo(List<SearchVideoModel> video) {
	this.video = video;
    }

}
