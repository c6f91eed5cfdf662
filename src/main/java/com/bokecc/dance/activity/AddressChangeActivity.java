/*
 * Lets the user edit a team's venue address and save it to the server. onCreate reads the TeamInfo
 * from the launching Intent, sets up the toolbar and input, and starts a location refresh, asking
 * for location permission first on API 23 and later. About 800 ms later it checks network and
 * location state and may offer the system location settings. On save, the input is trimmed and
 * checked, then the team id, name and new address are sent through RpcClient2. On success the
 * address goes back to the caller with RESULT_OK and the screen closes.
 */
package com.bokecc.dance.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bokecc.basic.dialog.DialogUtils;
import com.bokecc.basic.dialog.LoadingDialog;
import com.bokecc.basic.permission.PermissionHelper;
import com.bokecc.basic.rpc.RpcCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.RpcResponse;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.ixdatia.datasdk.model.TeamInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AddressChangeActivity extends BaseActivity {
    private EditText addressInput;
    private TextView backText;
    private ImageView ivBack;
    private TextView titleText;
    private ImageView ivFinish;
    private TextView finishText;
    private LoadingDialog loadingDialog;

    /**
     * Set in onCreate from the "teaminfo" extra. initView reads it to prefill the field, and the
     * save request takes teamid and name from it.
     */
    private TeamInfo teamInfo = null;

    /**
     * Written only by validateAddress, as the trimmed input. Both the request map and the success
     * result read it, so validation must run before the request is built.
     */
    private String address;

    /**
     * 当Activity被创建时首先调用这个方法
     * Activity对象创建完后，应当调用setContentView()方法显示布局
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_change);
        // 获取team
        teamInfo = (TeamInfo) getIntent().getSerializableExtra("teaminfo");
        // teamInfo has to be read before initView, which uses it to prefill the address field.
        bindViews();
        initView();

        // Runtime location permission only exists from API 23. Below that the refresh runs at
        // once; when permission is requested instead, the refresh waits for
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!PermissionHelper.hasLocationPermission(getApplicationContext())) {
                PermissionHelper.requestLocationPermission(this);
            } else {
                GlobalApplication.getGlobalApp().updateLocation();
            }
        } else {
            GlobalApplication.getGlobalApp().updateLocation();
        }
        // 延迟检查网络与定位状态，必要时提示打开定位服务
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // On Wi-Fi the dialog depends on the error code of the last stored location
                    // data. On mobile data it depends on whether system location is enabled. With
                    // no network only a toast appears.
                    if (NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
                        if (NetWorkHelper.isWifi(getApplicationContext())) {
                            if (GlobalApplication
                                    .mLocationData != null
                                    && GlobalApplication
                                    .mLocationData.errorcode == 4) {
                                showLocationDialog();
                            }
                        } else {
                            if (NetWorkHelper.isMobileConnected(getApplicationContext())) {
                                if (!NetWorkHelper.isLocationEnabled(AddressChangeActivity.this)) {
                                    showLocationDialog();
                                }
                            }
                        }
                    } else {
                        ToastUtils.getInstance();
                        ToastUtils.getInstance().showToast(getApplicationContext(), "网络连接失败!请检查网络是否打开");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 800);
    }

    /**
     * 初始化
     */
    public void initView() {
        addressInput = (EditText) findViewById(R.id.edtAddress);
        addressInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The toast fires on every change once the text is 16 or more characters long.
                // This listener does not cut or block the text itself.
                if (s.length() >= 16) {
                    ToastUtils.getInstance().showToast("最多只能输入16个文字");
                }
            }

        });
        assert addressInput != null;
        addressInput.setFocusable(true);
        addressInput.setFocusableInTouchMode(true);
        addressInput.requestFocus();

        // The keyboard is requested 500 ms later, after the field has asked for focus. The timer
        // cancels itself after its single run. The task runs on the Timer's own thread, not the UI
        // thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) addressInput
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(addressInput, 0);
                timer.cancel();

            }

        }, 500);
        // Prefills only when a non-empty address was passed in; otherwise the field starts empty.
        if (teamInfo != null && !TextUtils.isEmpty(teamInfo.address)) {
            addressInput.setText(teamInfo.address);
            moveCursorToEnd(addressInput);
        }
    }

    /**
     * Puts the caret after the last character, so typing continues the prefilled text: with 5
     * characters the selection becomes 5..5. The cast works because an EditText holds its text as
     * an Editable, which is Spannable.
     */
    private void moveCursorToEnd(EditText input) {
        CharSequence chars = input.getText();
        if (chars != null) {
            Spannable spanText = (Spannable) chars;
            Selection.setSelection(spanText, chars.length());
        }
    }

    /**
     * Configures the shared toolbar as text "back" plus a "save" button. The back text hides the
     * keyboard and closes the screen without saving.
     */
    private void bindViews() {
        backText = (TextView) findViewById(com.evdaro.dance.R.id.tv_back);
        ivBack = (ImageView) findViewById(com.evdaro.dance.R.id.ivback);
        ivFinish = (ImageView) findViewById(com.evdaro.dance.R.id.ivfinish);
        titleText = (TextView) findViewById(com.ixdatia.libijk.R.id.title);
        finishText = (TextView) findViewById(com.evdaro.dance.R.id.tvfinish);
        backText.setVisibility(View.VISIBLE);
        ivBack.setVisibility(View.GONE);
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenUtils2.hideSoftInput(mActivity, addressInput);
                finish();
            }
        });
        ivFinish.setVisibility(View.GONE);
        titleText.setText("舞队场地");
        finishText.setText("保存");
        finishText.setVisibility(View.VISIBLE);
        finishText.setCompoundDrawables(null, null, null, null);
        finishText.setTextColor(Color.parseColor("#3BA5F9"));
        titleText.setVisibility(View.VISIBLE);
        finishText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If validation fails, validateAddress has already shown its toast, and the else
                // branch then closes the screen via onBackPressed.
                if (validateAddress()) {
                    // The trimmed text must also pass ImageUrlUtils.isValidName before any request
                    // is sent.
                    if (!ImageUrlUtils.isValidName(address)) {
                        ToastUtils.getInstance().showToast(mActivity, "舞队名称仅支持中文、英文、数字、下划线" + "，" + "请重新输入");
                    } else {
                        // teamInfo is dereferenced here, so this path relies on the "teaminfo"
                        // extra having been supplied.
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("teamid", teamInfo.teamid);
                        map.put("name", teamInfo.name);
                        map.put("address", address);
                        RpcClient2.getInstance().request(mActivity, RpcClient2.getApi().saveTeamAddress(map), new RpcCallback<Object>() {

                            @Override
                            public void onStart() throws Exception {
                                super.onStart();

                                // An earlier dialog is dismissed before the field is replaced, so
                                // a repeated save does not leave an older dialog showing.
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                                loadingDialog = LoadingDialog
                                        .create(AddressChangeActivity.this);
                                loadingDialog.setMessage(getString(R.string.loading));
                                loadingDialog.show();
                            }

                            @Override
                            public void onSuccess(Object response, RpcResponse.RequestInfo requestInfo) throws Exception {
                                ToastUtils.getInstance();
                                ToastUtils.getInstance().showToast(getApplicationContext(), "设置成功");
                                // The caller receives the saved text under the "address" extra
                                // with RESULT_OK, read from the field set during validation.
                                Intent intent = new Intent();
                                intent.putExtra("address", address);
                                setResult(RESULT_OK, intent);
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                                ScreenUtils2.hideSoftInput(mActivity, addressInput);
                                finish();
                            }

                            @Override
                            public void onFailure(String message, int code) throws Exception {
                                ToastUtils.getInstance();
                                // On failure the dialog is closed and the server message is shown.
                                // The activity stays open so the user can retry.
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                                ToastUtils.getInstance().showToast(getApplicationContext(), message);
                            }
                        });
                    }
                } else {
                    ScreenUtils2.hideSoftInput(mActivity, addressInput);
                    onBackPressed();
                }
            }

        });
    }

    /**
     * Stores the trimmed input in address, then returns false with a toast when it is empty. For
     * example, "  " trims to "" and fails, while " Park " is stored as "Park" and passes.
     */
    private boolean validateAddress() {
        boolean flag = true;
        address = addressInput.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            ToastUtils.getInstance();
            ToastUtils.getInstance().showToast(getApplicationContext(), "请输入场地名称");
            flag = false;
        }
        return flag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideKeyboardAndFinish();
    }

    /**
     * Hides the keyboard and finishes before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        hideKeyboardAndFinish();
        super.onBackPressed();
    }

    private void hideKeyboardAndFinish() {
        ScreenUtils2.hideSoftInput(mActivity, addressInput);
        finish();
    }

    /**
     * The positive button opens the system location source settings; the negative button only lets
     * the dialog close.
     */
    private void showLocationDialog() {
        DialogUtils.createDialog(AddressChangeActivity.this,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        Intent intent = new Intent(
                                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, "不能确定您的位置",
                "请在定位服务中，允许“星舞”定位权限，这样附近舞友就能找到咱舞队哦",
                "设置", "取消");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first entry of grantResults is checked, and requestCode is not compared. An
        // empty result, as when the request is interrupted, skips the refresh.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            GlobalApplication.getGlobalApp().updateLocation();
        }
    }
}
