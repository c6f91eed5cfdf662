/*
 * Asks the user to turn on notifications, with one of two fixed title and description text pairs
 * picked by type. The settings button forwards to a caller-supplied listener. The close icon,
 * back, or an outside tap dismisses the dialog.
 */
package com.bokecc.basic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bokecc.dance.R;

public class OpenNotifyDialog extends Dialog {
    private int type;
    private TextView setButton;
    private TextView titleView;
    private TextView descView;
    private ImageView closeView;
    /**
     * Read at click time, so setClickListener works before or after show.
     */
    private View.OnClickListener clickListener;
    private FrameLayout rootLayout;

    public void setClickListener(View.OnClickListener listener){
        this.clickListener = listener;
    }

    public OpenNotifyDialog(Context context, int type) {
        super(context, R.style.NewDialog);
        this.type = type;
        // Unlike AppInstallDialog and GeneralDialog, this dialog closes on back and on outside
        // taps.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_open_notify);

        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.height = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Fills the window and dims what is behind it with an amount of 0.7.
        wl.dimAmount = 0.7f;
        window.setAttributes(wl);
        initViews();
    }

    private void initViews(){
        rootLayout = findViewById(R.id.flRoot);
        setButton = findViewById(R.id.tv_tongzhi_set);
        titleView = findViewById(R.id.tv_open_title);
        descView = findViewById(R.id.tv_open_des);
        closeView = findViewById(R.id.iv_open_close);
        // type 1 selects the first text pair; every other value, including 0, selects the second.
        if(type == 1){
            titleView.setText("别错过TA的新舞！");
            descView.setText("打开通知第一时间欣赏TA的新舞");
        }else {
            titleView.setText("最热舞蹈别错过");
            descView.setText("打开通知获取每日最热舞蹈推送");
        }

        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button does not dismiss the dialog; the listener must do so if needed.
                if(clickListener != null){
                    clickListener.onClick(v);
                }
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenNotifyDialog.this.dismiss();
            }
        });
    }
}
