/*
 * Plays a video file whose path comes in the launching intent, and loops it. onCreate reads the
 * extras, fixes the orientation from the file's own width and height, then sets up the
 * IjkVideoView and the MenuController overlay and starts playback; each step uses fields the step
 * before it filled. Stop pauses playback, restart resumes it unless the controller reports a
 * pause, and destroy stops the controller's timer, unregisters its battery receiver and releases
 * the player.
 */
package com.bokecc.dance.activity.localPlayer;

import android.content.pm.ActivityInfo;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.ixdatia.ijk.widget.IjkVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IJKLocalVideoPlayerActivity extends BaseActivity {

    @BindView(R.id.video_view)
    IjkVideoView mVideoView;
    @BindView(R.id.video_menu)
    MenuController mMenuController;

    private String videoPath;
    private String videoTitle;
    private String oldActivity;
    private String videoVid;
    private boolean showController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_video_player);
        setSwipeEnable(false);
        ButterKnife.bind(this);
        getIntentParam();
        handleNotification();
        recordSession();
        ScreenUtils.keepScreenOn(this, mVideoView);
    }

    private void handleNotification() {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(videoPath);

            String heightStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String widthStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            // For example, 1080 high by 1920 wide gives landscape and 1920 high by 1080 wide gives
            // portrait; equal sides count as landscape. A missing value makes Float.valueOf throw,
            // which is caught, so the orientation is left unchanged.
            if (Float.valueOf(heightStr) > Float.valueOf(widthStr)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                // Sensor landscape, available from API level 9, lets the device use either
                // landscape side.
                if (Build.VERSION.SDK_INT >= 9) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void recordSession() {

        mVideoView.setAspectRatio(0);
        // When hasSo is true the player uses type 2 and the slower control is shown; otherwise it
        // uses type 1 and this method leaves that control alone.
        if (AppPrefs.hasSo(getApplicationContext())) {
            mVideoView.setPlayerType(2);
            mMenuController.setSlowerVisibility(View.VISIBLE);
        } else {
            mVideoView.setPlayerType(1);
        }

        mMenuController.setVideoView(mVideoView);
        mMenuController.setVid(videoVid);
        mMenuController.setTitle(videoTitle);
        mMenuController.setOldActivity(oldActivity);

        // Without the controller, the top back button is the only way out on screen, so it is
        // shown and set to finish the activity.
        if (!showController) {
            mMenuController.setVisibility(View.GONE);
            TextView tvBackTop = (TextView) findViewById(R.id.tv_back_top);
            tvBackTop.setVisibility(View.VISIBLE);
            tvBackTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // Seeks to 0 and starts again whenever playback ends, so the video loops until the
                // activity is left.
                if (!mVideoView.isPlaying()) {
                    replay();
                }
            }
        });

        mVideoView.setVideoPath(videoPath);
        mVideoView.start();
    }

    private void replay() {
        mVideoView.seekTo(0);
        mVideoView.start();
    }

    /**
     * isShowControll defaults to true when the extra is absent; the string values stay null when
     * their extras are missing.
     */
    public void getIntentParam() {
        Bundle bd = getIntent().getExtras();
        videoPath = bd.getString("itemLocation");
        videoTitle = bd.getString("itemTitle");
        videoVid = bd.getString("itemVid");
        oldActivity = bd.getString("old_activity");
        showController = bd.getBoolean("isShowControll", true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mVideoView.pause();
        ScreenUtils.releaseScreenOn(mVideoView);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Resumes only when the user had not paused through the controller, so a manual pause
        // lasts through leaving the screen and coming back.
        if (mVideoView != null && !mMenuController.isPaused()) {
            mVideoView.start();
        }
        ScreenUtils.keepScreenOn(this, mVideoView);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mVideoView != null) {
            mVideoView.release(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMenuController != null) {
            mMenuController.stopTimer();
            mMenuController.unregisterBatteryReceiver();
        }
        if (mVideoView != null) {
            mVideoView.release(true);
        }
    }
}
