/*
 * Runs QQ login in two steps through the Tencent SDK. share starts authorization if the QQ app is
 * installed, otherwise it shows a toast. The screen must pass its onActivityResult here so the SDK
 * can deliver the result to authListener. On success, authListener builds a new account from
 * openid and token, stores them in the Tencent instance, and requests the user profile.
 * userInfoListener adds nickname and avatar when it gets them. On success, error or cancel it
 * calls login("2", activity), so a failed profile fetch does not stop the login. Authorization
 * error and cancel send -1 and -2 instead.
 */
package com.bokecc.basic.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.bokecc.basic.social.ThirdPartyLogin;
import com.bokecc.basic.utils.ToastUtils;
import com.ixdatia.datasdk.model.Account;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ 登录入口（与 WeixinLogin 同属 ThirdPartyLogin，结果码经 handler 回给界面：1 成功，-1 失败，-2 取消）。
 * share 交给本机 QQ 授权；界面把 onActivityResult 转来，授权得到 openid 与 token 后取 QQ 昵称、头像，
 * 再经 login("2", ...) 登录。
 */
public class QqLoginHelper extends ThirdPartyLogin {

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String QQ_APP_ID = "local-qq-appid";

    private Activity activity;
    private String scope;
    private Tencent tencent;

    public QqLoginHelper(Activity activity, Handler handler, String scope) {
        super();
        this.activity = activity;
        this.handler = handler;
        this.scope = scope;
        // The Tencent instance is built with the application context and kept for the token and
        // openid set after authorization.
        this.tencent = Tencent.createInstance(QQ_APP_ID, activity.getApplicationContext());
    }

    @Override
    public void share(boolean shareToMoment) {
        if (!isQqInstalled()) {
            ToastUtils.getInstance().showToast(activity, "本机未安装QQ，请先下载安装QQ");
        } else {
            tencent.login(activity, scope, authListener);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this forwarding, authListener never receives the authorization result.
        Tencent.onActivityResultData(requestCode, resultCode, data, authListener);
    }

    // QQ 授权的结果：openid 与 token 存入 account，再取用户信息
    private IUiListener authListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            // The SDK response is cast straight to JSONObject; optString gives "" for any missing
            // key, not null.
            JSONObject json = (JSONObject) response;
            account = new Account();
            account.openid = json.optString("openid");
            account.token = json.optString("access_token");
            // The openid and token must be set on the instance before getQQToken below, or the
            // profile request goes out without them.
            tencent.setOpenId(account.openid);
            tencent.setAccessToken(account.token, json.optString("expires_in"));
            new UserInfo(activity, tencent.getQQToken()).getUserInfo(userInfoListener);
        }

        @Override
        public void onError(UiError error) {
            // -1 reports failure to the screen through the inherited handler.
            sendResultCode(-1);
        }

        @Override
        public void onCancel() {
            // -2 reports cancellation.
            sendResultCode(-2);
        }
    };

    // 用户信息：昵称与头像；取不到时只凭 openid 登录
    private IUiListener userInfoListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            JSONObject json = (JSONObject) response;
            // "figureurl_qq_2" is the avatar URL field read from the profile response.
            account.name = json.optString("nickname");
            account.avatar = json.optString("figureurl_qq_2");
            login("2", activity);
        }

        @Override
        public void onError(UiError error) {
            // On a profile error or cancel, the account still has openid and token but no name or
            // avatar.
            login("2", activity);
        }

        @Override
        public void onCancel() {
            login("2", activity);
        }
    };

    private boolean isQqInstalled() {
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, which
            // is turned into false.
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
