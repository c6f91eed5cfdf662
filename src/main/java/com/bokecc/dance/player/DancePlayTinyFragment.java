/*
 * Plays one short video in an IjkVideoView. The video id comes from pager data, the launching
 * intent or a scheme URI, and video info is fetched when missing. A cached copy is played
 * directly; otherwise a list of CDN play URLs is requested, each URL is checked with
 * CheckVideoUrlTask, and the first that exists plays through the caching proxy. Player errors go
 * through a retry handler that replays the same URL once, or moves playUrlIndex to the next CDN
 * entry, and finally replays once without the proxy. A one-second timer counts playedSeconds,
 * which drives the like hint, the follow-dialog decision on exit and the play-speed report sent on
 * stop. setupPlayer reads videoInfo and videoHeight, so values given through bindPagerData take
 * effect there only if it runs before onCreateView.
 */
package com.bokecc.dance.player;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.dialog.FollowDialog;
import com.bokecc.basic.rpc.RpcCallback;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.RpcResponse;
import com.bokecc.basic.utils.AccountManager;
import com.bokecc.basic.utils.EventUtils;
import com.bokecc.basic.utils.FileUtils;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.PrefUtils;
import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.basic.utils.TimeUtils2;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.WeakHandler;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.entity.UserVideo;
import com.bokecc.dance.report.VideoHitsRequest;
import com.bokecc.dance.requests.CheckVideoUrlTask;
import com.bokecc.dance.requests.PlaySpeedTask;
import com.bokecc.dance.requests.ReportTask;
import com.bokecc.dance.requests.TaskExecutor;
import com.bokecc.dance.fragment.BaseFragment;
import com.bokecc.dance.greendao.helper.UserVideoDbHelper;
import com.bokecc.dance.interfacepack.MultiClickListener;
import com.bokecc.dance.interfacepack.TaskCallback;
import com.bokecc.dance.models.Comment;
import com.bokecc.dance.models.DanceTinyPagerData;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.models.statistics.VideoPlaySpeedModel;
import com.bokecc.dance.player.views.PlayerController;
import com.bokecc.dance.player.views.PlayerPanel;
import com.bokecc.live.view.PeriscopeLayout;
import com.bokecc.sdk.mobile.exception.ErrorCode;
import com.bokecc.tinyvideo.cache.VideoCacheUtils;
import com.ixdatia.datasdk.model.PlayUrl;
import com.ixdatia.datasdk.model.VideoHitsModel;
import com.ixdatia.ijk.widget.IjkVideoView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class DancePlayTinyFragment extends BaseFragment {
    private static final String TAG = "DancePlayTinyFragment";

    /**
     * Runs PlayProgressTimerTask once a second. A java.util.Timer cannot schedule again after
     * cancel(), so startProgressTimer makes a fresh Timer whenever timerCancelled is set.
     */
    private Timer progressTimer = new Timer();
    public View rootView;
    /**
     * Set by releaseResources once progressTimer has been cancelled; read by startProgressTimer to
     * decide whether a new Timer is needed.
     */
    private boolean timerCancelled = false;
    private PlayerController playerController;


    /**
     * Static, so every instance of this fragment shares it. PlayProgressHandler writes it as a
     * 0–100 value and savePlaybackState reports it once and sets it back to 0.
     */
    private static float playPercent = 0;
    /**
     * Static count of empty or failed play-URL fetches. The first failure schedules one retry
     * after 800 ms and later failures only toast. It is set back to 0 only in releaseResources, so
     * instances alive at the same time share the count.
     */
    private static int fetchFailCount = 0;
    private Videoinfo videoInfo;
    private String oldActivity;
    /**
     * Pixel height used for the header and the video view. bindPagerData sets it only while it is
     * still 0, and parseSchemeIntent sets it from the URI width and height.
     */
    private float videoHeight;

    private TextView overlayInfo;
    private RelativeLayout headerWrapper;

    private View coverLayout;

    /**
     * Seconds counted by the timer thread while the player reports isPlaying. replay() sets it
     * back to 0, and it feeds the like hint, checkFollowAndExit and reportVideoPlaySpeed.
     */
    private long playedSeconds = 0;
    private IjkVideoView videoView;

    private ImageView replayView;

    /**
     * Rewritten by PlayProgressTimerTask on every tick from videoView.isPlaying(); an exception
     * from the player leaves the previous value.
     */
    private boolean videoPaused = true;

    private ProgressBar bufferProgressBar;
    private ProgressBar playProgressBar;


    private Handler progressHandler;
    private PlayProgressTimerTask progressTimerTask;


    private PeriscopeLayout.onHeartAnimEndCallback heartAnimEndCallback;

    private PlayerPanel playerPanel;

    /**
     * Filled in reportVideoPlaySpeed as the share of videoDuration covered by playedSeconds,
     * clamped to 100; the buffering listener shows this value as the secondary progress.
     */
    private int bufferPercent;
    /**
     * Milliseconds from videoView.getDuration(), captured on each prepare; 0 until the first
     * prepare, which makes reportVideoPlaySpeed report 0.
     */
    private long videoDuration;

    private LinearLayout sendLayout;
    private boolean followed;
    private FollowActionReceiver actionReceiver;
    private PeriscopeLayout periscopeLayout;
    private boolean playCompleted;

    /**
     * Read and cleared by PhoneCallListener when a call ends; when true, playback restarts at that
     * point.
     */
    private boolean resumeOnCallEnd = false;
    private boolean overlayVisibleOnCall = false;
    private PhoneCallListener phoneStateListener;
    private AudioManager audioManager;
    private int currentVolume;
    private int maxVolume;
    private int failedCdnIndex = 0;
    private ImageView coverImage;

    private boolean playbackError = false;
    private boolean urlsLoaded = false;
    private boolean pendingFlag = false;
    private int playerSpeedIndex = 0;
    /**
     * Filled by requestPlayUrls from the server list. playUrlIndex points at the entry in use, and
     * both the URL check failure path and MSG_PLAY_CHANGE_CDN move it forward by one.
     */
    private ArrayList<PlayUrl> playUrls = new ArrayList<PlayUrl>();

    /**
     * The un-proxied URL last handed to the player. MSG_PLAY_RETRY and the final no-proxy replay
     * reuse it, so it must stay the raw CDN URL and not the proxy URL.
     */
    public String currentUrl = null;
    private int playUrlIndex = 0;
    private boolean replayFlag = false;

    private VideoInfoTask videoInfoTask;
    private CheckVideoUrlTask checkUrlTask;
    private StatisticsReportTask statisticsTask;
    private FollowDialog followDialog;

    /**
     * "0" is treated by onLazyLoadPlay as "no id", so the cache is not consulted until a real id
     * arrives from the intent, the scheme or bindPagerData.
     */
    private String vid = "0";
    private String category = "";
    private String playId = "";
    private String source = "";
    private String clientModule = "";
    private String sourcePage = "";
    private String sourcePosition = "";
    private boolean autoPlayFlag = true;
    private int seekOffset = 0;
    private boolean flagR = false;
    private boolean flagS = false;
    private String bufferTime = "";
    private String initialId;
    private long startMillis = 0;
    private long preparedMillis = 0;
    private boolean firstLoad = true;
    private boolean firstPrepare = true;
    /**
     * Copied into seekTarget by onError when greater than 0, so it is read as a percentage on the
     * next prepare.
     */
    public int lastPosition = 0;
    /**
     * A percentage of the duration that onPrepared seeks to once and then clears; 40 on a 200000
     * ms video seeks to 80000 ms.
     */
    public int seekTarget = 0;
    private boolean directUrlPlay = false;
    private boolean retryFailed = false;
    private boolean offlineAvailable = false;

    private PlayErrorHandler errorHandler = new PlayErrorHandler(this);

    private Dialog errorDialog;
    /**
     * Starts at 1, so the check retryCount < 2 allows exactly one same-URL retry when the list
     * holds a single URL.
     */
    private int retryCount = 1;
    /**
     * Counts player errors handled by the retry path; at 30 the retries stop and the error goes to
     * errorHandler.
     */
    private int errorCount = 0;
    private PlayRetryHandler retryHandler = new PlayRetryHandler(this);

    /**
     * Makes savePlaybackState send the "exit" speed report at most once per instance, even across
     * repeated onStop calls.
     */
    private boolean stopReported = false;
    private boolean flagG = false;
    private boolean receiverRegistered = false;
    private boolean autoPlay = true;
    private boolean flagM = false;
    private boolean flagN = false;
    /**
     * Null unless set elsewhere. PhoneCallListener restarts playback after a call only when this
     * holds exactly false; null and true both leave the player paused.
     */
    private Boolean resumeAfterCall;
    /**
     * Hides the overlay on message 4 and also hosts the clickTimeout and doubleClickTimeout
     * runnables used by the touch listener.
     */
    private final Handler overlayHandler = new OverlayHideHandler(this);
    long requestTime;
    private boolean fromSplashAd = false;

    /**
     * Message codes for PlayRetryHandler: 1 replays currentUrl as is, 2 advances to the next CDN
     * entry.
     */
    private final static int MSG_PLAY_RETRY = 1;
    private final static int MSG_PLAY_CHANGE_CDN = 2;


    private boolean launchedFromScheme = false;
    private String playType = "0";
    /**
     * True while a getPlayUrlList request is in flight; requestPlayUrls drops new calls until the
     * callback clears it.
     */
    private boolean urlRequesting = false;
    private int unusedCounter = 1;

    /**
     * Holds the fragment through a WeakReference, so a listener still registered with
     * TelephonyManager does not keep a destroyed fragment reachable.
     */
    private static class PhoneCallListener extends PhoneStateListener {

        WeakReference<DancePlayTinyFragment> fragmentRef;
        public PhoneCallListener(DancePlayTinyFragment fragment) {
            fragmentRef = new WeakReference<DancePlayTinyFragment>(fragment);
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            DancePlayTinyFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            Log.i("DancePlayTinyFragment", "[Listener]电话号码:" + incomingNumber);
            // Ringing pauses the player, off-hook only logs, and idle decides whether to restart
            // playback and restore the loading overlay.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.i("DancePlayTinyFragment", "[Listener]电话挂断:" + incomingNumber);
                    // Views and the player may already be torn down when the call ends, so
                    // failures here are caught and printed instead of propagating into the
                    // telephony callback.
                    try {
                        // If the player is already running when the call ends and
                        // overlayVisibleOnCall is set, the spinner and cover are shown again over
                        // the video.
                        if (fragment.overlayVisibleOnCall && fragment.videoView.isPlaying()) {
                            fragment.bufferProgressBar.setVisibility(View.VISIBLE);
                            fragment.coverLayout.setVisibility(View.VISIBLE);
                        }
                        // resumeOnCallEnd is consumed once; otherwise playback restarts only when
                        // resumeAfterCall is exactly false.
                        if (fragment.resumeOnCallEnd) {
                            fragment.resumeOnCallEnd = false;
                            fragment.videoView.start();
                            fragment.replayView.setVisibility(View.GONE);
                        } else if (fragment.resumeAfterCall != null && !fragment.resumeAfterCall){
                            fragment.videoView.start();
                            fragment.replayView.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.i("DancePlayTinyFragment", "[Listener]通话中:" + incomingNumber);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.i("DancePlayTinyFragment", "[Listener]等待接电话:" + incomingNumber);
                    fragment.videoView.pause();
                    break;
                default:
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

    /**
     * Weak handler that calls hideOverlay for message 4 and ignores every other code, and does
     * nothing once the fragment is gone.
     */
    private static class OverlayHideHandler extends WeakHandler<DancePlayTinyFragment> {
        public OverlayHideHandler(DancePlayTinyFragment fragment) {
            super(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            DancePlayTinyFragment fragment = getOwner();
            if (fragment != null) {
                switch (msg.what) {
                    case 4:
                        fragment.hideOverlay();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The constructors are private, so newInstance is the way to obtain a fragment with its
     * activity and initialId set.
     */
    private DancePlayTinyFragment() {
    }

    /**
     * Stores the activity before attachment; onAttach overwrites it with the activity the fragment
     * is attached to.
     */
    private DancePlayTinyFragment(Activity activity, String initialId) {
        this.activity = activity;
        this.initialId = initialId;
    }

    public static DancePlayTinyFragment newInstance(Activity activity, String initialId) {
        return new DancePlayTinyFragment(activity,initialId);
    }

    /**
     * Turns a player error code into a blocking alert. The dialog's OK listener does nothing
     * beyond the default dismissal.
     */
    private static class PlayErrorHandler extends WeakHandler<DancePlayTinyFragment> {
        AlertDialog.Builder builder;
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };
        public PlayErrorHandler(DancePlayTinyFragment fragment) {
            super(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            DancePlayTinyFragment fragment = getOwner();
            if (fragment == null) {
                return;
            }
            // Errors are ignored while the player is still playing; only a stopped or missing
            // player shows feedback.
            if (fragment.videoView == null || !fragment.videoView.isPlaying()) {
                boolean showToast = true;
                String message = "";
                // Only the three SDK codes INVALID_REQUEST, NETWORK_ERROR and PROCESS_FAIL produce
                // a dialog; every other code leaves showToast true and nothing is shown.
                if (ErrorCode.INVALID_REQUEST.Value() == msg.what) {
                    showToast = false;
                    message = "无法播放此视频，请检查视频状态";
                }else if (ErrorCode.NETWORK_ERROR.Value() == msg.what) {
                    showToast = false;
                    message = "无法播放此视频，请检查网络状态";
                }else if (ErrorCode.PROCESS_FAIL.Value() == msg.what) {
                    showToast = false;
                    message = "无法播放此视频，请检查帐户信息";
                }
                // At most one error dialog shows at a time: a new one is built only when none
                // exists or the previous one is no longer showing.
                if (!showToast && (fragment.errorDialog == null || !fragment.errorDialog.isShowing())) {
                    builder = new AlertDialog.Builder(fragment.getContext());
                    fragment.errorDialog = builder.setTitle("提示").setMessage(message).setPositiveButton("OK", positiveListener).setCancelable(false).show();
                }
                super.handleMessage(msg);
            }
        }

    }

    /**
     * Polls the player every 500 ms to update the play progress bar. It holds the view and bar
     * strongly, so releaseResources removes its messages before the player is released.
     */
    private static class PlayProgressHandler extends Handler {

        private IjkVideoView videoView;
        private ProgressBar progressBar;

        public PlayProgressHandler(IjkVideoView videoView, ProgressBar progressBar) {
            this.videoView = videoView;
            this.progressBar = progressBar;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int currentPosition = videoView.getCurrentPosition();
            int duration = videoView.getDuration();
            if (duration > 0) {
                // Rescheduling happens only while the duration is known; before prepare the loop
                // stops, and onPrepared restarts it with sendEmptyMessage(0).
                sendEmptyMessageDelayed(0, 500);
                // Position 30000 ms of 120000 ms gives 25.0; anything from 99 upward is rounded to
                // 100 so the exit report reads as a full play.
                playPercent = 1.0f * currentPosition / duration * 100;
                if(playPercent>=99){
                    playPercent = 100.0f;
                }
            }
            // The bar is shown only for videos longer than 60000 ms; for shorter ones it is hidden
            // on every tick.
            if(duration>60*1000){
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress((int) playPercent);
            }
            else{
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Acts on the delayed messages posted from onError, one second after the error, on the owner
     * fragment if it still exists.
     */
    private static class PlayRetryHandler extends WeakHandler<DancePlayTinyFragment> {
        public PlayRetryHandler(DancePlayTinyFragment fragment) {
            super(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DancePlayTinyFragment fragment = getOwner();
            if (fragment == null) {
                return;
            }
            try {
                // Reloads the same raw URL into the player without the caching proxy.
                if (msg.what == MSG_PLAY_RETRY) {
                    // 重试直接播放
                    if (fragment.videoView != null) {
                        fragment.videoView.setVideoPath(fragment.currentUrl);
                        try {
                            fragment.videoView.start();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                } else if(msg.what == MSG_PLAY_CHANGE_CDN) {
                    // 切换到下一个CDN的URL并检查
                    if (fragment.videoView != null) {
                        // With 3 URLs and index 0, this branch runs for index 0 and 1 and reports
                        // each switch with the old and the new cdn_source before checking the new
                        // URL.
                        if (fragment.playUrlIndex + 1 < fragment.playUrls.size()) {
                            try {
                                fragment.reportPlayEvent(fragment.videoInfo.vid, fragment.playUrls.get(fragment.playUrlIndex).define,
                                        fragment.playUrls.get(fragment.playUrlIndex).cdn_source, fragment.playUrls.get(fragment.playUrlIndex + 1).cdn_source);
                                fragment.playUrlIndex++;
                                fragment.currentUrl = fragment.playUrls.get(fragment.playUrlIndex).url;
                                String cdn = fragment.playUrls.get(fragment.playUrlIndex).cdn_source;
                                fragment.checkVideoUrlExists(fragment.currentUrl);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (!fragment.retryFailed){
                            fragment.retryFailed = true;
                            fragment.playVideoPath(0, fragment.currentUrl, false);
                            FileUtils.deleteFile(fragment.activity.getApplication().getExternalCacheDir() + "/" + fragment.videoInfo.vid);
                            FileUtils.deleteFile(fragment.activity.getApplication().getExternalCacheDir() + "/" + fragment.videoInfo.vid+".download");
                        } else {
                            ToastUtils.getInstance().showToast(fragment.getContext(), "播放出错，请重试！");
                        }
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }


    /**
     * Sends one playback-error report off the main thread. statisticsTask is cleared when it
     * finishes or is cancelled, and while it runs reportPlayStatistics drops new reports.
     */
    class StatisticsReportTask extends AsyncTask<String, Object, Object> {
        private Context context;

        public StatisticsReportTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(String... params) {
            Boolean mb = sendStatistics(params);
            return mb;
        }

        @Override
        protected void onPostExecute(Object result) {
            onResult((Boolean) result);
        }

        protected void onResult(Boolean result) {
            super.onPostExecute(result);
            statisticsTask = null;
        }

        @Override
        protected void onCancelled(Object result) {
            onCancelledResult((Boolean) result);
        }

        protected void onCancelledResult(Boolean result) {
            statisticsTask = null;
        }

        /**
         * Expects exactly six parameters in the order videoId, define, cdn, position, what, extra,
         * as built by reportPlayStatistics; any exception, including a short array, yields false.
         */
        protected Boolean sendStatistics(String... params) {
            Boolean isSuccess = false;
            try {
                String videoId = params[0];
                String define = params[1];
                String cdn = params[2];
                String playTime = params[3];
                String hits = params[4];
                String report = params[5];
                RpcClient rClient = RpcClient.getInstance(context);
                isSuccess = rClient.reportPlayError(videoId, define, cdn, playTime, hits, report);
            } catch (Exception e) {
                e.printStackTrace();
                isSuccess = false;
            }
            return isSuccess;
        }
    }

    /**
     * Fetches Videoinfo for one vid in the background. On success it rebuilds the panel and cover
     * and starts playback; on failure it shows a toast.
     */
    public class VideoInfoTask extends AsyncTask<String, Object, Videoinfo> {
        private Exception exception = null;
        private String vid;

        public VideoInfoTask(String vid) {
            this.vid = vid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Videoinfo doInBackground(String... params) {
            Videoinfo mb = null;
            try {
                RpcClient rClient = RpcClient.getInstance(activity);
                mb = rClient.getVideoInfo(vid);
            } catch (Exception e) {
                e.printStackTrace();
                exception = e;
            }
            return mb;
        }

        @Override
        protected void onPostExecute(Videoinfo result) {
            onResult(result);
        }

        /**
         * A null result without an exception changes nothing. A non-null result becomes videoInfo
         * before setupPlayerPanel, loadCoverImage and onLazyLoadPlay run, because all three read
         * that field.
         */
        protected void onResult(Videoinfo result) {
            super.onPostExecute(result);
            cancelTask(videoInfoTask);
            videoInfoTask = null;
            if (exception == null) {
                if (result != null) {
                    videoInfo = result;
                    if (playerController.getCommentController() != null) {
                        playerController.getCommentController().setVid(videoInfo.vid);
                    }
                    setupPlayerPanel();
                    loadCoverImage();
                    onLazyLoadPlay();
                    playerController.setVideoInfo(videoInfo);
                    playerController.refresh();
                }
            } else {
                ToastUtils
                        .getInstance()
                        .showToast(activity.getApplicationContext(),
                                ScreenUtils2.getErrorMessage(activity, exception,
                                        R.string.getinfo_failed));
            }
        }

        @Override
        protected void onCancelled(Videoinfo result) {
            onCancelledResult(result);
        }

        protected void onCancelledResult(Videoinfo result) {
            videoInfoTask = null;
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    private Activity activity;

    /**
     * rootView must be assigned before setupPlayer, because PlayerController and every
     * findViewById call in bindViews search inside it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_dance_play_tiny, container, false);
        setupPlayer();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The order of steps matters: the controller is built before bindViews reads its media layout,
     * bindViews runs before the listeners and the heart animation that use videoView and
     * periscopeLayout, and the vid is resolved from videoInfo, then the intent "id" extra, then
     * the scheme URI, with each later source winning.
     */
    protected void setupPlayer() {
        startMillis = System.currentTimeMillis();
        EventUtils.onEvent(activity, "EVENT_DANCEPLAY_NUM_FOUR_FIVE");
        playId = System.currentTimeMillis() + "";
        if (videoInfo != null) {
            vid = videoInfo.vid;
            category = videoInfo.child_category;
        }
        String intentId = activity
                .getIntent().getStringExtra("id");
        if (!TextUtils.isEmpty(intentId)) {
            vid = intentId;
        }
        reportNotificationClick(intentId);
        initPlayerController();
        launchedFromScheme = false;
        parseSchemeIntent();
        bindViews();
        setupVideoListeners();
        startProgressTimer();

        // When videoInfo is still missing, the fetch uses the intent id. parseSchemeIntent may
        // already have started a fetch, and startVideoInfoTask refuses a second one while
        // videoInfoTask is set.
        if (videoInfo == null) {
            fetchVideoInfoIfConnected(intentId);
        }
        listenPhoneState();
        registerActionReceiver();
        if (videoInfo != null) {
            setupPlayerPanel();
            loadCoverImage();
        }
        setupHeartAnimation();
        onPlayerSetupDone();
        ScreenUtils.keepScreenOn(activity, videoView);
    }

    private void onPlayerSetupDone() {
    }

    /**
     * Applies only to intents flagged as notifications: it notifies the global push callback,
     * posts an addNotification request carrying vid, tag, type, job_id and time, and marks
     * oldActivity for the later speed report.
     */
    private void reportNotificationClick(String intentId) {
        String title = activity.getIntent().getStringExtra(
                "EXTRA_WEBVIEW_TYPE");
        boolean isPush = activity.getIntent().getBooleanExtra("notification", false);
        String job_id = activity.getIntent().getStringExtra("job_id");
        if (isPush) {
            if (GlobalApplication.iPushClickOrDismiss != null) {
                GlobalApplication.iPushClickOrDismiss.onClick();
            }
            Map<String, Object> map = new HashMap<>();
            map.put("vid", intentId);
            map.put("tag", "1");
            map.put("type", title);
            map.put("job_id", job_id);
            map.put("time", TimeUtils2.getCurrentTime());
            RpcClient2.getInstance().request(this,RpcClient2.getApi()
                    .addNotification(map),null);
            oldActivity = "推送页";
        }
    }

    /**
     * Copies pager data into fields. clientModule and sourcePage keep any value already set, for
     * example by parseSchemeIntent, and videoHeight is taken only while it is 0, but vid is always
     * overwritten.
     */
    public void bindPagerData(DanceTinyPagerData data) {
        videoInfo = data.getVideoinfo();
        oldActivity = data.getOld_activity();
        fromSplashAd = data.isFromSplashAd();
        source = data.getSource();
        if (TextUtils.isEmpty(clientModule)) {
            clientModule = data.getClientmoudle();
        }
        if (TextUtils.isEmpty(sourcePage)) {
            sourcePage = data.getSource_page();
        }
        sourcePosition = data.getSource_position();
        if (videoHeight == 0) {
            videoHeight = data.getImageH();
        }
        vid = data.getVid();
    }

    /**
     * Starts a video-info fetch only for a non-empty id with the network available;
     * startVideoInfoTask repeats both checks.
     */
    private void fetchVideoInfoIfConnected(String intentId) {
        if (!TextUtils.isEmpty(intentId) &&
                NetWorkHelper.isNetworkAvailable((Context) activity)) {
            startVideoInfoTask(intentId);
        }
    }

    /**
     * The controller receives the height and any known videoInfo before init(), so those values
     * must be set before this runs.
     */
    private void initPlayerController() {
        playerController = new PlayerController(activity, rootView);
        playerController.setFragment(this);
        playerController.setVideoHeight(videoHeight);
        if (videoInfo != null) {
            playerController.setVideoInfo(videoInfo);
        }
        playerController.init();
    }

    private void startProgressTimer() {
        // The previous task stops, so a resume never leaves two tasks counting playedSeconds.
        if (progressTimerTask != null) {
            progressTimerTask.cancel();
        }
        progressTimerTask = new PlayProgressTimerTask(this);
        // After releaseResources has cancelled the old Timer, scheduling on it would throw
        // IllegalStateException, so a new Timer is created.
        if (timerCancelled) {
            progressTimer = new Timer();
        }
        // The task first runs at once and then every 1000 ms on the timer's own thread, not the UI
        // thread.
        progressTimer.schedule(progressTimerTask, 0, 1000);        //启动定时器
    }

    /**
     * Looks up all player views inside the controller's media layout, wires the buffering, info
     * and touch listeners, and checks the music stream volume.
     */
    private void bindViews() {
        sendLayout = (LinearLayout) rootView.findViewById(R.id.layoutsend);
        View mediaLayout = playerController.getMediaLayout();
        videoView = (IjkVideoView) mediaLayout
                .findViewById(R.id.video_view);

        videoView.setAspectRatio(1);

        // The listener's percent argument is not used; the secondary progress shows the
        // bufferPercent field, posted to the UI thread because the callback may arrive on a player
        // thread.
        videoView.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, final int percent) {
                if (!isAdded() || null == getActivity()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playProgressBar.setSecondaryProgress(bufferPercent);
                    }
                });
            }

        });
        playProgressBar = (ProgressBar) mediaLayout
                .findViewById(R.id.play_progress);
        // Both the view and the progress bar must exist before this handler is built, since it
        // keeps references to them for its whole life.
        progressHandler = new PlayProgressHandler(videoView, playProgressBar);
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int i, int i1) {
                Log.d("onInfoPlayer", " " + i + " " + i1);
                return false;
            }
        });
        periscopeLayout = (PeriscopeLayout) mediaLayout.findViewById(R.id.periscopeHeart);
        replayView = (ImageView) mediaLayout.findViewById(R.id.iv_replay);
        bufferProgressBar = (ProgressBar) mediaLayout
                .findViewById(R.id.bufferProgressBar);
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // With the music stream muted, a hint about raising the volume is shown one second later.
        if (currentVolume == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.getInstance().showToast(activity, "调大音量才能听到声音哦~");
                }
            }, 1000);
        }

        replayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replay();
            }
        });

        coverImage = (ImageView) mediaLayout.findViewById(R.id.iv_default_cover);
        coverLayout = mediaLayout.findViewById(R.id.rl_default_cover);
        headerWrapper = (RelativeLayout) mediaLayout.findViewById(R.id.header_wrapper);
        updateLayoutParams();

        overlayInfo = (TextView) rootView.findViewById(R.id.player_overlay_info);

        videoView.setOnTouchListener(createTouchListener());

    }

    /**
     * 触摸监听
     */
    private View.OnTouchListener createTouchListener() {
        // Tracks a touch from down to up. Movement of more than 100 px on either axis cancels the
        // tap, and an up within that range is passed to handleSingleTap, which separates single
        // and double taps.
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = (int) event.getX();
                        touchDownY = (int) event.getY();
                        clickPending = true;
                        overlayHandler.postDelayed(clickTimeout, 250);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        touchUpX = (int) event.getX();
                        touchUpY = (int) event.getY();
                        if (Math.abs(touchUpX - touchDownX) > 100 || Math.abs(touchUpY - touchDownY) > 100) {
                            clickPending = false;
                            overlayHandler.removeCallbacks(clickTimeout);
                            Log.d("DancePlayTinyFragment", "The move distance too far:cancel the click");
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        touchUpX = (int) event.getX();
                        touchUpY = (int) event.getY();
                        if (Math.abs(touchUpX - touchDownX) > 100 || Math.abs(touchUpY - touchDownY) > 100) {
                            clickPending = false;
                            overlayHandler.removeCallbacks(clickTimeout);
                            Log.d("DancePlayTinyFragment", "The touch down and up distance too far:cancel the click");
                            return true;
                        }

                        //执行点击事件
                        clickPending = false;
                        overlayHandler.removeCallbacks(clickTimeout);
                        handleSingleTap(touchUpX, touchUpY);
                        clickPending = false;
                        overlayHandler.removeCallbacks(clickTimeout);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        clickPending = false;
                        overlayHandler.removeCallbacks(clickTimeout);
                        break;
                    default:
                        break;
                }
                // Returning true for every action makes the video view consume the whole gesture,
                // so views underneath receive no touches.
                return true;
            }
        };
    }

    /**
     * Clears playedSeconds and seekOffset, so the 10-second like hint and the follow-dialog minute
     * count start over for the replay.
     */
    private void replay() {
        playedSeconds = 0;
        seekOffset = 0;
        replayView.setVisibility(View.GONE);
        videoView.start();
    }

    /**
     * Sizes both the header and the video view to full screen width by videoHeight, and passes the
     * same height to the controller; it runs again once the cover bitmap arrives.
     */
    private void updateLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                com.bokecc.dance.sdk.ScreenUtils.getScreenWidth((Context) activity),
                (int) videoHeight);
        headerWrapper.setLayoutParams(params);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                com.bokecc.dance.sdk.ScreenUtils.getScreenWidth((Context) activity),
                (int) videoHeight);
        videoView.setLayoutParams(layoutParams);
        playerController
                .setVideoHeight(videoHeight);
    }

    private void setupVideoListeners() {
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(IMediaPlayer arg0) {
                // On completion the video loops from 0, and the panel's onPlayComplete fires only
                // on the first completion of this instance because playCompleted is never set
                // back.
                if (!videoView.isPlaying()) {
                    restartPlayback();
                    if (!playCompleted) {
                        playCompleted = true;
                        playerPanel.onPlayComplete();
                    }
                }
            }
        });

        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mediaPlayer) {
                // bufferTime is measured once, from the last requestTime stamp to the first
                // prepare; a URL check that succeeds stamps requestTime just before playback
                // starts.
                if (firstPrepare) {
                    preparedMillis = System.currentTimeMillis();
                    bufferTime = (preparedMillis - requestTime) + "";
                }
                if (seekTarget > 0) {
                    videoView.seekTo(seekTarget * videoView.getDuration() / 100);
                    seekTarget = 0;
                }
                // The hits and watch reports run on every prepare, including prepares caused by
                // error retries, not just the first.
                reportVideoHits(videoInfo, source, clientModule, sourcePage, sourcePosition);
                reportWatchPerson(videoInfo);
                firstPrepare = false;
                videoDuration = videoView.getDuration();
                // The spinner and cover stay up 500 ms after prepare before being hidden, and the
                // progress poll starts right away.
                videoView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bufferProgressBar.setVisibility(View.GONE);
                        coverLayout.setVisibility(View.GONE);
                    }
                }, 500);
                progressHandler.sendEmptyMessage(0);
            }
        });
        // Every error is answered with true, so the player does not raise its own error handling.
        // Up to 30 errors are retried, and after that errorHandler shows feedback and
        // playbackError is set.
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int i, int i1) {
                LogUtils.debug(TAG, "mVideoView onError " + errorCount);
                try {
                    // A known position is kept as seekTarget for the next prepare and reported
                    // with the current define, cdn and the two error codes, but only when
                    // playUrlIndex points inside the list.
                    if (lastPosition > 0) {
                        seekTarget = lastPosition;
                        if (playUrls != null && playUrls.size() > 0 && playUrlIndex < playUrls.size()) {
                            reportPlayStatistics(videoInfo.vid, playUrls.get(playUrlIndex).define,
                                    playUrls.get(playUrlIndex).cdn_source, lastPosition + "", i + "", i1 + "");
                        }
                    }
                    // The media player is reset before any retry so the next setVideoPath starts
                    // from a clean state.
                    mp.reset();
                    if (errorCount < 30) {
                        errorCount++;
                        // A single-URL list gets one same-URL retry; otherwise, or once that retry
                        // is used, the CDN-change path runs and the cached file for this vid is
                        // deleted.
                        if (playUrls.size() == 1 && retryCount < 2) {
                            retryHandler.sendEmptyMessageDelayed(MSG_PLAY_RETRY, 1000);
                            retryCount++;
                        } else {
                            retryHandler.sendEmptyMessageDelayed(MSG_PLAY_CHANGE_CDN, 1000);
                            FileUtils.deleteFile(activity.getApplication().getExternalCacheDir() + "/" + videoInfo.vid);
                        }
                        return true;
                    }
                    playbackError = true;
                    Message msg = new Message();
                    msg.what = i;
                    if (errorHandler != null)
                        errorHandler.sendMessage(msg);
                } catch (IllegalStateException e) {
                    Log.e("mVideoView error", "" + e);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtils.debug(TAG, "i:" + i + "--i1:" + i1 + "--cdn:" + currentCdnSource());

                return true;
            }
        });

    }


    /**
     * Loads the cover bitmap for videoInfo.pic and then reapplies the layout parameters; videoInfo
     * must already be non-null.
     */
    private void loadCoverImage() {
        ImageLoader.loadBitmap(ImageUrlUtils.getImageUrl(videoInfo.pic), new ImageLoader.BitmapCallback() {

            @Override
            public void onBitmapLoaded(Bitmap bmp) {
                coverImage.setImageBitmap(bmp);
                updateLayoutParams();
            }

        });
    }


    /**
     * Returns the cdn_source of the entry in use, or the fixed label "UNKONW" when there is no
     * valid entry or the field is empty.
     */
    private String currentCdnSource() {
        String cdn = "";
        if (playUrls != null && playUrls.size() > 0 && playUrlIndex < playUrls.size() && playUrls.get(playUrlIndex) != null) {
            cdn = playUrls.get(playUrlIndex).cdn_source;
        }
        if (TextUtils.isEmpty(cdn)) {
            cdn = "UNKONW";
        }
        return cdn;
    }

    /**
     * An empty playId means releaseResources ran, so a new play session begins with zeroed
     * counters and a fresh timestamp id before the player restarts and the timer is rescheduled.
     */
    protected void resumePlayback() {
        if (TextUtils.isEmpty(playId)) {
            playedSeconds = 0;
            bufferPercent = 0;
            playId = System.currentTimeMillis() + "";
        }
        if (videoView != null) {
            videoView.start();
            ScreenUtils.keepScreenOn(activity, videoView);
            replayView.setVisibility(View.GONE);
        }
        startProgressTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.debug(TAG, "onStop");
        savePlaybackState();
    }

    /**
     * Sends the "exit" play-speed report with playPercent rounded up, so 42.3 becomes 43, then
     * pauses the player and releases the screen-on hold.
     */
    public void savePlaybackState() {
        if (videoView != null) {
            if (!stopReported) {
                LogUtils.debug(TAG, "onCStop :" + playPercent);
                reportVideoPlaySpeed("exit", (int) Math.ceil(playPercent));
                playPercent = 0;
            }
            stopReported = true;
            videoView.pause();
            ScreenUtils.releaseScreenOn(videoView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.debug(TAG, "onDestroy");
        releaseResources();
    }

    /**
     * Tears down in order: clears playId, drops queued progress and error messages before the
     * player is released, cancels the timer, releases the view, dismisses any dialog, unregisters
     * the receiver and the call listener, cancels tasks, resets fetchFailCount, and releases the
     * controller and panel.
     */
    public void releaseResources() {
        LogUtils.debug(TAG, "destroy");
        playId = "";
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
            progressHandler = null;
        }
        if (errorHandler != null) {
            errorHandler.removeCallbacksAndMessages(null);
            errorHandler = null;
        }
        // timerCancelled tells a later startProgressTimer that this Timer can no longer be used.
        if (progressTimer != null) {
            progressTimer.cancel();
            timerCancelled = true;
        }
        try {
            if (videoView != null) {
                videoView.release(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
        unregisterActionReceiver();
        stopListenPhoneState();

        if (phoneStateListener != null) {
            phoneStateListener = null;
        }

        // Cancels only the video-info and URL-check tasks; a running statistics task finishes on
        // its own.
        cancelTasks();

        fetchFailCount = 0;
        if (playerController != null) {
            playerController.release();
        }
        if (playerPanel != null) {
            playerPanel.release();
        }
    }

    private void cancelTasks() {
        cancelTask(videoInfoTask);
        cancelTask(checkUrlTask);
    }

    @Override
    protected void lazyLoad() {

    }

    /**
     * Cancels with interruption only tasks not already cancelled; the tasks' cancel callbacks
     * clear their own fields.
     */
    private void cancelTask(AsyncTask task) {
        if (task != null && !task.isCancelled()) {
            Log.i(TAG, "cancelTask --> " + task.toString());
            task.cancel(true);
        }
    }

    /**
     * @param startTime
     * @param videoPath
     * @param isOnline  false：重试，非缓存直接播放
     */
    private void playVideoPath(long startTime, String videoPath, boolean isOnline) {
        directUrlPlay = false;
        try {
            if (videoView != null && !TextUtils.isEmpty(videoPath)) {
                currentUrl = videoPath;
                if (isOnline) {
                    videoPath = VideoCacheUtils.getProxyUrl(startTime, videoPath, videoInfo.vid);
                }
                videoView.setVideoPath(videoPath);
                videoView.start();
                replayView.setVisibility(View.GONE);
            }
        } catch (IllegalArgumentException e) {
            Log.e("player error", e.getMessage());
        } catch (SecurityException e) {
            Log.e("player error", e.getMessage());
        } catch (IllegalStateException e) {
            Log.e("player error", "" + e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays a local cached path without the proxy and marks directUrlPlay; used by onLazyLoadPlay
     * when VideoCacheUtils reports the vid as cached.
     */
    private void playDirectUrl(String path) {
        directUrlPlay = true;
        try {
            if (videoView != null && !TextUtils.isEmpty(path)) {
                currentUrl = path;
                videoView.setVideoPath(path);
                videoView.start();
                replayView.setVisibility(View.GONE);
            }
        } catch (IllegalArgumentException e) {
            Log.e("player error", e.getMessage());
        } catch (SecurityException e) {
            Log.e("player error", e.getMessage());
        } catch (IllegalStateException e) {
            Log.e("player error", "" + e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A cached vid plays from disk, and nothing plays if the cached path comes back empty.
     * Otherwise the network must be available before the play-URL list is requested.
     */
    public void onLazyLoadPlay() {
        if (!TextUtils.isEmpty(vid)
                && !"0".equals(vid)
                && VideoCacheUtils.isCached(vid)) {
            LogUtils.debug(TAG, "checkNetWorkAndStartPlay 11");
            String cachedPath = VideoCacheUtils.getCachedPath(vid);
            if (!TextUtils.isEmpty(cachedPath)) {
                playDirectUrl(cachedPath);
            }
        } else {
            LogUtils.debug(TAG, "checkNetWorkAndStartPlay 22");
            if (!NetWorkHelper.isNetworkAvailable((Context) activity)) {
                ToastUtils.getInstance().showToast(
                        getString(
                                R.string.network_error_please_check), 0);
            } else {
                loadPlayUrls(videoInfo);
            }
        }
    }

    /**
     * Shows the buffering spinner and then requests the URL list; the request itself reads the
     * videoInfo field rather than the argument.
     */
    public void loadPlayUrls(Videoinfo videoinfo) {
        if (videoinfo != null) {
            bufferProgressBar.setVisibility(View.VISIBLE);
            requestPlayUrls(videoInfo);
        }
    }

    /**
     * Keeps the panel in step with app-wide broadcasts: login changes reload user info, and follow
     * or unfollow updates the follow state; other actions are ignored.
     */
    private class FollowActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.bokecc.dance.logoutorlogin":
                    if (videoInfo != null
                            && !TextUtils.isEmpty(videoInfo.vid)
                            && playerPanel != null) {
                        playerPanel.loadUserInfo();
                    }
                    break;

                case "com.bokecc.dance.profile.follow":
                    if (playerPanel != null) {
                        playerPanel.onFollow();
                    }
                    break;

                case "com.bokecc.dance.profile.unfollow":
                    if (playerPanel != null) {
                        playerPanel.onUnfollow();
                    }
                    break;

                default:
                    break;
            }
        }
    }


    /**
     * Registers on the host activity, so unregisterActionReceiver must use the same activity;
     * receiverRegistered is set only after registration succeeds.
     */
    private void registerActionReceiver() {
        actionReceiver = new FollowActionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bokecc.dance.logoutorlogin");
        intentFilter.addAction("com.bokecc.dance.profile.follow");
        intentFilter.addAction("com.bokecc.dance.profile.unfollow");
        activity.registerReceiver(actionReceiver, intentFilter);
        receiverRegistered = true;
    }

    /**
     * Unregistration failures are caught and printed, so calling this twice does not throw.
     */
    private void unregisterActionReceiver() {
        try {
            if (actionReceiver != null && receiverRegistered) {
                activity.unregisterReceiver(actionReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a hit record from the current CDN, the page source fields and the recommendation
     * fields of videoInfo, with lite fixed to "0"; send failures are caught and printed.
     */
    private void reportVideoHits(Videoinfo videoInfo, String source, String client_module, String sourcePage, String sourcePosition) {
        if (videoInfo != null) {
            try {
                String cdn = currentCdnSource();
                VideoHitsModel hitsModel = new VideoHitsModel();
                hitsModel.id = videoInfo.vid;
                hitsModel.cdn_source = cdn;
                hitsModel.source = source;
                hitsModel.client_module = client_module;
                hitsModel.page = sourcePage;
                hitsModel.position = sourcePosition;

                hitsModel.rsource = videoInfo.rsource;
                hitsModel.ruuid = videoInfo.ruuid;
                hitsModel.rank = videoInfo.rank;
                hitsModel.rmodelid = videoInfo.rmodelid;
                hitsModel.strategyid = videoInfo.strategyid;
                hitsModel.lite = "0";
                hitsModel.frank = videoInfo.frank;

                new VideoHitsRequest().send(null, hitsModel);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Counts this device as a viewer once per vid: vids already stored in prefs are skipped, and a
     * vid is stored only after the server call succeeds, so a failed call is retried on the next
     * prepare.
     */
    private void reportWatchPerson(Videoinfo videoinfo) {
        if (videoinfo != null) {
            try {
                String videoIds = AppPrefs.getWatchedVids(activity.getApplicationContext());
                if (TextUtils.isEmpty(videoIds)
                        || !videoIds.contains(videoinfo.vid)) {
                    RpcClient2.getInstance().request(this, RpcClient2.getApi().watchPersonNum(videoinfo.vid), new RpcCallback<Object>() {
                        @Override
                        public void onSuccess(Object data, RpcResponse.RequestInfo requestInfo) throws Exception {
                            AppPrefs.addWatchedVid(activity.getApplicationContext(), videoInfo.vid);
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
     * Shows the cover and the spinner while a new video loads; the bitmap comes from the videoInfo
     * field even though the argument is the one checked for null.
     */
    public void showCoverAndLoading(Videoinfo videoinfo) {
        if (videoinfo != null) {
            ImageLoader.loadBitmap(ImageUrlUtils.getImageUrl(videoInfo.pic), new ImageLoader.BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bmp) {
                    coverImage.setImageBitmap(bmp);
                }
            });
            bufferProgressBar.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Request code 213 carries a serialized Comment that is added to the controller; 230 with
     * RESULT_OK passes the data to the controller unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 213 && data != null) {
            Comment comment = (Comment) data.getSerializableExtra("comment");
            if (comment != null) {
                playerController.addComment(comment);
            }
        } else if (requestCode == 230
                && resultCode == Activity.RESULT_OK && data != null) {
            playerController.handleResult(data);
        }
    }


    /**
     * Registers a PhoneCallListener for call-state changes; a failure to get or use the telephony
     * service is caught and printed.
     */
    public void listenPhoneState() {
        try {
            phoneStateListener = new PhoneCallListener(this);
            TelephonyManager telephonyManager = (TelephonyManager) activity
                    .getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(phoneStateListener,
                    PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * LISTEN_NONE detaches the listener from TelephonyManager; it must be the same instance that
     * listenPhoneState registered.
     */
    public void stopListenPhoneState() {
        if (phoneStateListener != null) {
            TelephonyManager telephonyManager = (TelephonyManager) activity
                    .getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(phoneStateListener,
                    PhoneStateListener.LISTEN_NONE);
        }
    }


    /**
     * The intent argument is not read: the Videoinfo comes from activity.getIntent() under
     * "videoinfo", after which the panel is rebuilt and the cover and spinner are shown.
     */
    public void reloadFromIntent(Intent intent) {
        videoInfo = (Videoinfo) activity.getIntent().getSerializableExtra(
                "videoinfo");
        setupPlayerPanel();
        showCoverAndLoading(videoInfo);
        if (playerController != null) {
            playerController.refresh();
        }
    }


    /**
     * At most one info fetch runs at a time: a call is ignored while videoInfoTask is set, and the
     * task clears it when it finishes or is cancelled.
     */
    private void startVideoInfoTask(String intentId) {
        if (!TextUtils.isEmpty(intentId)
                && NetWorkHelper.isNetworkAvailable(activity.getApplicationContext())
                && videoInfoTask == null) {
            videoInfoTask = new VideoInfoTask(intentId);
            TaskExecutor.execute(videoInfoTask, new String[]{""});
        }
    }

    // 解析外部 scheme 跳转带来的参数
    private void parseSchemeIntent() {
        try {
            String scheme = activity.getIntent().getScheme();
            String ixdatiaScheme = getResources().getString(R.string.tangdouscheme);
            if (!TextUtils.isEmpty(scheme) && scheme.equals(ixdatiaScheme)) {
                Uri uri = activity.getIntent().getData();
                if (uri != null) {
                    String schemeVid = uri.getQueryParameter("vid");
                    playType = uri.getQueryParameter("type");
                    String height = uri.getQueryParameter("height");
                    String width = uri.getQueryParameter("width");
                    try {
                        if (!TextUtils.isEmpty(width) && !TextUtils.isEmpty(height)) {
                            float widthValue = Float.valueOf(width);
                            float heightValue = Float.valueOf(height);
                            // Height is scaled to screen width: for a 1080 px screen with width
                            // 720 and height 405, videoHeight is 1080 / 720 × 405 = 607.5.
                            float baseWidth = widthValue == 736.0f ? 720.0f : widthValue;
                            videoHeight = com.bokecc.dance.sdk.ScreenUtils.getScreenWidth((Context) activity) * 1.0f / baseWidth * heightValue;
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // A scheme vid overrides the intent id, marks the launch as scheme-based for
                    // finishPlay, tags source and clientModule by whether the intent action is
                    // ACTION_VIEW, and starts the info fetch.
                    if (!TextUtils.isEmpty(schemeVid)) {
                        vid = schemeVid;
                        launchedFromScheme = true;
                        if (Intent.ACTION_VIEW.equals(activity.getIntent().getAction())) {
                            source = "H5跳转";
                            clientModule = "H5跳转";
                        } else {
                            source = "小程序跳转";
                            clientModule = "小程序跳转";
                        }
                        startVideoInfoTask(schemeVid);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 满足条件时先弹出关注弹窗，否则直接退出播放
    public boolean checkFollowAndExit() {
        int minutes = 3;
        // The dialog is considered only when a panel exists, it has not been offered on this
        // screen yet, the uploader is not the current user, and the user has not ticked "don't
        // show again". In every other case playback simply finishes.
        if (playerPanel != null && followDialog == null && !AccountManager.getUserId().equals(playerPanel.getUid())
                && !"1".equals(PrefUtils.getFollowDialogClosed(activity))) {
            // The play count and the minute limit come from prefs, defaulting to 3 plays and 3
            // minutes; a count of 3 or 180 counted seconds without following opens the dialog, and
            // true tells the caller not to leave yet.
            int playCount = playerPanel.getPlayCount();
            boolean isFollowed = playerPanel.isFollowed();
            String countSetting = PrefUtils.getFollowDialogPlayCount(activity);
            String minuteSetting = PrefUtils.getFollowDialogMinutes(activity);
            int targetCount = !TextUtils.isEmpty(countSetting) ? Integer.valueOf(countSetting).intValue() : 3;
            if (!TextUtils.isEmpty(minuteSetting)) {
                minutes = Integer.valueOf(minuteSetting);
            }
            if (playCount == targetCount && !isFollowed) {
                showFollowDialog();
                return true;
            }
            // A play count of -1 disables the time rule, so only the exact-count rule can open the
            // dialog in that case.
            if (playCount != -1 && playedSeconds >= minutes * 60 && !isFollowed) {
                showFollowDialog();
                return true;
            }
        }
        finishPlay();
        return false;
    }

    /**
     * coverLayout is used unchecked, so this relies on bindViews having set both cover views.
     */
    public void showCover() {
        if (coverImage != null) {
            coverLayout.setVisibility(View.VISIBLE);
            coverImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancels a pending URL check before releasing the view, so a late check result cannot start
     * playback on a released player.
     */
    public void releasePlayer() {
        Log.i(TAG, "release: ");
        if (checkUrlTask != null) {
            cancelTask(checkUrlTask);
        }
        if (videoView != null) {
            videoView.release(true);
        }
    }

    public void pausePlayer() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    /**
     * rootView non-null means bindViews ran. A render view that has already been measured is reset
     * before the play path in onLazyLoadPlay runs again.
     */
    public void startPlayIfNeeded() {
        if (rootView != null && !videoView.isPlaying()) {
            if (videoView != null && videoView.getWidth() > 0) {
                videoView.resetRenderView();
            }
            onLazyLoadPlay();
        }
    }

    public void finishPlay() {
        // Precedence makes this (scheme launch with type "0") or a launch from the splash ad, and
        // either opens the main screen before the player is paused and released.
        if (launchedFromScheme && !TextUtils.isEmpty(playType) && playType.equals("0") || fromSplashAd) {
            ActivityNavigator.openMainFromScheme(activity, launchedFromScheme);
        }
        if (videoView != null) {
            videoView.pause();
            videoView.release(true);
        }
    }

    /**
     * Stores a UserVideo row for the uploader with tips "1" before showing the dialog. Following
     * sets the activity result 1830 with the uid, and closing finishes playback. followDialog
     * stays set, so checkFollowAndExit never offers it twice.
     */
    private void showFollowDialog() {
        UserVideo userVideo = new UserVideo();
        userVideo.setUid(playerPanel.getUid());
        userVideo.setTips("1");
        UserVideoDbHelper.insert(userVideo);
        followDialog = new FollowDialog(activity);
        followDialog.setCallback(new FollowDialog.Callback() {
            @Override
            public void onFollow() {
                followed = true;
                playerPanel.setFollowed(followed);
                GlobalApplication.isfollow = true;
                Intent intent = new Intent();
                intent.putExtra("uid", playerPanel.getUid());
                activity.setResult(1830, intent);
            }

            @Override
            public void onClose() {
                finishPlay();
            }
        }, playerPanel.getVideoModel());
        followDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LogUtils.debug(TAG, "弹窗关闭22");
                EventUtils.onEvent(activity, "EVENT_A_DIALOG_FOLLOW_CLOSE",
                        followDialog.isDontShowAgain() ? "1" : "2");
                // Any dismissal ends the screen (finish() then ends playback), and the "don't show
                // again" choice is saved only on that path.
                activity.finish();
                if (followDialog.isDontShowAgain()) {
                    PrefUtils.setFollowDialogClosed(activity, "1");
                }
            }
        });
        try {
            followDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestPlayUrls(Videoinfo videoinfo) {
        // Skips the request when the activity is finishing, videoinfo is null or a request is
        // already running; requestTime is stamped here for the timing logs and bufferTime.
        if (activity != null && !activity.isFinishing() && videoinfo != null && !urlRequesting) {
            urlRequesting = true;
            requestTime = System.currentTimeMillis();
            RpcClient2.getInstance().request(this, RpcClient2.getApi().getPlayUrlList(videoinfo.vid), new RpcCallback<ArrayList<PlayUrl>>() {
                @Override
                public void onSuccess(ArrayList<PlayUrl> list, RpcResponse.RequestInfo requestInfo) throws Exception {
                    urlRequesting = false;
                    urlsLoaded = true;
                    try {
                        // A non-empty list replaces playUrls and resets the index to 0, and the
                        // first URL is checked only when its cdn_source is non-empty.
                        if (list != null && list.size() > 0) {
                            playUrls.clear();
                            for (int i = 0; i < list.size(); i++) {
                                PlayUrl playUrl = list.get(i);
                                playUrls.add(playUrl);
                            }
                            if (playUrls.size() > 0) {
                                String cdn = playUrls.get(0).cdn_source;
                                playUrlIndex = 0;
                                if (!TextUtils.isEmpty(cdn)) {
                                    LogUtils.debug(TAG, " time 获取URL GetOtherPlayUrlTask : " + (System.currentTimeMillis() - requestTime));
                                    requestTime = System.currentTimeMillis();
                                    checkVideoUrlExists(playUrls.get(playUrlIndex).url);
                                }
                            }
                        } else {
                            // 首次失败时延迟重试一次
                            fetchFailCount++;
                            // Only the first empty result retries, after 800 ms; the next one
                            // toasts. fetchFailCount is static, so a failure left by another
                            // instance counts here too.
                            if (fetchFailCount == 1) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        requestPlayUrls(videoInfo);
                                    }
                                }, 800);
                            } else {
                                ToastUtils.getInstance().showToast(activity, "无法播放此视频，请检查网络状态");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String msg, int code) throws Exception {
                    urlRequesting = false;
                    // A failed request is retried once after 800 ms only when videoInfo has a
                    // siteid; otherwise, or on a second failure, the server message is shown.
                    if (videoInfo != null && !TextUtils.isEmpty(videoInfo.siteid)) {
                        fetchFailCount++;
                        if (fetchFailCount == 1) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    requestPlayUrls(videoInfo);
                                }
                            }, 800);
                        } else {
                            ToastUtils.getInstance().showToast(activity, msg);
                        }
                    } else {
                        ToastUtils.getInstance().showToast(activity, msg);
                    }
                }
            });
        }
    }

    /**
     * Runs one existence check at a time. While a check is running, a new URL skips checking and
     * plays at once through the proxy from offset 0.
     */
    private void checkVideoUrlExists(final String url) {
        if (!TextUtils.isEmpty(url)) {
            LogUtils.debug(TAG, " checkVideoUrlisExtist ");
            if (checkUrlTask == null) {
                LogUtils.debug(TAG, " checkVideoUrlisExtist 111 ");
                checkUrlTask = new CheckVideoUrlTask(new TaskCallback() {
                    @Override
                    public void onTaskResult(Object result) {
                        LogUtils.debug(TAG, " checkVideoUrlisExtist 444 ");
                        checkUrlTask = null;
                        if (videoView != null) {
                            CheckVideoUrlTask.Result results = (CheckVideoUrlTask.Result) result;
                            long offset = results.offset;
                            boolean isSuccess = results.exists;
                            try {
                                // A URL that exists plays through the proxy from the offset the
                                // check returned.
                                if (isSuccess) {
                                    LogUtils.debug(TAG, " time 检测URL checkVideoUrlisExtist : " + (System.currentTimeMillis() - requestTime));
                                    requestTime = System.currentTimeMillis();
                                    playVideoPath(offset, url, true);
                                } else {
                                    if (isAdded()) {
                                        EventUtils.onEvent(activity, "EVENT_TINY_PLAYURL_ERROR");
                                    }
                                    // 获取其他CDN的URL并检查
                                    if (playUrlIndex + 1 < playUrls.size()) {
                                        if (videoInfo != null)
                                            reportPlayEvent(videoInfo.vid, playUrls.get(playUrlIndex).define,
                                                    playUrls.get(playUrlIndex).cdn_source, playUrls.get(playUrlIndex + 1).cdn_source);
                                        // On a failed check the index moves to the next entry,
                                        // which is checked only when it has a cdn_source; after
                                        // the last entry nothing further is tried here.
                                        playUrlIndex++;
                                        currentUrl = playUrls.get(playUrlIndex).url;
                                        if (!TextUtils.isEmpty(playUrls.get(playUrlIndex).cdn_source)) {
                                            checkVideoUrlExists(currentUrl);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public Object runTask(String... params) {
                        return null;
                    }

                    @Override
                    public void onTaskCancelled(Object result) {
                        LogUtils.debug(TAG, " checkVideoUrlisExtist 333 ");
                        checkUrlTask = null;
                    }
                });
                // The URL is the only task parameter.
                TaskExecutor.execute(checkUrlTask, new String[]{url});
            } else {
                LogUtils.debug(TAG, " checkVideoUrlisExtist 222 ");
                playVideoPath(0, url, true);
            }
        }
    }


    /**
     * Ticks on the Timer thread once a second. Through a WeakReference it marks whether the player
     * is running, counts playedSeconds while it is, and posts UI work to the activity thread.
     */
    private static class PlayProgressTimerTask extends TimerTask {

        WeakReference<DancePlayTinyFragment> fragmentRef;

        public PlayProgressTimerTask(DancePlayTinyFragment fragment) {
            fragmentRef = new WeakReference<DancePlayTinyFragment>(fragment);
        }

        @Override
        public void run() {
            final DancePlayTinyFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            try {
                // Calling into the player from the timer thread may throw, so the state check is
                // wrapped and a failure keeps the previous videoPaused value.
                if (fragment.videoView != null && fragment.videoView.isPlaying()) {
                    fragment.videoPaused = false;
                } else {
                    fragment.videoPaused = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The hint fires only on the tick where playedSeconds is exactly 10, so once per play
            // unless replay() resets the count.
            if (!fragment.videoPaused) {
                // 播放到第10秒时弹出点赞动画提示
                if (fragment.playedSeconds == 10 && fragment.playerPanel.getVideoModel() != null
                        && "0".equals(fragment.playerPanel.getVideoModel().is_good)) {
                    LogUtils.debug(TAG, "显示动画");
                    fragment.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fragment.playerPanel.getLoveTip().showAnim();
                        }
                    });
                }
                fragment.playedSeconds++;
            }
        }

    }

    /**
     * Reports a CDN switch; define values "2" and "20" are both sent as "0", and report carries
     * the cdn_source being switched to.
     */
    private void reportPlayEvent(String videoId, String define, String cdn, String report) {
        if (!TextUtils.isEmpty(define)) {
            if (define.equals("2")) {
                define = "0";
            }
            if (define.equals("20")) {
                define = "0";
            }
        }
        ReportTask reportTask = new ReportTask(
                activity.getApplication());
        TaskExecutor.execute(reportTask, new String[]{videoId, define, cdn, report});
    }

    /**
     * Normalises define the same way as reportPlayEvent, then drops the report when a statistics
     * task is still running, so bursts of errors produce one report.
     */
    private void reportPlayStatistics(String videoId, String define, String cdn, String position, String what, String extra) {
        if (!TextUtils.isEmpty(define)) {
            if (define.equals("2")) {
                define = "0";
            }
            if (define.equals("20")) {
                define = "0";
            }
        }
        // statisticsTask is cleared by the task's own completion or cancel callback, which opens
        // the way for the next report.
        if (statisticsTask == null) {
            statisticsTask = new StatisticsReportTask(activity.getApplication());
            TaskExecutor.execute(statisticsTask, new String[]{videoId, define, cdn, position, what, extra});
        }
    }

    /**
     * Builds a new PlayerPanel on each call, whether from setupPlayer, VideoInfoTask or
     * reloadFromIntent, and wires it to the controller; videoInfo should be set first because the
     * panel is built with it.
     */
    private void setupPlayerPanel() {
        playerPanel = new PlayerPanel(
                activity, videoInfo, playerController.getMediaLayout(), rootView);
        playerPanel.setFragment(this);
        playerPanel
                .setListener(new PlayerPanel.OnPanelListener() {

                    @Override
                    public void onSpeedChanged(int index) {
                        playerSpeedIndex = index;
                        if (playerController != null) {
                            playerController.setSpeedIndex(playerSpeedIndex);
                        }
                    }

                    @Override
                    public void onWifiChanged(boolean isWifi) {
                        playerController.onWifiChanged(isWifi);
                    }

                    // The heart starts at half the screen width minus 100 px, with its height
                    // derived from videoHeight; the love-button bounce callback fires at once
                    // rather than at the animation's end.
                    @Override
                    public void onLove() {
                        periscopeLayout.startBeizerAnimation(
                                com.bokecc.dance.sdk.ScreenUtils.getScreenWidth((Context) activity)
                                        / 2 - 100, (int) (videoHeight / 2.0f - 85.0f) + ScreenUtils2.dip2px(activity, 50.0f) / 2, false);
                        heartAnimEndCallback.onAnimEnd(false);
                    }

                    @Override
                    public void onVidChanged(String vid) {
                        if (playerController != null) {
                            playerController.onVidChanged(vid);
                        }
                    }

                });


        // User info is loaded before the controller's views exist and again after refresh when the
        // vid is known.
        playerPanel.loadUserInfo();
        if (playerController != null) {
            playerController.setPlayerPanel(playerPanel);
            playerController.initViews();
            playerController.refresh();
            if (videoInfo != null && !TextUtils.isEmpty(videoInfo.vid)) {

                if (playerPanel != null) {
                    playerPanel.loadUserInfo();
                }

            }
            playerPanel.initViews();
        }

        // Three clicks on the CDN info view toast the current cdn_source and copy the current play
        // URL, if playUrlIndex is inside the list.
        playerPanel.getCdnInfoView()
                .setOnClickListener(
                        new MultiClickListener(
                                3,
                                new MultiClickListener.MultiClickCallback() {

                                    @Override
                                    public void onMultiClick() {
                                        if (playUrls != null
                                                && playUrls.size() > 0
                                                && playUrlIndex < playUrls
                                                .size()) {
                                            ToastUtils.getInstance().showToast(activity.getApplicationContext(),
                                                    playUrls.get(playUrlIndex).cdn_source);
                                            ScreenUtils2.copyToClipboard((Context) activity
                                                            .getApplicationContext(),
                                                    playUrls.get(playUrlIndex).url);
                                        }
                                    }
                                }));
        // Three clicks on the vid view toast the vid and copy it.
        playerPanel.getVidInfoView().setOnClickListener(
                new MultiClickListener(3,
                        new MultiClickListener.MultiClickCallback() {
                            @Override
                            public void onMultiClick() {
                                if (videoInfo != null
                                        && !TextUtils
                                        .isEmpty(videoInfo.vid)) {
                                    ToastUtils.getInstance().showToast(activity.getApplicationContext(),
                                            videoInfo.vid);
                                    ScreenUtils2.copyToClipboard((Context) activity
                                                    .getApplicationContext(),
                                            videoInfo.vid);
                                }
                            }
                        }));
    }

    private void hideOverlay() {
        overlayInfo.setVisibility(View.INVISIBLE);
    }


    /**
     * Registers the callback that bounces the love button and switches both love icons to the
     * pressed drawable, but only with the network available; otherwise it toasts.
     */
    private void setupHeartAnimation() {
        heartAnimEndCallback = new PeriscopeLayout.onHeartAnimEndCallback() {

            @Override
            public void onAnimEnd(boolean isDoubleClick) {
                if (NetWorkHelper.isNetworkAvailable((Context) activity)) {
                    if (playerPanel != null) {
                        ImageView btnLove = playerPanel.getLoveButton();
                        btnLove.getHeight();
                        // Both axes step through 1.0, 1.3, 1.3, 1.0, 1.1, 1.1 and 1.0 together in
                        // 100 ms.
                        AnimatorSet animatorSet = new AnimatorSet();
                        ObjectAnimator animatorXHide = ObjectAnimator
                                .ofFloat(btnLove, View.SCALE_X,
                                        new float[]{1.0f, 1.3f, 1.3f, 1.0f,
                                                1.1f, 1.1f, 1.0f}).setDuration(
                                        100);
                        ObjectAnimator animatorYHide = ObjectAnimator
                                .ofFloat(btnLove, View.SCALE_Y,
                                        new float[]{1.0f, 1.3f, 1.3f, 1.0f,
                                                1.1f, 1.1f, 1.0f}).setDuration(
                                        100);
                        animatorSet.playTogether(animatorXHide, animatorYHide);
                        playerPanel.getLoveButton().setImageResource(R.drawable.btn_player_love_p);
                        playerPanel.getFullLoveButton().setImageResource(R.drawable.btn_player_love_p);
                        animatorSet.start();
                    }

                } else {
                    ToastUtils.getInstance().showToast(activity, "操作失败，请检查网络");
                }

            }
        };
        periscopeLayout.setOnHeartAnimEndCallback(heartAnimEndCallback);
    }

    /**
     * Seeks to 0 and starts again; used by the completion listener to loop the video.
     */
    private void restartPlayback() {
        videoView.seekTo(0);
        videoView.start();
    }

    /**
     * Touch state shared by the touch listener, the two timeout runnables and handleSingleTap; all
     * of it is read and written on the UI thread.
     */
    int touchDownX = 0;
    int touchDownY = 0;
    int touchUpX = 0;
    int touchUpY = 0;
    boolean clickPending = false;
    boolean doubleClickPending = false;
    /**
     * Posted 250 ms after ACTION_DOWN and cleared on up, on cancel or on a large move; running
     * only clears clickPending.
     */
    Runnable clickTimeout = new Runnable() {
        @Override
        public void run() {
            if (clickPending) {
                clickPending = false;
            }
        }
    };
    /**
     * Posted 500 ms after a first tap; when it runs before a second tap, the next tap counts as a
     * first tap again.
     */
    Runnable doubleClickTimeout = new Runnable() {
        @Override
        public void run() {
            if (doubleClickPending) {
                doubleClickPending = false;
            }
        }
    };

    // 500ms 内的第二次点击按双击处理
    private void handleSingleTap(int x, int y) {
        // A tap while doubleClickPending is set completes a double tap and disarms the timeout;
        // otherwise it arms the 500 ms window, and a lone tap does nothing else.
        if (doubleClickPending) {
            Log.d("DancePlayTinyFragment", "waitDoubleClick");
            handleDoubleTap(x, y);
            doubleClickPending = false;
            overlayHandler.removeCallbacks(doubleClickTimeout);
        } else {
            doubleClickPending = true;
            overlayHandler.postDelayed(doubleClickTimeout, 500);
        }
    }

    /**
     * Logged-in users get the heart animation with its y lowered by the status-bar height, and a
     * like is sent only when is_good is "0"; others get a toast and the login screen.
     */
    private void handleDoubleTap(int x, int y) {
        if (AccountManager.isLogin()) {
            periscopeLayout.startBeizerAnimation(
                    com.bokecc.dance.sdk.ScreenUtils.getScreenWidth((Context) activity) / 2 - 100,
                    (int) (videoHeight / 2.0f - ScreenUtils2.getStatusBarHeight(activity) - 85.0f + ScreenUtils2.dip2px(activity, 50.0f) / 2), true);
            if (playerPanel != null
                    && playerPanel.getVideoModel() != null
                    && "0".equals(playerPanel.getVideoModel().is_good)) {
                EventUtils.onEvent(activity, "EVENT_XB_DOUBLE_PLAY_LOVE", "2");
                playerPanel.getLoveTip().stopAnim();
                playerPanel.sendLove(videoInfo.vid, "0");
            }
        } else {
            ToastUtils.getInstance().showToast(activity,
                    activity.getString(R.string.txt_love_login));
            IntentUtils.startLogin((Context) activity);
        }
    }

    private void reportVideoPlaySpeed(String status, int percent) {
        if (videoInfo != null) {
            // An unknown duration reports 0 instead of dividing by zero.
            if (videoDuration <= 0) {
                bufferPercent = 0;
            } else {
                // Long arithmetic truncates before Math.ceil sees the value: 30 s of a 120000 ms
                // video gives 3000000 / 120000 = 25. Looping can push it past 100, which the next
                // line clamps.
                bufferPercent = (int) Math.ceil(1000 * playedSeconds * 100 / videoDuration);
            }
            if (bufferPercent > 100)
                bufferPercent = 100;

            String cdn = currentCdnSource();
            String ishigh = "0";
            // ishigh is "1" for any entry whose define is not "2", "0" for define "2", and "0"
            // when no valid entry exists.
            if (playUrls != null && playUrls.size() > 0 && playUrlIndex < playUrls.size() && playUrls.get(playUrlIndex) != null) {
                String define = playUrls.get(playUrlIndex).define;
                if (!TextUtils.isEmpty(define) && define.equals("2")) {
                    ishigh = "0";
                } else {
                    ishigh = "1";
                }
            }
            // Collects the session values (counted seconds, playId, bufferTime, CDN, source and
            // page names) with fixed flags for online, videotype and lite.
            VideoPlaySpeedModel speedModel = new VideoPlaySpeedModel();
            speedModel.vid = videoInfo.vid;
            speedModel.rate = percent + "";
            speedModel.action = status;
            speedModel.online = "0";
            speedModel.percent = String.valueOf(bufferPercent);
            speedModel.isdownload = "";
            speedModel.videotype = "1";
            speedModel.old_ac = oldActivity;
            speedModel.new_ac = IntentUtils.getPageName(null, "DancePlayTinyActivity");
            speedModel.isnew = "";
            speedModel.buffertime = bufferTime;
            speedModel.cdn_source = cdn;
            speedModel.ishigh = ishigh;
            speedModel.playtime = playedSeconds + "";
            speedModel.playid = playId;
            speedModel.source = source;
            speedModel.client_module = clientModule;
            speedModel.lite = "0";

            // Sent through TaskExecutor with an application context, so the report can outlive the
            // activity.
            TaskExecutor.execute(new PlaySpeedTask(
                    activity.getApplicationContext(), speedModel), new String[]{""});
        }
    }


}
