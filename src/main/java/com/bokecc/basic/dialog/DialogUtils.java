package com.bokecc.basic.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import java.util.ArrayList;

public class DialogUtils {

    private static boolean enabled = false;

    /**
     * An id of 0 means the part is absent and becomes "", which hides it in the dialog.
     */
    public static GeneralDialog createDialogFromResIds(Context mContext, DialogInterface.OnClickListener listener, DialogInterface.OnClickListener listener1,
                                                       int title, int content, int confirm, int cancel) {
        return createDialog(mContext, listener, listener1, title != 0 ? mContext.getString(title) : "",
                content != 0 ? mContext.getString(content) : "",
                confirm != 0 ? mContext.getString(confirm) : "",
                cancel != 0 ? mContext.getString(cancel) : "");
    }

    public static GeneralDialog createDialog(Context mContext, DialogInterface.OnClickListener listener,
                                             DialogInterface.OnClickListener listener1, String title, String content,
                                             String confirm, String cancel) {
        // Always shown, with no content list.
        return createDialogFull(mContext, listener, listener1, title, content,
                confirm,
                cancel, true, null);
    }

    public static GeneralDialog createDialogFull(Context mContext, DialogInterface.OnClickListener listener,
                                                 DialogInterface.OnClickListener listener1, String title, String content, String confirm, String cancel, boolean show, ArrayList<String> contentList) {
        GeneralDialog dialog = new GeneralDialog(mContext);
        dialog.setTitle(title);
        dialog.setContentText(content);
        dialog.setConfirmText(confirm);
        if (!TextUtils.isEmpty(cancel)) {
            dialog.setCancelText(cancel);
        }
        // listener gets confirm clicks (which = 0) and listener1 gets cancel clicks (which = 1).
        dialog.setConfirmListener(listener);
        dialog.setCancelListener(listener1);
        if (show) {
            try {
                // The dialog is shown only for an Activity that is not finishing. Exceptions from
                // show() are printed, and the unshown dialog is still returned.
                if (mContext instanceof Activity && mContext != null && !((Activity) mContext).isFinishing()) {
                    dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Applied after show(), which runs onCreate and assigns contentView. When the dialog was
        // not shown, contentView is still null here.
        if (contentList != null && contentList.size() > 0) {
            dialog.setContentList(contentList);
        }
        return dialog;
    }

}
