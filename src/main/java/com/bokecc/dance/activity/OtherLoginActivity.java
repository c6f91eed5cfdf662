/*
 * Offers QQ and WeChat sign-in buttons and reports the outcome. A click builds the matching login
 * helper with messageHandler and starts it, and the helper reports back through that handler: code
 * 1 is handled as success, -1 as error and -2 as cancel. Results arriving through
 * onActivityResult, or through the WeChat success broadcast that LoginReceiver turns into an
 * onActivityResult call, go to the current helper. The receiver is registered in onCreate and
 * unregistered in onDestroy, which also drops pending handler messages.
 */
package com.bokecc.dance.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bokecc.basic.social.ThirdPartyLogin;
import com.bokecc.basic.login.QqLoginHelper;
import com.bokecc.basic.social.WeixinLogin;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;

public class OtherLoginActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout qqLayout;
    private LinearLayout weixinLayout;
    /**
     * Holds the helper from the latest click and replaces any earlier one, so results go to the
     * login started last.
     */
    private ThirdPartyLogin loginHelper;
    private Context appContext;

    private ImageView closeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touches outside the window do not close this screen.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.other_login);
        appContext = this.getApplicationContext();
        initView();
        registerLoginReceiver();
    }

    public void initView() {
        qqLayout = (LinearLayout) findViewById(R.id.layout_login_qq);
        weixinLayout = (LinearLayout) findViewById(R.id.layout_login_weixin);
        closeView = findViewById(R.id.ivclose);
        qqLayout.setOnClickListener(this);
        weixinLayout.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued login messages so none are handled after the activity is destroyed.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        unregisterLoginReceiver();
        finishActivity();
    }

    @Override
    public void onBackPressed() {
        finishActivity();
        super.onBackPressed();
    }

    private void finishActivity() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivclose:
                finish();
                break;

            case R.id.layout_login_weixin:
                loginHelper = new WeixinLogin(this, messageHandler);
                loginHelper.share(true);
                break;
            case R.id.layout_login_qq:
                loginHelper = new QqLoginHelper(this, messageHandler, "");
                loginHelper.share(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (loginHelper != null) {
            // Forwards every result, whatever the request code, to the helper; before any button
            // is clicked the result is ignored.
            loginHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    private LoginReceiver receiver;

    private void registerLoginReceiver() {
        receiver = new LoginReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bokecc.dance.action.ACTION_LOGIN_WX_SUCCEED");
        registerReceiver(receiver, intentFilter);
    }

    private void unregisterLoginReceiver() {
        unregisterReceiver(receiver);
    }

    class LoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Request and result codes are passed as 0; only the intent carries the WeChat result
            // to the helper.
            onActivityResult(0, 0, intent);
        }
    }

    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message code is first forwarded to the global login handler when one is set,
            // before the local handling below.
            if (GlobalApplication.LoginHandler != null) {
                GlobalApplication.LoginHandler.sendEmptyMessage(msg.what);
            }
            switch (msg.what) {
                case 1:
                    Log.v("", "finish");
                    ToastUtils.getInstance().showToast("登录成功", Toast.LENGTH_SHORT);
                    // Success sends three broadcasts, the last tagging the login with type 2, then
                    // notifies the open LoginActivity if there is one and closes this screen.
                    Intent intent = new Intent(
                            "com.bokecc.dance.logoutorlogin");
                    sendBroadcast(intent);
                    intent = new Intent("com.bokecc.dance.refreshhome");
                    sendBroadcast(intent);
                    intent = new Intent("com.bokecc.dance.login");
                    intent.putExtra("login_type", "2");
                    sendBroadcast(intent);

                    if (LoginActivity.mLogActivity != null) {
                        LoginActivity.mLogActivity.sendResult();
                    }
                    finish();
                    break;
                case -1:
                    Log.v("", "error");
                    Toast.makeText(OtherLoginActivity.this, R.string.login_failed2, Toast.LENGTH_SHORT).show();
                    break;
                case -2:
                    Log.v("", "cancel");
                    Toast.makeText(OtherLoginActivity.this, R.string.login_failed2, Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    };

}
