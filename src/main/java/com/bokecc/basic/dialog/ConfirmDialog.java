/*
 * Extends GeneralDialog with a fixed title and button text. The constructor routes the base
 * confirm button to the replaceable buttonListener field, so callers can set or change the
 * listener at any time after construction.
 */
package com.bokecc.basic.dialog;

import android.content.Context;
import android.content.DialogInterface;

/**
 * 勋章说明弹窗：一个 “知道了” 按钮，点击时以 DialogInterface.BUTTON_POSITIVE 回调 setOnButtonClickListener 的监听。
 * 内容按情况显示：如何获得（构造时 howTo 为 true）、已领到（setClaimable(true)）或勋章介绍。
 */
public class ConfirmDialog extends GeneralDialog {

    private final boolean howTo;
    private DialogInterface.OnClickListener buttonListener;

    public ConfirmDialog(Context context, boolean howTo) {
        super(context);
        this.howTo = howTo;
        setTitle("舞趣勋章");
        setConfirmText("知道了");
        setClaimable(false);
        setConfirmListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (buttonListener != null) {
                    // The base dialog's which value is replaced by BUTTON_POSITIVE. A null
                    // listener makes the tap do nothing.
                    buttonListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
    }

    public void setOnButtonClickListener(DialogInterface.OnClickListener listener) {
        this.buttonListener = listener;
    }

    /**
     * claimable 为 true：勋章已可领取或已领到
     */
    public void setClaimable(boolean claimable) {
        // howTo is checked first, so a how-to dialog ignores claimable. The constructor calls this
        // with false, which gives the intro text until a caller passes true.
        if (howTo) {
            setContentText("开启第一个小视频，即可获得舞趣勋章");
        } else if (claimable) {
            setContentText("恭喜你获得舞趣勋章！");
        } else {
            setContentText("舞趣勋章：开启第一个小视频的舞友专属勋章");
        }
    }
}
