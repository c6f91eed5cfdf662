/*
 * Binds a phone number to the account in two steps: request an SMS code, then submit the number,
 * code and a password. Clicking get-code validates the number and asks the server whether it is
 * already registered. If it is not, the countdown starts and the code is sent either by the server
 * or by SMSSDK, depending on smsType. Clicking OK requires an earlier code request and passing
 * validateInputs(). bindMobile2() then posts the fields and, on success, saves the phone and
 * country info to prefs and returns RESULT_OK. The chosen zone comes from saved prefs or from the
 * country picker result and is shared by every request.
 */
package com.bokecc.dance.activity;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.bokecc.basic.dialog.DialogUtils;
import com.bokecc.basic.rpc.RpcResponse;
import com.bokecc.basic.rpc.RpcCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.utils.PrefUtils;
import com.bokecc.basic.utils.DeviceUtils;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.WeakHandler;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.country.CountryModel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BindPhoneNewActivity extends BaseActivity implements Handler.Callback,
        View.OnClickListener {

    private TextView getCodeView;
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText pwdEdit;
    private EditText pwdConfirmEdit;
    private TextView noGetCodeView;
    private TextView backView;
    private TextView okView;
    private TextView titleView;// 标题

    /**
     * Delay between countdown ticks. countdownRunnable re-posts itself with this delay, so each
     * tick is one second.
     */
    private int intervalMs = 1000;// 重复时间间隔
    private int countdownSeconds = 60;
    private String resendText = "重新发送";
    /**
     * Number of ticks shown so far. CountdownHandler resets it to 0 when the countdown ends, so
     * the next code request starts again from countdownSeconds.
     */
    private int countdownTick = 0;

    private boolean isRebind = false;

    private String phone;
    private String authCode; //用户输入的验证码
    private String pwd = "";

    /**
     * Read from DeviceUtils on every get-code click. It is also sent as "smstype" with the bind
     * request, so the server knows which path produced the code.
     */
    private String smsType;//验证码发送方式，"2" 由服务端发送，否则由 SMSSDK 发送

    /**
     * Static, with only a weak link to the activity, so queued messages do not keep the activity
     * alive. Any message shows the wrong-code toast, and the null check skips it once the host is
     * gone.
     */
    private static class ErrorHandler extends WeakHandler<BindPhoneNewActivity> {
        public ErrorHandler(BindPhoneNewActivity host) {
            super(host);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BindPhoneNewActivity host = getOwner();
            if (host != null) {
                ToastUtils.getInstance().showToast(host, "验证码错误");
            }
        }
    }
    ;

    private Handler smsHandler = new ErrorHandler(this);

    /**
     * Each message is one countdown tick. With countdownSeconds 60, ticks 0 through 59 show the
     * resend text with 60 down to 1. Tick 60 re-enables the button, restores its label and colour,
     * and stops the runnable.
     */
    private static class CountdownHandler extends WeakHandler<BindPhoneNewActivity> {
        public CountdownHandler(BindPhoneNewActivity host) {
            super(host);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            BindPhoneNewActivity host = getOwner();
            if (host != null) {
                if (host.countdownTick < host.countdownSeconds) {
                    host.getCodeView.setTextColor(host.getResources().getColor(
                            R.color.c_999999));
                    host.getCodeView.setText(Html.fromHtml("<u>" + host.resendText
                            + (host.countdownSeconds - host.countdownTick) + "</u>"));

                    // 按钮设置为倒计时状态
                    host.countdownTick++;
                } else {
                    // 倒计时结束，恢复获取验证码按钮
                    host.getCodeView.setEnabled(true);
                    host.getCodeView.setText(R.string.get_code);
                    host.getCodeView.setTextColor(host.getResources().getColor(
                            R.color.c_ff9800));

                    // Removing the runnable as well as the queued messages ends the loop, because
                    // countdownRunnable re-posts itself after every tick.
                    host.countdownHandler.removeMessages(0);
                    host.countdownHandler.removeCallbacks(host.countdownRunnable);
                    host.countdownTick = 0;
                }
            }
        }
    };

    private Handler countdownHandler = new CountdownHandler(this);

    /**
     * Sends one tick message now and schedules itself again after intervalMs. It runs until
     * CountdownHandler or onDestroy removes it from countdownHandler.
     */
    Runnable countdownRunnable = new Runnable() {

        public void run() {
            try {
                countdownHandler.sendEmptyMessage(0);
                countdownHandler.postDelayed(this, intervalMs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private String countryName;
    private int countrySource;
    private String countryImgName;
    private String zone = "+86";

    private LinearLayout countryLayout;
    private TextView countryText;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bindphone);

        Intent in = getIntent();
        // The "type" extra selects rebind mode. It only changes the OK button label in initView().
        isRebind = in.getBooleanExtra("type", false);

        initView();
    }

    public void initView() {
        // 电话区号选择
        countryText = (TextView) findViewById(R.id.tv_login_country);
        countryLayout = (LinearLayout) findViewById(R.id.ll_login_country);
        countryLayout.setOnClickListener(this);

        // 读取已保存的区号信息
        try {
            // The saved value has the form zone + "#" + image name, as written by bindMobile2().
            // If no '#' is present, zone is already set when the index-1 read throws; the catch
            // then leaves the label unchanged.
            String countryInfo = PrefUtils.getCountryInfo(getApplicationContext());

            if (!TextUtils.isEmpty(countryInfo)) {
                String[] countryStr = countryInfo.split("#");
                zone = countryStr[0];
                countryImgName = countryStr[1];
                countryText.setText(zone);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        backView = (TextView) findViewById(com.evdaro.dance.R.id.tv_back);
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        titleView = (TextView) findViewById(com.ixdatia.libijk.R.id.title);
        titleView.setText("绑定手机");
        phoneEdit = (EditText) findViewById(R.id.edtphone);
        codeEdit = (EditText) findViewById(R.id.edtAutoCode);
        okView = (TextView) findViewById(R.id.tvok);

        pwdEdit = (EditText) findViewById(R.id.edtpsd);
        pwdConfirmEdit = (EditText) findViewById(R.id.edtpsded);
        getCodeView = (TextView) findViewById(R.id.tvget_code);
        noGetCodeView = (TextView) findViewById(R.id.tvno_get_code);
        noGetCodeView.setVisibility(View.GONE);

        okView.setOnClickListener(this);
        getCodeView.setOnClickListener(this);

        if (isRebind) {
            okView.setText("修改绑定");
        } else {
            okView.setText("绑定");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ll_login_country:
                IntentUtils.startCountrySelect(mContext);
                break;

            case R.id.tvget_code:
                // Set on every click, before the number is checked. The OK branch only tests this
                // flag and never checks whether a code was actually sent.
                codeRequested = true;

                smsType = DeviceUtils.getSmsType(this);

                String phoneStr = phoneEdit.getText().toString().trim();
                // Only a valid number is copied into phone. The registration check and the code
                // request both read phone and zone from the fields.
                if ((!ImageUrlUtils.isMobileNumber(phoneStr))) {
                    ToastUtils.getInstance().showToast(BindPhoneNewActivity.this, "请输入正确的手机号码");
                    phoneEdit.requestFocus();
                } else {
                    phone = phoneStr;
                    checkRegisterAndSendCode();
                }
                break;

            case R.id.tvok:
                // Validation runs only after a code request. bindMobile2() relies on
                // validateInputs() having copied phone, code and password into the fields.
                if (!codeRequested) {
                    ToastUtils.getInstance().showToast(mContext, "请先获取验证码");
                } else if (validateInputs()) {
                    bindMobile2();
                }
                break;
            case R.id.tvClose:
                finish();
                break;
        }
    }

    /**
     * Sets up SMSSDK with the app key and secret. Clearing all handlers first leaves exactly one
     * registered. The handler removes itself after its first event, so one request gets one
     * callback.
     */
    private void initSms() {
        SMSSDK.initSDK(this, getResources().getString(R.string.SHARESDK_APP_KEY),
                getResources().getString(R.string.SHARESDK_APP_SECRET),
                false);

        SMSSDK.unregisterAllEventHandler();

        SMSSDK.registerEventHandler(new EventHandler() {
            public void afterEvent(int event, int result, Object data) {
                // For any event other than code 2 with result 0, a message goes to smsHandler and
                // the wrong-code toast is shown on the UI thread.
                if (event != 2
                        && result == 0) {
                    smsHandler.sendEmptyMessage(0);
                }
                SMSSDK.unregisterAllEventHandler();
            }
        });
    }

    private boolean codeRequested;

    /**
     * Checks run in order: phone, code, empty password, password length, then confirmation. The first failure
     * shows a toast, focuses that field and stops. Fields are copied only when every check passes.
     */
    private boolean validateInputs() {
        String phoneStr = phoneEdit.getText().toString().trim();
        String codeStr = codeEdit.getText().toString().trim();
        String pwdStr = pwdEdit.getText().toString().trim();
        String pwdConfirmStr = pwdConfirmEdit.getText().toString().trim();

        String savedPhone = PrefUtils.getBindPhone(getApplicationContext());

        if ((!ImageUrlUtils.isMobileNumber(phoneStr))) {
            ToastUtils.getInstance().showToast(this, "请输入电话号码");
            phoneEdit.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(codeStr)) {
            ToastUtils.getInstance().showToast(this, "请输入获取的验证码");
            codeEdit.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(pwdStr)) {
            ToastUtils.getInstance().showToast(this, "请输入密码");
            pwdEdit.requestFocus();
            return false;
        } else if (pwdStr.length() < 6) {
            ToastUtils.getInstance().showToast(this, "请输入6位密码");
            pwdEdit.requestFocus();
            return false;
        } else if (!pwdStr.equals(pwdConfirmStr)) {
            ToastUtils.getInstance().showToast(this, "两次输入的密码不一致");
            pwdConfirmEdit.requestFocus();
            return false;
        } else {
            phone = phoneStr;
            authCode = codeStr;
            pwd = pwdStr;
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // finish() is called again here. The removals that follow matter more: without them,
        // countdownRunnable would keep re-posting to countdownHandler after the activity is
        // destroyed.
        closeActivity();
        if (countdownHandler != null && countdownRunnable != null) {
            countdownHandler.removeMessages(0);
            countdownHandler.removeCallbacks(countdownRunnable);
        }
        if (smsHandler != null) {
            smsHandler.removeCallbacksAndMessages(null);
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
     * Uses the fields filled by validateInputs() and the current zone. pwd starts as "" until
     * validation copies the typed password.
     */
    private Map<String, Object> buildBindParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("pwd", pwd);
        params.put("smstype", smsType);
        params.put("code", authCode);
        params.put("zone", zone);
        return params;
    }

    private void bindMobile2() {
        RpcClient2.getInstance().request(this, RpcClient2.getService().bindMobile(buildBindParams()), new RpcCallback<Object>() {
            @Override
            public void onSuccess(Object obj, RpcResponse.RequestInfo info) throws Exception {
                // A null success body is ignored, so no prefs are written and the screen stays
                // open.
                if (obj != null) {
                    PrefUtils.setBindPhone(getApplicationContext(), phone);

                    // Saved in the same "zone#image" format that initView() splits on its next
                    // start.
                    PrefUtils.setCountryInfo(getApplicationContext(), zone + "#" + countryImgName);

                    DialogUtils.createDialog(BindPhoneNewActivity.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            // The dialog's confirm button is the only path that returns RESULT_OK
                            // to the caller.
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }, null, "提示", "恭喜，您的手机号已经绑定成功，以后可以使用手机号登录帐号哦", "知道了", null);
                }
            }

            @Override
            public void onFailure(String msg, int errorCode) throws Exception {
                ToastUtils.getInstance().showToast(BindPhoneNewActivity.this, msg);
            }
        });
    }

    /**
     * Returns false for every message, so this callback never consumes one.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    private void checkRegisterAndSendCode() {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("zone", zone);
        RpcClient2.getInstance().request(this, RpcClient2.getService().checkRegister(params), new RpcCallback<Object>() {
            @Override
            public void onSuccess(Object obj, RpcResponse.RequestInfo info) throws Exception {
                if (obj != null) {
                    // The response body is parsed as JSON text, and "isreg" equal to "1" means the
                    // number is already bound. optString returns "" for a missing key, which
                    // counts as not registered.
                    JSONObject jsonObject = new JSONObject(obj.toString());
                    String isregister = jsonObject.optString("isreg");

                    if (isregister != null) {
                        boolean isReg = false;

                        if (!TextUtils.isEmpty(isregister)) {
                            isReg = isregister.equals("1") ? true : false;
                        }

                        if (isReg) {
                            ToastUtils.getInstance().showToast(getApplicationContext(), "当前手机号已经被绑定");
                        } else if (getCodeView.isEnabled()) {
                            getCodeView.setEnabled(false);
                            // A zero delay runs the first tick at once, so the button shows 60
                            // right after sending.
                            countdownHandler.postDelayed(countdownRunnable, 0);

                            if (smsType.equals("2")) {
                                ToastUtils.getInstance().showToast(getApplicationContext(),
                                        "验证码已经发送,请耐心等候");

                                // Server-side sending passes no callback, so any failure of that
                                // request is not reported here.
                                RpcClient2.getInstance().request(BindPhoneNewActivity.this,
                                        RpcClient2.getService().getVerify(phone, zone), null);
                            } else {
                                // The handler must be registered before getVerificationCode, or
                                // the SMSSDK result would not reach smsHandler.
                                initSms();

                                SMSSDK.getVerificationCode(zone, phone);
                                ToastUtils.getInstance().showToast(getApplicationContext(),
                                        "验证码已经发送,请耐心等候...");
                            }
                        }
                    }
                }

            }

            @Override
            public void onFailure(String msg, int errorCode) throws Exception {
                ToastUtils.getInstance().showToast(BindPhoneNewActivity.this, msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 229 is the country picker result, which carries a CountryModel under
        // "country". Cancelled or empty results keep the current zone.
        if (requestCode == 229) {
            if (resultCode == RESULT_OK && data != null) {
                Serializable seri = data.getSerializableExtra("country");
                CountryModel cm = (CountryModel) seri;
                countryName = cm.countryName;
                countrySource = cm.countrySource;
                zone = cm.countryNumber;
                countryImgName = cm.countryImgName;
                countryText.setText("" + zone);
            }
        }
    }
}
