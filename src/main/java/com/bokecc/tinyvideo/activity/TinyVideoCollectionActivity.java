/*
 * Shows a video collection. It reads the collection id ("oid") and video type ("vtype") from the
 * launching Intent, then places a VideoCollectionFragment built from them into fl_content. The
 * extras must be read before the fragment is built.
 */
package com.bokecc.tinyvideo.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.tinyvideo.fragment.VideoCollectionFragment;

public class TinyVideoCollectionActivity extends BaseActivity {

    FrameLayout contentLayout;

    private String videoType = "";
    private String objectId = "";   //视频合集ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_collection);
        readIntentArgs();
        setupCollectionFragment();
    }

    private void readIntentArgs() {
        // Absent extras return null, replacing the empty-string defaults.
        videoType = getIntent().getStringExtra("vtype");
        objectId = getIntent().getStringExtra("oid");
    }

    private void setupCollectionFragment() {
        contentLayout = (FrameLayout) findViewById(R.id.fl_content);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, VideoCollectionFragment.newInstance(objectId, videoType)).commit();
    }
}
