/*
 * Plays a cached splash-screen ad video full screen with a skip countdown over it, then leaves for
 * the main screen or for the ad's target. newInstance stores the ActiveModel in the arguments.
 * onCreateView reads it back and derives videoUrl, and setupViews binds the views, saves the ad
 * config, reports the exposure and plays the local file named after the URL's last path segment.
 * Once the player is prepared, a CountDownTimer runs for the remaining time; completion, the
 * timer's end or the skip label call skipToMain, while a tap on the root reports a click and
 * routes by the model's type. isAdReady and downloadVideo let the splash screen check the cached
 * file against its name and queue a new download.
 */
package com.bokecc.dance.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.download.DownloadTask;
import com.bokecc.basic.download.DownloadManager;
import com.bokecc.basic.rpc.RequestParams;
import com.bokecc.basic.utils.PrefUtils;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.basic.utils.FileUtils;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.Md5Hasher;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.activity.SplashActivity;
import com.bokecc.dance.requests.ExposureRequest;
import com.bokecc.dance.requests.ParamsRequest;
import com.bokecc.dance.player.DancePlayLiteTinyActivity;
import com.bokecc.dance.views.FullVideoView;
import com.ixdatia.datasdk.model.ActiveModel;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 开屏广告视频
 */
public class AdVideoSplashFragment extends Fragment {

    @BindView(R.id.videoView)
    FullVideoView mVideoView;
    @BindView(R.id.tv_to_index)
    TextView mTvToHome;
    @BindView(R.id.ll_root)
    View mViewRoot;
    @BindView(R.id.iv_cover)
    ImageView mIvCover;

    /**
     * Full video URL built from the model. Its last path segment names the cached file, and that
     * name without its extension must equal the file's hash for the cache to count as ready.
     */
    private String videoUrl;

    /**
     * Set in onAttach and cleared in onDetach; skipToMain checks it, so a timer or completion
     * callback arriving after detach does nothing.
     */
    private Activity activity;

    private ActiveModel activeModel;

    /**
     * Milliseconds into the video, saved in onPause; onResume seeks back only when it is nonzero,
     * and onPrepared subtracts it from the countdown.
     */
    private int playPosition = 0;

    /**
     * One timer at a time. Exit paths cancel it through cancelCountdown before leaving, so a late
     * onFinish cannot start MainActivity a second time.
     */
    private CountDownTimer countDownTimer;

    /**
     * Create instances through newInstance, which supplies the ActiveModel that videoUrl and the
     * click handling depend on. The framework uses this one to recreate the fragment, and
     * onCreateView reads the model back from the arguments.
     */
    public AdVideoSplashFragment() {

    }

    /**
     * Sets the model and URL for newInstance; onCreateView derives both again from the arguments,
     * which also covers an instance the framework recreates with the public constructor.
     */
    @SuppressLint("ValidFragment")
    private AdVideoSplashFragment(ActiveModel activeModel) {
        this.activeModel = activeModel;
        videoUrl = ImageUrlUtils.getImageUrl(activeModel.getVideo_url());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_guide_video, container, false);
        // Requires the arguments that newInstance sets, under the same "activeModel" key.
        activeModel = (ActiveModel) getArguments().getSerializable("activeModel");
        videoUrl = ImageUrlUtils.getImageUrl(activeModel.getVideo_url());
        setupViews(view);
        return view;
    }


    /**
     * Stores the model under "activeModel", the key onCreateView reads, so the two must stay in
     * step.
     */
    public static AdVideoSplashFragment newInstance(ActiveModel activeModel) {
        AdVideoSplashFragment fragment = new AdVideoSplashFragment(activeModel);
        Bundle args = new Bundle();
        args.putSerializable("activeModel", activeModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }


    /**
     * Returns the text after the last '/', e.g. "ads/abc123.mp4" gives "abc123.mp4"; with no '/',
     * lastIndexOf gives -1, the +1 makes it 0, and the whole URL comes back.
     */
    private String getFileName() {
        int indexSlash = videoUrl.lastIndexOf("/") + 1;
        return videoUrl.substring(indexSlash);
    }


    /**
     * Keeps the part before the first dot, so "abc123.mp4" gives "abc123" and "a.b.mp4" gives "a";
     * a name without a dot comes back whole.
     */
    private String getFileBaseName() {
        return getFileName().split("\\.")[0];
    }

    /**
     * 检查视频有没有下载好
     *
     * @param content
     */
    public boolean isAdReady(ActiveModel content, Activity activity) {
        // Returns true only when the cached file exists, its hash equals the URL's base name, and
        // the host SplashActivity accepts the model. A missing file or a hash mismatch queues a
        // download and returns false, so the ad can show on a later launch. The activity passed in
        // must be a SplashActivity for the cast below.
        String storeFilePath = FileUtils.getAdVideoDir() + File.separator + getFileName();
        File file = new File(storeFilePath);
        if (!file.exists()) {
            downloadVideo(ImageUrlUtils.getImageUrl(content.getVideo_url()), activity.getApplicationContext());
        } else {
            // Hashes the file's content, so a partly written or damaged download does not match
            // the name and counts as not ready.
            String cachedFileName = Md5Hasher.getInstance().hashFile(storeFilePath);
            if (getFileBaseName().equals(cachedFileName) && ((SplashActivity) activity).isValidAd(content)) {
                return true;
            } else {
                // When the hash matches but isValidAd rejects the model, nothing is downloaded;
                // only a hash mismatch fetches the file again.
                if (file.exists() && !getFileBaseName().equals(cachedFileName)) {
                    downloadVideo(ImageUrlUtils.getImageUrl(content.getVideo_url()), activity.getApplicationContext());
                }
            }
        }
        return false;
    }


    private void setupViews(View view) {
        // Fills the @BindView fields through AdVideoSplashFragment_ViewBinding; every view used
        // below is null until this runs.
        ButterKnife.bind(this, view);
        String videoPath = FileUtils.getAdVideoDir() + File.separator + getFileName();
        // The host must be a SplashActivity; its loadOrUpdateConfig result is written to
        // preferences each time the ad view is set up.
        PrefUtils.setAdConfig(getActivity(), ((SplashActivity) getActivity()).loadOrUpdateConfig(activeModel));
        mViewRoot.setVisibility(View.VISIBLE);
        // Shows the local video file in the cover image through ImageLoader; the cover stays up
        // until just after the player is prepared.
        ImageLoader.loadImage(videoPath, mIvCover);
        reportAdShow();
        mVideoView.setVisibility(View.VISIBLE);
        mTvToHome.setVisibility(View.VISIBLE);

        mTvToHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipToMain();
            }
        });


        // Plays from the local cache path, not the network URL, so the file must already be in
        // place, as isAdReady checks.
        mVideoView.setVideoURI(Uri.parse(videoPath));
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                skipToMain();
            }
        });

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Counts down the time left: a 15000 ms video with a saved position of 5000 ms
                // gives a 10000 ms timer that ticks every second.
                int duration = mVideoView.getDuration();
                startCountdown(duration - playPosition);
                // Keeps the still cover in place for 100 ms after the player is ready before
                // hiding it.
                mVideoView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mIvCover.setVisibility(View.GONE);
                    }
                }, 100);
            }
        });
        // Starts only after the completion and prepared listeners are set, so neither callback can
        // be missed.
        mVideoView.start();
        // A tap anywhere on the root sends the click report before routing, so the report goes out
        // even though routing leaves the screen.
        mViewRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportAdClick();
                handleAdClick();
            }
        });

    }

    /**
     * 处理广告跳转
     */
    private void handleAdClick() {
        // Stops the countdown first, so its onFinish cannot open MainActivity on top of the ad
        // target.
        cancelCountdown();
        // Routes by the model's type. "1" opens the small-video player with val as the id; "2" and
        // "6" open the music list with different labels; "3" opens val as a web page; "4" opens a
        // module; "5" opens a themed list; "7" and any other value go to the main screen.
        if ("1".equals(activeModel.getType())) {
            Intent intent = new Intent(getActivity(), DancePlayLiteTinyActivity.class);
            intent.putExtra("id", activeModel.getVal());
            intent.putExtra("KEY_PARAM_IS_FROM_SPLASH", true);
            intent.putExtra("source", "开屏页");
            intent.putExtra("clientmoudle", "开屏小视频");
            startActivity(intent);
        } else if ("2".equals(activeModel.getType())) {
            openTinyMp3(activeModel, "音乐扎堆", "FROM_TYPE_MESSAGE_FEATURED_SPLASH_MP3", "2");
        } else if ("3".equals(activeModel.getType())) {
            String url = activeModel.getVal();
            try {
                String source = URLEncoder.encode("开屏页", "utf-8");
                String clientModule = URLEncoder.encode("H5", "utf-8");
                // Joins the tracking and common parameters with '&' when the URL already has a
                // query, e.g. "page?id=3" becomes "page?id=3&source=...", and otherwise starts a
                // query with '?'.
                if (url.contains("?")) {
                    url += "&source=" + source + "&client_module=" + clientModule + "&" + RequestParams.getCommonParams();
                } else {
                    url += "?source=" + source + "&client_module=" + clientModule + "&" + RequestParams.getCommonParams();
                }
                IntentUtils.openWebView(getActivity(), activeModel.getTitle(), url, "", true);
            } catch (UnsupportedEncodingException e) {
                // If encoding fails, nothing opens, yet the host is still finished below.
                e.printStackTrace();
            }
        } else if ("4".equals(activeModel.getType())) {
            IntentUtils.openModule(getActivity(), activeModel.getVal(), 29, true);
        } else if ("5".equals(activeModel.getType())) {
            openFeaturedItem(activeModel, "专题扎堆页", "FROM_TYPE_MESSAGE_FEATURED_SPLASH_THEME");
        } else if ("6".equals(activeModel.getType())) {
            openTinyMp3(activeModel, "精选页", "FROM_TYPE_MESSAGE_FEATURED_SPLASH", "6");
        } else if ("7".equals(activeModel.getType())) {
            skipToMain();
        } else {
            skipToMain();
        }
        // Finishes the host after every branch; for "7" and the default, skipToMain has already
        // finished it when the fragment is attached.
        getActivity().finish();
    }

    /**
     * Builds a list item with val as the id and the title as the name, and passes the showType "2"
     * or "6" that matches the click type that chose it.
     */
    private void openTinyMp3(ActiveModel model, String title, String fromType, String showType) {
        TinyMp3ItemModel item = new TinyMp3ItemModel();
        item.setId(model.getVal());
        item.setFromType(fromType);
        item.setName(model.getTitle());
        item.setShowType(showType);
        IntentUtils.startTinyMp3Activity(getActivity(), item, "开屏广告页", title, true);
    }

    /**
     * Builds the same item as openTinyMp3 but without a show type, and opens it in the themed list
     * activity.
     */
    private void openFeaturedItem(ActiveModel model, String title, String fromType) {
        TinyMp3ItemModel item = new TinyMp3ItemModel();
        item.setId(model.getVal());
        item.setFromType(fromType);
        item.setName(model.getTitle());
        IntentUtils.startTinyMp3ThemeActivity(getActivity(), item, "开屏广告页", title, true);
    }

    private void doNothing() {

    }


    /**
     * Sends an exposure event with the model id; setupViews calls it, so it fires each time the
     * view is created.
     */
    private void reportAdShow() {
        Map<String, String> params = new HashMap<>();
        params.put("oid", activeModel.getId());
        params.put("type", "11");
        params.put("vpara", "2");
        ExposureRequest.send(params);

    }

    /**
     * Sends the click event through ParamsRequest, with the same id and vpara as the show event
     * plus the source label.
     */
    private void reportAdClick() {
        Map<String, String> params = new HashMap<>();
        params.put("oid", activeModel.getId());
        params.put("type", "10");
        params.put("vpara", "2");
        params.put("source", "开屏页");
        ParamsRequest.send(params);
    }


    /**
     * The label shows whole seconds left, rounded down, so 9800 ms shows 9; onFinish leaves the
     * same way completion does.
     */
    private void startCountdown(int totalamount) {
        countDownTimer = new CountDownTimer(totalamount, 1000) {
            public void onTick(long millisUntilFinished) {
                int tick = (int) (millisUntilFinished / 1000);
                Log.d("guide_tick", "tick = " + tick);
                mTvToHome.setText("跳过   " + tick);
            }

            public void onFinish() {
                skipToMain();
            }
        };
        countDownTimer.start();
    }


    /**
     * Does nothing once detached. Otherwise it cancels the timer, opens MainActivity and finishes
     * the host. Completion, the timer and the skip label can all reach here, and cancelling the
     * timer keeps it from doing this a second time.
     */
    private void skipToMain() {
        if (activity != null) {
            cancelCountdown();
            startActivity(new Intent(activity, MainActivity.class));
            activity.finish();
        }
    }

    /**
     * Public so the host can stop the timer too; a second call does nothing because the field is
     * nulled.
     */
    public void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * The stored file name comes from this fragment's videoUrl, not from the url argument, so the
     * instance must come from newInstance before this is called.
     */
    public void downloadVideo(String videoUrl, Context context) {
        FileUtils.createDir(FileUtils.getAdVideoDir());
        try {
            String storeFilename = getFileName();
            DownloadTask tinyVideoLite = new DownloadTask(videoUrl, FileUtils.getAdVideoDir(),
                    storeFilename, "adtest", "TINY_VIDEO", "", "");
            // An existing task for the same download is removed and added again rather than left
            // next to the new one.
            if (DownloadManager.getInstance(context).hasTask(tinyVideoLite)) {
                DownloadManager.getInstance(context).removeTask(tinyVideoLite);
            }
            DownloadManager.getInstance(context).addTask(tinyVideoLite, false);
        } catch (Exception e) {
            // A failure while queuing is only printed; the caller gets no signal of it.
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mVideoView != null) {
            // Saves the position before pausing so onResume can seek back; the timer is cancelled
            // so it does not keep running while the video is paused.
            this.playPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }
        cancelCountdown();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A zero position covers both a first resume and a pause at the very start; in both cases
        // the start call in setupViews handles playback.
        if (mVideoView != null && playPosition != 0) {
            mVideoView.seekTo(playPosition);
            mVideoView.start();
        }
    }
}
