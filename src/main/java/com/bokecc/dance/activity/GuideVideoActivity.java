/*
 * Plays a guide video with a ten-second skip countdown, then opens MainActivity. initGuide starts
 * three ways out at once: the timer finishing, a tap on the skip label and the video completing.
 * Each of them goes through navigateToMain, which cancels the shared timer before starting
 * MainActivity and finishing. Back presses do nothing on this screen.
 */
package com.bokecc.dance.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.utils.PrefUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.views.FullVideoView;

public class GuideVideoActivity extends BaseActivity {
    @BindView(R.id.tv_to_index)
    TextView mTvToHome;
    @BindView(R.id.videoView)
    FullVideoView mVideoView;

    private CountDownTimer mCountDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_video);
        // Must follow setContentView, because the binding looks up mTvToHome and mVideoView in the
        // inflated layout; both fields are null before this call.
        ButterKnife.bind(this);
        initGuide();
    }

    private void initGuide() {
        PrefUtils.setGuideVideoShown(this);
        // Ticks every 1000 ms over 10000 ms; onTick gets the milliseconds left and integer
        // division truncates them, so 9400 ms left shows 9.
        mCountDownTimer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long l) {
                int temp = (int)(l / 1000);
                Log.d("guide_tick", "tick = " + temp);
                mTvToHome.setText("跳过" + "   " + temp);
            }

            @Override
            public void onFinish() {
                navigateToMain();
            }
        };
        mCountDownTimer.start();

        mTvToHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateToMain();
            }
        });

        mVideoView.setVideoURI(Uri.parse(""));
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                navigateToMain();
            }
        });
        mVideoView.start();
    }

    @Override
    public void onBackPressed() {

    }

    private void navigateToMain() {
        // Cancelling first keeps onFinish from opening MainActivity a second time after a skip tap
        // or the end of the video.
        mCountDownTimer.cancel();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
