/*
 * Shows the downloads screen by placing a DownloadingFragment into the frame layout when the
 * activity is first created.
 */
package com.bokecc.dance.activity;

import android.os.Bundle;

import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.fragment.DownloadingFragment;

public class MyDownloadActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_download);
        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores the one already there.
        if (savedInstanceState == null) {
            DownloadingFragment publishFragment = new DownloadingFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout,publishFragment).commitAllowingStateLoss();
        }
    }

}
