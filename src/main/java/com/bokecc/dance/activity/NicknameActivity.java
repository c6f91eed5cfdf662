/*
 * Edits one of three text values and saves it through an RPC: a dance team name when a TeamInfo
 * extra is passed, the user's signature when the boolean extra is set, and otherwise the user's
 * nickname. onCreate reads the extras, then initTitleBar and initView set the title and show the
 * input for that mode. The save button runs a check method, which also copies the trimmed input
 * into the nickname or signature field that the submit callbacks read later. It then sends the
 * request. On success, the nickname and signature paths update the account stored in
 * AccountManager, and the team and nickname paths return the new value in the result intent.
 */
package com.bokecc.dance.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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

import com.bokecc.basic.dialog.LoadingDialog;
import com.bokecc.basic.rpc.RpcCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.RpcResponse;
import com.bokecc.basic.utils.AccountManager;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.ixdatia.datasdk.model.Account;
import com.ixdatia.datasdk.model.TeamInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class NicknameActivity extends BaseActivity {

    private TextView backView;
    private ImageView backIcon;
    private ImageView finishIcon;
    private TextView titleView;
    private TextView saveView;
    private EditText nameEdit;
    private EditText signatureEdit;//签名输入框
    private TextView wordCountView;//可输入字符数统计
    private LoadingDialog loadingDialog;
    /**
     * Holds the trimmed nickname or team name captured by checkNicknameChanged. The save handler
     * and the nickname RPC callback read it afterwards, so it only holds current input after that
     * check has run.
     */
    private String nickname;
    /**
     * Holds the trimmed signature captured by checkSignatureChanged, which the signature RPC
     * callback writes into the stored account.
     */
    private String signature;
    /**
     * initView and the title check teamInfo before this flag, while the save handler checks this
     * flag first.
     */
    private boolean isSignature = false;

    /**
     * When non-null, selects team-name mode; its name prefills the field and its teamid goes into
     * the save request.
     */
    private TeamInfo teamInfo = null;

    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_nickname);
        teamInfo = (TeamInfo) getIntent().getSerializableExtra("teaminfo");
        isSignature = getIntent().getBooleanExtra("signnature", false);
        initTitleBar();
        initView();

    }

    public void initView() {
        nameEdit = ((EditText) findViewById(com.evdaro.dance.R.id.edtName));
        nameEdit.setFocusable(true);
        nameEdit.setFocusableInTouchMode(true);
        nameEdit.requestFocus();
        // Showing the keyboard waits 500 ms after requestFocus above. The task runs on the Timer's
        // own thread and cancels the timer, so it fires only once.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                Context tempcontext = nameEdit.getContext();
                InputMethodManager inputManager = (InputMethodManager) tempcontext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(nameEdit, 0);
                timer.cancel();
            }
        }, 500);

        signatureEdit = findViewById(com.evdaro.dance.R.id.edtsignnature);
        wordCountView = findViewById(com.evdaro.dance.R.id.tvnum);

        //修改舞队名称
        if (teamInfo != null) {
            // With an empty team name, the field stays blank and no length watcher is added.
            if (!TextUtils.isEmpty(teamInfo.name)) {
                nameEdit.setText(teamInfo.name);
                selectEnd(nameEdit);
                nameEdit.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Only warns: at 12 or more characters every further edit shows the toast,
                        // but the listener itself does not shorten the text.
                        if (s.length() >= 12) {
                            ToastUtils.getInstance().showToast("最多只能输入12个文字");
                        }
                    }
                });
            }
        } else if (isSignature) {
            //修改签名
            nameEdit.setVisibility(View.GONE);
            signatureEdit.setVisibility(View.VISIBLE);
            wordCountView.setVisibility(View.VISIBLE);
            // The counter shows characters left out of 300; for example, 280 typed characters
            // display 20, and an empty field shows 300.
            signatureEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() > 0) {
                        wordCountView.setText((300 - s.length()) + "");
                    } else {
                        wordCountView.setText("300");
                    }
                }
            });
            // The prefill is set after the watcher is attached, so setText already updates the
            // counter for the stored signature's length when the screen opens.
            String signnaturename = AccountManager.getSignature();
            if (!TextUtils.isEmpty(signnaturename)) {
                signatureEdit.setText(signnaturename);
                selectEnd(signatureEdit);
            }
        } else {
            //修改用户昵称
            nameEdit.setVisibility(View.VISIBLE);
            signatureEdit.setVisibility(View.GONE);
            wordCountView.setVisibility(View.GONE);
            String account = AccountManager.getName();
            // Names that ImageUrlUtils flags as placeholders are not prefilled, so the user starts
            // from an empty field.
            if (!TextUtils.isEmpty(account) && !ImageUrlUtils.isPlaceholderName(account)) {
                nameEdit.setText(account);
                selectEnd(nameEdit);
            }
        }
    }

    /**
     * Moves the cursor to the end of the prefilled text. An EditText normally holds an Editable,
     * which is Spannable, so the check only guards the cast.
     */
    private void selectEnd(EditText editText) {
        CharSequence text = editText.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    private void initTitleBar() {
        backView = ((TextView) findViewById(com.evdaro.dance.R.id.tv_back));
        backIcon = ((ImageView) findViewById(com.evdaro.dance.R.id.ivback));
        finishIcon = ((ImageView) findViewById(com.evdaro.dance.R.id.ivfinish));
        findViewById(com.ixdatia.libijk.R.id.title).setVisibility(View.GONE);
        titleView = (TextView) findViewById(com.ixdatia.libijk.R.id.title);
        saveView = (TextView) findViewById(com.evdaro.dance.R.id.tvfinish);
        backView.setVisibility(View.VISIBLE);
        backIcon.setVisibility(View.GONE);
            backView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Hides the keyboard before closing so it does not stay up over the previous
                    // screen.
                    ScreenUtils2.hideSoftInput(mActivity, nameEdit);
                    finish();
                }
            });


        finishIcon.setVisibility(View.GONE);
        titleView.setText("昵称");
        // The team title appears only when the team has a name; a team without one keeps the
        // nickname title.
        if (teamInfo != null && !TextUtils.isEmpty(teamInfo.name)) {
            titleView.setText("填写舞队名称");
        } else if (isSignature) {
            titleView.setText("修改签名");
        }
        saveView.setText("保存");
        saveView.setVisibility(View.VISIBLE);
        saveView.setCompoundDrawables(null, null, null, null);
        saveView.setTextColor(Color.parseColor("#3BA5F9"));

        titleView.setVisibility(View.VISIBLE);
        saveView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An unchanged signature only shows the check's toast and leaves the screen open.
                if (isSignature) {
                    //修改签名
                    if (checkSignatureChanged()) {
                        submitSignature(signature);
                        return;
                    }
                    return;
                }
                // checkNicknameChanged also stores the trimmed text in nickname, which the
                // branches below and the fallthrough read.
                if (checkNicknameChanged()) {
                    if (teamInfo != null) {
                        // A team name must also pass ImageUrlUtils.isValidName; a rejected name
                        // shows the allowed-characters toast and sends nothing.
                        if (ImageUrlUtils.isValidName(nameEdit.getText().toString().trim())) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("name", nickname);
                            map.put("teamid", teamInfo.teamid);
                            RpcClient2.getInstance().request(mActivity, RpcClient2.getApiService().saveTeamName(map), new RpcCallback<Object>() {
                                @Override
                                public void onSuccess(Object t, RpcResponse.RequestInfo info) throws Exception {
                                    ToastUtils.getInstance().showToast("设置成功");
                                    Intent data = new Intent();
                                    data.putExtra("teamname", nickname);
                                    // The caller receives the new name under the teamname extra;
                                    // unlike the nickname path, the locally stored account is not
                                    // changed.
                                    setResult(Activity.RESULT_OK, data);
                                    ScreenUtils2.hideSoftInput(mActivity, nameEdit);
                                    finish();
                                }

                                @Override
                                public void onFailure(String msg, int code) throws Exception {
                                    ToastUtils.getInstance().showToast(msg);
                                }
                            });
                        } else {
                            ToastUtils.getInstance().showToast(mActivity, "舞队名称仅支持中文、英文、数字、下划线，请重新输入");
                        }
                    } else {
                        submitNickname(nickname);
                    }
                    return;
                }
                // Over 20 characters the check has already shown a toast, so returning keeps the
                // screen open for editing; for example, a 21-character name stops here.
                if (nickname.length() > 20) {
                    return;
                }
                // Reached when the nickname is empty or equal to the
                // stored name. The screen closes.
                onBackPressed();
            }
        });
    }

    /**
     * 检测签名是否有变化
     *
     * @return 是否需要从新提交
     */
    private boolean checkSignatureChanged() {
        // Trimmed before comparing, so added leading or trailing spaces do not count as a change.
        signature = signatureEdit.getText().toString().trim();
        String signnaturename = AccountManager.getSignature();
        // Only a non-empty signature equal to the stored one is rejected. An empty input, or a
        // missing stored signature, returns true and is submitted.
        if (!TextUtils.isEmpty(signature) && !TextUtils.isEmpty(signnaturename) && signnaturename.equals(signature)) {
            ToastUtils.getInstance().showToast(getApplicationContext(), "请修改签名后提交");
            return false;
        }
        return true;
    }

    /**
     * 检测昵称是否有变化，并满足要求
     *
     * @return 是否可以提交
     */
    private boolean checkNicknameChanged() {
        nickname = nameEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(nickname)) {
            if (nickname.length() > 20) {
                ToastUtils.getInstance().showToast(getApplicationContext(), "请输入20个汉字以内的昵称");
            } else {
                String account = AccountManager.getName();
                // Team mode skips the comparison with the account name. Otherwise, for example,
                // stored abc and typed " abc " trim to equal values and return false, which makes
                // the save button close the screen.
                if (teamInfo != null || TextUtils.isEmpty(account) || !account.equals(nickname)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void submitNickname(final String nickname) {
        if (!TextUtils.isEmpty(nickname)) {
            // An empty name sends no request, matching the non-empty rule in checkNicknameChanged.
            RpcClient2.getInstance().request(this, RpcClient2.getApiService().changeNickname(nickname), new RpcCallback<Account>() {
                @Override
                public void onStart() throws Exception {
                    super.onStart();
                    showLoading();
                }

                @Override
                public void onSuccess(Account t, RpcResponse.RequestInfo info) throws Exception {
                    dismissLoading();
                    ToastUtils.getInstance().showToast(getApplicationContext(), "设置昵称成功");

                    Account account = AccountManager.getAccount();
                    // The callbacks read the field rather than the parameter; both hold the same
                    // value because the save handler passes the field.
                    account.name = NicknameActivity.this.nickname;
                    AccountManager.saveAccount(account);

                    Intent data = new Intent();
                    data.putExtra("nickname", NicknameActivity.this.nickname);
                    setResult(Activity.RESULT_OK, data);
                    ScreenUtils2.hideSoftInput(mActivity, nameEdit);
                    finish();
                }

                @Override
                public void onFailure(String msg, int code) throws Exception {
                    dismissLoading();
                    ToastUtils.getInstance().showToast(getApplicationContext(), msg);
                }
            });
        }
    }

    private void submitSignature(final String signature) {
        // No result intent is set here, so the caller gets the default canceled result when this
        // screen finishes.
        RpcClient2.getInstance().request(this, RpcClient2.getApiService().changeSignnature(signature), new RpcCallback<Object>() {
            @Override
            public void onSuccess(Object t, RpcResponse.RequestInfo info) throws Exception {
                dismissLoading();
                ToastUtils.getInstance().showToast(getApplicationContext(), "设置签名成功");

                Account account = AccountManager.getAccount();
                account.signature = NicknameActivity.this.signature;
                AccountManager.saveAccount(account);

                finish();
            }

            @Override
            public void onFailure(String msg, int code) throws Exception {
                dismissLoading();
                ToastUtils.getInstance().showToast(getApplicationContext(), msg);
            }

            @Override
            public void onStart() throws Exception {
                super.onStart();
                showLoading();
            }
        });
    }

    private void showLoading() {
        // Any previous dialog is dismissed first, so only the latest one stays referenced and gets
        // dismissed later.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = LoadingDialog.create(this);
        loadingDialog.setMessage(getString(R.string.loading));
        loadingDialog.show();
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        closeActivity();
    }

    /**
     * closeActivity hides the keyboard and finishes before the default back handling runs.
     */
    public void onBackPressed() {
        closeActivity();
        super.onBackPressed();
    }

    private void closeActivity() {
        // Also runs from onDestroy, so the keyboard is hidden however the screen ends.
        ScreenUtils2.hideSoftInput(mActivity, nameEdit);
        finish();
    }
}
