/*
 * Screen for setting a new password for the phone number passed in the intent: it sends a
 * verification code as soon as it opens, runs a 60-second resend countdown and submits the typed
 * password and code to the server. requestVerifyCode picks the sending route from
 * DeviceUtils.getSmsType, either the server's getVerify call or the SMSSDK, and the same smsType
 * and zone go out again with the new password. The countdown is a Runnable that reposts itself
 * every second through timerHandler, which counts elapsedSeconds up and stops the loop at 60.
 * validateInput must pass before submitNewPassword, because it fills the password and code fields
 * the request reads.
 */
package com.bokecc.dance.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.smssdk.EventHandler;

import com.bokecc.basic.rpc.RpcCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.RpcResponse;
import com.bokecc.basic.utils.AccountManager;
import com.bokecc.basic.utils.DeviceUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.ixdatia.datasdk.model.Account;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置新密码
 */
public class SetNewActivity extends BaseActivity implements Handler.Callback,
        View.OnClickListener {
	private EditText passwordInput, codeInput;
	private TextView okView, getCodeView;
	/**
	 * Delay between countdown ticks, used by countdownTask when it reposts itself.
	 */
	private int retryIntervalMillis = 1000;
	private int countdownSeconds = 60;
	private String resendText = "<font color=\"#999999\">重新发送</font>";
	/**
	 * Ticks shown so far in the current countdown. It is zero only when no countdown is running,
	 * and the resend button's delayed re-enable checks for that.
	 */
	private int elapsedSeconds = 0;

	private Handler timerHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			// With countdownSeconds at 60, the first tick shows 60 and the tick at elapsed 59
			// shows 1. The next tick lands in the else branch and resets the countdown.
			if (elapsedSeconds < countdownSeconds) {
				getCodeView.setTextColor(getResources().getColor(
						R.color.c_999999));
				getCodeView.setText(Html.fromHtml("<u>" + resendText
						+ (countdownSeconds - elapsedSeconds) + "</u>"));
				elapsedSeconds += 1;
			} else {
				elapsedSeconds = 0;
				getCodeView.setEnabled(true);
				getCodeView.setText(R.string.get_code);
				getCodeView.setTextColor(getResources().getColor(
						R.color.c_ff9800));
				// Removing the pending countdownTask ends the self-reposting loop. Without this
				// the button would keep resetting every second.
				timerHandler.removeMessages(0);
				timerHandler.removeCallbacks(countdownTask);
			}
		};
	};

	private Handler errorHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Created on the main thread, so an SMSSDK callback can send it a message and the
			// toast is still shown from the main thread.
			ToastUtils.getInstance().showToast(getApplicationContext(), "验证码错误");
		};
	};

	/**
	 * 手机号码
	 */
	private String phone;
	/**
	 * 密码
	 */
	private String password;
	/**
	 * 验证码
	 */
	private String verifyCode;

	/** 定时器操作 **/
	Runnable countdownTask = new Runnable() {

		@Override
		public void run() {
			try {
				// The message updates the button now, and the delayed repost schedules the next
				// tick. The handler cancels that repost once the countdown ends.
				timerHandler.sendEmptyMessage(0);
				timerHandler.postDelayed(this, retryIntervalMillis);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_password);
		phone = getIntent().getStringExtra("phone");
		bindViews();
		initView();
		// A code is requested right away, after initView has set zone and the resend button.
		requestVerifyCode();
	}

	private TextView backText, finishText, titleView;
	private ImageView backIcon, finishIcon;

	private void bindViews() {
		backText = (TextView) findViewById(com.evdaro.dance.R.id.tv_back);
		backIcon = (ImageView) findViewById(com.evdaro.dance.R.id.ivback);
		titleView = (TextView) findViewById(com.ixdatia.libijk.R.id.title);
		finishText = (TextView) findViewById(com.evdaro.dance.R.id.tvfinish);
		finishIcon = (ImageView) findViewById(com.evdaro.dance.R.id.ivfinish);

		backText.setText("");
		backText.setVisibility(View.VISIBLE);
		backIcon.setVisibility(View.GONE);
		titleView.setText("设置新密码");
		titleView.setVisibility(View.VISIBLE);
		finishText.setVisibility(View.INVISIBLE);
		finishIcon.setVisibility(View.GONE);

		backText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private String smsType;

	/** 控件初始化 **/
	public void initView() {
		passwordInput = (EditText) findViewById(R.id.edtpsd);
		codeInput = (EditText) findViewById(R.id.edtAutoCode);

		okView = (TextView) findViewById(R.id.tvok);
		getCodeView = (TextView) findViewById(R.id.tvget_code);

		okView.setOnClickListener(this);
		getCodeView.setOnClickListener(this);
		/** 将获取验证码按钮设置为不可用状态,当第一次发送验证码后,会把他设置为可用状态 **/
		getCodeView.setEnabled(false);

		// This replaces the "86" default when the intent has a "zone" extra.
		String zoneExtra = getIntent().getStringExtra("zone");
		if (zoneExtra != null) {
			zone = zoneExtra;
		}
	}

	final String DEFAULT_COUNTRY_ID = "86";
	private String zone = DEFAULT_COUNTRY_ID;

	@Override
	public boolean handleMessage(android.os.Message arg0) {
		return false;
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.tvget_code:
			v.setEnabled(false);
			// Blocks double taps for 800 ms. It re-enables the view only if no countdown has
			// started by then.
			v.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (elapsedSeconds == 0) {
						v.setEnabled(true);
					}
				}
			}, 800);
			requestVerifyCode();
			break;
		case R.id.tvok:
			// 校验输入的密码以及验证码, 全部符合规范才提交新密码
			if (validateInput()) {
				submitNewPassword();
			}
			break;
		default:
			break;
		}
	};

	/** 请求验证码 **/
	private void requestVerifyCode() {
		// The smsType read here is also sent by submitNewPassword and checked in onDestroy.
		smsType = DeviceUtils.getSmsType(this);
		getCodeView.setEnabled(false);
		timerHandler.post(countdownTask);   //  触发定时器
		/**
		 * smsType 为 "2" 时走服务端接口发送验证码, 否则使用mob的SMSSDK发送验证码
		 */
		if (smsType.equals("2")) {
			ToastUtils.getInstance().showToast(getApplicationContext(), "验证码已经发送,请耐心等候");
			RpcClient2.getInstance().request(this, RpcClient2.getApiService().getVerify(phone, zone), null);
		} else {
			ToastUtils.getInstance().showToast(getApplicationContext(), "验证码已经发送,请耐心等候...");
			// SMSSDK is set up again before each request, so every request gets a fresh event
			// handler.
			initSmsSdk();
			// 请求验证码，其中zone表示国家代码，phone表示手机号码
			cn.smssdk.SMSSDK.getVerificationCode(zone, phone);
		}
	}

	/** 初始化smssdk参数 **/
	private void initSmsSdk() {
		try {
			// 初始化短信SDK
			cn.smssdk.SMSSDK.initSDK(SetNewActivity.this, getResources()
					.getString(R.string.SHARESDK_APP_KEY), getResources()
					.getString(R.string.SHARESDK_APP_SECRET), false);
			// Clearing earlier handlers first leaves exactly one registered, so one request cannot
			// trigger duplicate error toasts.
			cn.smssdk.SMSSDK.unregisterAllEventHandler();
			/** SMSSDK接口消息回调处理 **/
			cn.smssdk.SMSSDK.registerEventHandler(new EventHandler() {
				@Override
				public void afterEvent(int event, int result, Object data) {
					Log.i("Mob--Result", "event---" + event + "--:result---->" + result);
					/** 事件不是2且result为0时提示验证码错误 **/
					if (event != 2) {
						// Only a zero result on an event other than 2 shows the code error toast;
						// every other combination is just logged.
						if (result == 0) {
							errorHandler.sendEmptyMessage(-1);
						}
					}

					// The handler removes itself after the first event it receives.
					cn.smssdk.SMSSDK.unregisterAllEventHandler();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/** 验证输入的信息 **/
	private boolean validateInput() {

		boolean valid = false;
		// Both inputs are trimmed, so whitespace-only entries count as empty. Only emptiness is
		// checked, with the password checked first.
		String possword = passwordInput.getText().toString().trim();
		String getCode = codeInput.getText().toString().trim();

		if (TextUtils.isEmpty(possword)) {
			ToastUtils.getInstance().showToast(SetNewActivity.this, "请输入密码");
			passwordInput.requestFocus();
		} else if (TextUtils.isEmpty(getCode)) {
			ToastUtils.getInstance().showToast(SetNewActivity.this, "请输入获取的验证码");
			codeInput.requestFocus();
		} else {
			// These fields are read by submitNewPassword, so it must run only after this returns
			// true.
			password = possword;
			verifyCode = getCode;
			valid = true;
		}
		return valid;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finishActivity();
		// Stops any pending tick so the handler does not update views after the activity is
		// destroyed.
		if (timerHandler != null && countdownTask != null) {
			timerHandler.removeMessages(0);
			timerHandler.removeCallbacks(countdownTask);
		}
		if (errorHandler != null)
			errorHandler.removeCallbacksAndMessages(null);
		// The try keeps an exception here from escaping onDestroy.
		try {
			if (smsType.equals("1")) {
				cn.smssdk.SMSSDK.unregisterAllEventHandler();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		finishActivity();
		super.onBackPressed();
	}

	private void finishActivity() {

		finish();
	}

	/** 提交新密码 **/
	private void submitNewPassword() {
		// Sends the trimmed password and code, the intent's phone, the smsType from the last code
		// request and the zone.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("pwd", password);
		map.put("mobile", phone);
		map.put("code", verifyCode);
		map.put("smstype", smsType);
		map.put("zone", zone);
		RpcClient2.getInstance().request(this, RpcClient2.getApiService().changePwdPhone(map), new RpcCallback<Account>() {

			@Override
			public void onSuccess(Account bean, RpcResponse.RequestInfo reqInfo) throws Exception {
					// A null account gives no toast and leaves the screen open.
					if(bean!=null){
						ToastUtils.getInstance().showToast(getApplicationContext(), "修改成功");
						AccountManager.saveAccount(bean);
						// Also closes the login screen held in LoginActivity's static field, so
						// the user does not return to it after the reset.
						if(LoginActivity.mLogActivity!=null){
							LoginActivity.mLogActivity.finish();
						}
						finish();
					}
			}

			@Override
			public void onFailure(String message, int statusCode) throws Exception {
				// Shows the server's message and keeps the inputs, so the user can fix them and
				// submit again.
				ToastUtils.getInstance().showToast(SetNewActivity.this, message);
			}
		});
	}

}
