package com.bokecc.basic.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import com.bokecc.basic.social.ShareToFriendUtil;
import com.bokecc.dance.R;

import java.io.File;

/**
 * The share overlay on a page (the view holding the share buttons): ShareToFriendUtil's WeChat
 * sharing, plus a share mode, a local picture used when the network one cannot be had, and the
 * overlay's close button.
 */
public class ShareHelper extends ShareToFriendUtil {

    private final View shareView;
    private String shareType;
    private String backupPath;

    public ShareHelper(Activity activity, View shareView, int source, String utmType) {
        super(activity, shareView, source, utmType);
        this.shareView = shareView;
    }

    /**
     * The share mode handed on with the share info; set it before setShareInfo.
     */
    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public void setShareInfo(String content, String url, String title, String id) {
        setShareInfo(content, url, title, id, shareType);
    }

    /**
     * A local picture (e.g. the cover saved with an upload) shared when no bitmap is loaded.
     */
    public void setBackupPath(String backupPath) {
        this.backupPath = backupPath;
    }

    public void setShareBitmap(Bitmap bitmap, String imageUrl) {
        if (bitmap == null && !TextUtils.isEmpty(backupPath) && new File(backupPath).exists()) {
            bitmap = BitmapFactory.decodeFile(backupPath);
        }
        setShareImage(bitmap, imageUrl);
    }

    public void setOnCloseListener(View.OnClickListener listener) {
        if (shareView == null) {
            return;
        }
        View close = shareView.findViewById(R.id.iv_share_close);
        if (close != null) {
            close.setOnClickListener(listener);
        }
    }

    /**
     * Handed the page's activity results. The shares offered here go through WeChat, which
     * answers through WXEntryActivity rather than an activity result, so none is meant for this
     * overlay.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
