/*
 * Places one of two video-list fragments into R.id.layout_more, chosen by the isBType extra.
 * BMoreVideoListFragment is built from action, category and title under a fixed tab name.
 * MoreVideoListFragment gets its fields set directly, with fromkey choosing its selected index and
 * label. Later, only the B fragment receives results for request code 1830 and can block the back
 * key.
 */
package com.bokecc.dance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.fragment.BMoreVideoListFragment;
import com.bokecc.dance.fragment.MoreVideoListFragment;

public class MoreVideoActivity extends BaseActivity {
    private String title = "";
    private String category = "0";
    private String action = "";
    private TextView backButton;
    private TextView titleView;
    private String tabName = "";
    private String tabTitle = "";
    private boolean bType = false;
    private BMoreVideoListFragment bMoreVideoFragment;

    private ImageView backImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_video);
        title = getIntent().getStringExtra("title");
        category = getIntent().getStringExtra("category");
        action = getIntent().getStringExtra("action");
        bType = getIntent().getBooleanExtra("isBType", false);
        // With the default of -1, neither fromkey branch below runs, so the plain fragment keeps
        // its own selectedIndex, city and cityId.
        int fromKey = getIntent().getIntExtra("fromkey", -1);
        initViews();

        if (bType) {
            tabName = "首页";
            tabTitle = title;
            bMoreVideoFragment = BMoreVideoListFragment.newInstance(action,
                    category, tabName, tabTitle);
            // commitAllowingStateLoss lets the transaction go through even if the activity's state
            // has already been saved.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.layout_more, bMoreVideoFragment).commitAllowingStateLoss();
        } else {
            final MoreVideoListFragment fragment = new MoreVideoListFragment();
            fragment.sourceType = getIntent().getStringExtra("action");
            fragment.category = category;

            if (fromKey == 1) {
                fragment.selectedIndex = 0;
                fragment.city = "首页";
                fragment.cityId = title;
            } else if (fromKey == 0) {
                fragment.selectedIndex = 1;
                fragment.city = "最新";
                fragment.cityId = title;
            }
            // Tapping the title pauses image loading in the plain fragment; in the B mode the
            // title has no listener.
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.pauseImageLoader();
                }
            });
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.layout_more, fragment).commitAllowingStateLoss();
        }

    }

    // Instance state is deliberately not saved.
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    private void initViews() {
        // These ids come from R classes of other packages, not from this module's R.
        backButton = (TextView) findViewById(com.evdaro.dance.R.id.tv_back);
        backImage = (ImageView) findViewById(com.evdaro.dance.R.id.ivback);
        titleView = (TextView) findViewById(com.ixdatia.libijk.R.id.title);
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        backImage.setVisibility(View.GONE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result is forwarded only when all three hold: the request code is 1830, the B mode is
        // active and its fragment exists.
        if (1830 == requestCode && bType && bMoreVideoFragment != null) {
            bMoreVideoFragment.forwardActivityResult(resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // While the B fragment reports a playing video, the back key is swallowed; otherwise
        // normal back handling runs.
        if (bMoreVideoFragment != null && bMoreVideoFragment.isVideoPlaying()) {
            return;
        }
        super.onBackPressed();
    }
}
