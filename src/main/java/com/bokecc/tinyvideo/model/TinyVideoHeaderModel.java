package com.bokecc.tinyvideo.model;

import com.ixdatia.datasdk.model.UserBaseModel;
import com.ixdatia.datasdk.model.UserModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of people shown in the header of a song's tiny-video page: one item (avatar and user id)
 * per user who danced to the song, in the order the server gave them.
 */
public class TinyVideoHeaderModel {

    private ArrayList<HeaderItem> items = new ArrayList<>();

    public static TinyVideoHeaderModel from(UserBaseModel model) {
        TinyVideoHeaderModel headerModel = new TinyVideoHeaderModel();
        if (model != null && model.getUsers() != null) {
            List<UserModel> users = model.getUsers();
            for (int i = 0; i < users.size(); i++) {
                UserModel user = users.get(i);
                if (user != null) {
                    headerModel.items.add(new HeaderItem(user.getId(), user.getAvatar()));
                }
            }
        }
        return headerModel;
    }

    public ArrayList<HeaderItem> getItems() {
        return items;
    }

    public static class HeaderItem {
        private String userId;
        private String avatar;

        public HeaderItem(String userId, String avatar) {
            this.userId = userId;
            this.avatar = avatar;
        }

        public String getUserId() {
            return userId;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
