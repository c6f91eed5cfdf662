/*
 * Runs an action only once the user is logged in. When the user is already logged in, checkLogin
 * calls the callback at once. Otherwise it may show a toast, stores the callback in a static field
 * and starts this activity. The activity opens LoginActivity for a result and finishes when that
 * result arrives, calling the stored callback only on RESULT_OK.
 */
package com.bokecc.basic.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bokecc.dance.activity.LoginActivity;

public class LoginUtil extends Activity {

    public static final int LOGIN_EVENT_PAY_COURSE = 0x1001;
    public static final int LOGIN_EVENT_SEE_COURSE = 0x1002;

    private int requestCode = 1;

    /**
     * Single slot shared by the static checkLogin methods and the activity instance; a second
     * checkLogin before a result arrives replaces the first callback.
     */
    private static LoginCallback callback;

    public static interface LoginCallback {
        public void onLoginSuccess();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when restored from saved state, so a recreated activity does not open a second
        // login screen.
        if (savedInstanceState == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Reason 4096 selects the follow-prompt toast below.
     */
    public static void checkLogin(Context context, LoginCallback callback) {
        checkLogin(context, 4096, callback);
    }

    /**
     * 判断是否登录, 如果未登录则跳转登录页面
     */
    public static void checkLogin(Context context, int reason, LoginCallback callback) {
        if (AccountManager.isLogin()) {
            callback.onLoginSuccess();
        } else {
            // Reasons not listed show no toast but still open the login screen.
            switch (reason) {
                case 4096:
                    ToastUtils.getInstance().showToast(context, "请先登录，才可以关注TA哦");
                    break;
                case LoginUtil.LOGIN_EVENT_PAY_COURSE:
                    ToastUtils.getInstance().showToast(context, "请先登录，才可以购买哦");
                    break;
                case LoginUtil.LOGIN_EVENT_SEE_COURSE:
                    ToastUtils.getInstance().showToast(context, "请先登录，才可以查看哦");
                    break;
            }
            LoginUtil.callback = callback;
            Intent intent = new Intent(context, LoginUtil.class);
            context.startActivity(intent);
        }
    }

    /**
     * Shows no toast; successCallback runs only when already logged in, while callback runs only
     * after a later successful login.
     */
    public static void checkLogin(Context context, LoginCallback successCallback, LoginCallback callback) {
        if (AccountManager.isLogin()) {
            successCallback.onLoginSuccess();
        } else {
            LoginUtil.callback = callback;
            Intent intent = new Intent(context, LoginUtil.class);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        finish();
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            if (callback != null) {
                callback.onLoginSuccess();
            }
        }
        // Cleared on every result, success or not, so a cancelled login's callback never fires on
        // a later login.
        callback = null;
    }
}
