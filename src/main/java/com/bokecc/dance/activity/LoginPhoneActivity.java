/*
 * Phone-and-password login screen that takes its phone number from the "EXTRA_PHONE_NUM" extra and
 * stays open when the user touches outside it. onCreate stores itself in mActivity, then initView
 * fills in the fields and the country code, and setListeners wires the clicks and the phone
 * watcher. Login validates the input into loginPhone and loginPassword, and LoginPhoneTask sends
 * them with countryNumber off the UI thread. On success it saves the account, phone and country,
 * broadcasts the login change and finishes with RESULT_OK. A result with request code 229 and a
 * "country" extra replaces countryNumber.
 */
package com.bokecc.dance.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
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

public class LoginPhoneActivity extends BaseActivity{

	private static final String TAG = LoginPhoneActivity.class.getSimpleName();
	/**
	 * Serves as the Context for listeners, toasts and the RPC client; it is assigned before
	 * initView and setListeners run.
	 */
	private LoginPhoneActivity mActivity;
	private TextView mBtnLogin;
	private EditText mEtPhoneNum;
	private EditText mEtPassword;
	private LinearLayout mLlLoginCountry;
	private TextView mTvLoginCountry;
	private TextView mTvForgetPassword;
	private String phone;
	private String loginPhone, loginPassword;
	private ImageView mIvClose, mIvLoginClear;
	/**
	 * Default code until a saved country or a request-229 result replaces it.
	 */
	private String countryNumber = "86";
	private String countryName;
	private int countrySource;
	private String countryImgName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Touches outside the window do not close this screen.
		setFinishOnTouchOutside(false);
		setContentView(R.layout.activity_login_phone);
		// getExtras() is dereferenced directly, so the launching intent must carry extras; if the
		// "EXTRA_PHONE_NUM" key is absent, phone is null.
		phone = (String) getIntent().getExtras().get("EXTRA_PHONE_NUM");
		mActivity = this;
		initView();
		setListeners();

	}

	public void initView() {
		mTvLoginCountry = (TextView) findViewById(R.id.tv_login_country);
        mLlLoginCountry = (LinearLayout) findViewById(R.id.ll_login_country);
		mIvClose = (ImageView) findViewById(R.id.tvClose);
		mEtPhoneNum = (EditText) findViewById(R.id.et_phone_num);
		mEtPassword = (EditText) findViewById(R.id.et_phone_password);
		mBtnLogin = (TextView) findViewById(R.id.btn_phone_login);
		mTvForgetPassword = (TextView) findViewById(R.id.tv_forget_password);
		mIvLoginClear = (ImageView) findViewById(R.id.iv_login_clear);
		// This runs before setListeners adds the text watcher, so the clear icon's first state is
		// set by hand just below.
		mEtPhoneNum.setText(phone);
        //动态设置清除图标显示
        if (mEtPhoneNum.getText().toString().length() > 0) {
            mIvLoginClear.setVisibility(View.VISIBLE);
        } else {
            mIvLoginClear.setVisibility(View.GONE);
        }

        try {
            String countryInfo = PrefUtils.getLoginCountry(getApplicationContext());
            if (!TextUtils.isEmpty(countryInfo)) {
                // Uses the same "number#image" format that handleLoginResult saves; "86#img"
                // yields countryNumber "86" and countryImgName "img". A value without '#' throws
                // at split[1] after countryNumber has already taken the whole value.
                String[] split = countryInfo.split("#");
                countryNumber = split[0];
                countryImgName = split[1];
                mTvLoginCountry.setText(countryNumber);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	private void setListeners() {
        mLlLoginCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.startCountrySelect(mActivity);
            }
        });

		mBtnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断手机号和密码是否合法
                if (checkInput()) {
                    LoginPhoneTask task = new LoginPhoneTask();
                    // The parameter is never read; the task uses the fields set by checkInput.
                    TaskExecutor.execute(task, new String[]{""});
                }
			}
		});

		mTvForgetPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentUtils.startForgetPassword(mActivity, countryNumber);
			}
		});

        mIvLoginClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mEtPhoneNum.setText("");
                mEtPhoneNum.requestFocus();
            }
        });

        mEtPhoneNum.addTextChangedListener(new TextWatcher() {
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

		mIvClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Unlike LoginActivity's check, a bad phone number only shows a toast and does not move focus.
	 * Both values are trimmed, so a password made only of spaces is rejected, and they are stored
	 * only when both checks pass.
	 */
	private boolean checkInput() {
		String phone = mEtPhoneNum.getText().toString().trim();
		String psd = mEtPassword.getText().toString().trim();

        if (!ImageUrlUtils.isMobileNumber(phone)) {
            ToastUtils.getInstance().showToast(mActivity, "请输入正确的手机号码");
            return false;
        }

        if (TextUtils.isEmpty(psd)) {
            ToastUtils.getInstance().showToast(mActivity, "请输入密码");
            return false;
        }

		loginPhone = phone;
		loginPassword = psd;

		return true;
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls finish through closeActivity; closeActivity here only finishes and holds no static
        // reference to clear.
        closeActivity();
    }

    @Override
    public void onBackPressed() {
        closeActivity();
        super.onBackPressed();
    }

    private void closeActivity() {
        finish();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Copies the returned "country" CountryModel into the country fields and shows its number;
		// the next login sends this countryNumber.
		if (requestCode == 229 && resultCode == RESULT_OK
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

    class LoginPhoneTask extends AsyncTask<String, Integer, Account> {

        /**
         * Carries a failure in doLogin across to handleLoginResult on the UI thread.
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
                // Uses the same RPC arguments as LoginActivity's password login; exceptions are
                // kept in mException rather than thrown.
                result = RpcClient.getInstance(mActivity).login("3", "login", "", loginPhone,
                        loginPassword, "", countryNumber, "");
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
         * Success needs no exception and a non-null account. It saves the account, the phone and
         * the "number#image" country, then broadcasts logout-or-login, refresh-home and login,
         * here with login_type "2"; unlike LoginActivity it writes no login type or user id. A
         * null account without an exception leaves the screen open with no message, and an
         * exception shows a toast built from it.
         */
        protected void handleLoginResult(Account result) {
            super.onPostExecute(result);
            if (mException == null) {
                if (result != null) {
                    ToastUtils.getInstance().showToast(mActivity, getString(R.string.login_success));

                    AccountManager.saveAccount(result);
                    PrefUtils.setLoginPhone(getApplicationContext(), result.mobile);
                    PrefUtils.setLoginCountry(getApplicationContext(), countryNumber + "#" + countryImgName);
                    Intent logoutOrLoginIntent = new Intent("com.bokecc.dance.logoutorlogin");
                    sendBroadcast(logoutOrLoginIntent);
                    Intent refreshHomeIntent = new Intent(
                            "com.bokecc.dance.refreshhome");
                    sendBroadcast(refreshHomeIntent);

                    // 发送登录成功的广播
                    Intent loginIntent = new Intent(
                            "com.bokecc.dance.login");
                    loginIntent.putExtra("login_type", "2");
                    sendBroadcast(loginIntent);

                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    // Hides the keyboard before the activity finishes.
                    ScreenUtils2.hideSoftInput(mActivity);
                    finish();
                }
            } else {
                ToastUtils.getInstance().showToast(mActivity,
                        ScreenUtils2.getErrorMessage(mActivity, mException, R.string.home_select_failed));
            }
        }

    }

}
