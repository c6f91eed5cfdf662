/*
 * Builds GeneralDialog instances from strings or resource ids, and offers a system list dialog for
 * choosing between camera and gallery. The overloads funnel into one createDialogFull, which sets
 * texts and listeners, shows the dialog only for a live Activity, and then applies an optional
 * list of content lines. Text arguments that are empty leave the matching part of GeneralDialog
 * hidden.
 */
package com.bokecc.basic.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.bokecc.basic.utils.IntentUtils;

import java.io.File;
import java.util.ArrayList;

public class DialogUtils {

    private static boolean enabled = false;

    /**
     * A resource id of 0 becomes an empty string, which hides that part. With cancel = 0,
     * createDialogFull skips setCancelText, so GeneralDialog hides both the cancel button and
     * middleView.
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
        // Shows the dialog at once, with no content list and no close icon.
        return createDialogFull(mContext, listener, listener1, title, content,
                confirm,
                cancel, true, null);
    }

    public static GeneralDialog createDialogFull(Context mContext, DialogInterface.OnClickListener listener,
                                                 DialogInterface.OnClickListener listener1, String title, String content, String confirm, String cancel, boolean show, ArrayList<String> contentList) {
        // Keeps the close icon hidden.
        return createDialogFull(mContext, listener, listener1, title, content, confirm, cancel, show,
                contentList, false);
    }

    /**
     * closeEnabled shows the close icon in the corner, which dismisses the dialog without calling
     * either listener.
     */
    public static GeneralDialog createDialogFull(Context mContext, DialogInterface.OnClickListener listener,
                                                 DialogInterface.OnClickListener listener1, String title, String content, String confirm, String cancel, boolean show, ArrayList<String> contentList,
                                                 boolean closeEnabled) {
        GeneralDialog dialog = new GeneralDialog(mContext);
        dialog.setCloseEnabled(closeEnabled);
        dialog.setTitle(title);
        dialog.setContentText(content);
        dialog.setConfirmText(confirm);
        // setCancelText itself also ignores empty text, so an empty value leaves the cancel button
        // hidden either way.
        if (!TextUtils.isEmpty(cancel)) {
            dialog.setCancelText(cancel);
        }
        // Listeners may be null; the buttons still dismiss the dialog. The confirm listener gets
        // which = 0 and the cancel listener gets which = 1.
        dialog.setConfirmListener(listener);
        dialog.setCancelListener(listener1);
        // With show false, the caller gets an unshown dialog and must call show() itself.
        if (show) {
            try {
                // Showing on a finishing activity is skipped. Any exception from show() is only
                // printed, and the dialog is returned anyway.
                if (mContext instanceof Activity && mContext != null && !((Activity) mContext).isFinishing()) {
                    dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // When the dialog was not shown yet, the list is kept and applied in onCreate.
        if (contentList != null && contentList.size() > 0) {
            dialog.setContentList(contentList);
        }
        return dialog;
    }

    /**
     * Offers "拍照" and "从相册选择": IntentUtils.openCamera writes into photoFile and answers
     * IntentUtils.REQUEST_CAMERA, IntentUtils.openGallery answers IntentUtils.REQUEST_GALLERY.
     * Both results go to the activity's onActivityResult.
     */
    public static Dialog showPhotoPicker(final Activity activity, final File photoFile, int title) {
        // Returns null instead of a dialog when there is no live activity to host it.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (title != 0) {
            builder.setTitle(title);
        }
        builder.setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closes the picker before launching, so it is gone when the chosen screen opens.
                dialog.dismiss();
                try {
                    // Index 0 is the first item, the camera; any other index opens the gallery.
                    if (which == 0) {
                        IntentUtils.openCamera(activity, photoFile);
                    } else {
                        IntentUtils.openGallery(activity);
                    }
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    // the file is outside the paths the FileProvider shares
                    e.printStackTrace();
                }
            }
        });
        // A null listener means the button just dismisses the dialog.
        builder.setNegativeButton("取消", null);
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * Item clicks of list dialogs such as SelectorDialog. which is the index of the clicked item.
     */
    public interface OnDialogItemClickListener {
        void onItemClick(Dialog dialog, int which);
    }

}
