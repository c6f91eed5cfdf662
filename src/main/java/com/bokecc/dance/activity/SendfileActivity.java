/*
 * Offers three ways to send a local file, each tied to an activity class name in another installed
 * app. The file path comes from the "path" extra. Each row click is ignored when the path is
 * empty; otherwise it logs an event and calls shareFileToApp. shareFileToApp builds an ACTION_SEND
 * intent, picks the first installed activity whose class name starts with the given prefix, and
 * attaches the file as a stream. It uses a FileProvider content URI on API 24 and above and a file
 * URI below that, then starts the activity. If nothing matches, it shows a toast naming the app.
 */
package com.bokecc.dance.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bokecc.basic.utils.EventUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;

import java.io.File;
import java.util.List;

public class SendfileActivity extends BaseActivity{

    private String filePath;

    private ImageView closeButton;
    private LinearLayout wxFriendLayout;
    private LinearLayout qqFriendLayout;
    private LinearLayout qqPcLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A touch outside the window does not close the screen.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_send_file);
        // Read as a Serializable and cast to String. It is null when absent, which the click
        // handlers check with TextUtils.isEmpty.
        filePath = (String) getIntent().getSerializableExtra("path");
        initView();
    }

    public void initView(){
        closeButton = (ImageView) findViewById(R.id.tvClose);
        qqFriendLayout = (LinearLayout) findViewById(R.id.layout_qq_friend);
        wxFriendLayout = (LinearLayout) findViewById(R.id.layout_wx_friend);
        qqPcLayout = (LinearLayout) findViewById(R.id.layout_qq_pc);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        wxFriendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty rejects both null and "", so no share is attempted without a
                // path.
                if(!TextUtils.isEmpty(filePath)) {
                    EventUtils.onEvent(mActivity, "EVENT_SEND_WEIXIN");
                    shareFileToApp(filePath, "com.tencent.mm.ui.tools.ShareImgUI", "微信");
                }
            }
        });

        qqFriendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(filePath)) {
                    EventUtils.onEvent(mActivity, "EVENT_SEND_QQ");
                    shareFileToApp(filePath, "com.tencent.mobileqq.activity.JumpActivity", "QQ");
                }
            }
        });

        qqPcLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(filePath)) {
                    EventUtils.onEvent(mActivity, "EVENT_SEND_PC");
                    // Same app label as the row above, but a different activity class prefix, so
                    // it reaches a different screen of that app.
                    shareFileToApp(filePath, "com.tencent.mobileqq.activity.qfileJumpActivity", "QQ");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finishActivity();
    }

    @Override
    public void onBackPressed() {
        finishActivity();
        super.onBackPressed();
    }

    /**
     * Only calls finish; it is used from both back handling and onDestroy.
     */
    private void finishActivity(){
        finish();
    }

    private void shareFileToApp(String url, String activityClassName, String appName) {
        Log.v("SendfileActivity", "url " + url);
        Intent shareMuji = new Intent(Intent.ACTION_SEND);
        // The intent is given a text type, subject and text so the query below can list share
        // targets; the file stream is added only after a target is found.
        shareMuji.setType("text/plain");
        shareMuji.putExtra(Intent.EXTRA_SUBJECT,
                getResources().getString(R.string.app_name));
        shareMuji.putExtra(Intent.EXTRA_TEXT,
                getResources().getString(R.string.app_name));
        boolean isShare = false;
        // MATCH_DEFAULT_ONLY limits results to activities that accept the default category, which
        // startActivity requires.
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(
                shareMuji, PackageManager.MATCH_DEFAULT_ONLY);
        // Pick the first installed activity whose class name matches the target app
        for (ResolveInfo info : resInfo) {
            Log.i("SendfileActivity", "share app name " + info.activityInfo.name);
            // A prefix match on the class name; the first match in the returned order wins, and
            // the loop stops there.
            if (info.activityInfo.name.startsWith(activityClassName)) {
                shareMuji.setClassName(info.activityInfo.packageName,
                        info.activityInfo.name);
                isShare = true;
                break;
            }
        }
        if (isShare) {
            try {
                // From API 24 a file URI passed to another app throws, so a content URI with a
                // read grant is used instead. setFlags replaces any flags set earlier on this
                // intent.
                if (Build.VERSION.SDK_INT >= 24) {
                    shareMuji.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The authority must match a provider declared by the app. getUriForFile
                    // throws for files outside that provider's configured paths, which the catch
                    // below logs.
                    Uri contentUri = FileProvider.getUriForFile(GlobalApplication.getAppContext(), "com.evdaro.dance.fileprovider", new File(url));
                    shareMuji.putExtra(Intent.EXTRA_STREAM, contentUri);
                } else {
                    shareMuji.putExtra(Intent.EXTRA_STREAM,
                            Uri.fromFile(new File(url)));
                }
                startActivity(shareMuji);
            } catch (Exception e) {
                // Any exception, from the URI or from startActivity, is only logged; the user sees
                // no message.
                e.printStackTrace();
            }
        } else {
            // Shown only when no installed activity matched the class prefix.
            ToastUtils.getInstance().showToast(getApplicationContext(), "检测未安装" + appName + "程序,请下载该程序后分享");
        }
    }
}
