/*
 * Shows the week ranking screen: onCreate inflates the layout, wires the header through
 * handleNotification, then puts a WeekTopFragment from WeekTopFragment.loadCacheData into the
 * content container. Tapping the title scrolls that fragment to the top, and tapping back finishes
 * the activity.
 */
package com.bokecc.dance.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.fragment.WeekTopFragment;

public class WeekTopActivity extends BaseActivity {

    private TextView tvBack, tvTitle;

    private WeekTopFragment weekTopFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_week_top);
        handleNotification();
        // The fragment is kept in weekTopFragment so the title listener can reach it;
        // commitAllowingStateLoss lets the commit go through even after state has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, weekTopFragment = WeekTopFragment.loadCacheData()).commitAllowingStateLoss();
    }

    private void handleNotification() {
        tvBack = (TextView) findViewById(R.id.tv_back);
        tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setText("周榜");
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weekTopFragment != null) {
                    weekTopFragment.scrollToTop();
                }
            }
        });
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
