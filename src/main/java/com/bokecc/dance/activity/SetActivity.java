/*
 * Shows a settings screen with the app logo, the current version label and an "about" row.
 * onCreate inflates the layout, and handleNotification then looks up the views and wires their
 * clicks. The back text closes the screen, and the about row opens an in-app web page through
 * ActivityNavigator.
 */
package com.bokecc.dance.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.dance.interfacepack.DebounceClickListener;

public class SetActivity extends BaseActivity {

    @BindView(R.id.title)
    TextView tvTitle;
    @BindView(R.id.tv_back)
    TextView mTvBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        // This must run after setContentView, because every lookup in handleNotification reads the
        // inflated activity_set layout.
        handleNotification();
    }

    private void handleNotification() {

        final ImageView ivLogo = (ImageView) findViewById(R.id.iv_logo);
        final TextView tvVersion = (TextView) findViewById(R.id.tv_version);
        LinearLayout layoutAboutUs = (LinearLayout) findViewById(R.id.layout_about_us);
        TextView tvBack = (TextView) findViewById(R.id.tv_back);
        ((TextView) findViewById(R.id.title)).setText("设置");
        // Both listeners call the DebounceClickListener onClick first, so the base listener's
        // handling runs before the screen reacts.
        tvBack.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                finish();
            }
        });

        // The logo comes from a local drawable, loaded with rounded corners. The version label is
        // "V " followed by DeviceInfo.appVersion.
        ImageLoader.loadRoundedResource(R.drawable.ic_logo, ivLogo);
        tvVersion.setText("V " + DeviceInfo.appVersion);

        layoutAboutUs.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                // The web view opens with a fixed page title, and the last argument is passed as
                // null.
                ActivityNavigator.openWebView(SetActivity.this, "关于我们", "https://share.dance.example/sabout/", null);
            }
        });
    }
}
