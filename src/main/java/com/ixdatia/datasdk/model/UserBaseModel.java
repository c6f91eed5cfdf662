/*
 * TinyVideoHeaderModel.from reads it and copies each non-null entry of users into a header item. A
 * null users list or a null model gives an empty header row.
 */
package com.ixdatia.datasdk.model;

import java.io.Serializable;
import java.util.List;

/**
 * 用某首音乐拍过小视频的人，以及这首音乐的信息。
 */
public class UserBaseModel implements Serializable {

    public String lite_mp3_name;
    public String lite_mp3_url;
    public String lite_mp3_people;
    private String lite_genre;
    private List<UserModel> users;

    public String getLite_genre() {
        return lite_genre;
    }

    public List<UserModel> getUsers() {
        return users;
    }
}
