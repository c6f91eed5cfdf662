/*
 * Runs a one-provider third-party sign-in screen: the EXTRA_LOGIN_TYPE extra, "1" for Weixin or
 * "2" for QQ, picks the icon and the ThirdPartyLogin helper that the login button creates. The
 * helper reports back through loginHandler with codes 1, -1 or -2. The handler relays each code to
 * GlobalApplication.LoginHandler before acting on it itself. Results reach the helper through
 * onActivityResult, either from the system or from WxLoginReceiver, which replays a broadcast as a
 * result.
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
import android.widget.TextView;
import android.widget.Toast;

import com.bokecc.basic.social.ThirdPartyLogin;
import com.bokecc.basic.login.QqLoginHelper;
import com.bokecc.basic.social.WeixinLogin;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;

public class LoginThirdPartyActivity extends BaseActivity {

    private static final String className = LoginThirdPartyActivity.class
            .getSimpleName();
    private ImageView iconView;
    private TextView loginButton;
    private ImageView closeButton;
    private ThirdPartyLogin loginHelper;

    private String loginType;

    private WxLoginReceiver wxReceiver;

    /**
     * Receives the outcome codes posted by whichever login helper was created. Only code 1 closes
     * the screen; any other code is still relayed to the global handler but does nothing here.
     */
    Handler loginHandler = new Handler() {
        public void handleMessage(Message msg) { // handle message
            if (GlobalApplication.LoginHandler != null) {
                GlobalApplication.LoginHandler.sendEmptyMessage(msg.what);
            }
            switch (msg.what) {
                case 1:
                    Log.v("", "finish");
                    ToastUtils.getInstance().showToast("登录成功", 0);
                    // On success three broadcasts go out in turn: a login-state change, a home
                    // refresh and a login event that carries login_type "2".
                    Intent intent = new Intent("com.bokecc.dance.logoutorlogin");
                    LoginThirdPartyActivity.this.sendBroadcast(intent);
                    intent = new Intent("com.bokecc.dance.refreshhome");
                    LoginThirdPartyActivity.this.sendBroadcast(intent);
                    intent = new Intent("com.bokecc.dance.login");
                    intent.putExtra("login_type", "2");
                    LoginThirdPartyActivity.this.sendBroadcast(intent);
                    // LoginActivity is told only while its static reference is set; when it is
                    // null this step is skipped and the screen still finishes.
                    if (LoginActivity.mLogActivity != null) {
                        LoginActivity.mLogActivity.sendResult();
                    }
                    finish();
                    break;
                // Both error (-1) and cancel (-2) show the same failure toast and keep the screen
                // open, so the user can press the button again.
                case -1:
                    Log.v("", "error");
                    Toast.makeText(LoginThirdPartyActivity.this, R.string.login_failed2,
                            Toast.LENGTH_SHORT).show();
                    break;
                case -2:
                    Log.v("", "cancel");
                    Toast.makeText(LoginThirdPartyActivity.this, R.string.login_failed2,
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_login_thirdparty);
        // Requires the launching intent to carry extras, and the stored value must be a String or
        // the cast fails.
        loginType = (String) getIntent().getExtras().get("EXTRA_LOGIN_TYPE");
        initView();
        setListeners();
        registerWxReceiver();
    }

    public void initView() {
        iconView = (ImageView) findViewById(R.id.iv_third_icon);
        loginButton = (TextView) findViewById(R.id.btn_third_login);
        // Any type other than "1" or "2" leaves the icon as the layout defines it.
        if ("2".equals(loginType)) {
            iconView.setImageResource(R.drawable.ic_login_qq);
        } else if ("1".equals(loginType)) {
            iconView.setImageResource(R.drawable.ic_login_weixin);
        }
    }

    private void setListeners() {

        closeButton = (ImageView) findViewById(R.id.tvClose);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The helper is kept in loginHelper so that onActivityResult can hand results to
                // it; a type matching neither case makes the button do nothing.
                switch (loginType) {
                    case "1":
                        loginHelper = new WeixinLogin(LoginThirdPartyActivity.this,
                                loginHandler);
                        loginHelper.share(true);
                        break;
                    case "2":
                        loginHelper = new QqLoginHelper(LoginThirdPartyActivity.this,
                                loginHandler, "");
                        loginHelper.share(true);
                        break;
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // loginHelper stays null until the login button has been pressed, so results arriving
        // earlier are dropped.
        if (loginHelper != null) {
            loginHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void registerWxReceiver() {
        wxReceiver = new WxLoginReceiver();

        IntentFilter filter = new IntentFilter("com.bokecc.dance.action.ACTION_LOGIN_WX_SUCCEED");

        // Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as
        // long as the activity.
        registerReceiver(wxReceiver, filter); // 监听广播
    }

    private void unregisterWxReceiver() {
        unregisterReceiver(wxReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loginHandler != null) {
            // Dropping queued messages stops a late result from showing toasts, sending broadcasts
            // or calling finish after the activity is destroyed.
            loginHandler.removeCallbacksAndMessages(null);
        }
        unregisterWxReceiver();
        closeActivity();
    }

    class WxLoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A Weixin result arrives as a broadcast, not as an activity result, so it is passed
            // on with request and result codes of 0 and the helper reads what it needs from the
            // intent.
            LoginThirdPartyActivity.this.onActivityResult(0, 0, intent);
        }
    }

    @Override
    public void onBackPressed() {
        closeActivity();
        super.onBackPressed();
    }

    private void closeActivity() {
        finish();
    }


}
