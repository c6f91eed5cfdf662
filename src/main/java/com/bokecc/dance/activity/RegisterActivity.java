/*
 * Runs the phone-number registration screen. The user enters a mobile number, asks for a
 * verification code, then submits the number, a password and the code. Asking for a code first
 * calls a server registration check. Only a number that is not yet registered disables the
 * get-code button, starts a one-second countdown driven by handler1 and updateThread, and sends
 * the code, either through the app's own endpoint or through the SMS SDK depending on the SMS
 * type. Submitting runs validateInput, which fills the phone, password, verifyCode and smsType
 * fields that registerByPhone2 then sends together with zoneCode. zoneCode is updated from the
 * country picker result in onActivityResult.
 */
package com.bokecc.dance.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.bokecc.basic.dialog.DialogUtils;
import com.bokecc.basic.rpc.RpcCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.RpcResponse;
import com.bokecc.basic.utils.AccountManager;
import com.bokecc.basic.utils.DeviceUtils;
import com.bokecc.basic.utils.EventUtils;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.PrefUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.country.CountryModel;
import com.ixdatia.datasdk.model.Account;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity implements Handler.Callback, View.OnClickListener {

    /**
     * 验证码倒计时间隔（毫秒）
     */
    private int retryIntervalMs = 1000;
    /**
     * 验证码倒计时秒数
     */
    private int retryTimes = 60;
    /**
     * Grey HTML prefix for the countdown label. handler1 appends the remaining seconds and wraps
     * the whole text in an underline tag.
     */
    private String mTime = "<font color=\"#999999\">重新发送</font>";
    /**
     * Number of ticks already shown in the current countdown. handler1 counts it from 0 up to
     * retryTimes and sets it back to 0 when the countdown ends, so the next countdown again starts
     * from the full value.
     */
    private int i = 0;

    private ImageView ivback;
    private TextView tvback;
    private TextView title;
    private TextView tvfinish;
    private ImageView ivfinish;

    private EditText edtPhone;
    private EditText edtPsd;
    private EditText edtAutoCode;
    private TextView tvRegister;
    private TextView tvGetCode;
    private TextView tvNoCode;
    private TextView tvProvision;

    private CheckBox chkprovision;
    // 手机号
    private String phone;
    // 密码
    private String password;
    // 验证码
    private String verifyCode;
    // smssdk
    private String smsType;
    /**
     * Static reference to the live instance. It is set in onCreate and cleared in onDestroy only
     * while it still points at this instance, so a newer instance's reference is not wiped by an
     * older one being destroyed.
     */
    public static RegisterActivity mRegisterActivity = null;
    //注册入口的统计
    private String source;

    private TextView tvContry;
    private LinearLayout llCountry;
    /**
     * 区号
     */
    private String zoneCode = "+86";
    /**
     * 区号国家名称
     */
    private String countryCode = "86";
    /**
     * 国家分类来源
     */
    private int countrySource;

    /* 验证码错误提示 */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message, whatever its content, shows the same wrong-code toast. It is created
            // in a field initializer on the main thread, which lets afterEvent in the SMS callback
            // show this toast on the main thread by posting here.
            ToastUtils.getInstance().showToast(RegisterActivity.this, "验证码错误");
        }
    };
    /* 倒计时 */
    @SuppressLint("HandlerLeak")
    private Handler handler1 = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // While i is below retryTimes, each tick shows the prefix plus retryTimes - i. With
            // retryTimes 60 the labels run 60, 59 … 1 over the first 60 ticks, and the 61st tick
            // takes the else branch.
            if (i < retryTimes) {
                tvGetCode.setTextColor(getResources().getColor(
                        R.color.c_999999));
                tvGetCode.setText(Html.fromHtml("<u>" + mTime + (retryTimes - i)
                        + "</u>"));
                i++;
            } else {
                // Countdown finished: re-enable the button, restore its text and orange colour,
                // stop the repeating updateThread, and reset i so the next request counts from the
                // full value again.
                tvGetCode.setEnabled(true);
                tvGetCode.setText(R.string.get_code);
                tvGetCode.setTextColor(getResources().getColor(
                        R.color.c_ff9800));
                handler1.removeMessages(0);
                handler1.removeCallbacks(updateThread);
                i = 0;
            }
        }

    };
    /**
     * Self-rescheduling tick. Each run sends one empty message to handler1 and posts itself again
     * retryIntervalMs later, so it repeats every second until handler1's else branch removes it or
     * onDestroy clears the handler.
     */
    Runnable updateThread = new Runnable() {

        @Override
        public void run() {
            try {
                handler1.sendEmptyMessage(0);
                handler1.postDelayed(this, retryIntervalMs);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initActionBar();
        initView();
        // source is only used after a successful registration, as an extra label on the
        // registration analytics event.
        source = getIntent().getStringExtra("source");
        try {
            // When the caller passes a phone number, it is shown in the field and the countdown
            // starts at once with the get-code button disabled, as if a code had already been
            // sent.
            phone = getIntent().getStringExtra("phone");
            if (!TextUtils.isEmpty(phone)) {
                edtPhone.setText(phone);
                tvGetCode.setEnabled(false);
                handler1.postDelayed(updateThread, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mRegisterActivity = this;

    }

    private void initActionBar(){
        // Only the back text and the title stay visible. The back icon and finish icon are removed
        // (GONE), while the finish text keeps its space but is INVISIBLE; tapping the back text
        // closes the screen.
        tvback = (TextView) findViewById(com.evdaro.dance.R.id.tv_back);
        ivback = (ImageView) findViewById(com.evdaro.dance.R.id.ivback);
        title = (TextView) findViewById(com.ixdatia.libijk.R.id.title);
        tvfinish = (TextView) findViewById(com.evdaro.dance.R.id.tvfinish);
        ivfinish = (ImageView) findViewById(com.evdaro.dance.R.id.ivfinish);

        tvback.setText("");
        tvback.setVisibility(View.VISIBLE);
        ivback.setVisibility(View.GONE);

        title.setText("注册");
        title.setVisibility(View.VISIBLE);

        tvfinish.setVisibility(View.INVISIBLE);
        ivfinish.setVisibility(View.GONE);


        tvback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterActivity.this.finish();
            }
        });

    }


    /**
     * Binds the form views and routes the country row, register, get-code, no-code and terms
     * clicks to onClick. The terms checkbox decides whether register is enabled. It is checked
     * last, after its listener is attached, so any state change this causes goes through
     * setRegisterEnabled.
     */
    public void initView() {
        tvContry = findViewById(R.id.tv_register_country);
        llCountry = findViewById(R.id.ll_register_country);
        llCountry.setOnClickListener(this);

        edtPhone = (EditText) findViewById(R.id.edtphone);
        edtPsd = (EditText) findViewById(R.id.edtpsd);
        edtAutoCode = (EditText) findViewById(R.id.edtAutoCode);
        tvRegister = (TextView) findViewById(R.id.tvRegister);
        tvGetCode = (TextView) findViewById(R.id.tvget_code);
        tvNoCode = (TextView) findViewById(R.id.tvno_get_code);
        tvProvision = (TextView) findViewById(R.id.tvprovision);
        chkprovision = (CheckBox) findViewById(R.id.chkprovision);

        tvRegister.setOnClickListener(this);
        tvGetCode.setOnClickListener(this);
        tvNoCode.setOnClickListener(this);
        tvProvision.setOnClickListener(this);
        tvProvision.setText(Html
                .fromHtml("我已阅读并接受<font color=\"#ff9800\">示例网会员服务条款</font>"));
        chkprovision
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            setRegisterEnabled(true);
                        } else {
                            setRegisterEnabled(false);
                        }
                    }
                });
        chkprovision.setChecked(true);
    }

    /**
     * Keeps the enabled state and the background in step: the selector background when enabled,
     * the greyed unable shape when disabled.
     */
    private void setRegisterEnabled(boolean isEnabled) {
        if (isEnabled) {
            tvRegister.setEnabled(true);
            tvRegister
                    .setBackgroundResource(R.drawable.selector_shape_stroke_yellow);
        } else {
            tvRegister.setEnabled(false);
            tvRegister
                    .setBackgroundResource(R.drawable.shape_stroke_yellow_unable);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvget_code:
                // The SMS type is read fresh from DeviceUtils here. requestVerifyCode later
                // compares it with "2" to choose between the server endpoint and the SMS SDK.
                smsType = DeviceUtils.getSmsType(this);
                LogUtils.debug(TAG, "mSmsType : " + smsType);
                String phone = edtPhone.getText().toString().trim();
                // An invalid number stops here with a toast and moves focus to the field. Only a
                // valid number is copied into this.phone, which requestVerifyCode sends.
                if (!ImageUrlUtils.isMobileNumber(phone)) {
                    ToastUtils.getInstance().showToast(mActivity, "请输入正确的手机号码");
                    edtPhone.requestFocus();
                } else {
                    EventUtils.onEvent(this, "EVENT_GET_REGISTER_CODE");
                    this.phone = phone;
                    requestVerifyCode();
                }
                break;
            case R.id.tvno_get_code:
                // Confirming the dialog closes this registration screen, so the user can go back
                // and use another login method.
                DialogUtils.createDialogFull(this, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int which) {
                        finish();
                    }
                }, null, "", "如果手机号收不到短信验证码，请在登录页底部，点击\"其他登录方式\"使用微信或QQ登录", "我知道了", null, true, null, true);
                break;
            case R.id.tvprovision:
                ActivityNavigator.openWebView((Activity) this, null, "http://www.app.example:88/copyright.html", null);
                break;
            case R.id.ll_register_country:
                // onActivityResult handles request code 229 by reading the chosen CountryModel and
                // updating zoneCode.
                IntentUtils.startCountrySelect(mActivity);
                break;
            case R.id.tvRegister:
                // registerByPhone2 is only called when every check in validateInput passes. That
                // call is what copies the password and the code into the fields registerByPhone2
                // sends.
                if (validateInput()) {
                    registerByPhone2();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Initialises the SMS SDK with the app key and secret from resources, then replaces any
     * earlier handlers with a single handler. That handler unregisters all handlers at the end of
     * afterEvent, so it handles one callback. requestVerifyCode calls this right before
     * SMSSDK.getVerificationCode, so each request gets a fresh handler.
     */
    private void initSmsSdk() {
        try {
            SMSSDK.initSDK(this, getResources().getString(R.string.SHARESDK_APP_KEY), getResources().getString(R.string.SHARESDK_APP_SECRET), false);
            SMSSDK.unregisterAllEventHandler();
            SMSSDK.registerEventHandler(new EventHandler() {
                @Override
                public void onRegister() {
                    super.onRegister();
                }

                @Override
                public void onUnregister() {
                    super.onUnregister();
                }

                @Override
                public void beforeEvent(int event, Object data) {
                    super.beforeEvent(event, data);
                    LogUtils.debug(TAG, "beforeEvent  event : " + event + " data :" + data.toString());
                }

                @Override
                public void afterEvent(int event, int result, Object data) {
                    LogUtils.debug(TAG, "afterEvent   event : " + event + " result :" + result + " data :" + data.toString());
                    // 获取验证码事件且成功
                    if (event == 2 && result == -1) {

                        // afterEvent does not touch views directly: the success toast goes through
                        // runOnUiThread, and the failure toast goes through the handler field
                        // below.
                        RegisterActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.getInstance().showToast(RegisterActivity.this.getApplicationContext(), "验证码已经发送,请耐心等候...");
                            }
                        });

                    }

                    // For any event other than 2, a result of 0 shows the wrong-code toast through
                    // handler.
                    if (event != 2) {
                        // 其他事件失败
                        if (result == 0) {
                            handler.sendEmptyMessage(0);
                        }
                    }
                    // Unregistering at the end of every callback limits the handler registered in
                    // initSmsSdk to a single afterEvent.
                    SMSSDK.unregisterAllEventHandler();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs its checks in a fixed order and stops at the first failure with a toast. A saved SMS
     * type must be non-empty, otherwise the user is told to tap get code. Then it checks the
     * number format, a non-empty password of at least 6 characters, a non-empty code and the
     * accepted terms; for example, password "abc12" passes the empty check but fails the length
     * check. phone and smsType are stored even on failure, while password and verifyCode are
     * stored only on success.
     */
    private boolean validateInput() {
        String phone = edtPhone.getText().toString().trim();
        String password = edtPsd.getText().toString().trim();
        String verifyCode = edtAutoCode.getText().toString().trim();

        this.phone = phone;
        smsType = DeviceUtils.getSavedSmsType(this);
        if (TextUtils.isEmpty(smsType)) {
            ToastUtils.getInstance().showToast(this, "请点击获取验证码");
            return false;
        } else if (!ImageUrlUtils.isMobileNumber(phone)) {
            ToastUtils.getInstance().showToast(this, "请输入正确的手机号码");
            edtPhone.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.getInstance().showToast(this, "请输入密码");
            edtPsd.requestFocus();
            return false;
        } else if (password.length() < 6) {
            ToastUtils.getInstance().showToast(this, "请输入6位密码");
            edtPsd.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(verifyCode)) {
            ToastUtils.getInstance().showToast(this, "请输入获取的验证码");
            edtAutoCode.requestFocus();
            return false;
        } else if (!chkprovision.isChecked()) {
            ToastUtils.getInstance().showToast(this, "请接受服务条款后注册");
            edtAutoCode.requestFocus();
            return false;
        } else {
            this.password = password;
            this.verifyCode = verifyCode;
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeActivity();
        if (mRegisterActivity == this) {
            mRegisterActivity = null;
        }
        // Removing all callbacks and messages stops the self-reposting updateThread and any
        // pending toast, so neither runs after the activity is destroyed.
        if (handler1 != null){
            handler1.removeCallbacksAndMessages(null);
        }
        if (handler != null){
            handler.removeCallbacksAndMessages(null);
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

    /**
     * Sends the mobile number and zoneCode to the registration check endpoint. On failure, the
     * server's message is shown as a toast.
     */
    private void requestVerifyCode() {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("zone", zoneCode);

        RpcClient2.getInstance().request(this, RpcClient2.getService().checkRegister(params), new RpcCallback<Object>() {
            @Override
            public void onSuccess(Object o, RpcResponse.RequestInfo requestInfo) throws Exception {
                // The registration check comes first. An isreg of "1" sends the user to login and
                // closes this screen. Any other value, including an empty string for a missing
                // key, starts the countdown and sends the code unless one is already running.
                if (o != null) {
                    JSONObject jsonTemp = new JSONObject(o.toString());
                    String isreg = jsonTemp.optString("isreg");
                    if (isreg != null) {
                        boolean isReg = !TextUtils.isEmpty(isreg) && isreg.equals("1") ? true : false;
                        if (isReg) {//已经注册过
                            ToastUtils.getInstance().showToast(RegisterActivity.this.getApplicationContext(), "手机号已经注册，请直接登录");
                            IntentUtils.startLogin((Context) mActivity);
                            finish();

                        } else if (tvGetCode.isEnabled()) {
                            tvGetCode.setEnabled(false);
                            handler1.postDelayed(updateThread, 0);
                            // SMS type "2" asks the app server to send the code and passes no
                            // callback. Any other type goes through the SMS SDK, whose fresh
                            // handler from initSmsSdk reports the outcome.
                            if (smsType.equals("2")) {
                                ToastUtils.getInstance().showToast(RegisterActivity.this.getApplicationContext(), "验证码已经发送,请耐心等候");
                                RpcClient2.getInstance().request(RegisterActivity.this, RpcClient2.getService().getVerify(phone, zoneCode), null);
                            } else {
                                initSmsSdk();
                                SMSSDK.getVerificationCode(zoneCode, phone);
                            }
                        }
                    }

                }
            }

            @Override
            public void onFailure(String s, int i) throws Exception {
                ToastUtils.getInstance().showToast(RegisterActivity.this, s);
            }
        });

    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }


    /**
     * Posts the validated password, phone, code and SMS type, plus the current zoneCode, to the
     * register endpoint. On a non-null Account it logs analytics (adding source when given) and
     * blanks dance_role, dance_level and age_range before saving the account. It then stores the
     * user id, bound phone and zone in preferences and sets the flag for showing the
     * post-registration guide.
     */
    private void registerByPhone2() {
        Map<String, Object> params = new HashMap<>();
        params.put("pwd", password);
        params.put("mobile", phone);
        params.put("code", verifyCode);
        params.put("smstype", smsType);
        params.put("zone", zoneCode);
        RpcClient2.getInstance().request(RegisterActivity.this, RpcClient2.getService().registerByPhone(params), new RpcCallback<Account>() {
            @Override
            public void onSuccess(Account account, RpcResponse.RequestInfo requestInfo) throws Exception {
                if (account != null) {
                    EventUtils.onEvent(RegisterActivity.this, "EVENT_REGISTER");
                    ToastUtils.getInstance().showToast(getApplicationContext(), "注册成功");
                    if (!TextUtils.isEmpty(source)) {
                        EventUtils.onEvent(mActivity, "EVENT_REGISTER_SOURCE", source);
                    }

                    account.dance_role = "";
                    account.dance_level = "";
                    account.age_range = "";
                    AccountManager.saveAccount(account);
                    PrefUtils.setLoginUserId(RegisterActivity.this, account.id);
                    PrefUtils.setBindPhone(getApplicationContext(), account.mobile);
                    PrefUtils.setZone(getApplicationContext(), zoneCode);
                    PrefUtils.putBoolean(getApplicationContext(), "KEY_REGISTER_SUCCESS_SHOW_GUIDE", true);
                    // While this screen is alive, mRegisterActivity is normally still set, so the
                    // after-register screen is opened here and the login screen, if one is
                    // referenced, is closed.
                    if (null != LoginActivity.mLogActivity)
                        LoginActivity.mLogActivity.finish();
                    if (null != RegisterActivity.mRegisterActivity) {
                        IntentUtils.startAfterRegister(RegisterActivity.this);
                        RegisterActivity.mRegisterActivity.finish();
                    }
                    // Broadcast with a fixed action, so receivers registered for it learn that a
                    // registration has completed.
                    Intent intent = new Intent("com.bokecc.dance.userregister");
                    sendBroadcast(intent);

                    finish();
                }
            }

            @Override
            public void onFailure(String s, int i) throws Exception {
                ToastUtils.getInstance().showToast(s);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 229：选择国家区号返回
        if (requestCode == 229 && data != null) {
            // countryName goes to countryCode, countrySource to countrySource, and countryNumber
            // to zoneCode. Only zoneCode is shown and sent to the server; until a country is
            // picked it stays at the default "+86".
            CountryModel countryModel = (CountryModel) data.getSerializableExtra("country");
             countryCode = countryModel.countryName;
             countrySource = countryModel.countrySource;
             zoneCode = countryModel.countryNumber;
            tvContry.setText(zoneCode + "");
        }
    }

}
