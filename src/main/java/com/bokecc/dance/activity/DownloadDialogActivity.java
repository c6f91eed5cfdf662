/*
 * Dialog-style activity that asks whether to download a video, its dance music track, or both, and
 * returns the choice as the int extra "flag" with RESULT_OK. It expects a Videoinfo serialized
 * under "videoinfo" in the launching intent. When that video has no mp3url, the audio checkbox is
 * hidden and unchecked, its row ignores taps, and the status text becomes a tap target that
 * reports the missing track to the server.
 */
package com.bokecc.dance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.models.Videoinfo;

public class DownloadDialogActivity extends BaseActivity {
    /**
     * These values encode which checkboxes were ticked when OK was pressed; 0 means neither was
     * ticked.
     */
    public static int TYPE_DOWNLOAD_ALL = 3;
    public static int TYPE_DOWNLOAD_VIDEO = 1;
    public static int TYPE_DOWNLOAD_AUDIO = 2;

    private CheckBox videoCheck;
    private CheckBox audioCheck;
    private RelativeLayout videoLayout;
    private RelativeLayout audioLayout;
    private TextView audioStatusText;
    private TextView okButton;
    private TextView cancelButton;
    private Videoinfo videoInfo;
    private int downloadType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download);
        // onCreate dereferences this right away, so launching without the "videoinfo" extra fails
        // here.
        videoInfo = (Videoinfo) getIntent().getSerializableExtra("videoinfo");
        initView();
        // Runs after initView ticked both boxes, so a missing mp3url overrides that default and
        // leaves audio unchecked.
        if (TextUtils.isEmpty(videoInfo.mp3url)) {
            audioCheck.setVisibility(View.INVISIBLE);
            audioCheck.setChecked(false);
            audioStatusText.setText("舞曲缺失，点此反馈");
            audioStatusText.setTextColor(0xff3ba5f9);
            audioStatusText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportMissingMp3(videoInfo.vid);
                }
            });
        } else {
            audioStatusText.setText("下载舞曲");
            audioCheck.setVisibility(View.VISIBLE);
        }
    }

    public void initView() {
        videoCheck = (CheckBox) findViewById(R.id.chkvideo);
        audioCheck = (CheckBox) findViewById(R.id.chkaudio);
        okButton = (TextView) findViewById(R.id.tvok);
        cancelButton = (TextView) findViewById(R.id.tvcancle);
        audioStatusText = (TextView) findViewById(R.id.tv_audio_downloaded);
        videoLayout = (RelativeLayout) findViewById(R.id.layoutVideo);
        audioLayout = (RelativeLayout) findViewById(R.id.layoutAudio);
        videoCheck.setChecked(true);
        audioCheck.setChecked(true);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reset on every press so a stale value cannot carry over; with both boxes
                // unticked none of the branches below match and 0 is returned.
                downloadType = 0;// 初始化下载类型
                if (audioCheck.isChecked() && videoCheck.isChecked()) {
                    downloadType = TYPE_DOWNLOAD_ALL;
                }
                // Example: video ticked and audio unticked gives TYPE_DOWNLOAD_VIDEO, that is 1.
                if (!audioCheck.isChecked() && (videoCheck.isChecked())) {
                    downloadType = TYPE_DOWNLOAD_VIDEO;
                }
                if (audioCheck.isChecked() && !(videoCheck.isChecked())) {
                    downloadType = TYPE_DOWNLOAD_AUDIO;
                }
                Intent intent = new Intent();
                // The caller always gets RESULT_OK from this button, including flag 0 when nothing
                // was selected.
                intent.putExtra("flag", downloadType);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        ((ImageView) findViewById(R.id.tvClose)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                close();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The whole row toggles the checkbox, so taps next to the box count as well.
        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoCheck.isChecked()) {
                    videoCheck.setChecked(false);
                } else {
                    videoCheck.setChecked(true);
                }
            }
        });
        audioLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without an mp3url the audio row does nothing, keeping audio unchecked as set in
                // onCreate.
                if (TextUtils.isEmpty(videoInfo.mp3url)) {
                    return;
                }
                if (audioCheck.isChecked()) {
                    audioCheck.setChecked(false);
                } else {
                    audioCheck.setChecked(true);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        close();
    }

    @Override
    public void onBackPressed() {
        close();
        super.onBackPressed();
    }

    private void close() {
        finish();
    }

    private void reportMissingMp3(String vid) {
        // With an empty vid or no network, nothing is sent and no toast is shown.
        if (!TextUtils.isEmpty(vid) && NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
            RpcClient2.getInstance().sendRequest(this, RpcClient2.getApiService().addNoMp3(vid), null);
            // The thanks toast is shown right after the request call returns, not in response to
            // any reply handled here.
            ToastUtils.getInstance().showToast(this, "感谢反馈，尽快为您补全舞曲哦~");
        }
    }
}
