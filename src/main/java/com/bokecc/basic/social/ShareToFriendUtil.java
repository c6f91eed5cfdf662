/*
 * Shares a page to WeChat chat or Moments from two buttons found in a given view. The constructor
 * wires the buttons and fills default share info. Callers then set the text, URL, image and an
 * optional mini-program target through the setters before a click. Each share appends utm tracking
 * parameters and the user id to the URL, writes the medium and utm type into UrlConstants, and
 * stores the share id in GlobalApplication after dispatching through WeixinLogin.
 */
package com.bokecc.basic.social;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.bokecc.basic.rpc.UrlConstants;
import com.bokecc.basic.utils.AccountManager;
import com.bokecc.basic.utils.AppUtil;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.dance.R;
import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.interfacepack.DebounceClickListener;

public class ShareToFriendUtil {
    private String miniProgramPath;
    private String miniProgramUserName;

    private String TAG = "ShareToFriendUtil";

    private Activity activity;
    private Context context;
    private View rootView;

    private LayoutInflater inflater;

    private int source = 0;

    /**
     * Replaced only by a non-empty id in setShareInfo, so an earlier id stays until a new one is
     * given.
     */
    private String shareId; // 用于记录分享状态

    /**
     * Static, so it is shared by all instances; both share methods and both button handlers set it
     * to true.
     */
    public static boolean isSharing;

    private String extraTag; //额外的tag

    public void setExtra(String extra) {
        extraTag = extra;
    }

    private View.OnClickListener shareClickListener;

    public void setShareClickListener(View.OnClickListener shareClickListener) {
        this.shareClickListener = shareClickListener;
    }

    /**
     * A non-null view must contain both share buttons. The setShareInfo call with nulls loads the
     * default title, the default URL and an empty description.
     */
    public ShareToFriendUtil(Activity act, View v, int src, String utmType) {
        context = act.getApplicationContext();
        activity = act;
        rootView = v;
        this.source = src;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.utmType = utmType;
        bindShareButtons();
        setShareInfo(null, null, null, null, null);
    }

    public void setMiniProgram(String path, String userName) {
        miniProgramPath = path;
        miniProgramUserName = userName;
    }

    private View weixinFriendsButton;
    private View weixinMomentsButton;

    private Bitmap shareBitmap; // 在分享前设置的默认bitmap
    private String shareUrl;
    private String shareTitle;
    private String shareDescription;
    private String shareMode; //分享模式
    private String shareImageUrl; //分享图片的URL
    private String utmType;


    /**
     * A null bitmap falls back to the app logo resource, so callers can pass null when they have
     * no thumbnail. The URL is kept for the mini-program share, which loads its own image.
     */
    public void setShareImage(Bitmap bm, String imgUrl) {
        shareBitmap = bm;
        if (shareBitmap == null) {
            shareBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_logo);
        }
        shareImageUrl = imgUrl;
    }

    public void setShareInfo(String text, String url, String title, String id, String shareMode) {
        if (!TextUtils.isEmpty(title)) {
            shareTitle = title;
        } else {
            shareTitle = "舞乐";
        }

        if (!TextUtils.isEmpty(url)) {
            shareUrl = url;
        } else {
            shareUrl = "http://m.dance.example/";
        }

        if (!TextUtils.isEmpty(text)) {
            // Descriptions longer than 120 characters keep their first 120 and gain "...", so a
            // 150-character text becomes 123 characters.
            if (text.length() > 120) {
                shareDescription = text.substring(0, 120) + "...";
            } else {
                shareDescription = text;
            }
        } else {
            shareDescription = "";
        }

        if (!TextUtils.isEmpty(id)) {
            shareId = id;
        }
    }

    /**
     * Picks "&" when the URL already has a query, else "?": a URL without a query gains
     * "?utm_medium=...", while "a?x=1" becomes "a?x=1&utm_medium=...".
     */
    private String getUtmSeparator() {
        if (shareUrl != null && shareUrl.contains("?")) {
            return "&";
        } else {
            return "?";
        }
    }

    private void bindShareButtons() {
        // Without a root view no buttons are wired, but the share methods can still be called
        // directly.
        if (rootView == null)
            return;
        weixinFriendsButton = rootView.findViewById(R.id.tvShareWeixin);
        weixinMomentsButton = rootView.findViewById(R.id.tvShareWeixinQuan);

        weixinFriendsButton.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onClick(View v) {
                // The external listener runs only after the share request has been sent.
                super.onClick(v);
                isSharing = true;
                shareToFriend();
                if (shareClickListener != null)
                    shareClickListener.onClick(v);
            }
        });
        weixinMomentsButton.setOnClickListener(new DebounceClickListener() {

            @Override
            public void onClick(View v) {
                super.onClick(v);
                isSharing = true;
                shareToMoments();
                if (shareClickListener != null)
                    shareClickListener.onClick(v);
            }
        });

    }


    public void shareToMoments() {
        isSharing = true;
        UrlConstants.wxChatKey = "wx_moment";
        UrlConstants.defaultFlag = utmType;
        Log.i(TAG, "weixinfriends onclick");
        // On API level 11 or below the channel is fixed first; any failure there is ignored so
        // that sharing still goes ahead.
        if (Build.VERSION.SDK_INT <= 11) {
            try {
                AppUtil.fixChannel(context, DeviceInfo.appChannel);
            } catch (Exception e) {
                // Do nothing
            }
        }

        // The query starts with getUtmSeparator and ends with the current user id as share_uid.
        final String url = shareUrl + getUtmSeparator() + "utm_medium=wx_moment" + "&utm_type=" + utmType + "&share_uid="
                + AccountManager.getUserId();
        // Scene code 0 makes shareWebpage post to the Moments timeline, and the description is
        // prefixed with the app tag.
        if (!TextUtils.isEmpty(shareTitle)) {
            WeixinLogin.shareWebpage(context, url, shareTitle, "【舞乐】" + shareDescription, shareBitmap, 0);
        } else {
            WeixinLogin.shareWebpage(context, url, "【舞乐】" + shareDescription, "【舞乐】" + shareDescription, shareBitmap,
                    0);
        }
        GlobalApplication.share_id = shareId;
    }

    public void shareToFriend() {
        isSharing = true;
        UrlConstants.wxChatKey = "wx_chat";
        UrlConstants.defaultFlag = utmType;
        Log.i(TAG, "weixin onclick");
        if (Build.VERSION.SDK_INT <= 11) {
            try {
                AppUtil.fixChannel(context, DeviceInfo.appChannel);
            } catch (Exception e) {
                // Do nothing
            }
        }
        final String url = shareUrl + getUtmSeparator() + "utm_medium=wx_chat" + "&utm_type=" + utmType + "&share_uid="
                + AccountManager.getUserId();

        // A non-empty mini-program user name switches to a mini-program share. It waits for the
        // image at shareImageUrl, loaded at 300 by 240, and sends only from the callback,
        // replacing shareBitmap with the loaded image.
        if (!TextUtils.isEmpty(miniProgramUserName)) {
            ImageLoader.loadBitmap(shareImageUrl, 300, 240, new ImageLoader.BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    shareBitmap = bitmap;
                    WeixinLogin.shareMiniProgram(context, url, shareTitle,
                            shareDescription, shareBitmap, shareId, miniProgramUserName, miniProgramPath);
                    shareMode = "liteapp";
                }
            });
        } else {
            // Scene code 1 sends the page to a chat session.
            WeixinLogin.shareWebpage(context, url, shareTitle, shareDescription, shareBitmap, 1);
            shareMode = "h5";
        }

        // The share mode is kept only for utm types "0" and "7"; every other type clears it.
        if (!"0".equals(utmType) && !"7".equals(utmType)) {
            shareMode = "";
        }
        GlobalApplication.share_id = shareId;
    }
}
