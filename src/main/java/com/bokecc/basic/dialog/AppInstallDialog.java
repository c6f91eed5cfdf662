/*
 * Shows a full-window, undimmed prompt with release text and an install button, and keeps one
 * shared instance per context. getInstance reuses the cached dialog only while it belongs to the
 * same context, and setData supplies the listener and ReleaseInfo. onCreate reads that info when
 * the dialog is first shown, so setData must run before show. Dismissing clears the shared field,
 * so the next getInstance builds a fresh dialog.
 */
package com.bokecc.basic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bokecc.basic.utils.StringUtils;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.dance.R;
import com.ixdatia.datasdk.model.ReleaseInfo;

public class AppInstallDialog extends Dialog {
    /**
     * Shared across callers. It is replaced whenever getInstance is asked for a different context,
     * and reset to null by dismiss.
     */
    private static AppInstallDialog instance;
    private TextView descView;
    private TextView installView;
    private ImageView closeView;
    private View.OnClickListener installListener;
    private ReleaseInfo releaseInfo;
    private final Context owner;

    /**
     * While an instance for the same context exists, that dialog is returned. The field is
     * cleared when the dialog is dismissed.
     */
    public static AppInstallDialog getInstance(Context context) {
        // Contexts are compared by identity, so a second activity gets a new dialog and the first
        // one's dialog is no longer returned by getInstance.
        if (instance == null || instance.owner != context) {
            instance = new AppInstallDialog(context);
        }
        return instance;
    }

    /**
     * The listener is read at click time, so it can still change later. releaseInfo is read once
     * in onCreate, so later changes do not reach the shown text or the close icon.
     */
    public AppInstallDialog setData(View.OnClickListener listener, ReleaseInfo info){
        this.installListener = listener;
        this.releaseInfo = info;
        return this;
    }

    private AppInstallDialog(Context context) {
        super(context, R.style.NewDialog);
        owner = context;
        // Neither back nor outside taps close it; only the close icon or the caller's listener can
        // dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void dismiss() {
        // Clears the shared field only if it still points here, so dismissing an older dialog does
        // not drop a newer instance.
        if (instance == this) {
            instance = null;
        }
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_app_install);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Fills the whole window and dims nothing behind it.
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.dimAmount = 0f;
        window.setAttributes(lp);
        initViews();
        setCloseListener();
    }

    private void setCloseListener(){
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppInstallDialog.instance = null;
                AppInstallDialog.this.dismiss();
            }
        });
    }

    private void initViews() {
        closeView = findViewById(R.id.iv_app_close);
        descView = findViewById(R.id.tv_app_des);
        installView = findViewById(R.id.tv_app_install);
        descView.setText(ImageUrlUtils.formatTitle(releaseInfo.info));
        // force == 1 hides the close icon. Because the dialog is also not cancelable, the install
        // button is then the only remaining control.
        if (releaseInfo.force == 1) {
            closeView.setVisibility(View.GONE);
        }else {
            closeView.setVisibility(View.VISIBLE);
        }
        installView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The install button does not dismiss the dialog itself; the listener decides.
                if (null != installListener) {
                    installListener.onClick(v);
                }
            }
        });
    }
}
