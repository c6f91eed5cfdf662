/*
 * Runs the phone-number step of password recovery. The zone comes from the intent or from the
 * country picker, and the phone field is filled in from the saved bound number when one exists. On
 * Next, the number is checked with isMobileNumber and then with the server's isreg call. A
 * response that marks the number unregistered shows a toast. Any other response, or a failed
 * request, opens the reset screen with phone and zone and finishes this one.
 */
package com.bokecc.dance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.PrefUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.country.CountryModel;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.RegModel;

import retrofit2.Call;

/**
 *
 * 找回密码
 */
public class FindPasswordActivity extends BaseActivity implements Handler.Callback {
	private TextView nextButton;
	private EditText phoneInput;
	private ImageView clearButton;
	private String phone;
	private TextView backText;
	private ImageView backImage;
	private ImageView finishImage;
	private TextView titleText;
	private LinearLayout countryLayout;
	private String countryName;
	private int countrySource;
	private TextView countryText;
	private String zone;
	private String countryImgName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		// May be null, in which case the country text keeps its layout value until a country is
		// picked.
		zone = getIntent().getStringExtra("zone");
		initTitleBar();
		initView();

	}
	/**
	 * 绑定控件
	 */
	public void initView() {
		countryText = (TextView) findViewById(R.id.tv_find_country);
		if(!TextUtils.isEmpty(zone)){
			countryText.setText(zone);
		}
		countryLayout = (LinearLayout) findViewById(R.id.ll_find_country);
		countryLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen country comes back through onActivityResult under request code 229.
				IntentUtils.startCountrySelect(mActivity);
			}
		});
		phoneInput = (EditText) findViewById(R.id.edtphone);
		clearButton = (ImageView) findViewById(R.id.iv_clear_input);
		nextButton = (TextView)findViewById(R.id.tvnext);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// validatePhone fills the phone field, which the request below then uses.
				if (validatePhone()) {
					ApiClient.getInstance(RpcClient.getBaseUrl()).getBasicService().isreg(phone,zone).enqueue(new com.bokecc.basic.rpc.ApiCallback<RegModel>() {
						@Override
						public void onSuccess(Call<com.ixdatia.datasdk.model.BaseModel<RegModel>> call, com.ixdatia.datasdk.model.BaseModel<RegModel> model) {
							// Only an isreg value of exactly "0" stops the flow. Any other value
							// goes on to the reset screen.
							if("0".equals(model.getDatas().getIsreg())){
								ToastUtils.getInstance().showToast(mActivity,"手机号未注册");
								return;
							}
							goToResetPassword();
						}

						@Override
						public void onFailure(Call<com.ixdatia.datasdk.model.BaseModel<RegModel>> call, Throwable t) {
							// A request failure still moves on, so the user is not blocked when
							// the check cannot reach the server.
							goToResetPassword();
						}
					});
				}
			}
		});

		// The saved number is filled in with the cursor at its end, and the clear button is shown
		// for it.
		String existPhone = PrefUtils.getBindPhone(getApplicationContext());
		if(!TextUtils.isEmpty(existPhone)){
			clearButton.setVisibility(View.VISIBLE);
			phoneInput.setText(existPhone);
			phoneInput.setSelection(existPhone.length());
		}
		phoneInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length()>0){
					clearButton.setVisibility(View.VISIBLE);
				}else{
					// INVISIBLE keeps the button's space in the layout, so the input does not
					// shift when it hides.
					clearButton.setVisibility(View.INVISIBLE);
				}
			}
		});

		clearButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(final View v) {
				phoneInput.setText("");
			}

		});
	}

	private void goToResetPassword(){
		// Disabled so that a second tap cannot launch the reset screen again before this activity
		// finishes.
		nextButton.setEnabled(false);
		IntentUtils.startResetPassword(FindPasswordActivity.this,phone,zone);
		closeActivity();
	}
	private void initTitleBar() {
		backText = (TextView) findViewById(com.evdaro.dance.R.id.tv_back);
		backImage = (ImageView) findViewById(com.evdaro.dance.R.id.ivback);
		finishImage = (ImageView) findViewById(com.evdaro.dance.R.id.ivfinish);
		// The same title view is hidden here and then shown again with its text further down.
		findViewById(com.ixdatia.libijk.R.id.title).setVisibility(View.GONE);
		titleText = (TextView) findViewById(com.ixdatia.libijk.R.id.title);

		backText.setVisibility(View.VISIBLE);
		backImage.setVisibility(View.GONE);
		backText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});

		finishImage.setVisibility(View.GONE);

		titleText.setText("找回密码");
		titleText.setVisibility(View.VISIBLE);

	}
	/**
	 * 方法描述：检查输入的手机号是否合法。
	 */
	private boolean validatePhone() {
		phone = phoneInput.getText().toString().trim();
		if (!ImageUrlUtils.isMobileNumber(phone)) {
			ToastUtils.getInstance().showToast(mActivity,"请输入正确的手机号码");
			phoneInput.requestFocus();
			return false;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeActivity();
	}

	@Override
	public void onBackPressed() {
		closeActivity();
		// closeActivity only calls finish, so the default back handling still runs after it.
		super.onBackPressed();
	}

	private void closeActivity() {
		finish();
	}

	@Override
	public boolean handleMessage(Message msg) {

		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Needs request code 229, RESULT_OK and a non-null intent. The country extra is then cast
		// without a null check.
		if (requestCode == 229 && resultCode == RESULT_OK  && data != null) {
			CountryModel model = (CountryModel) data.getSerializableExtra("country");
			countryName = model.countryName;
			countrySource = model.countrySource;
			// The picked zone replaces the intent value and is used by the next isreg call and by
			// the reset screen.
			zone = model.countryNumber;
			countryImgName = model.countryImgName;
			countryText.setText(""+zone);
		}
	}

}
