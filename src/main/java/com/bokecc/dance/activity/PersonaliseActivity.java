/*
 * Lets the user pick a dance role, a dance level and an age range with radio buttons, then saves
 * the three choices to the server. initView attaches one checked-change listener to each button
 * and pre-checks buttons from the values AccountManager returns, so the fields danceRole, level
 * and age start either as a stored code or as "0". Later checks go through OptionCheckedListener,
 * which rewrites the matching field. The save text runs validateInput, which refuses while any
 * field is "0". saveInfo then sends the three codes and, on success, copies them into the stored
 * Account before closing the screen.
 */
package com.bokecc.dance.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bokecc.basic.rpc.RpcCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.RpcResponse;
import com.bokecc.basic.utils.AccountManager;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.ixdatia.datasdk.model.Account;

import java.util.HashMap;
import java.util.Map;

public class PersonaliseActivity extends BaseActivity {
    private TextView tv_back;

    private TextView tvfinish;
    private TextView title;
    private ImageView ivback;
    /**
     * Role code: "0" means nothing chosen, and "1", "2" or "3" match the team, team_member and
     * team_other buttons; validateInput blocks saving while it is "0".
     */
    private String danceRole = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalise);
        // setupViews needs the layout set first so findViewById can find the title-bar views;
        // initView then binds the radio buttons and restores the saved choices.
        setupViews();
        initView();
    }

    private void setupViews() {
        tv_back = (TextView) this.findViewById(com.evdaro.dance.R.id.tv_back);
        tvfinish = (TextView) this.findViewById(com.evdaro.dance.R.id.tvfinish);
        ivback = (ImageView) this.findViewById(com.evdaro.dance.R.id.ivback);
        title = (TextView) this.findViewById(com.ixdatia.libijk.R.id.title);

        tv_back.setVisibility(View.VISIBLE);
        tvfinish.setVisibility(View.VISIBLE);
        ivback.setVisibility(View.GONE);
        title.setText("个性化设置");
        title.setVisibility(View.VISIBLE);
        tvfinish.setText("保存");
        tvfinish.setTextColor(Color.parseColor("#3ba5f9"));
        tvfinish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // save用户的选择内容
                if(validateInput()) {
                    // Reached only when all three codes are non-zero; otherwise validateInput has
                    // already shown a toast and nothing is sent.
                    saveInfo();
                }
            }
        });
        tv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeActivity();
    }

    private void closeActivity() {
        // 结束当前activity
        this.finish();
    }

    private RadioButton team;
    private RadioButton team_member;
    private RadioButton team_other;
    private RadioButton level1;
    private RadioButton level2;
    private RadioButton age1;
    private RadioButton age2;
    private RadioButton age3;
    /**
     * Level code: "0" unset, "1" or "2" for level1 and level2. age works the same way, with "1" to
     * "3" for age1 to age3. Both are written by OptionCheckedListener.
     */
    public String level = "0";
    public String age = "0";

    public void initView() {
        team = (RadioButton) findViewById(R.id.team);
        team_member = (RadioButton) findViewById(R.id.team_member);
        team_other = (RadioButton) findViewById(R.id.team_other);
        level1 = (RadioButton) findViewById(R.id.level1);
        level2 = (RadioButton) findViewById(R.id.level2);
        age1 = (RadioButton) findViewById(R.id.age1);
        age2 = (RadioButton) findViewById(R.id.age2);
        age3 = (RadioButton) findViewById(R.id.age3);
        // Listeners are attached before the stored values are applied below, so each
        // setChecked(true) there also fires the listener, which writes the same code that the
        // switch assigns.
        age1.setOnCheckedChangeListener(new OptionCheckedListener());
        age2.setOnCheckedChangeListener(new OptionCheckedListener());
        age3.setOnCheckedChangeListener(new OptionCheckedListener());
        level1.setOnCheckedChangeListener(new OptionCheckedListener());
        level2.setOnCheckedChangeListener(new OptionCheckedListener());
        team_other.setOnCheckedChangeListener(new OptionCheckedListener());
        team_member.setOnCheckedChangeListener(new OptionCheckedListener());
        team.setOnCheckedChangeListener(new OptionCheckedListener());
        // A stored value that is empty or not one of the listed codes leaves its buttons unchecked
        // and its field at "0". For example, ageStr "5" hits default and age stays "0", so saving
        // is blocked until the user picks one.
        String ageStr = AccountManager.getAgeRange();
        String levelStr = AccountManager.getDanceLevel();
        String roleStr = AccountManager.getDanceRole();
        if (!TextUtils.isEmpty(ageStr)) {
            switch (ageStr) {
                case "1":
                    age1.setChecked(true);
                    age = "1";
                    break;
                case "2":
                    age2.setChecked(true);
                    age = "2";
                    break;
                case "3":
                    age3.setChecked(true);
                    age = "3";
                    break;
                default:
                    break;
            }
        }
        // Only "1" and "2" are accepted for level; any other stored string leaves level at "0".
        if (!TextUtils.isEmpty(levelStr)) {
            if (levelStr.equals("1")) {
                level1.setChecked(true);
                level = "1";
            } else if (levelStr.equals("2")) {
                level2.setChecked(true);
                level = "2";
            }
        }
        if (!TextUtils.isEmpty(roleStr)) {
            switch (roleStr) {
                case "1":
                    team.setChecked(true);
                    danceRole = "1";
                    break;
                case "2":
                    team_member.setChecked(true);
                    danceRole = "2";
                    break;
                case "3":
                    team_other.setChecked(true);
                    danceRole = "3";
                    break;
                default:
                    break;
            }
        }
    }

    private boolean validateInput() {
        boolean state = false;
        // Example: role "2", level "1" and age "0" fail here because age is unset, so the toast is
        // shown and false is returned.
        if (danceRole.equals("0") || level.equals("0") || age.equals("0")) {
            ToastUtils.getInstance().showToast(getApplicationContext(), "请完善个人资料");
        } else {
            state = true;
        }
        return state;
    }

    private Map<String, Object> buildParams() {
        // Values are the same string codes the radio buttons set, sent under the keys
        // updateUserInfo receives.
        Map<String, Object> params = new HashMap<>();
        params.put("dance_level", level);
        params.put("dance_role", danceRole);
        params.put("age_range", age);

        return params;
    }

    private void saveInfo() {
        Map<String, Object> params = buildParams();
        RpcClient2.getInstance().request(this, RpcClient2.getApiService().updateUserInfo(params), new RpcCallback<Object>() {

            @Override
            public void onSuccess(Object model, RpcResponse.RequestInfo requestInfo) throws Exception {
                ToastUtils.getInstance().showToast(getApplicationContext(), "保存成功");
                // Reads the current field values, not the params map, when updating the cached
                // account, then persists it with saveAccount.
                Account userInfo = AccountManager.getAccount();
                userInfo.age_range = age;
                userInfo.dance_level = level;
                userInfo.dance_role = danceRole;
                AccountManager.saveAccount(userInfo);
                finish();
            }

            @Override
            public void onFailure(String errorMsg, int type) throws Exception {
                // On failure the message from the callback is shown, and the screen stays open
                // with the choices intact so the user can press save again.
                ToastUtils.getInstance().showToast(getApplicationContext(), errorMsg);
            }
        });
    }

    /**
     * One instance per button; all of them write into the outer activity's danceRole, level and
     * age fields.
     */
    class OptionCheckedListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton view, boolean isCheck) {
            // Only a button becoming checked writes a field; unchecking never resets a code back
            // to "0".
            if (isCheck) {
                // Each button id maps to a fixed code for one of the three fields; an id not
                // listed here changes nothing.
                switch (view.getId()) {
                    case R.id.team:
                        danceRole = "1";
                        break;
                    case R.id.team_member:
                        danceRole = "2";
                        break;
                    case R.id.team_other:
                        danceRole = "3";
                        break;
                    case R.id.level1:
                        level = "1";
                        break;
                    case R.id.level2:
                        level = "2";
                        break;
                    case R.id.age1:
                        age = "1";
                        break;
                    case R.id.age2:
                        age = "2";
                        break;
                    case R.id.age3:
                        age = "3";
                        break;
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        closeActivity();
        super.onBackPressed();
    }
}
