/*
 * Base for third-party logins. A subclass fills account with the platform's openid, name, avatar
 * and unionid, and then login sends them to the server's login3rd call. The outcome reaches the
 * caller as an empty message on handler, with 1 for a saved account and -1 for failure, and the
 * loading dialog is dismissed in both cases.
 */
package com.bokecc.basic.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.bokecc.basic.dialog.LoadingDialog;
import com.bokecc.basic.rpc.ApiManager;
import com.bokecc.basic.rpc.ResultListener;
import com.bokecc.basic.rpc.PageCallback.PageInfo;
import com.bokecc.basic.utils.AccountManager;
import com.bokecc.basic.utils.ToastUtils;
import com.ixdatia.datasdk.model.Account;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;

public abstract class ThirdPartyLogin {
    private String TAG = ThirdPartyLogin.class.getSimpleName();

    protected Handler handler;
    public Account account;

    public LoadingDialog loadingDialog;
    protected String loginType;
    /**
     * Subclasses read this flag to route their own results; it starts out false.
     */
    protected boolean isLoggingIn = false;

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void share(boolean shareToMoment);


    /**
     * account must already be set, since its fields are read directly; platformIdx is only stored
     * as loginType.
     */
    public void login(String platformIdx, final Activity activity) {
        this.loginType = platformIdx;
        HashMapReplaceNull<String, Object> hmr = new HashMapReplaceNull<>();
        hmr.put("openid", account.openid);
        hmr.put("name", account.name);
        hmr.put("avatar", account.avatar);
        hmr.put("unionid", account.unionid);

        ApiManager.getInstance().request(ApiManager.getBasicService2().login3rd(hmr), new ResultListener<Account>() {
            @Override
            public void onSuccess(Account acc, PageInfo pageInfo) throws Exception {
                // A success that returns no account still counts as a failure.
                if (acc != null) {
                    // 保存account
                    AccountManager.saveAccount(acc);
                    sendResultCode(1);
                } else {
                    sendResultCode(-1);
                }
                dismissLoading();
            }

            @Override
            public void onError(String msg, int code) throws Exception {
                super.onError(msg, code);
                sendResultCode(-1);
                ToastUtils.getInstance().showToast(msg);
                dismissLoading();
            }
        });

    }


    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * With no handler, the result code is dropped silently.
     */
    public void sendResultCode(int code) {
        if (handler != null) {
            handler.sendEmptyMessage(code);
        }
    }

    public void sendMessage(Message msg) {
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }
}
