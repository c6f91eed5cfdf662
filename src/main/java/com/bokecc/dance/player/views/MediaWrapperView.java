/*
 * Wraps a list video view in a clickable frame with a cover, a control bar, a thin bottom progress
 * strip, a buffering spinner, a like animation layer and a finish overlay. Tapping the cover
 * checks the network, asks about mobile data if needed, fetches a list of play URLs and plays the
 * first one. The prepared callback then hides the cover, reads the duration, seeks to the start
 * offset, starts playback and sends the hit, watch and history reports. A weakly held Handler
 * drives the progress refresh (101), the auto-hide of the controls (102) and the delayed seek
 * (103), while a Timer task counts played seconds for the exit and complete speed reports. Full
 * screen moves the inner container between this view and the activity's content root, and
 * release() is ignored for 300 ms after a full-screen toggle.
 */
package com.bokecc.dance.player.views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bokecc.basic.dialog.DialogUtils;
import com.bokecc.basic.rpc.RpcResponse;
import com.bokecc.basic.rpc.RpcCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.PrefUtils;
import com.bokecc.basic.utils.EventUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.basic.utils.TimeUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.FormatUtils;
import com.bokecc.basic.utils.AccountManager;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.requests.TaskExecutor;
import com.bokecc.dance.requests.PlaySpeedTask;
import com.bokecc.dance.report.VideoHitsRequest;
import com.bokecc.dance.player.interfaces.video.VideoOperationListener;
import com.bokecc.dance.player.manager.PlayerManager;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.models.statistics.VideoPlaySpeedModel;
import com.bokecc.live.view.PeriscopeLayout;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.GoodVideoModel;
import com.ixdatia.datasdk.model.PlayUrl;
import com.ixdatia.datasdk.model.VideoHitsModel;
import com.ixdatia.ijk.widget.ListIjkVideoView;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.soulwolf.widget.ratiolayout.widget.RatioFrameLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频播放view
 */

public class MediaWrapperView extends RatioFrameLayout {

    /**
     * Kept from the constructor and used for inflating layouts, system services, dialogs, toasts
     * and resolving the host activity.
     */
    private Context context;
    /**
     * Black inner frame that holds the video view, control bar, bottom strip, like layer and
     * buffer spinner. It is the part moved to the activity content root in full screen, while the
     * cover and finish view stay in this view.
     */
    private FrameLayout container;

    // video view
    private ListIjkVideoView videoView;
    /**
     * Points at the video view only after prepare and is nulled by release(), so play() and
     * pause() do nothing before the first prepare and after a release.
     */
    private MediaController.MediaPlayerControl mediaControl;

    // control bar
    private View controlView;
    /**
     * Total length in milliseconds, set by checkDuration. It is the max of both progress bars and
     * the divisor for both play percentages.
     */
    private int duration;
    private int currentPos;
    // position to seek to after dragging the seek bar
    private int seekPosition;

    /**
     * Changed only by play() and pause(). It decides the play/pause toggle, whether controls
     * auto-hide, and whether ProgressTask counts a second.
     */
    private boolean playing;
    // 切换全屏的时间戳（300ms内不处理返回和释放）
    private long clickTime = 0;
    private boolean fullScreen = false;
    private ProgressBar bufferProgress; // progress bar shown while buffering
    private ProgressBar bottomProgress; // progress bar shown in place of control bar when controls are hidden
    /**
     * In this class only prevBtn gets a click listener, and it toggles play and pause.
     * updatePlayIcon sets the icons on both prevBtn and playBtn.
     */
    private ImageView playBtn, prevBtn, sizeBtn;
    private SeekBar seekBar;
    private TextView durationText;
    private TextView currentTimeText;
    private TextView controlTitle;

    /**
     * onLikeClick reads it to choose between unliking and liking, and successful like or unlike
     * responses update it.
     */
    private boolean liked = false; // 记录当前播放的视频是否喜欢
    // cover
    private FrameLayout coverLayout;
    private FrameLayout coverPlayLayout;
    private ImageView coverImg, coverPlayBtn;
    private ProgressBar loadingProgress; // progress bar shown in cover when launching video playing
    private TextView coverTitle, coverDuration;

    // finish view
    private RelativeLayout finishView;

    // gesture
    private GestureDetector gestureDetector;

    // 播放地址
    private ArrayList<PlayUrl> playUrls;

    /* other */
    private Handler handler;
    private PeriscopeLayout periscopeLayout; // for like animation

    // timer
    private Timer timer;
    /**
     * Holds the task most recently scheduled by startTimer.
     */
    private ProgressTask timerTask;
    private long startTime; // 开始获取播放地址的时间戳，用于计算缓冲时长
    /**
     * Starts at 0, so the first time playback reaches 99% a complete report is sent at once. After
     * that, reports need a gap of more than 5000 ms.
     */
    private long completeTime; // 视频播放完成的时间戳
    /**
     * Derived from seek bar progress in updatePlayPercent and sent with the exit report in
     * release().
     */
    public int playPercent = 0;// 当前播放百分比

    // wake lock
    private PowerManager.WakeLock wakeLock;

    // request
    private int prepareRetries = 0;
    /**
     * Holds the history-save subscription so that its own callbacks can dispose it once they fire.
     */
    private io.reactivex.disposables.Disposable watchDisposable;

    // data
    private String playId; // 时间戳id,获取视频播放地址时产生
    /**
     * Set on each play request as the decimal string of a numeric sum, not a concatenation. For
     * example, millis 1000 plus hashCode 25 gives "1025".
     */
    private String uniqueId; // 每个播放实例唯一id
    private String videoId;
    private Videoinfo videoInfo;
    private String source, clientModule;
    /**
     * Incremented on the timer thread and reset on the UI thread. Both sides lock on this view.
     */
    private volatile long playedSeconds; // 播放上来的时间
    private long bufferTime;
    /**
     * Given in seconds and converted to milliseconds in seekToHead. A value of 0 or less means
     * playback starts from the beginning.
     */
    private int headTime; // 开始播放的位置（秒）
    /**
     * Only ever set to 0 here. It picks the playUrls entry that the reports use for CDN source and
     * quality.
     */
    private int urlIndex; // 记录当前播放的是第几条清晰度的视频

    // status
    private boolean touchEnabled = true; // 是否可以点击
    /**
     * Only stored and exposed here; nothing in this class reads it.
     */
    private boolean shouldRelease = true;
    /**
     * Only stored and exposed here; nothing in this class reads it.
     */
    private boolean continuePlay = false;// 是否继续播放(续播)


    // listener
    private IMediaPlayer.OnPreparedListener onPreparedListener;// 设置视频播放后的监听
    private View.OnClickListener shareListener; // 短视频更多布局
    private View.OnClickListener coverListener;// 播放按钮事件监听
    private View.OnClickListener releaseListener;// 释放播放效果等

    private VideoOperationListener videoOperationListener;

    /**
     * Delegates to the two-argument constructor, so every constructor ends in init().
     */
    public MediaWrapperView(Context context) {
        this(context, null);
    }

    public MediaWrapperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MediaWrapperView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The order matters. The container must exist before the video view and controls are added
     * into it. The cover is inflated into this view afterwards, so it draws above the whole
     * container. The last two calls leave neither the control bar nor the bottom strip visible,
     * because hideControls itself shows the strip.
     */
    private void init(Context context) {
        this.context = context;
        setClickable(true);
        initContainer();
        initVideoView();
        initControls();
        initCover();
        initListeners();

        hideControls();
        setBottomProgressVisibility(GONE);
    }

    private void initContainer() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        container = new FrameLayout(getContext());
        container.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.black));
        container.setClickable(true);
        addView(container, params);
    }

    /**
     * Inserted at index 0 of the container, so every overlay added later draws on top of the
     * video.
     */
    private void initVideoView() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        videoView = new ListIjkVideoView(getContext());
        videoView.setClickable(true);
        container.addView(videoView, 0, params);
    }

    /**
     * The control layout is inflated into the container. The seek bar stays disabled until
     * checkDuration knows a positive duration or gives up retrying.
     */
    private void initControls() {
        // control bar
        View.inflate(context, R.layout.layout_media_control, container);
        controlView = findViewById(R.id.fl_control);
        sizeBtn = (ImageView) findViewById(R.id.playScreenSizeBtn);
        playBtn = (ImageView) findViewById(R.id.btnPlay);
        prevBtn = (ImageView) findViewById(R.id.pre_play_btn);
        seekBar = (SeekBar) findViewById(R.id.skbProgress);
        seekBar.setEnabled(false);
        controlTitle = (TextView) findViewById(R.id.tv_title_control);
        durationText = (TextView) findViewById(R.id.videoDuration);
        currentTimeText = (TextView) findViewById(R.id.currentPosition);
        currentTimeText.setText(FormatUtils.formatTime(0));
        durationText.setText(FormatUtils.formatTime(0));

        // Drawn as a 2 dp horizontal bar pinned to the container's bottom. It is shown only while
        // the full control bar is hidden.
        bottomProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils2.dip2px(context, 2.0f), Gravity.BOTTOM);
        bottomProgress.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progress_bar_play));
        container.addView(bottomProgress, params);

        periscopeLayout = new PeriscopeLayout(context);
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        container.addView(periscopeLayout, params1);

        // The spinner layout is inflated twice, once here and once into the cover, with the same
        // id. Each lookup is scoped to its own parent, so each finds its own copy.
        View.inflate(context, R.layout.progress_list_player, container);
        bufferProgress = (ProgressBar) container.findViewById(R.id.progressBar);
        setBufferProgressVisibility(GONE);
    }

    private void initCover() {
        View.inflate(context, R.layout.layout_media_cover, this);
        coverLayout = (FrameLayout) findViewById(R.id.fl_cover);
        coverPlayLayout = (FrameLayout)findViewById(R.id.fl_cover_play);
        coverPlayBtn = (ImageView)findViewById(R.id.iv_cover_play);
        coverImg = (ImageView) findViewById(R.id.iv_cover);
        coverTitle = (TextView) findViewById(R.id.tv_cover_title);
        coverDuration = (TextView) findViewById(R.id.tv_cover_duration);

        View.inflate(context, R.layout.progress_list_player, coverLayout);
        loadingProgress = (ProgressBar) coverLayout.findViewById(R.id.progressBar);
        setLoadingVisibility(GONE);
    }

    private void initListeners() {
        // gesture
        gestureDetector = new GestureDetector(context, gestureListener);
        // Returns true every time, so the container takes the whole touch stream even while
        // touchEnabled is false. Only the gesture handling is switched off.
        container.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (touchEnabled) {
                    gestureDetector.onTouchEvent(motionEvent);
                }
                return true;
            }
        });

        // seek bar
        seekBar.setOnSeekBarChangeListener(seekBarListener);

        prevBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playing) {
                    pause();
                } else {
                    play();
                }
            }
        });

        sizeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFullScreen();
            }
        });

        coverPlayLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayClick();
            }
        });

        // The internal handling runs before the external listener, so the external listener sees a
        // view that is already playing, with the cover hidden.
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                handlePrepared();
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }
            }
        });
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // The finish view appears only when both values are positive and the position is
                // within 3000 ms of the end. For example, with duration 60000, position 58500
                // shows the finish view, while position 30000 only pauses.
                if ((mp.getDuration() - mp.getCurrentPosition() <= 3000) && mp.getDuration() > 0 && mp.getCurrentPosition() > 0) {
                    // end view
                    showFinishView();
                } else {
                    pause();
                }
            }
        });

        // Only the buffering start and end events are acted on. Every info event still returns
        // true.
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                switch (what) {
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        setBufferProgressVisibility(VISIBLE);
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        setBufferProgressVisibility(GONE);
                        break;
                }
                return true;
            }
        });

        // Any player error tears the view down through release() and shows a toast. The teardown
        // is skipped if a full-screen toggle happened less than 300 ms earlier.
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                release();
                ToastUtils.getInstance().showToast("播放出错，请重试播放！");
                return true;
            }
        });
    }

    /**
     * Off Wi-Fi, when mobile data has not yet been allowed, a dialog asks first. Confirming stores
     * the permission in the shared PlayerManager, so later views skip the dialog. Cancelling does
     * nothing and leaves the cover as it was.
     */
    private void onPlayClick(){
        if (!NetWorkHelper.isWifi(context) && !PlayerManager.getInstance().isMobileDataAllowed()) {
            DialogUtils.createDialogFromResIds(ScreenUtils2.getActivity(context), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PlayerManager.getInstance().setMobileDataAllowed(true);
                    getPlayUrl();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }, R.string.only_wifi_title, R.string.only_wifi_body, R.string.only_wifi_ok, R.string.only_wifi_cancel);
        } else {
            getPlayUrl();
        }
    }

    /**
     * Does nothing when videoId is empty. Any other active player is stopped before this view
     * registers itself as current, so only one view plays at a time. The cover swaps its play
     * button for the loading spinner while the URL list is fetched.
     */
    private void getPlayUrl(){
        if (!TextUtils.isEmpty(videoId)) {
            if (NetWorkHelper.isNetworkAvailable(context)) {
                PlayerManager.stop();
                coverPlayLayout.setVisibility(GONE);
                setLoadingVisibility(VISIBLE);
                if (coverListener != null) {
                    coverListener.onClick(coverPlayLayout);
                }

                // playId tags this play session in the speed report. startTime is later subtracted
                // from the prepare time to give bufferTime.
                playId = "" + System.currentTimeMillis();
                startTime = System.currentTimeMillis();

                // A new Timer is created only when there is none, for example on the first play or
                // after release() has nulled it.
                if (timer == null) {
                    timer = new Timer();
                }
                startTimer();
                PlayerManager.getInstance().setCurrentView(MediaWrapperView.this);

                uniqueId = "" + (System.currentTimeMillis() + hashCode());
                // A failed request shows the cover again, so the play button can be tapped again.
                RpcClient2.getInstance().request(null, RpcClient2.getApi().getPlayUrlList(videoId), new RpcCallback<ArrayList<PlayUrl>>() {
                    @Override
                    public void onSuccess(ArrayList<PlayUrl> object, RpcResponse.RequestInfo requestInfo) throws Exception {
                        onPlayUrlsLoaded(object);
                    }

                    @Override
                    public void onFailure(String msg, int code) throws Exception {
                        showCover();
                        ToastUtils.getInstance().showToast("播放地址出错");
                    }
                });
            } else {
                ToastUtils.getInstance().showToast("请检查网络后再试");
            }
        }
    }


    /**
     * Records clickTime for the 300 ms guard in release() and onBackPressed(). Entering full
     * screen switches to sensor landscape, sets the window to full screen and moves the container
     * to the activity content root. Exiting reverses each step. Both directions resume playback if
     * it was paused.
     */
    private void toggleFullScreen() {
        clickTime = System.currentTimeMillis();
        if (!fullScreen) {
            // full screen
            fullScreen = true;
            ScreenUtils2.setRequestedOrientation(context, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            ScreenUtils.enterFullscreen(ScreenUtils2.getActivity(context));
            ScreenUtils2.getActivity(context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            ViewGroup content = (ViewGroup) ScreenUtils2.getActivity(context).findViewById(android.R.id.content);
            // A view can have only one parent, so the container must be detached here before it is
            // added to the content root.
            removeView(container);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            content.addView(container, params);
            sizeBtn.setImageResource(R.drawable.icon_minimize);
            if (Build.VERSION.SDK_INT >= 21) {
                ScreenUtils2.getActivity(context).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            if (!playing) {
                play();
            }
        } else {
            // exit full screen
            fullScreen = false;
            ScreenUtils2.setRequestedOrientation(context, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ScreenUtils.exitFullscreen(ScreenUtils2.getActivity(context));
            ScreenUtils2.getActivity(context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            if (Build.VERSION.SDK_INT >= 21) {
                ScreenUtils2.getActivity(context).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            ViewGroup content = (ViewGroup) ScreenUtils2.getActivity(context).findViewById(android.R.id.content);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            content.removeView(container);
            // Re-added at index 0, so the cover and finish view, which are later children of this
            // view, stay on top of the video.
            addView(container, 0, params);
            sizeBtn.setImageResource(R.drawable.icon_maximize);
            if (!playing) {
                play();
            }
        }
    }


    /**
     * 视频播放地址出来后执行
     *
     * @param urls
     */
    private void onPlayUrlsLoaded(ArrayList<PlayUrl> urls) {
        // The list is stored even when it is empty, so the reports' URL checks see the same list.
        // Only the first entry is played, and an empty or null URL shows the cover again.
        playUrls = urls;
        if (urls != null && urls.size() > 0) {
            PlayUrl playUrl = urls.get(0);
            if (playUrl != null && !TextUtils.isEmpty(playUrl.url)) {
                playPath(playUrl.url);
                urlIndex = 0;
            } else {
                showCover();
                ToastUtils.getInstance().showToast("播放地址出错");
            }
        } else {
            showCover();
            ToastUtils.getInstance().showToast("播放地址出错");
        }
    }

    /**
     * 播放主逻辑
     *
     * @param path
     */
    private void playPath(String path) {
        // The handler is created lazily here, so progress and auto-hide messages only work after a
        // play request. release() and stop() null it, and the next play makes a new one.
        if (handler == null) {
            handler = new PlayHandler(this);
        }
        videoView.setVideoPath(path);
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setSourceInfo(String source, String clientModule) {
        this.source = source;
        this.clientModule = clientModule;
    }

    public void setVideoInfo(Videoinfo videoinfo) {
        this.videoInfo = videoinfo;
    }

    public void setHeadT(int headT) {
        this.headTime = headT;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public ImageView getCoverImg() {
        return coverImg;
    }

    public TextView getCoverTitle() {
        return coverTitle;
    }

    public TextView getControlTitle() {
        return controlTitle;
    }

    public TextView getCoverDuration() {
        return coverDuration;
    }

    /**
     * Returns 0 before prepare and after release(), because mediaControl is null in those states.
     */
    public int getCurrentPosition() {
        if (mediaControl != null) {
            return mediaControl.getCurrentPosition();
        }
        return 0;
    }

    public boolean isShouldRelease() {
        return shouldRelease;
    }

    public void setShouldRelease(boolean shouldRelease) {
        this.shouldRelease = shouldRelease;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isContinuePlay() {
        return continuePlay;
    }

    public void setContinuePlay(boolean continuePlay) {
        this.continuePlay = continuePlay;
    }

    public void setOnVideoOperationInterface(VideoOperationListener operationInterface) {
        this.videoOperationListener = operationInterface;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener onPreparedListener) {
        this.onPreparedListener = onPreparedListener;
    }

    public void setOnShareListener(View.OnClickListener shareListener) {
        this.shareListener = shareListener;
    }

    public void setOnCoverListener(View.OnClickListener coverListener) {
        this.coverListener = coverListener;
    }

    public void setOnReleaseListener(View.OnClickListener releaseListener) {
        this.releaseListener = releaseListener;
    }

    /**
     * In full screen this returns true even when a toggle less than 300 ms ago blocks another
     * toggle, so the back press is always consumed. Outside full screen it returns false and the
     * host handles the press.
     */
    public boolean onBackPressed() {
        if (fullScreen) {
            if (System.currentTimeMillis() - clickTime >= 300) {
                toggleFullScreen();
            }
            return true;
        }
        return false;
    }

    /**
     * 释放播放资源
     */
    public void release() {
        if (System.currentTimeMillis() - clickTime >= 300) {
            LogUtils.debug("MediaWrapperView", "release: ");
            if (fullScreen) {
                toggleFullScreen();
            }
            releaseWakeLock();
            showCover();
            if (videoView != null && videoView.getChildCount() > 0) {
                pause();
                videoView.release(true);
                videoView.removeAllViews();
                reportPlaySpeed("exit", playPercent);
                timer.cancel();
                timer = null;

            }

            if (finishView != null) {
                removeView(finishView);
            }
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
            if (mediaControl != null) {
                mediaControl = null;
            }
            touchEnabled = false;
            if (releaseListener != null) {
                releaseListener.onClick(this);
            }
        }
    }

    /**
     * Detaches the container from this view and leaves only the cover, then disables clicks on
     * this view and on the cover's play area. Unlike release(), it does not touch the player, the
     * timer or the wake lock.
     */
    public void stop() {
        if (container != null) {
            removeView(container);
        }
        showCover();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        coverPlayLayout.setClickable(false);
        setClickable(false);
    }

    // callbacks

    private void handlePrepared() {
        mediaControl = videoView;
        touchEnabled = true;
        prepareRetries = 0;

        updateBufferTime();
        setCoverVisibility(GONE);
        checkDuration();
        seekToHead();
        play();
        hideControls();
        acquireWakeLock();
        reportVideoHits();
        recordWatch();
        scheduleWatchRecord();
    }

    /**
     * Any earlier finish overlay is removed before a new one is inflated, so only one exists at a
     * time. It is added to this view, so it stays visible after full screen has been exited above.
     */
    private void showFinishView() {
        if (fullScreen) {
            toggleFullScreen();
        }
        pause();
        hideControls();
        setBottomProgressVisibility(GONE);
        releaseWakeLock();
        if (finishView != null) {
            removeView(finishView);
        }
        View.inflate(context, R.layout.layout_player_finish, this);
        finishView = (RelativeLayout) findViewById(R.id.rl_video_finish);
        finishView.setVisibility(VISIBLE);
        finishView.setClickable(true);
        finishView.findViewById(R.id.rl_video_more).setVisibility(VISIBLE);
        finishView.findViewById(R.id.rl_video_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareListener != null) {
                    shareListener.onClick(v);
                }
            }
        });
        // Replay calls play() from the end position and resets the played-seconds count under the
        // same lock that the timer task uses.
        finishView.findViewById(R.id.rl_video_repeat).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                play();
                finishView.setVisibility(GONE);
                removeView(finishView);
                synchronized (MediaWrapperView.this) {
                    playedSeconds = 0;
                }
            }
        });
    }

    // wake lock
    private void acquireWakeLock() {
        try {
            if (wakeLock == null) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass().getCanonicalName());
                wakeLock.acquire();
            }
            if (videoView != null) {
                videoView.setKeepScreenOn(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The lock is released and nulled only if it is currently held. Keep-screen-on is cleared
     * either way.
     */
    private void releaseWakeLock() {
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                wakeLock = null;
            }
            if (videoView != null) {
                videoView.setKeepScreenOn(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // progress bar visibility
    private void setCoverVisibility(int visibility) {
        coverLayout.setVisibility(visibility);
    }

    private void setLoadingVisibility(int visibility) {
        loadingProgress.setVisibility(visibility);
    }

    private void setBufferProgressVisibility(int visibility) {
        bufferProgress.setVisibility(visibility);
    }

    private void setBottomProgressVisibility(int visibility) {
        bottomProgress.setVisibility(visibility);
    }

    /**
     * Restores the cover's play button and hides its loading spinner, so the cover is ready to be
     * tapped again.
     */
    private void showCover() {
        coverLayout.setVisibility(VISIBLE);
        coverPlayLayout.setVisibility(VISIBLE);
        loadingProgress.setVisibility(GONE);
    }

    // control bar
    public void play() {
        if (mediaControl != null) {
            mediaControl.start();
            playing = true;
            updatePlayIcon();
            showControls();
        }
    }

    public void pause() {
        if (mediaControl != null) {
            mediaControl.pause();
            playing = false;
            updatePlayIcon();
            showControls();
        }
    }

    private void toggleControls() {
        if (controlView.getVisibility() == VISIBLE) {
            hideControls();
        } else {
            showControls();
        }
    }

    /**
     * Any pending hide is cancelled, and a new one is posted only while playing, so a paused video
     * keeps its controls on screen. The control bar and the bottom strip are always shown one at a
     * time.
     */
    public void showControls() {
        if (handler != null) {
            handler.removeMessages(102);
            if (playing) {
                handler.sendEmptyMessageDelayed(102, 5000);
            }
        }
        controlView.setVisibility(View.VISIBLE);
        setBottomProgressVisibility(GONE);
    }

    public void hideControls() {
        controlView.setVisibility(GONE);
        setBottomProgressVisibility(VISIBLE);
    }

    /**
     * Converts seconds to milliseconds. For example, headTime 12 seeks to 12000.
     */
    private void seekToHead() {
        if (headTime > 0) {
            mediaControl.seekTo((headTime * 1000));
        }
    }

    private void updateBufferTime() {
        bufferTime = System.currentTimeMillis() - startTime;
    }

    private void checkDuration() {
        // Duration can still be 0 or negative right after prepare. This retries up to 3 times, 300
        // ms apart, and then reads whatever duration the player reports. The counter goes up after
        // the nested call, and each prepare resets it.
        if (mediaControl != null && mediaControl.getDuration() <= 0 && prepareRetries < 3) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkDuration();
                    prepareRetries++;
                }
            }, 300);
        } else if (mediaControl != null) {
            // Runs once the duration is positive or the retries are spent. Both bars take the
            // duration in milliseconds as their max, and message 101 starts the progress loop that
            // repeats every second.
            duration = mediaControl.getDuration();
            durationText.setText(FormatUtils.formatTime(duration));
            seekBar.setEnabled(true);
            seekBar.setMax(duration);
            bottomProgress.setMax(duration);
            if (handler != null) {
                handler.sendEmptyMessage(101);
            }
            hideControls();
        }
    }

    private void seekToSavedPosition() {
        mediaControl.seekTo(seekPosition);
    }

    /**
     * Buffer percentage is scaled to the seek bar's max. For example, 40% of 60000 gives a
     * secondary progress of 24000. setProgress also calls the seek bar listener with fromUser
     * false, which updates playPercent. The loop reposts itself every 1000 ms while a handler
     * exists.
     */
    private void updateProgress() {
        currentPos = mediaControl.getCurrentPosition();
        seekBar.setProgress(currentPos);
        bottomProgress.setProgress(currentPos);

        int percent = mediaControl.getBufferPercentage();
        int secondaryProgress = percent * seekBar.getMax() / 100;
        seekBar.setSecondaryProgress(secondaryProgress);
        bottomProgress.setSecondaryProgress(secondaryProgress);

        currentTimeText.setText(FormatUtils.formatTime(currentPos));
        if (handler != null) {
            handler.sendEmptyMessageDelayed(101, 1000);
        }
    }

    private void updatePlayIcon() {
        if (playing) {
            playBtn.setImageResource(R.drawable.icon_pause);
            prevBtn.setImageResource(R.drawable.icon_daping_pause);
        } else {
            playBtn.setImageResource(R.drawable.icon_play);
            prevBtn.setImageResource(R.drawable.icon_daping_play);
        }
    }

    /**
     * Resets the counter under the view's lock, then runs ProgressTask at once and every 1000 ms
     * after that.
     */
    private void startTimer() {
        synchronized (this) {
            playedSeconds = 0;
        }
        timerTask = new ProgressTask(this);
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Holds the view weakly so queued messages do not keep it alive. Once the view is collected,
     * messages are ignored.
     */
    static class PlayHandler extends Handler {
        WeakReference viewRef;

        PlayHandler(FrameLayout view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            if (viewRef.get() != null) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 101:
                        ((MediaWrapperView) viewRef.get()).updateProgress();
                        break;
                    case 102:
                        ((MediaWrapperView) viewRef.get()).hideControls();
                        break;
                    case 103:
                        ((MediaWrapperView) viewRef.get()).seekToSavedPosition();
                        break;
                }
            }
        }
    }

    /**
     * Runs on the timer thread and adds one second per tick only while isPlaying() is true, so
     * paused time and time before prepare are not counted.
     */
    static class ProgressTask extends TimerTask {
        WeakReference<MediaWrapperView> viewRef;

        public ProgressTask(MediaWrapperView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            MediaWrapperView controlView = viewRef.get();
            if (controlView != null) {
                boolean isPlayError = false;
                try {
                    isPlayError = !controlView.isPlaying();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (!isPlayError) {
                    LogUtils.debug("MediaWrapperView", "runTime : " + controlView.playedSeconds);
                    synchronized (controlView) {
                        controlView.playedSeconds++;
                    }
                }
            }
        }
    }

    private void updatePlayPercent(int progress) {
        // The percent comes from the seek bar progress in ms against the total duration. For
        // example, 59400 of 60000 gives 99. A value of 99 or more is set to 100 and treated
        // as finished.
        playPercent = (int) (progress * 100.0f / (float) duration);
        if (playPercent >= 99) {
            //如果播放进度大于等于99,被认为播放结束。
            playPercent = 100;
            // Progress updates keep arriving every second while playback is at the end. The 5000
            // ms gap limits the complete report to one per window.
            if (System.currentTimeMillis() - completeTime > 5000) {
                reportPlaySpeed("complete", playPercent);
                completeTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * 上报播放速度统计
     *
     * @param action 播放状态：结束-exit 完成-complete
     */
    private void reportPlaySpeed(String action, int percent) {
        // Sends nothing without videoInfo. percent_see is played time against duration. For
        // example, 45 s of a 60000 ms video gives 45*1000*100/60000 = 75. Replays can push it past
        // 100, for example 90 s gives 150, and it is then capped at 100.
        if (videoInfo != null) {
            String rate = percent + "";
            // 播放百分比精确计算公式；若无播放则为0；细化到每秒
            int percent_see = 0;
            if (duration <= 0) { // 为了防止除数为0
                percent_see = 0;
            } else {
                percent_see = (int) Math.ceil(playedSeconds * 1000 * 100 / duration);
            }
            // 防止percent_see大于100
            if (percent_see > 100) {
                percent_see = 100;
            }
            // videotype is "0" when teach equals "1", and "1" for any other value, including null.
            String videotype = "1".equals(videoInfo.teach) ? "0" : "1";
            String cdn_source = get_cdn_sourse();

            // ishigh stays "0" when there is no valid URL entry or its define is "2". Any other
            // define, including an empty one, gives "1".
            String ishigh = "0";
            if (playUrls != null && playUrls.size() > 0 && urlIndex < playUrls.size() && playUrls.get(urlIndex) != null) {
                String define = playUrls.get(urlIndex).define;
                if (!TextUtils.isEmpty(define) && define.equals("2")) {
                    ishigh = "0";
                } else {
                    ishigh = "1";
                }
            }
            VideoPlaySpeedModel speedModel = new VideoPlaySpeedModel();
            speedModel.vid = videoInfo.vid;
            speedModel.rate = rate + "";
            speedModel.action = action;
            speedModel.online = "0";
            speedModel.percent = String.valueOf(percent_see);
            speedModel.isdownload = "";
            speedModel.videotype = videotype;
            speedModel.old_ac = IntentUtils.getPageName(null, "MainActivity");
            speedModel.new_ac = IntentUtils.getPageName(null, "MainActivity");
            speedModel.isnew = "";
            speedModel.buffertime = bufferTime + "";
            speedModel.cdn_source = cdn_source;
            speedModel.ishigh = ishigh;
            speedModel.playtime = playedSeconds + "";
            speedModel.playid = playId;
            speedModel.source = source;
            speedModel.client_module = clientModule;
            speedModel.lite = "1";
            // The model is handed to TaskExecutor with the application context, so the report does
            // not hold the activity.
            TaskExecutor.execute(new PlaySpeedTask(context.getApplicationContext(), speedModel), new String[]{""});
        }
    }

    /**
     * 视频播放量统计上报
     */
    private void reportVideoHits() {
        // Sends nothing without videoInfo. Any exception while building or sending is printed and
        // swallowed, so a reporting failure does not affect playback.
        if (videoInfo != null) {
            try {
                // 点击上报数据包含cdn来源，与播放速度统计一致。
                String cdn_source = get_cdn_sourse();
                VideoHitsModel hitsModel = new VideoHitsModel();
                hitsModel.id = videoInfo.vid;
                hitsModel.cdn_source = cdn_source;
                hitsModel.source = source;
                hitsModel.client_module = clientModule;
                hitsModel.page = videoInfo.page;
                hitsModel.position = videoInfo.position;
                hitsModel.rsource = videoInfo.rsource;
                hitsModel.ruuid = videoInfo.ruuid;
                hitsModel.rank = videoInfo.rank;
                hitsModel.rmodelid = videoInfo.rmodelid;
                hitsModel.strategyid = videoInfo.strategyid;
                hitsModel.lite = "1";
                hitsModel.frank = videoInfo.frank;
                LogUtils.debug("MediaWrapperView", "VideoHitsModel:" + hitsModel.source + ",client_module:" + hitsModel.client_module);
                new VideoHitsRequest().send(null, hitsModel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取cdn来源
     *
     * @return
     */
    private String get_cdn_sourse() {
        // Uses the cdn_source of the current URL entry and falls back to the literal "UNKONW" when
        // there is no entry or the value is empty.
        String cdn_source = "";
        if (playUrls != null && playUrls.size() > 0 && urlIndex < playUrls.size() && playUrls.get(urlIndex) != null) {
            cdn_source = playUrls.get(urlIndex).cdn_source;
        }
        if (TextUtils.isEmpty(cdn_source)) {
            cdn_source = "UNKONW";
        }
        return cdn_source;
    }

    /**
     * 上报观看人数（每个视频只上报一次）
     */
    private void recordWatch() {
        if (videoInfo != null) {
            try {
                String videoidNums = AppPrefs.getWatchedVids(context.getApplicationContext());
                if (TextUtils.isEmpty(videoidNums) || !videoidNums.contains(videoInfo.vid)) {
                    RpcClient2.getInstance().request(null, RpcClient2.getApi().watchPersonNum(videoInfo.vid), new RpcCallback<Object>() {
                        @Override
                        public void onSuccess(Object object, RpcResponse.RequestInfo requestInfo) throws Exception {
                            AppPrefs.addWatchedVid(context.getApplicationContext(), videoInfo.vid);
                        }

                        @Override
                        public void onFailure(String msg, int code) throws Exception {
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 定时记录观看时间
     */
    private void scheduleWatchRecord() {
        // Posted on this view's own message queue 3000 ms after prepare. WatchTask holds the view
        // weakly.
        postDelayed(new WatchTask(this), 3000);
    }

    static class WatchTask implements Runnable {
        WeakReference viewRef;

        WatchTask(FrameLayout view) {
            viewRef = new WeakReference(view);
        }

        @Override
        public void run() {
            if (viewRef.get() != null) {
                ((MediaWrapperView) viewRef.get()).saveWatchTime();
            }
        }
    }

    /**
     * On an IO thread, stamps the current time into videoInfo and saves it as JSON in the watch
     * history. The subscription disposes itself after its first item or on error.
     */
    private void saveWatchTime() {
        watchDisposable = Observable.create(new io.reactivex.ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> e) throws Exception {
                if (videoInfo != null) {
                    videoInfo.watchtime = TimeUtils2.getCurrentTime();
                    AppPrefs.saveWatchHistory(Videoinfo.tojsonString(videoInfo));
                    e.onNext(new Object());
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (watchDisposable != null) {
                            watchDisposable.dispose();
                            watchDisposable = null;
                        }
                    }
                }, new Consumer() {
                    @Override
                    public void accept(Object p0) throws Exception {
                        if (watchDisposable != null) {
                            watchDisposable.dispose();
                            watchDisposable = null;
                        }
                    }
                });
    }

    // like

    public void onLikeClick() {
        if (liked) {
            requestLike(videoId, "1");
        } else {
            showLikeAnimation();
        }
    }

    /**
     * Centers the animation's drawable in the layer. In the small view it uses 0.7 of the drawable
     * size. For example, a width of 400 and drawable width of 100 give x = 150 in full screen and
     * 165 otherwise. A video that is already liked only animates. A user who is not logged in gets
     * a toast and is sent to login.
     */
    private void showLikeAnimation(int... loc) {
        if (AccountManager.isLogin()) {
            if (fullScreen) {
                periscopeLayout.startBeizerAnimation(periscopeLayout.getWidth() / 2 - periscopeLayout.getdWidth() / 2, periscopeLayout.getHeight() / 2 - periscopeLayout.getdHeight() / 2, false);
            } else {
                periscopeLayout.startBeizerAnimation((int) (periscopeLayout.getWidth() / 2 - (periscopeLayout.getdWidth() * 0.7f) / 2), (int) (periscopeLayout.getHeight() / 2 - (periscopeLayout.getdHeight() * 0.7F) / 2), false);
            }
            if (!liked) {
                requestLike(videoId, "0");
            }
        } else {
            ToastUtils.getInstance().showToast(context, R.string.txt_love_login);
            IntentUtils.startLogin((Context) ScreenUtils2.getActivity(context));
        }
    }

    /**
     * 请求点赞改变点赞数量
     *
     * @param id
     * @param action 取消点赞为1，否则为0
     */
    public void requestLike(final String id, final String action) {
        EventUtils.onEvent(context, "EVENT_HOME_VIDEO_LIKE");
        if (action.equals("0")) {
            ApiClient.getInstance(RpcClient.getBaseUrl()).getBasicService().getGood(id, "1").enqueue(new Callback<BaseModel<GoodVideoModel>>() {
                @Override
                public void onResponse(Call<BaseModel<GoodVideoModel>> call, Response<BaseModel<GoodVideoModel>> response) {
                    if (videoOperationListener != null && response != null && response.body() != null && response.body().getDatas() != null) {
                        videoOperationListener.onLiked(response.body().getDatas().getGood_total());
                        setLiked(true);
                    } else {
                        if (response != null && response.body() != null && response.body().getCode() == 1) {
                            ToastUtils.getInstance().showToast(context, response.body().getMsg());
                        }
                    }
                }

                @Override
                public void onFailure(Call<BaseModel<GoodVideoModel>> call, Throwable t) {
                    ToastUtils.getInstance().showToast(context, "操作失败，请检查网络");
                }
            });
        } else {
            ApiClient.getInstance(RpcClient.getBaseUrl()).getBasicService().getCancelGood(id).enqueue(new Callback<BaseModel<GoodVideoModel>>() {
                @Override
                public void onResponse(Call<BaseModel<GoodVideoModel>> call, Response<BaseModel<GoodVideoModel>> response) {
                    if (videoOperationListener != null && response != null && response.body() != null && response.body().getDatas() != null) {
                        videoOperationListener.onUnliked(response.body().getDatas().getGood_total());
                        setLiked(false);
                    }
                }

                @Override
                public void onFailure(Call<BaseModel<GoodVideoModel>> call, Throwable t) {
                    ToastUtils.getInstance().showToast(context, "操作失败，请检查网络");
                }
            });
        }
    }

    /**
     * 手势监听器
     */
    GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            toggleControls();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            showLikeAnimation(0, 0);
            return true;
        }
    };

    /**
     * A user drag only stores the target position and updates the time label. The real seek
     * happens on release of the thumb. A drag to exactly the duration is moved back 100 ms, for
     * example 60000 becomes 59900. Every change, whether from the user or from updateProgress,
     * updates playPercent.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            if (mediaControl == null) {
                return;
            }
            if (b) {
                if (i == mediaControl.getDuration())
                    i = i - 100;
                seekPosition = i;
                currentTimeText.setText(FormatUtils.formatTime(seekPosition));
            }
            updatePlayPercent(i);
        }

        // Stops the progress loop and the auto-hide while the finger is down, so the loop does not
        // move the thumb under the finger.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (mediaControl == null || handler == null) {
                return;
            }
            handler.removeMessages(101);
            handler.removeMessages(102);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (mediaControl == null) {
                return;
            }
            if (handler != null) {
                handler.sendEmptyMessageDelayed(103, 50);
                handler.sendEmptyMessageDelayed(101, 50);
            }
            showControls();
        }
    };
}
