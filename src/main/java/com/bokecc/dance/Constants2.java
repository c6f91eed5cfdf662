package com.bokecc.dance;

import android.app.Activity;

import com.bokecc.basic.social.ShareToFriendUtil;

/**
 * Share choices of the player and the direct WeChat shares they lead to.
 */
public class Constants2 {

    /** Open the share screen with its choices. */
    public static final int SHARE_DIALOG = 1;
    /** Share to a WeChat friend at once. */
    public static final int SHARE_DIRECT = 2;
    /** Share to a WeChat friend as a mini program page. */
    public static final int SHARE_WITH_PAGE = 3;

    /** The player's share button: the share screen. */
    public static final int SHARE_TYPE_DEFAULT = SHARE_DIALOG;
    /** The player's "to friends" button: straight to a friend. */
    public static final int SHARE_TYPE_FRIENDS = SHARE_DIRECT;

    /** Targets of a share, in ShareToFriendUtil's numbering. */
    public static final int SHARE_MOMENTS = 0;
    public static final int SHARE_WECHAT = 1;

    /**
     * Shares the page to a WeChat friend without showing the share screen.
     */
    public static void share(Activity activity, String picUrl, String shareUrl, String title,
            String description, String vid) {
        ShareToFriendUtil util = new ShareToFriendUtil(activity, null, 1, "0");
        util.setShareInfo(description, shareUrl, title, vid, null);
        util.setShareImage(null, picUrl);
        util.shareToFriend();
    }

    /**
     * Shares to a WeChat friend as the mini program page {@code page} of {@code programName}.
     */
    public static void shareWithPage(Activity activity, String picUrl, String shareUrl, String title,
            String description, String vid, String page, String programName) {
        ShareToFriendUtil util = new ShareToFriendUtil(activity, null, 1, "0");
        util.setShareInfo(description, shareUrl, title, vid, null);
        util.setShareImage(null, picUrl);
        util.setMiniProgram(page, programName);
        util.shareToFriend();
    }
}
