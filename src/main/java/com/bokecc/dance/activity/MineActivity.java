/*
 * Standalone screen that shows only the mine fragment, put into the ll_container view of the
 * activity_category layout when the screen is created.
 */
package com.bokecc.dance.activity;

import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;

import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.fragment.MineFragment;

public class MineActivity extends BaseActivity {

    private MineFragment mineFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        initFragment();
    }

    private void initFragment() {
        ButterKnife.bind(this);
        mineFragment = MineFragment.newInstance();
        // replace puts in a new MineFragment instance on each creation; commitAllowingStateLoss
        // keeps the commit from failing if the state has already been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.ll_container, mineFragment).commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
