package com.bokecc.basic.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.bokecc.basic.social.ThirdPartyLogin;
import com.bokecc.basic.utils.ToastUtils;

/**
 * QQ 登录入口（与 WeixinLogin 同属 ThirdPartyLogin，结果码经 handler 回给界面：1 成功，-1 失败，-2 取消）。
 * 本构建不带 QQ 开放平台 SDK，授权无处可交：未装 QQ 时提示安装，装了 QQ 也只能提示改用其他方式登录，
 * 都按取消（-2）回给界面。
 */
public class QqLoginHelper extends ThirdPartyLogin {

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private Activity activity;
    private String scope;

    public QqLoginHelper(Activity activity, Handler handler, String scope) {
        super();
        this.activity = activity;
        this.handler = handler;
        this.scope = scope;
    }

    @Override
    public void share(boolean shareToMoment) {
        if (!isQqInstalled()) {
            ToastUtils.getInstance().showToast(activity, "本机未安装QQ，请先下载安装QQ");
        } else {
            ToastUtils.getInstance().showToast(activity, "暂不支持QQ登录，请使用微信或手机号登录");
        }
        sendResultCode(-2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ 的授权结果只由 QQ SDK 回传；本构建没有该 SDK，这里不会收到 QQ 的结果
    }

    private boolean isQqInstalled() {
        try {
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
