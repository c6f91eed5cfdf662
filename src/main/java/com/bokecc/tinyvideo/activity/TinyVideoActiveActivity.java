/*
 * Opens an activity (event) page hosted in ActiveFragment, fed by Intent extras, a deep-link URI
 * or a push notification. onCreate reads extras first. With no "tinymp3" model it parses the
 * scheme URI, and a notification launch then swaps in a push-typed model and reports the click.
 * Each path ensures an ActiveModel.Active with a pid before the model and active reach the
 * fragment. The fragment is kept in a field so parseSchemeIntent can also write to it, and
 * onBackPressed uses the launch flags to decide whether to open the main screen.
 */
package com.bokecc.tinyvideo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.basic.utils.TimeUtils2;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.report.PageReport;
import com.bokecc.dance.models.ActiveModel;
import com.bokecc.tinyvideo.fragment.ActiveFragment;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;

import java.util.HashMap;
import java.util.Map;

public class TinyVideoActiveActivity extends BaseActivity {

    private boolean isNotification, isActionView = false;
    private String keyword, type = "0", pid, jobId, source, clientModule;
    private boolean isFromSplash = false;

    public TinyMp3ItemModel mTinyMp3ItemModel;
    public ActiveModel.Active mActive;
    private ActiveFragment f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_example_video);

        isNotification = getIntent().getBooleanExtra("notification", false);
        jobId = getIntent().getStringExtra("job_id");
        isFromSplash = getIntent().getBooleanExtra("KEY_PARAM_IS_FROM_SPLASH", false);
        mTinyMp3ItemModel = (TinyMp3ItemModel) getIntent().getSerializableExtra("tinymp3");
        mActive = (ActiveModel.Active) getIntent().getSerializableExtra("active");
        pid = getIntent().getStringExtra("pid");
        source = getIntent().getStringExtra("source");
        clientModule = getIntent().getStringExtra("client_module");
        f = ActiveFragment.newInstance();
        if (mTinyMp3ItemModel != null) {
            f.themeId = source;
            f.themeType = clientModule;
            f.source = "";
            // When only an mp3 model is passed, an Active is built whose pid is that model's id.
            if (mActive == null) {
                mActive = new ActiveModel.Active();
                mActive.pid = mTinyMp3ItemModel.getId();
            }
        } else {
            parseSchemeIntent(f);
        }
        // This runs after both earlier branches, so a notification launch always replaces the
        // model from extras or the URI with a fresh push-typed one. The pid extra is used only if
        // no Active exists yet.
        if (isNotification) {
            mTinyMp3ItemModel = new TinyMp3ItemModel();
            mTinyMp3ItemModel.setFromType("FROM_TYPE_PUSH");
            if (mActive == null) {
                mActive = new ActiveModel.Active();
                mActive.pid = pid;
            }
            reportPushClick();
        }

        f.tinyMp3Item = mTinyMp3ItemModel;
        f.active = mActive;
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_more, f).commitAllowingStateLoss();


    }

    private void reportPushClick() {
        // The global click callback is notified only when one has been registered.
        if (GlobalApplication.iPushClickOrDismiss != null) {
            GlobalApplication.iPushClickOrDismiss.onClick();
        }

        // This local type holds the webview-type extra and hides the type field that onBackPressed
        // reads.
        String type = getIntent().getStringExtra("EXTRA_WEBVIEW_TYPE");
        Map<String, Object> map = new HashMap<>();
        map.put("vid", "");
        map.put("tag", "1");
        map.put("type", type);
        map.put("job_id", jobId);
        // The timestamp is taken when the click is reported, which is during onCreate.
        map.put("time", TimeUtils2.getTimestamp());
        RpcClient2.getInstance().request(null, RpcClient2.getApiService().addNotification(map), null);

        // Also logs a page view for this activity under the push-page label.
        PageReport click = new PageReport(IntentUtils.getPageName(null, TinyVideoActiveActivity.class.getSimpleName()), "推送页", "");
        click.report(this);
    }

    protected void parseSchemeIntent(ActiveFragment f) {
        try {
            String scheme = getIntent().getScheme();
            String sch = getResources().getString(R.string.tangdouscheme);
            if (!TextUtils.isEmpty(scheme) && scheme.equals(sch)) {
                Uri uri = getIntent().getData();
                if (uri != null) {
                    type = uri.getQueryParameter("type");
                    mTinyMp3ItemModel = new TinyMp3ItemModel();
                    mTinyMp3ItemModel.setFromType("FROM_TYPE_H5");
                    keyword = uri.getQueryParameter("keyword");
                    source = uri.getQueryParameter("source");
                    clientModule = uri.getQueryParameter("client_module");
                    // An Active passed as an extra is reused, but its pid is overwritten by the
                    // URI's pid parameter, which is null if absent.
                    if (mActive == null) {
                        mActive = new ActiveModel.Active();
                    }
                    mActive.pid = uri.getQueryParameter("pid");
                    // this.f is the same fragment as the parameter because onCreate passes its own
                    // field; onCreate assigns active to it again afterwards.
                    this.f.active = mActive;
                    f.themeId = source;
                    f.themeType = clientModule;
                    f.source = keyword;

                    if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                        isActionView = true;
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Type-"0" deep links and splash launches open the main screen with the action-view flag.
        // Other notification launches open it with false, and all remaining launches just finish.
        if ((isActionView && !TextUtils.isEmpty(type) && type.equals("0")) || isFromSplash) {
            ActivityNavigator.openMainFromScheme(this, isActionView);
        } else if (isNotification) {
            ActivityNavigator.openMainFromScheme(mActivity, false);
        }
        finish();
    }

}
