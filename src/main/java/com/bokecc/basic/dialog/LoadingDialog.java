/*
 * A progress dialog with a message line. It is built either by create() or by the message
 * constructor, and both apply the same theme, layout and centered gravity.
 */
package com.bokecc.basic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.bokecc.dance.R;

public class LoadingDialog extends Dialog {

    private Context context = null;

    /**
     * Sets no content view, so setMessage finds nothing and does nothing until a layout containing
     * the message view is set.
     */
    public LoadingDialog(Context context,int theme) {
        super(context,theme);
        this.context = context;
    }

    /**
     * A ready-made progress dialog showing message, like create() followed by setMessage.
     */
    public LoadingDialog(Context context, String message) {
        this(context, R.style.CustomProgressDialog);
        setContentView(R.layout.dialog_progress);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        setMessage(message);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public static LoadingDialog create(Context context) {
        LoadingDialog dialog = new LoadingDialog(context, R.style.CustomProgressDialog);
        dialog.setContentView(R.layout.dialog_progress);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        return dialog;
    }



    public void setMessage(String message) {
        // Looks the view up on each call. Without the progress layout the lookup returns null and
        // the message is dropped.
        TextView msg = (TextView) findViewById(R.id.id_tv_loadingmsg);
        if (msg != null) {
            msg.setText(message);
        }
    }

}
