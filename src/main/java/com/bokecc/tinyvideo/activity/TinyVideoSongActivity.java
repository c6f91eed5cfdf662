package com.bokecc.tinyvideo.activity;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.bokecc.basic.utils.CameraUtils;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.PrefUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.tinyvideo.fragment.TinyVideoSongFragment;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;

/**
 * The songs to shoot a short video with: the song list (type "1", cached for the next start) and
 * the account's favourites (type "-1"), one tab each. A tapped song plays as a preview; "拍摄"
 * records with it, "示范" opens the short videos made to it.
 */
public class TinyVideoSongActivity extends BaseActivity implements TinyVideoSongFragment.SongFragmentCallbacks {

    private TextView songsTab;
    private TextView favTab;
    private MediaPlayer player;
    /** The song being previewed, which "拍摄" records with. */
    private TinyMp3ItemModel selectedSong;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tiny_video_song);
        ((TextView) findViewById(com.ixdatia.libijk.R.id.title)).setText("选择音乐");
        findViewById(com.evdaro.dance.R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        songsTab = (TextView) findViewById(R.id.tv_song_tab);
        favTab = (TextView) findViewById(R.id.tv_fav_tab);
        songsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showList("1");
            }
        });
        favTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showList("-1");
            }
        });
        showList("1");
    }

    /**
     * A new list fragment each time, so the favourites are read again on every visit.
     */
    private void showList(String type) {
        stopPreview();
        selectedSong = null;
        boolean favourites = "-1".equals(type);
        songsTab.setTextColor(getResources().getColor(favourites ? R.color.c_999999 : R.color.c_ff5374));
        favTab.setTextColor(getResources().getColor(favourites ? R.color.c_ff5374 : R.color.c_999999));
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("isablum", "0");
        Fragment fragment = new TinyVideoSongFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onShoot() {
        if (!CameraUtils.isCameraAvailable()) {
            ToastUtils.getInstance().showToast(this, "当前设备不支持拍小视频");
            return;
        }
        stopPreview();
        IntentUtils.startTinyVideoRecord(this, selectedSong, PrefUtils.getCameraConfig(getApplicationContext()), false);
    }

    /**
     * A song plays as a preview. A null item is a song taken out of the favourites: its preview
     * stops when it is the one playing.
     */
    @Override
    public void onSongClick(View view, TinyMp3ItemModel item, int position) {
        if (item == null) {
            stopPreview();
            selectedSong = null;
            return;
        }
        if (item == selectedSong && player != null) {
            return;
        }
        stopPreview();
        selectedSong = item;
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setLooping(true);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        try {
            player.setDataSource(ImageUrlUtils.getImageUrl(item.getMp3url()));
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            stopPreview();
            ToastUtils.getInstance().showToast(this, "音乐播放失败");
        }
    }

    private void stopPreview() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopPreview();
    }
}
