/*
 * Handles password login with a phone number and a country code, or forwards to other login
 * screens. onCreate builds the views, keeps a static reference to itself and registers a receiver.
 * It then either fills in the phone from the "phone" extra or, when none is given, opens the
 * screen matching the saved login type. Submit validates input into loginPhone and loginPassword,
 * and LoginTask sends them with countryNumber from a background thread. On success it stores the
 * account, phone and country, sends three broadcasts, sets RESULT_OK and closes.
 */
package com.bokecc.dance.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.utils.AccountManager;
import com.bokecc.basic.utils.EventUtils;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.PrefUtils;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.requests.TaskExecutor;
import com.bokecc.dance.country.CountryModel;
import com.ixdatia.datasdk.model.Account;

/**
 * 登录activity，可以输入手机号密码登录，也可以使用其他账号登录
 */

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private String mTag = "LoginActivity";
    private TextView mTvFinish;
    private TextView mTvBack;
    private ImageView mIvBack;
    private ImageView mIvFinish;
    private TextView mTvTitle;
    private EditText mEdtPhone,mEdtPassword;
    private TextView mTvForget,mTvSubmit,mTvRegist,mTvOtherLogin;
    private LoginWxReceiver mLoginWxReceiver;
    /**
     * Set in onCreate and cleared in closeActivity; it is public and static, so code outside this
     * class can reach the open screen through it.
     */
    public static LoginActivity mLogActivity;
    private String savedPhone;
    private String phone;
    private String source;
    private TextView mTvLoginCountry;
    /**
     * Default code used until a saved country or a picker result replaces it; it is sent with
     * every login request and passed to forgot-password.
     */
    private String countryNumber = "86";
    private String countryName;
    private int countrySource;
    private String countryImgName;
    private LinearLayout mLlLoginCountry;
    private ImageView mIvLoginClear;
    /**
     * Trimmed, validated values written by checkInput on the UI thread and read by LoginTask on
     * its background thread.
     */
    private String loginPhone, loginPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        //标题栏
        initTitleBar();
        //控件初始化
        initView();
        mLogActivity = this;
        // Paired with unregisterLoginReceiver in onDestroy.
        registerLoginReceiver();
        phone = getIntent().getStringExtra("phone");
        source = getIntent().getStringExtra("source");

        // A phone extra takes priority; the saved-login-type redirect below runs only when the
        // extra is null or empty.
        if(!TextUtils.isEmpty(phone)){
            mEdtPhone.setText(phone);
        }else {
            String loginMode = PrefUtils.getLoginType(this);

            if (!TextUtils.isEmpty(loginMode)){
                // "3" is the value handleLoginResult saves after a password login here; "1" and
                // "2" are passed through unchanged to startLoginByType.
                switch (loginMode){
                    case "1":
                    case "2":
                        IntentUtils.startLoginByType(this, loginMode);
                        break;
                    case "3":
                        // savedPhone is filled only by initView, so initView must run before this
                        // line.
                        IntentUtils.startLoginPhone(this, savedPhone);
                        break;
                }
            }
        }
    }

    private void initTitleBar() {
        mTvBack = (TextView) findViewById(com.evdaro.dance.R.id.tv_back);
        mIvBack = (ImageView) findViewById(com.evdaro.dance.R.id.ivback);
        mTvTitle = (TextView) findViewById(com.ixdatia.libijk.R.id.title);
        mTvFinish = (TextView) findViewById(com.evdaro.dance.R.id.tvfinish);
        mIvFinish = (ImageView) findViewById(com.evdaro.dance.R.id.ivfinish);
        mTvBack.setText("");
        mTvBack.setVisibility(View.VISIBLE);
        // Only the text back view is shown, and its click closes the screen through closeActivity.
        mIvBack.setVisibility(View.GONE);
        mTvTitle.setText("登录");
        mTvTitle.setVisibility(View.VISIBLE);

        mTvBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
    }


    /**
     * @Title: initView
     * @Description: 控件初始化
     */

    public void initView() {
        mTvLoginCountry = (TextView) findViewById(R.id.tv_login_country);
        mLlLoginCountry = (LinearLayout) findViewById(R.id.ll_login_country);

        mEdtPhone = (EditText) findViewById(R.id.edtphone);
        mEdtPassword = (EditText) findViewById(R.id.edtpsd);
        mTvForget = (TextView) findViewById(R.id.tvforget);
        mTvSubmit = (TextView) findViewById(R.id.tvSubmit);
        mTvRegist = (TextView) findViewById(R.id.tvRegist);
        mTvOtherLogin = (TextView) findViewById(R.id.tvotherlogin);
        mIvLoginClear = (ImageView) findViewById(R.id.iv_login_clear);

        mTvForget.setOnClickListener(this);
        mTvSubmit.setOnClickListener(this);
        mTvOtherLogin.setOnClickListener(this);
        mTvRegist.setOnClickListener(this);
        mIvLoginClear.setOnClickListener(this);
        mLlLoginCountry.setOnClickListener(this);

        //显示保存的值
        savedPhone = PrefUtils.getLoginPhone(getApplicationContext());
        try {
            String countryInfo = PrefUtils.getLoginCountry(getApplicationContext());
            if (!TextUtils.isEmpty(countryInfo)) {
                // handleLoginResult saves the country as "number#image"; for example "86#img"
                // gives countryNumber "86" and countryImgName "img". A value without '#' throws at
                // split[1] after countryNumber has already taken the whole value, and the catch
                // leaves the label and the image name unchanged.
                String[] split = countryInfo.split("#");
                countryNumber = split[0];
                countryImgName = split[1];
                mTvLoginCountry.setText(countryNumber);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(savedPhone)) {
            mEdtPhone.setText(savedPhone);
        }

        //动态设置清除图标显示
        if (mEdtPhone.getText().toString().length() > 0) {
            mIvLoginClear.setVisibility(View.VISIBLE);
        } else {
            mIvLoginClear.setVisibility(View.GONE);
        }

        mEdtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    mIvLoginClear.setVisibility(View.VISIBLE);
                } else {
                    mIvLoginClear.setVisibility(View.GONE);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_login_country:
                IntentUtils.startCountrySelect(mContext);
                break;
            case R.id.iv_login_clear:
                // Clearing the text fires afterTextChanged, which hides the clear icon.
                mEdtPhone.setText("");
                mEdtPhone.requestFocus();
                break;
            case R.id.tvforget:
                IntentUtils.startForgetPassword(this, countryNumber);
                break;
            case R.id.tvSubmit:
                //判断手机号和密码是否合法
                if (checkInput()) {
                    LoginTask task = new LoginTask();
                    // The single parameter is never read; doLogin takes its input from loginPhone,
                    // loginPassword and countryNumber.
                    TaskExecutor.execute(task, new String[]{""});
                }
                break;
            case R.id.tvRegist:
                EventUtils.onEvent(this, "EVENT_START_REGISTER");
                IntentUtils.startRegister(this, "", "登录页");
                break;
            case R.id.tvotherlogin:
                IntentUtils.startOtherLogin(this);
                break;

            default:
                break;
        }

    }

    /**
     * Trims both fields. It rejects a phone that ImageUrlUtils.isMobileNumber refuses, moving
     * focus back to that field, and then rejects an empty password, so "   " counts as empty. The
     * login fields are overwritten only when both checks pass.
     */
    private boolean checkInput() {
        String phone = mEdtPhone.getText().toString().trim();
        String psd = mEdtPassword.getText().toString().trim();

        if (!ImageUrlUtils.isMobileNumber(phone)) {
            ToastUtils.getInstance().showToast(this, "请输入正确的手机号码");
            mEdtPhone.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(psd)) {
            ToastUtils.getInstance().showToast(this, "请输入密码");
            return false;
        }

        loginPhone = phone;
        loginPassword = psd;

        return true;
    }




    /**
     * 回传登录结果
     */
    public void sendResult() {
        // Returns an empty result intent with RESULT_OK, then closes the screen and clears the
        // static reference.
        Intent data = new Intent();
        setResult(RESULT_OK, data);
        closeActivity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK for request code 233 is passed straight back to this screen's caller through
        // sendResult.
        if (requestCode == 233 && resultCode == RESULT_OK) {
            sendResult();
        } else if (requestCode == 229 && resultCode == RESULT_OK
                && data != null) {
            CountryModel countryModel = (CountryModel) data.getSerializableExtra("country");
            // 返回Country对象
            countryName = countryModel.countryName;
            countrySource = countryModel.countrySource;
            countryNumber = countryModel.countryNumber;
            countryImgName = countryModel.countryImgName;
            mTvLoginCountry.setText("" + countryNumber);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterLoginReceiver();
        closeActivity();
    }

    @Override
    public void onBackPressed() {
        // Clears the static reference before the default back handling finishes the activity.
        closeActivity();
        super.onBackPressed();
    }

    /**
     * The back button, the title back view, sendResult, a successful login and onDestroy all route
     * here, so the static reference is dropped each time the screen closes.
     */
    private void closeActivity() {
        if (mLogActivity != null) {
            mLogActivity = null;
        }
        finish();

    }

    private void registerLoginReceiver() {
        mLoginWxReceiver = new LoginWxReceiver();
        IntentFilter loginFilter = new IntentFilter("com.bokecc.dance.action.ACTION_LOGIN_WX_SUCCEED");
        registerReceiver(mLoginWxReceiver, loginFilter);
    }

    private void unregisterLoginReceiver() {
        unregisterReceiver(mLoginWxReceiver);
    }

    class LoginWxReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Forwards the broadcast intent to onActivityResult with request code and result code
            // 0.
            LoginActivity.this.onActivityResult(0, 0, intent);

        }
    }

    /**
     * 登录请求
     */
    class LoginTask extends AsyncTask<String, Integer, Account> {

        /**
         * Written in doLogin on the background thread and read in handleLoginResult on the UI
         * thread, so a background failure can be reported.
         */
        Exception mException = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Account doInBackground(String... params) {
            return doLogin(params);
        }

        protected Account doLogin(String... params) {
            Account result = null;

            try {
                // Runs off the UI thread; any exception is caught and kept in mException instead
                // of propagating.
                result = RpcClient.getInstance(LoginActivity.this).login("3", "login", "", loginPhone, loginPassword, "", countryNumber, "");
            } catch (Exception e) {
                e.printStackTrace();
                mException = e;
            }
            return result;
        }

        @Override
        @SuppressLint("NewApi")
        protected void onCancelled(Account result) {
            onLoginCancelled(result);
        }

        @SuppressLint("NewApi")
        protected void onLoginCancelled(Account result) {
            super.onCancelled(result);
        }

        @Override
        protected void onPostExecute(Account result) {
            handleLoginResult(result);
        }

        /**
         * Success needs no exception and a non-null account. It saves login type "3", the user id,
         * the account, the phone and the "number#image" country, and logs the source event when a
         * "source" extra was given. It then broadcasts logout-or-login, refresh-home and login
         * with login_type "1", and closes with RESULT_OK. A null account without an exception does
         * nothing and leaves the screen open; an exception shows a toast built from it and
         * R.string.home_select_failed.
         */
        protected void handleLoginResult(Account result) {
            super.onPostExecute(result);
            if (mException == null) {
                if (result != null) {
                    PrefUtils.setLoginType(LoginActivity.this, "3");//设置登录方式
                    PrefUtils.setLoginUserId(LoginActivity.this, result.id);

                    ToastUtils.getInstance().showToast(LoginActivity.this, "登录成功");
                    if (!TextUtils.isEmpty(source)) {
                        EventUtils.onEvent(mContext, "EVENT_LOGIN_SOURCE", source);
                    }
                    AccountManager.saveAccount(result);

                    PrefUtils.setLoginPhone(getApplicationContext(), result.mobile);
                    // initView splits this "number#image" value on '#' the next time this screen
                    // opens.
                    PrefUtils.setLoginCountry(getApplicationContext(), countryNumber + "#" + countryImgName);

                    Intent logoutOrLoginIntent = new Intent(
                            "com.bokecc.dance.logoutorlogin");
                    sendBroadcast(logoutOrLoginIntent);

                    Intent refreshHomeIntent = new Intent(
                            "com.bokecc.dance.refreshhome");
                    sendBroadcast(refreshHomeIntent);

                    // 发送登录成功的广播
                    Intent loginIntent = new Intent(
                            "com.bokecc.dance.login");
                    loginIntent.putExtra("login_type", "1");
                    sendBroadcast(loginIntent);

                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    // Hides the keyboard before the screen closes.
                    ScreenUtils2.hideSoftInput(LoginActivity.this);
                    closeActivity();
                }
            } else {
                ToastUtils.getInstance().showToast(LoginActivity.this,
                        ScreenUtils2.getErrorMessage(LoginActivity.this, mException, R.string.home_select_failed));
            }
        }

    }
}
