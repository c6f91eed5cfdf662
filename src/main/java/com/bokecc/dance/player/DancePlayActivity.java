/*
 * Plays one dance video in an IjkVideoView, together with its cover, controls, gestures and a
 * PlayerListController list. The Videoinfo comes from the intent, from an "id" extra or from a
 * scheme URI; requestPlayUrls then fetches PlayUrl candidates, and checkPlayableUrl probes them in
 * order and plays the first reachable one on Wi-Fi, or on mobile data once the user has confirmed.
 * A one-second TimeoutTask does two jobs: before preparation it counts seconds and asks
 * UrlSwitchHandler to move to the next URL, and after preparation it drives ProgressHandler to
 * update the seek bar. Player errors either advance to the next URL or, once the list is
 * exhausted, reach ErrorDialogHandler. The lifecycle callbacks, the phone-call listener and the
 * touch code coordinate through shared flags such as playerPrepared, pausedBeforePrepare,
 * playingOnPause and nearEnd.
 */
package com.bokecc.dance.player;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bokecc.basic.dialog.DialogUtils;
import com.bokecc.basic.dialog.GeneralDialog;
import com.bokecc.basic.permission.PermissionManager;
import com.bokecc.basic.rpc.ApiManager;
import com.bokecc.basic.rpc.ResultListener;
import com.bokecc.basic.rpc.PageCallback.PageInfo;
import com.bokecc.basic.utils.AccountManager;
import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.AppUtil;
import com.bokecc.basic.utils.DateUtil;
import com.bokecc.basic.utils.TimeUtils2;
import com.bokecc.basic.utils.DisplayUtils;
import com.bokecc.basic.utils.FormatUtils;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.StringUtils;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.WeakHandler;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.Constants2;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.broadcastReceiver.NetBroadcastReceiver;
import com.bokecc.dance.interfacepack.TaskCallback;
import com.bokecc.dance.player.controller.PlayerListController;
import com.bokecc.dance.sdk.ScreenUtils;
import com.bokecc.dance.update.ProbeTask;
import com.bokecc.dance.requests.TaskExecutor;
import com.bokecc.sdk.mobile.exception.ErrorCode;
import com.ixdatia.datasdk.model.PlayUrl;
import com.ixdatia.datasdk.model.Videoinfo;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;
import com.ixdatia.ijk.widget.IjkVideoView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.soulwolf.widget.ratiolayout.RatioDatumMode;
import net.soulwolf.widget.ratiolayout.widget.RatioRelativeLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The activity is itself the player's buffering, error and prepared listener, and the
 * AnimationListener for both control fade animations, so each of those callbacks lands in a method
 * of this class.
 */
public class DancePlayActivity extends BaseActivity implements Animation.AnimationListener, IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnPreparedListener {
    public static final String TAG = "DancePlayActivity";

	/**
	 * Stays true until saveBrightness copies the system brightness into the window attributes, so
	 * the first brightness gesture starts from the system value.
	 */
	private boolean brightnessUnset = true;

    /**
     * Candidate stream URLs from getPlayUrlList; a non-empty response replaces the whole list.
     * urlIndex points at the entry being probed or played, and currentUrl holds that entry's url
     * once a switch has happened.
     */
    private ArrayList<PlayUrl> playUrls = new ArrayList<PlayUrl>();
    private String currentUrl = null;
    private int urlIndex = 0;
    /**
     * computeLayoutParams indexes these with zoomIndex: a label containing "%" scales the fitted
     * video size by that percentage, and the first label, which has none, makes the video fill
     * headerLayout.
     */
    private final String[] zoomLabels = {"满屏","100%","75%","50%"};
    /**
     * Set when a URL list request succeeds; TimeoutTask and ProgressHandler switch URLs on timeout
     * only after this is true.
     */
    private boolean urlsLoaded = false;
    public int playShareTime;
    private boolean liked = false;
    /* 视频信息 */
    private Videoinfo videoInfo;

    /**
     * Starts as "0" and is overwritten in order by videoinfo.vid, then the "id" extra, then a
     * scheme URI's vid; the last one set wins.
     */
    private String vid = "0";
    private String childCategory = "";
    /**
     * A timestamp string set in onCreate and cleared in onDestroy; onRestart starts a new session
     * only when it is empty and otherwise marks the session as reused.
     */
    private String sessionId = "";
    private boolean sessionReused = false;
    private String source = "";
    private String clientModule = "";
    private String sourcePage = "";
    private String sourcePosition = "";
    /* 活动 */
    public static DancePlayActivity mDancePlayActivity = null;

    /**
     * Set once seekToHeadTime jumps past the head_t offset; repeatPlay clears it so a replay jumps
     * past the same offset again.
     */
    private boolean headSeeked;
	/**
	 * Set by the completion listener when playback stopped within 3000 ms of the end; it gates
	 * repeatPlay and stops onResume from restarting a finished video.
	 */
	private boolean nearEnd;
	/**
	 * True between BUFFERING_START and BUFFERING_END, except while the user is seeking;
	 * ProgressHandler counts stalled seconds from it and BufferingCheckRunnable keeps polling
	 * while it holds.
	 */
	private boolean buffering;
	private boolean mirror = false;
	private boolean horizontalSwipe = true;
	private boolean pendingSeek = false;
	/**
	 * Set once onError gives up on all URLs; from then on TimeoutTask stops counting toward
	 * another URL switch.
	 */
	private boolean playError = false;
	private boolean orientationLocked = false;
	/**
	 * Set by the first size callback whose height exceeds its width and never cleared here.
	 * Fullscreen then keeps the current orientation and stretches the video to the whole screen.
	 */
	private boolean portraitVideo = false;
	private boolean keepAwake = false;
	private String defaultType = "1";
	private String defaultPosition = "-1";
	private String oldActivity = "";
	private boolean pausedByUser = false;
	private boolean restoreMode = false;
	private boolean holdResume = false;
	/**
	 * fromH5 is set when a scheme URI carried a vid; with uriType "0" as well, onFinish opens the
	 * main screen before finishing.
	 */
	private boolean fromH5 = false;
	private String uriType = "0";
	private int selectedIndex = 0;

	private boolean fullscreen;
	private boolean repeated;
	/**
	 * Makes onPrepared seek to startPosition only on the first preparation, not after a URL switch
	 * re-prepares the player.
	 */
	private boolean firstPrepare = true;
	/**
	 * False from startTimers, playVideoinit and the completion listener's playing branch until
	 * onPrepared. Play, pause, gesture seeking and the head_t jump all wait for it, and
	 * TimeoutTask uses it to choose between timeout counting and progress updates.
	 */
	private boolean playerPrepared;
	private boolean exitRequested;
	/**
	 * Set when the user accepts the mobile-data dialog; checkPlayableUrl plays a reachable URL off
	 * Wi-Fi only after this.
	 */
	private boolean wifiConfirmed;

	private String exitReason;
	
	/**
	 * Seek-bar progress saved from playvideoSpeed when an error triggers a URL switch. onPrepared
	 * seeks to that fraction of the duration and resets it; with a bar max of 100, a value of 40
	 * and a 200000 ms duration, the seek goes to 80000 ms.
	 */
	public int mlastRate = 0;
	/**
	 * Last seek-bar progress reported by the listener, with 99 stored as 100. onPrepared records
	 * load time only while it is still 0, and onError copies it into mlastRate.
	 */
	public int playvideoSpeed = 0;
	
	private AudioManager audioManager;
    private int currentVolume;
    private int maxVolume;
	/**
	 * Holds a Configuration orientation constant that enterFullscreen and exitFullscreen switch.
	 * Volume, brightness and seek gestures do nothing while it is portrait, and the back key
	 * leaves landscape before it closes the screen.
	 */
	private int screenMode;
	/**
	 * Raw screen coordinates and stream volume captured on ACTION_DOWN; every move in onTouchEvent
	 * is measured from them.
	 */
	private float downY, downX, downVolume;
    private IjkVideoView videoView;
    private ProgressBar bufferProgress, playProgress;

    /**
     * Taken from videoInfo.currentPlayTime in onPrepared and passed to seekTo unchanged on the
     * first preparation only.
     */
    private int startPosition;
    private ImageView coverImage;
    private TextView playTimeText, durationText;
    private ImageView playButton, screenSizeButton,backButton;
	private ImageView prePlayButton;
    private SeekBar seekBar;
    private View progressView;
    private View finishView;
    private ViewStub progressStub,finishStub;

	private TextView mirrorButton, slowerButton;
	private ImageView noWifiButton;
	private RatioRelativeLayout headerLayout;

	private RelativeLayout finishLayout, repeatLayout, moreLayout;
	private TextView overlayInfoText;
	private View dividerView;

	private LinearLayout actionLayout;

	private boolean restoreFullscreen = false;
	/**
	 * Set when the activity pauses or a call rings before the player is prepared. onPrepared then
	 * leaves the play icon and wake lock alone, and onResume or the call-idle branch starts
	 * playback once preparation has happened.
	 */
	private boolean pausedBeforePrepare = false;
	/**
	 * Null until a pause or ringing call happens after preparation; it then records whether the
	 * video was playing. Only an explicit true restarts playback, and an explicit false makes
	 * onPrepared pause again.
	 */
	private Boolean playingOnPause;

	/**
	 * Switch timeout in timer ticks, read from AppPrefs. waitCount must exceed it before a switch:
	 * with 5, ticks raise waitCount from 0 to 6 and the seventh tick switches URLs.
	 */
	private int maxWaitTime;
	/**
	 * Index into zoomLabels, set to 1 in initViews and rewritten by every computeLayoutParams
	 * call.
	 */
	private int zoomIndex = 0;
	/**
	 * Runs TimeoutTask every second on the Timer's own thread from onCreate until onDestroy
	 * cancels it.
	 */
	private Timer timer = new Timer();
	private TimeoutTask timeoutTask;
	private int waitCount = 0;
	/**
	 * Static, so the retry count is shared by every instance until onDestroy resets it. An empty
	 * or failed URL response is retried once after 800 ms, and later ones show a toast instead.
	 */
	private static int retryCount = 0;
	private long videoDuration = 0;
	private int runCount = 0;
	/**
	 * Runs PlayTimeTask every second. onStop cancels the task and onRestart schedules a new one,
	 * because a cancelled TimerTask cannot be scheduled again.
	 */
	private Timer secondTimer = new Timer();
	private PlayTimeTask playTimeTask ;
	/**
	 * Incremented once per PlayTimeTask tick while the video is playing, so it approximates
	 * seconds of actual playback in the session.
	 */
	private long runTime = 0;
	/**
	 * True whenever the video is not considered playing; lifecycle callbacks, buffering,
	 * completion and PlayTimeTask all write it.
	 */
	private boolean idle = true;
	/**
	 * Blocks a second getPlayUrlList request while one is in flight; both the success and error
	 * callbacks clear it.
	 */
	private boolean requesting = false;
	private boolean slowMode = false;
	
	/**
	 * View-relative positions from ACTION_DOWN and from the latest move or up event; a drift over
	 * 100 px on either axis stops the touch from counting as a tap or long press.
	 */
	int touchDownX = 0;
	int touchDownY = 0;
	int touchUpX = 0;
	int touchUpY = 0;
	/**
	 * Set on ACTION_DOWN and cleared 250 ms later by clearLongPress. While it is true,
	 * onTouchEvent handles events even outside fullscreen, so a tap can still toggle the controls
	 * in portrait.
	 */
	boolean longPressing = false;

	/**
	 * True during the 300 ms after a first tap; a second tap inside that window counts as a double
	 * tap.
	 */
	boolean awaitingDoubleTap = false;
	
	private PhoneCallListener phoneListener;
	
	private BufferingCheckRunnable bufferingChecker;
	
	/**
	 * Used only to poll BufferingCheckRunnable; that runnable clears everything queued on this
	 * handler when buffering ends.
	 */
	Handler uiHandler=new Handler();
	
	private boolean controlsShownFlag = false;
	
	/**
	 * Holds one of the TOUCH_ constants. The first volume, brightness or seek move locks the
	 * gesture to that kind until the next ACTION_DOWN resets it to TOUCH_NONE.
	 */
	private int touchMode = 0;
    
	Runnable clearLongPress = new Runnable() {
		@Override
		public void run() {
			if (longPressing)
				longPressing = false;
		}
	};
	/**
	 * Posted 300 ms after a first tap. If handleTap has not removed it for a second tap, it
	 * toggles the controls based on controlsVisible.
	 */
	Runnable singleTapAction = new Runnable() {
		@Override
		public void run() {
			if (awaitingDoubleTap) {
				awaitingDoubleTap = false;
				if (controlsVisible)
					setControlVisible(View.GONE,false);
				else
					setControlVisible(View.VISIBLE,true);
			}
		}
	};
	
	/**
	 * sliding by progress bar
	 */
	SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        // Target position in ms computed while dragging; onStopTrackingTouch applies it, so the
        // drag itself issues no seeks.
        int progressValue = 0;
        
		@Override
		public void onStopTrackingTouch(SeekBar view) {
            if (videoView != null) {
				videoView.seekTo(progressValue);
				playTimeText.setText(FormatUtils.formatTime(progressValue));
                LogUtils.info(TAG, "滑动 onStopTrackingTouch");
            }
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
            LogUtils.info(TAG, "滑动 onStartTrackingTouch");
            // isSlide tells the BUFFERING_START handler that the coming stall comes from a seek,
            // so it neither sets buffering nor starts the stall checker; BUFFERING_END clears it.
            isSlide = true;
            idle = true;
		}

        @Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (videoView != null) {
                // Maps bar progress onto the duration: with a 240000 ms duration, a max of 100 and
                // progress 25, the target is 60000 ms.
                progressValue = videoView.getDuration() * progress / seekBar.getMax();
                playvideoSpeed = progress;
                LogUtils.debug(TAG, "progress = " + progressValue + " " + progress + " fromeUser " + fromUser + "   " + FormatUtils.formatTime(progressValue));
                playTimeText.setText(FormatUtils.formatTime(progressValue));
                if (progress == 99) {
                    playvideoSpeed = 100;
                }
            }
		}
	};

    public boolean isSlide = false;//判断用户是否在拖动滚动条

    /**
     * Forwards the broadcast intent to onActivityResult with request and result codes 0, which
     * hands it to shareHelper.onActivityResult. onCreate registers it and onDestroy unregisters
     * it, both on currentActivity.
     */
    class WxLoginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			onActivityResult(0, 0, intent);
		}

	}

	private WxLoginReceiver wxReceiver;
	private PowerManager.WakeLock wakeLock;

	/**
	 * Absent string extras leave these fields null, and "islike" defaults to false.
	 */
	private void readIntentExtras() {
		videoInfo = (Videoinfo) getIntent().getSerializableExtra("videoinfo");
		oldActivity = getIntent().getStringExtra("old_activity");
		source = getIntent().getStringExtra("source");
		clientModule = getIntent().getStringExtra("clientmoudle");
		sourcePage = getIntent().getStringExtra("source_page");
		sourcePosition = getIntent().getStringExtra("source_position");
		liked = getIntent().getBooleanExtra("islike", false);
	}

	private void setNotifierSource(String videoId) {
		// The inherited mIsNotifier flag replaces the source, module and previous-page labels with
		// fixed values.
		if (mIsNotifier) {
			source = "推送";
			clientModule = "播放页";
			oldActivity = "推送页";
		}
	}

	private void fetchVideoInfo(String videoId) {
		// Does nothing without an id or a network; onCreate has already copied the id into vid,
		// which is the value loadVideoById requests.
		if (!TextUtils.isEmpty(videoId) && NetWorkHelper.isNetworkAvailable(this.getApplicationContext())) {
			loadVideoById(videoId, null);
		}
	}

	private void loadAnimations() {
		// Both animations report to this activity, and onAnimationEnd sets the final visibility of
		// the control bar and action row.
		fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.slow_fade_in);
		fadeInAnim.setAnimationListener(this);
		fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.slow_fade_out);
		fadeOutAnim.setAnimationListener(this);
	}

	/**
	 * Looks up and wires every view used later, inflating both ViewStubs at once, so it must run
	 * before any listener or timer touches the views.
	 */
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.iv_player_back);
		finishStub = (ViewStub) findViewById(R.id.stub_player_finish);
		finishView = finishStub.inflate();
        videoView = (IjkVideoView) this.findViewById(R.id.video_view);

		videoView.setAspectRatio(0);
        // Player type 2 is chosen when AppPrefs.hasSo reports true and type 1 otherwise; the same
        // check decides below whether the slow-motion button is shown.
        if (AppPrefs.hasSo(this.getApplicationContext())){
            videoView.setPlayerType(2);
        }else {
            videoView.setPlayerType(1);
        }
        bufferProgress = (ProgressBar) this.findViewById(R.id.bufferProgressBar);
        /*音量的控制*/
		audioManager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
		if (audioManager != null) {
			int streamType = AudioManager.STREAM_MUSIC;
     		maxVolume = audioManager.getStreamMaxVolume( streamType );
     		currentVolume = audioManager.getStreamVolume( streamType );
		}
        noWifiButton = (ImageView) findViewById(R.id.play_btn_nowifi);
		progressStub = (ViewStub) findViewById(R.id.stub_player_progress);
		progressView = progressStub.inflate();
        screenSizeButton = (ImageView) progressView.findViewById(R.id.playScreenSizeBtn);
        playButton = (ImageView) progressView.findViewById(R.id.btnPlay);
        seekBar = (SeekBar) progressView.findViewById(R.id.skbProgress);
		// Stays disabled until onPrepared, so the user cannot drag before there is a duration to
		// map onto.
		seekBar.setEnabled(false);
        durationText = (TextView) progressView.findViewById(R.id.videoDuration);
        playTimeText = (TextView) progressView.findViewById(R.id.playDuration);
        playProgress = (ProgressBar) findViewById(R.id.play_progress);

        playTimeText.setText(FormatUtils.formatTime(0));
        durationText.setText(FormatUtils.formatTime(0));
		
        if (currentVolume == 0) {
        	new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// 音量为零的时候提示用户
		        	ToastUtils.getInstance().showToast(DancePlayActivity.this.getApplicationContext(), "调大音量才能听到声音哦~");
		        	
				}
			}, 1000);
        }
		seekBar.setOnSeekBarChangeListener(seekBarListener);
		playButton.setOnClickListener(clickListener);
		screenSizeButton.setOnClickListener(clickListener);
		// The empty listener makes the bottom bar clickable, so touches on it are consumed by the
		// bar and do not reach what lies beneath.
		progressView.findViewById(R.id.playerBottomLayout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		// Index 1 selects the "100%" label, the fitted size without scaling.
		zoomIndex = 1;
		
		coverImage=(ImageView) this.findViewById(R.id.ivdefult);
        prePlayButton = (ImageView) findViewById(R.id.pre_play_btn);
        prePlayButton.setVisibility(View.GONE);
        
        headerLayout = (RatioRelativeLayout) this.findViewById(R.id.header_wrapper);

		noWifiButton.setOnClickListener(clickListener);
		prePlayButton.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		overlayInfoText = (TextView) findViewById(R.id.player_overlay_info);

		finishLayout = (RelativeLayout) findViewById(R.id.rl_video_finish);
		finishLayout.setOnClickListener(clickListener);
		repeatLayout = (RelativeLayout) findViewById(R.id.rl_video_repeat);
		repeatLayout.setOnClickListener(clickListener);

		moreLayout = (RelativeLayout) findViewById(R.id.rl_video_more);
		moreLayout.setVisibility(View.VISIBLE);
		moreLayout.setOnClickListener(clickListener);
		finishLayout.setVisibility(View.GONE);

		dividerView = this.currentActivity.findViewById(R.id.v_divider);

		actionLayout = (LinearLayout) findView(R.id.stub_player_action);
		mirrorButton = (TextView) findView(R.id.tv_mirror);
		slowerButton = (TextView) findView(R.id.tv_slower);

		mirrorButton.setOnClickListener(clickListener);
		slowerButton.setOnClickListener(clickListener);

		if (AppPrefs.hasSo(this.getApplicationContext())){
			slowerButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation == fadeOutAnim) {
			progressView.setVisibility(View.GONE);
			actionLayout.setVisibility(View.GONE);
		} else if (animation == fadeInAnim) {
			progressView.setVisibility(View.VISIBLE);
			actionLayout.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	/**
	 * Must run before startTimers, which schedules this task.
	 */
	private void createTimeoutTask() {
		// Holds the activity through a WeakReference, so the long-lived Timer does not keep a
		// destroyed activity alive.
		timeoutTask = new TimeoutTask(this);
	}

	/**
	 * Called once from startTimers; registers the error, size, prepared, buffering, completion and
	 * info callbacks on videoView.
	 */
	private void setPlayerListeners() {
        videoView.setOnErrorListener(this);
        videoView.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
				Log.i(TAG, "onVideoSizeChangedwidth " + width+" height "+height + " player.getDuration() " + videoView.isPlaying());
				// Any frame taller than wide marks the video as portrait for the rest of the
				// activity; fullscreen layout reads this flag.
				if (height > width) {
					// portrait video
					portraitVideo = true;
				}

		        if (videoInfo != null) {
					seekToHeadTime();
		        }

                // While playing, resizes the view to screen width by a 16:9 height, refreshes the
                // duration text, pauses and restarts the player, and hides the buffering spinner.
                if (videoView.isPlaying()) {
					RelativeLayout.LayoutParams lp = computeLayoutParams(zoomIndex, ScreenUtils.getScreenWidth(getWindowManager()),
							ScreenUtils.getScreenWidth(getWindowManager()) * 9 / 16);
					lp.addRule(RelativeLayout.CENTER_IN_PARENT);
					videoView.setLayoutParams(lp);
					durationText.setText(FormatUtils.formatTime(videoView
							.getDuration()));
                    try {
                        videoView.pause();
                        videoView.start();
                        bufferProgress.setVisibility(View.GONE);
                        buffering = false;
                    } catch (Exception e){
                        e.printStackTrace();
                    }
				}
			}
        });
        videoView.setOnPreparedListener(this);
        videoView.setOnBufferingUpdateListener(this);
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(IMediaPlayer mp) {
				Log.i(TAG, "OnCompletionListener");

                // A completion while the player reports not playing resets the icons to "play". A
                // stop within 3000 ms of a positive duration also sets nearEnd and shows the
                // finish layout: for example duration 180000 and position 178500 leave 1500 ms, so
                // the finish view appears.
                if(!videoView.isPlaying()){
                    idle = true;
                    playButton.setImageResource(R.drawable.icon_play);
                    prePlayButton.setImageResource(R.drawable.icon_daping_play);
					if (videoView.getDuration() - videoView.getCurrentPosition() <= 3000 && videoView.getDuration() > 0 && videoView.getCurrentPosition() > 0) {
                        nearEnd = true;
					}
					if (nearEnd && finishLayout != null) {
						showFinishView();
                    }
                } else {
                    // If the player still reports playing at completion, it is paused and marked
                    // unprepared until the next onPrepared.
                    if (videoInfo != null) {
						playerPrepared = false;
                        videoView.pause();
                        acquireWakeLock();
                    }
                }
			}
        });

        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(IMediaPlayer mp, int what, int extra) {
				Log.i(TAG, "onInfo: ============buffer: 1:" + what + " 2:" + extra);
				switch (what) {
				// A stall that does not follow a user seek starts a new BufferingCheckRunnable and
				// records its start time; the spinner shows in either case.
				case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    Log.d(TAG,"滑动 MEDIA_INFO_BUFFERING_START");
                    idle = true;
                    if (!isSlide) {
						buffering = true;
                        bufferStartTime = System.currentTimeMillis();
                        bufferingChecker = new BufferingCheckRunnable();
                        uiHandler.post(bufferingChecker);
                    }
                    bufferProgress.setVisibility(View.VISIBLE);
					Log.i(TAG, "MediaPlayer.MEDIA_INFO_BUFFERING_START:701");
					 //701当前缓冲，播放器已经将播放内容的缓冲数据用完且需要重新累积缓冲数据才能重新开始播放
					break;
				// When buffering ends with the player not playing, the controls are scheduled to
				// hide after 5 s and the wake lock is taken; the seek marker isSlide is always
				// cleared here.
				case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    Log.d(TAG,"滑动 MEDIA_INFO_BUFFERING_END");
                    if (videoView != null && !videoView.isPlaying()){
                        controlHandler.sendEmptyMessageDelayed(CONTROL_HIDE,5000);
                        acquireWakeLock();
                    }
                    if (!isSlide) {
                        buffering = false;
                        bufferEndTime = System.currentTimeMillis();
                    }
                    isSlide = false;
                    bufferProgress.setVisibility(View.GONE);
					Log.i(TAG, "MediaPlayer.MEDIA_INFO_BUFFERING_END:702");
					// 702结束缓冲
					break;
				default:
					break;
				}
				return true;
			}
		});

	}

	/**
	 * 如果视频正在播放返回true,否则返回false
     */
	public boolean isVideoPlaying(){
		if (videoView.isPlaying()){
			return true;
		}else {
			return false;
		}
	}


	private void showFinishView() {
		// Only shows the layout; repeatPlay hides it again.
		finishLayout.setVisibility(View.VISIBLE);
	}

	private void seekToHeadTime() {
		// head_t is read as whole seconds and multiplied by 1000: "12" seeks to 12000 ms. The jump
		// happens only for a non-zero value, once per headSeeked cycle and only after preparation,
		// so the size, prepared and repeat paths can all call it, and a non-numeric value is
		// caught and ignored.
		if (!TextUtils.isEmpty(videoInfo.head_t)) {
			LogUtils.debug(TAG,
					"jumpVideoHivemVideoInfo.head_t : " + videoInfo.head_t);
			try {
				int index_t = Integer.valueOf(videoInfo.head_t);
				if (index_t != 0 && !headSeeked && playerPrepared) {
					videoView.seekTo(index_t * 1000);
					headSeeked = true;
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Starts TimeoutTask immediately and then every 1000 ms; a TimerTask can be scheduled only
	 * once, so each call needs a fresh task from createTimeoutTask.
	 */
	private void startTimers() {
        timer.schedule(timeoutTask, 0, 1000);
		playerPrepared = false;

		setPlayerListeners();
	}

    /**
	 * 加载了视频的封面
	 */
	private void loadCoverImage() {
    	try {
    		// Loads the cover only when a picture URL exists; any exception, including a missing
    		// videoInfo, is caught and the default image remains.
    		if (!TextUtils.isEmpty(videoInfo.pic)) {
    			ImageLoader.loadImage(videoInfo.pic, coverImage,
    					R.drawable.defaut_pic, R.drawable.defaut_pic);
    		}
    	} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * First fits videoView's current size into the width by height box, keeping its ratio: a
	 * 640x360 view in a 1080x608 box gives factor min(1.6875, 1.689) and 1080x608 after ceil, and
	 * a 1920x1080 view gives factor max(1.778, 1.776) and 1080x608. The zoom label then scales
	 * that fit, so "75%" turns 1080x608 into 810x456.
	 */
	private RelativeLayout.LayoutParams computeLayoutParams(int position, int width, int height) {
		Log.i(TAG, "position :" + position +" width :"+width+" height :"+height);

		// Also stores the requested index, so later layout passes reuse the last zoom choice.
		zoomIndex = position;
		int videoWidth = videoView.getWidth();
		int videoHeight = videoView.getHeight();

		int fitWidth;
		int fitHeight;

		if (videoWidth <= width && videoHeight <= height) {
			float factor = Math.min(width / (float) videoWidth, height / (float) videoHeight);
			fitWidth = (int) Math.ceil(videoWidth * factor);
			fitHeight = (int) Math.ceil(videoHeight * factor);
		} else {
			float factor = Math.max(videoWidth / (float) width, videoHeight / (float) height);
			fitWidth = (int) Math.ceil(videoWidth / factor);
			fitHeight = (int) Math.ceil(videoHeight / factor);
		}

		String label = zoomLabels[position];

		int finalWidth;
		int finalHeight;

		// indexOf greater than 0 means a number precedes the percent sign; any label without one
		// uses headerLayout's current size instead.
		if (label.indexOf("%") > 0) {
			int percent = FormatUtils.parseInt(label.substring(0, label.indexOf("%")));
			finalWidth = fitWidth * percent / 100;
			finalHeight = fitHeight * percent / 100;
		} else {
			finalWidth = headerLayout.getWidth();
			finalHeight = headerLayout.getHeight();
		}

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(finalWidth, finalHeight);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);

		return lp;
	}
	
	/**
	 * Milliseconds from onCreate to the first onPrepared, recorded only while playvideoSpeed is
	 * still 0.
	 */
	private String loadTimeText ="";
	private long startTime, endTime;
	/**
	 * bufferStartTime bounds how long BufferingCheckRunnable keeps polling.
	 */
	private long bufferStartTime, bufferEndTime;
	
	@Override
	public void onPrepared(IMediaPlayer mp) {
        Log.i(TAG, "onPrepared: ");

		playerPrepared = true;
		waitCount = 0;
		seekBar.setEnabled(true);

        if(videoInfo != null ) {
            seekToHeadTime();
            startPosition = videoInfo.currentPlayTime;
        }

		// The pause icon and the wake lock are applied only when the activity was not paused
		// before preparation finished.
		if (!pausedBeforePrepare) {
			playButton.setImageResource(R.drawable.icon_pause);
			prePlayButton.setImageResource(R.drawable.icon_daping_pause);
			acquireWakeLock();
		}
		// A video that was explicitly not playing when the activity paused is paused again
		// immediately.
		if (playingOnPause != null && !playingOnPause) {
			videoView.pause();
		}

		// Resume from the stored play time only on the first preparation; later preparations rely
		// on mlastRate or the position saved in videoView's tag.
		if (startPosition > 0 && firstPrepare) {
			videoView.seekTo(startPosition);
		}
		firstPrepare = false;
		// Restores the bar position saved by onError before a URL switch, then clears it so it
		// applies only once.
		if (mlastRate > 0) {
			videoView.seekTo(mlastRate * videoView.getDuration() / seekBar.getMax());
			mlastRate = 0;
        }
        videoDuration = videoView.getDuration();

        // Cover, spinner and large play button change 500 ms after preparation, and the controls
        // auto-hide after 5000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                bufferProgress.setVisibility(View.GONE);
                coverImage.setVisibility(View.GONE);
                prePlayButton.setVisibility(View.VISIBLE);
            }
        },500);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				setControlVisible(View.GONE,false);
			}
		}, 5000);

        if (!AppPrefs.hasPlayed(GlobalApplication.getGlobalApp())) {
            AppPrefs.setPlayed(GlobalApplication.getGlobalApp(),true);
        }
        // Lays the video out with the current zoom inside headerLayout, whose size by now reflects
        // the screen mode.
        RelativeLayout.LayoutParams lp = computeLayoutParams(zoomIndex, headerLayout.getWidth(), headerLayout.getHeight());
        videoView.setLayoutParams(lp);
        durationText.setText(FormatUtils.formatTime(videoView.getDuration()));
       
		if (playvideoSpeed == 0) {
			endTime = System.currentTimeMillis();
			loadTimeText = (endTime - startTime) + "";
		}
		// Counts the viewer once through the API, and 3000 ms later writes the local watch history
		// on a background task.
		recordWatchPerson(videoInfo);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                watchTask = new WatchRecordTask();
                TaskExecutor.execute(watchTask, new Videoinfo[]{videoInfo});
            }
        }, 3000);
	}

	@Override
	public void onBufferingUpdate(IMediaPlayer mp, int percent) {
		LogUtils.debug(TAG, "onBufferingUpdate: ");
        if (bufferPercent == 0 || bufferPercent == 100){
            bufferPercent = percent;
        }else {
            seekBar.setSecondaryProgress(percent);
            playProgress.setSecondaryProgress(percent);
        }
	}
	
	private int bufferPercent = 0;
	
    private void repeatPlay() {
        // Acts only after a near-end completion. It clears the end flags, then either jumps to
        // head_t, which works because headSeeked was just reset and the player is still prepared,
        // or seeks to 0; an unparsable head_t also falls back to 0.
        if (nearEnd) {
            idle = false;
            headSeeked = false;
            nearEnd = false;
            try {
                if (!TextUtils.isEmpty(videoInfo.head_t) && Integer.valueOf(videoInfo.head_t) != 0) {
                    seekToHeadTime();
                } else {
                    videoView.seekTo(0);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                videoView.seekTo(0);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            videoView.start();
            prePlayButton.setImageResource(R.drawable.icon_daping_pause);
            playButton.setImageResource(R.drawable.icon_pause);
            finishLayout.setVisibility(View.GONE);
            if (!repeated) {
                repeated = true;
            }
        }
    }

	/**
	 * Records the state last requested through setControlVisible; the tap handler and the gesture
	 * seek read it to decide whether to show or hide.
	 */
	private boolean controlsVisible = false;

	private void setControlVisible(int visible,boolean visibleFlag){
		// Nothing changes while the player is playing with a non-positive duration.
		if (videoView == null || (videoView.isPlaying() && videoView.getDuration() <= 0))
			return;
		controlsVisible = visibleFlag;
		touchControlBar(visible);
	}

	public void touchControlBar(int visible) {
        // Any pending auto-hide is dropped first; showing schedules a new one 5000 ms later, and
        // hiding brings back the thin progress bar.
        controlHandler.removeMessages(CONTROL_HIDE);
        if (progressView == null)
            progressView = progressStub.inflate();
        if (visible == View.VISIBLE) {
            playProgress.setVisibility(View.GONE);
            progressView.startAnimation(fadeInAnim);

            controlHandler.sendEmptyMessageDelayed(CONTROL_HIDE,5000);
        } else {
            playProgress.setVisibility(View.VISIBLE);
            progressView.startAnimation(fadeOutAnim);
        }

	}
	
	@Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        LogUtils.info(TAG, "OnError - Error code: " + what + " Extra code: " + extra + "--get_cdn_sourse:" + getCdnSource());
		try {
			if (extra != 54321) {
				if (playvideoSpeed > 0) {
						mlastRate = playvideoSpeed;
				}
			}
			mp.reset();
			// The code itself passes extra 54321 when no further URL exists. That value, or an
			// index at the end of the list, sends the error code to ErrorDialogHandler: with 3
			// URLs and urlIndex 2, 3 is not below 3, so the dialog path runs.
			if (extra == 54321 || urlIndex + 1 >= playUrls.size()) {
				playError = true;
				Message msg = new Message();
				msg.what = what;
				if (errorHandler != null) {
					errorHandler.sendMessage(msg);
				}
				return true;
			}
			// Otherwise asks UrlSwitchHandler to move to the next URL after 1000 ms.
			urlSwitchHandler.sendEmptyMessageDelayed(2, 1000);
		} catch (IllegalStateException e) {
			Log.e("mVideoView error", "" + e);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * This call restores the state saved by onPause: a prepared video that was playing when paused
	 * and is not near its end restarts here.
	 */
	@Override
	public void onResume() {
		Log.e(TAG, "onResume");
		try {
			// A video that is already playing is no longer idle.
			if (idle && videoView != null && videoView.isPlaying()) {
                idle = false;
			}

			if (restoreFullscreen) {
                exitFullscreen();
                if (!playerPrepared && videoView.isPlaying()) {
                    bufferProgress.setVisibility(View.VISIBLE);
                    coverImage.setVisibility(View.VISIBLE);
                }
            }
            // A pause that came before preparation is cleared here, and playback starts only if
            // the player has since been prepared.
            if (pausedBeforePrepare) {
                pausedBeforePrepare = false;
                if (playerPrepared) {
                    videoView.start();
                    acquireWakeLock();
					finishLayout.setVisibility(View.GONE);
                }
            } else {
				// Otherwise playback restarts only if it was playing at pause time, the player is
				// prepared and the video has not finished.
				if (playingOnPause != null && playingOnPause && playerPrepared && !nearEnd) {
                    playButton.setImageResource(R.drawable.icon_pause);
                    prePlayButton.setImageResource(R.drawable.icon_daping_pause);
                    videoView.start();
                    acquireWakeLock();
					finishLayout.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
            e.printStackTrace();
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
        super.onStop();
        idle = true;
		if (exitRequested) {
			exitReason = "exit";
		} else {
			exitReason = "exit";
		}

		playTimeTask.cancel();
	}

    private String getCdnSource() {
        // Returns the current entry's cdn_source, or "UNKONW" when there is none; onError uses it
        // for logging only.
        String cdn_source = "";
        if (playUrls != null && playUrls.size() > 0) {
            if (playUrls != null && urlIndex < playUrls.size() && playUrls.get(urlIndex) != null){
                cdn_source = playUrls.get(urlIndex).cdn_source;
            }
        }
        return TextUtils.isEmpty(cdn_source) ? "UNKONW" : cdn_source;
    }

    @Override
	protected void onRestart() {
		super.onRestart();
        idle = true;
		// Starts a fresh session with zeroed counters only if sessionId is empty; otherwise the
		// session continues and is marked reused.
		if (TextUtils.isEmpty(sessionId)) {
            runTime = 0;
            runCount = 0;
            sessionId = System.currentTimeMillis() + "";
			sessionReused = false;
		} else {
			sessionReused = true;
		}
		startRunTimer();
	}

	@Override
	public void onPause() {
		Log.e(TAG, "onPause");
        idle = true;

		// The playing state is recorded only for a prepared player; before preparation,
		// pausedBeforePrepare is set instead, so onResume knows which restore path to take.
		if (playerPrepared) {
            playingOnPause = videoView.isPlaying();
		} else {
			pausedBeforePrepare = true;
		}
		videoView.pause();
		releaseWakeLock();

        super.onPause();
	}


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: intent data sets vid and videoInfo before initViews, initViews
		// creates videoView before startTimers registers listeners on it, and playback starts only
		// after both.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_dance_play);

        sessionId = System.currentTimeMillis() + "";
        mDancePlayActivity = this;
        startTime = System.currentTimeMillis();

		screenMode = Configuration.ORIENTATION_PORTRAIT;
		// Seconds the player may stay unprepared or stalled before TimeoutTask or ProgressHandler
		// tries the next URL.
		maxWaitTime = AppPrefs.getSwitchTimeout(this.getApplicationContext());
		readIntentExtras();
		if (videoInfo != null) {
			vid = videoInfo.vid;
			childCategory = videoInfo.child_category;
		}

		// A non-empty "id" extra overrides the vid taken from videoinfo.
		String playid = getIntent().getStringExtra("id");
		if (!TextUtils.isEmpty(playid)) {
			vid = playid;
		}
		setNotifierSource(playid);
		initViews();
		createTimeoutTask();
		startTimers();
		// Playback starts at once only when the intent carried a full Videoinfo; otherwise it
		// starts from the info request made by fetchVideoInfo or parseSchemeUri.
		if (videoInfo != null) {
			checkNetWorkAndStartPlay();
		}
		fetchVideoInfo(playid);

        if (videoInfo != null) {
            loadCoverImage();
        }

        createPhoneListener();
        registerLoginReceiver();
        startRunTimer();

        fromH5 = false;

		parseSchemeUri();
		initShareController();

		// The fade animations are loaded only here, after playback may already have started.
		loadAnimations();
        addChildSlideView(videoView);

		registerWxReceiver();
	}
	private WatchRecordTask watchTask;

    /**
     * 取消异步任务
     *
     * @param task
     */
    private void cancelTask( AsyncTask task) {
        // Cancels with interruption only a task that exists and is not already cancelled, so a
        // null or finished field is harmless.
        if (task != null && !task.isCancelled()) {
            Log.i(TAG, "cancelTask --> " + task.toString());
            task.cancel(true);
        }
    }

    /**
     * Saves the watch history off the main thread: the Videoinfo arrives in the parameter array,
     * and the result is true or null after an exception.
     */
    public class WatchRecordTask extends AsyncTask<Object, Object, Object> {
        private Exception taskError = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... params) {
            return recordInBackground((Videoinfo[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onPostResult((Boolean) result);
        }


        /**
         * Clears the activity's watchTask field once the record is written.
         */
        protected void onPostResult(Boolean result) {
            super.onPostExecute(result);
            cancelTask(watchTask);
            watchTask = null;
            if (taskError == null) {
            }
        }

        protected Boolean recordInBackground(Videoinfo... params) {
            Boolean result = null;
            try {

                Videoinfo videoInfo = params[0];
                saveWatchRecord(videoInfo);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                taskError = e;
                result = null;
            }
            return result;
        }
    }

    /**
     * At most one probe runs at a time; checkPlayableUrl starts nothing while this is non-null,
     * and the probe's result and cancel callbacks clear it.
     */
    private ProbeTask playUrlTask;

    /**
     * Starts the given URL and, after a switch, resumes from the position UrlSwitchHandler stored
     * in the view's tag. Illegal-argument, security, state and other exceptions are logged rather
     * than thrown.
     */
    private void playVideoPath( String videoUrl) {
        try {
            if(videoView!=null&&!TextUtils.isEmpty(videoUrl)) {
                currentUrl = videoUrl;
                if (shareHelper != null) {
                    shareHelper.setPlayUrl(playUrls.get(urlIndex));
                }
                if (!TextUtils.isEmpty(videoUrl)) {
                    videoView.setVideoPath(videoUrl);
                } else {
                    ToastUtils.getInstance().showToast(this.getApplicationContext(), "没有播放地址无法播放");
                }
                // The tag is the Integer position saved just before advancing to the next URL.
                if (videoView.getTag() != null) {
                    videoView.restoreState();
                    videoView.seekTo((Integer) videoView.getTag());
                }
                videoView.start();
            }

        } catch (IllegalArgumentException e) {
            Log.e("mVideoView error", e.getMessage());
        } catch (SecurityException e) {
            Log.e("mVideoView error", e.getMessage());
        } catch (IllegalStateException e) {
            Log.e("mVideoView error", "" + e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * 暂停与播放控制
	 */
    private void togglePlayPause() {
        // Does nothing before preparation. Pausing cancels the auto-hide so the controls stay up,
        // and resuming schedules it again after 5000 ms.
        if (playerPrepared) {
            if (videoView.isPlaying()) {
                pausedByUser = true;
                idle = true;
                pauseplay();
				controlHandler.removeMessages(CONTROL_HIDE);
            } else {
                idle = false;
                resumeplay();
				controlHandler.sendEmptyMessageDelayed(CONTROL_HIDE,5000);
            }
        }
    }

    /**
     * Only a prepared, playing video is paused; the wake lock is released and both icons return to
     * "play".
     */
    public  void pauseplay(){
    	LogUtils.debug(TAG,"暂停了~");
        if (playerPrepared) {
            if (videoView.isPlaying()) {
                videoView.pause();
                // release wakelock
                releaseWakeLock();
                prePlayButton.setImageResource(R.drawable.icon_daping_play);
                playButton.setImageResource(R.drawable.icon_play);
            }
        }
    }

    /**
     * Always clears pausedByUser, but starts playback only when prepared, not playing and not held
     * by holdResume.
     */
    public  void resumeplay(){
		pausedByUser = false;
        if (playerPrepared && !holdResume && !videoView.isPlaying()) {
            videoView.start();
            acquireWakeLock();
            prePlayButton.setImageResource(R.drawable.icon_daping_pause);
            playButton.setImageResource(R.drawable.icon_pause);
        }
    }

	/**
	 * 网络检测并播放
	 */
	public void checkNetWorkAndStartPlay() {
		// Without a network nothing happens. On mobile data the URL list is requested directly and
		// checkPlayableUrl later waits for wifiConfirmed; on Wi-Fi startPlayVideo also hides the
		// no-Wi-Fi button and shows the spinner.
		if (NetWorkHelper.isNetworkAvailable(this)) {
			if (!NetWorkHelper.isWifi(this)) {
				requestPlayUrls(videoInfo);
            } else {
				startPlayVideo(videoInfo);
			}
		}
	}

	/**
	 * 视频开始播放可能加载网络数据
	 * @param videoInfo
	 */
	public void startPlayVideo(Videoinfo videoInfo) {
		// The argument is only checked for null; the request uses the videoInfo field.
		if (videoInfo != null) {
			requestPlayUrls(this.videoInfo);
			noWifiButton.setVisibility(View.GONE);
			bufferProgress.setVisibility(View.VISIBLE);
		}
	}

    @SuppressLint("InlinedApi")
	private void enterFullscreen() {
		try {
			if (mirror) {
				restoreMode = true;
                toggleMirror(false);
			}
			fullscreen = true;
			screenSizeButton.setImageResource(R.drawable.icon_minimize);
			com.bokecc.basic.utils.ScreenUtils.enterFullscreen(this);
			// Only landscape-shaped videos rotate the screen; SDK 9 and later use the
			// sensor-landscape orientation.
			if (!portraitVideo) {
				if (Build.VERSION.SDK_INT >= 9) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));
			// A portrait video fills the whole screen, while a landscape one is fitted with
			// computeLayoutParams inside the screen size.
			if (portraitVideo) {
				headerLayout.a(RatioDatumMode.DATUM_HEIGHT, ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));
				headerLayout.setLayoutParams(lp);
				videoView.setLayoutParams(lp);
			} else {
				headerLayout.a(RatioDatumMode.DATUM_WIDTH, ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));
				headerLayout.setLayoutParams(lp);
				videoView.setLayoutParams(computeLayoutParams(zoomIndex, ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this)));
			}
			screenMode = Configuration.ORIENTATION_LANDSCAPE;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (restoreMode) {
						restoreMode = false;
						toggleMirror(false);
					}
				}
			}, 800);
		} catch (Exception e) {
            e.printStackTrace();
		}
	}
	
    /**
     * Reverses enterFullscreen with the same 800 ms mirror restore. A landscape video is refitted
     * to screen width by width*9/16, so a 1080 px width gives a 607 px height after integer
     * division, and a portrait video takes headerLayout's current size.
     */
    private void exitFullscreen(){
    	try {
    		if (mirror) {
    			restoreMode = true;
    			toggleMirror(false);
    		}
    		fullscreen = false;
    		screenSizeButton.setImageResource(R.drawable.icon_maximize);
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(getWindowManager()), RelativeLayout.LayoutParams.WRAP_CONTENT);
	        headerLayout.a(RatioDatumMode.DATUM_WIDTH, 16.0f, 9.0f);
	        headerLayout.setLayoutParams(lp);
	        com.bokecc.basic.utils.ScreenUtils.exitFullscreen(this);
	        if (!portraitVideo) {
	            videoView.setLayoutParams(computeLayoutParams(zoomIndex, ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenWidth(this) * 9 / 16));
	        } else {
	            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(headerLayout.getWidth(), headerLayout.getHeight());
	            videoView.setLayoutParams(lp2);
	        }
	        screenMode = Configuration.ORIENTATION_PORTRAIT;
	        new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (restoreMode) {
						restoreMode = false;
						toggleMirror(false);
					}
				}
			}, 800);
    	} catch (Exception e) {
            e.printStackTrace();
    	}
    }

	@Override
	public void onConfigurationChanged(Configuration config) {
		Log.i("", "screen orientation-->" + getRequestedOrientation());
		super.onConfigurationChanged(config);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (screenMode == Configuration.ORIENTATION_LANDSCAPE) {
                exitFullscreen();
                return true;
			}
			this.exitRequested = true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Toggles between fullscreen and portrait based on screenMode.
	 */
	public void changeOritation() {
		if (screenMode == Configuration.ORIENTATION_LANDSCAPE)
			exitFullscreen();
		else
			enterFullscreen();
	}

    private ProgressHandler progressHandler = new ProgressHandler(this);
	
	/**
	 * TimeoutTask posts here every second after preparation, so the stall counting and view
	 * updates run on this handler's thread instead of the Timer's.
	 */
	private static class ProgressHandler extends WeakHandler<DancePlayActivity> {
		private boolean ready = false;

        public ProgressHandler(DancePlayActivity activity) {
            super(activity);
        }

		@Override
		public void handleMessage(Message msg) {
			final DancePlayActivity activity = getOwner();
			if (activity != null && activity.videoView != null) {
				// Stalls are counted only while another URL remains after the current one; past
				// maxWaitTime the switch is requested and both the buffering flag and the counter
				// are reset, and any other state zeroes the counter.
				if (activity.buffering) {
					if (activity.urlsLoaded && activity.playUrls.size() > 0
							&& activity.urlIndex < activity.playUrls.size() - 1) {
						if (activity.waitCount > activity.maxWaitTime) {
							activity.urlSwitchHandler.sendEmptyMessageDelayed(2, 0);
							activity.buffering = false;
							activity.waitCount = 0;
						} else {
							activity.waitCount++;
						}
					} else {
						activity.waitCount = 0;
					}
				} else {
					activity.waitCount = 0;
				}
				
                if (activity.videoView.isPlaying()) {
					int duration = activity.videoView.getCurrentPosition();
                    int durationMax = activity.videoView.getDuration();
					if (durationMax > 0) {
						// Converts position to bar progress: 30000 ms of 120000 ms with a max of
						// 100 gives 25.
						long pos = duration * activity.seekBar.getMax() / durationMax;
                        activity.playTimeText.setText(FormatUtils.formatTime(activity.videoView.getCurrentPosition()));
                        activity.seekBar.setProgress((int) pos);
                        activity.playProgress.setProgress((int) pos);

                        // Each progress tick also calls shareHelper.resume 200 ms later.
                        activity.progressHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
                                activity.shareHelper.resume();
							}
						}, 200);
					}
				}
			}
		}
	}

	public Spanned setComment(String json) {
        // Builds HTML with the given count in pink followed by a fixed grey label.
        return Html.fromHtml("<font color=\'#ff5374\'>"
                + json + "</font><font color=\'#999999\'>条评论</font>");
    }

	private void recordWatchPerson(Videoinfo v) {
		try {
            String vids = AppPrefs.getWatchedVids(getApplicationContext());
            // Skips the request when the stored watched-vid string already contains this vid; on
            // success this vid is appended, so each vid is normally counted once per install.
            if (TextUtils.isEmpty(vids) || !vids.contains(v.vid)) {
                ApiManager.getInstance().request(ApiManager.getService().watchPersonNum(v.vid), new ResultListener<Object>() {

                    @Override
                    public void onSuccess(Object data, PageInfo pageInfo) throws Exception {
                        // 设置成功
                        AppPrefs.addWatchedVid(DancePlayActivity.this.getApplicationContext(),videoInfo.vid);
                    }

                    @Override
                    public void onError(String msg, int errorCode) throws Exception {
                        //设置失败，不做任何处理
                    }
                });
            }
		} catch (Exception e) {
            e.printStackTrace();
		}

	}
	
	/**
	 * Used by onNewIntent to restart with new data: it shows the cover and spinner, releases the
	 * current player and surface, and then runs the network check and start sequence.
	 */
	public void playVideoinit (Videoinfo videoInfo){	
		if (videoInfo != null) {
			ImageLoader.loadImage(ImageUrlUtils.getImageUrl(this.videoInfo.pic), coverImage,
	    			R.drawable.defaut_pic, R.drawable.defaut_pic);
			coverImage.setVisibility(View.VISIBLE);
			bufferProgress.setVisibility(View.VISIBLE);
			
		  	// Clearing the flag puts TimeoutTask back into timeout counting and blocks the
		  	// controls until the new stream's onPrepared.
		  	playerPrepared = false;//这个标志很重要
            videoView.stopPlayback();
            videoView.release(true);
            videoView.releaseSurface();
			acquireWakeLock();
			checkNetWorkAndStartPlay();

		}
	}

	/**
	 * @param videoinfo
	 */
	private void saveWatchRecord(Videoinfo videoinfo) {
		try {
			// Stamps the current watch time on the object before it is serialized to JSON and
			// saved; this runs on WatchRecordTask's background thread.
			videoinfo.watchtime = TimeUtils2.getCurrentTime();
			AppPrefs.saveWatchHistory(Videoinfo.tojsonString(videoinfo));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@TargetApi(14)
	@Override
	protected void onDestroy() {
		LogUtils.info(TAG, "onDestroy");
        unregisterWxReceiver();
		sessionId = "";
		// Clears the static reference only if it still points at this instance, so a newer
		// instance keeps it.
		if (mDancePlayActivity == this) {
			mDancePlayActivity = null;
		}
        if (timer != null) {
            timer.cancel();
        }
        if (secondTimer != null) {
            secondTimer.cancel();
        }
        if (timeoutTask != null) {
            timeoutTask.cancel();
        }
      	// onError checks errorHandler for null, so errors reported after this point are dropped.
      	errorHandler.removeCallbacksAndMessages(null);
      	errorHandler = null;

		if (progressHandler != null) {
			progressHandler.removeCallbacksAndMessages(null);
		}
        try {
            // Nulling videoView makes later timer ticks and handler messages skip their work,
            // since each of them checks it first.
            if (videoView != null){
                videoView.stopPlayback();
                videoView.release(true);
                videoView.releaseSurface();
				videoView = null;
            }
		} catch (Exception e) {
            e.printStackTrace();
		}
		
		if (errorDialog != null) {
			errorDialog.dismiss();
		}

		if (shareHelper != null) {
			shareHelper.onDestroy();
		}

		unregisterLoginReceiver();
		releaseWakeLock();

		canclePhoneListener();
		if (phoneListener != null) {
			phoneListener = null;
		}

        cancelTask(watchTask);
        cancelTask(playUrlTask);
        
        // Resets the shared static retry count so the next player instance can retry again.
        retryCount = 0;
        unregisterNetReceiver();
        NetWorkHelper.cachedState = "";
		super.onDestroy();
	}

	/**
	 * Creates and acquires a bright-screen wake lock only when none is held, and turns on
	 * keep-screen-on for the view on every call.
	 */
	private void acquireWakeLock() {
		try {
			if (wakeLock == null) {
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
						getClass().getCanonicalName());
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
	 * The lock is nulled after release, so the next acquireWakeLock creates a fresh one.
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

	/**
	 * Holds the activity through a WeakReference, so the TelephonyManager registration does not
	 * keep a destroyed activity alive.
	 */
	private static class PhoneCallListener extends PhoneStateListener {
		WeakReference<DancePlayActivity> activityRef;

		public PhoneCallListener(DancePlayActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			final DancePlayActivity activity = activityRef.get();
			if (activity != null) {
				Log.i(TAG, "[Listener]电话号码:" + incomingNumber);
				switch (state) {
					// A ringing call pauses the player and records its state in the same fields
					// onPause uses, so hanging up can restore playback.
					case TelephonyManager.CALL_STATE_RINGING:
						Log.i(TAG, "[Listener]等待接电话:" + incomingNumber);
						try {
							if (activity.playerPrepared) {
								// Read before pause(), so the idle branch resumes playback only
								// if the video was playing.
								activity.playingOnPause = activity.videoView.isPlaying();
								activity.videoView.pause();
							} else {
								activity.pausedBeforePrepare = true;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case TelephonyManager.CALL_STATE_OFFHOOK:
						Log.i(TAG, "[Listener]通话中:" + incomingNumber);
						break;
					// On hang-up, playback resumes through resumePlay if it was paused before
					// preparation and the player is now prepared, or if it was playing when the
					// call rang; the play icons are not changed here.
					case TelephonyManager.CALL_STATE_IDLE:
						Log.i(TAG, "[Listener]电话挂断:" + incomingNumber);

						try {
							if (activity.restoreFullscreen) {
								activity.exitFullscreen();
								if (!activity.playerPrepared && activity.videoView.isPlaying()) {
									activity.bufferProgress.setVisibility(View.VISIBLE);
									activity.coverImage.setVisibility(View.VISIBLE);
								}
							}
							if (activity.pausedBeforePrepare) {
								activity.pausedBeforePrepare = false;
								if (activity.playerPrepared) {
									activity.videoView.resumePlay();
									activity.acquireWakeLock();
								}
							} else if (activity.playingOnPause != null && activity.playingOnPause && activity.playerPrepared) {
								activity.videoView.resumePlay();
								activity.acquireWakeLock();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;

				}
				super.onCallStateChanged(state, incomingNumber);
			}
		}
	}

	public void createPhoneListener() {
		// Any failure while registering is only printed, and phoneListener stays set.
		try {
			phoneListener = new PhoneCallListener(this);
			TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
			telephonyManager.listen(phoneListener,
					PhoneStateListener.LISTEN_CALL_STATE);
		} catch (Exception e) {
            e.printStackTrace();
		}
	}

	public void canclePhoneListener() {
		// LISTEN_NONE stops call-state callbacks to the listener.
		if (phoneListener != null) {
			TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
			telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// 当activity重用的时候获取最新的数据。
		videoInfo = (Videoinfo)getIntent().getSerializableExtra("videoinfo");
        initShareController();
		playVideoinit(videoInfo);
	}

	/**
	 * Shows at most one error dialog at a time, and nothing while the activity is gone or the
	 * video is playing. Only the three known ErrorCode values map to a message, and any other code
	 * shows no dialog.
	 */
	private static class ErrorDialogHandler extends
			WeakHandler<DancePlayActivity> {
		AlertDialog.Builder dialogBuilder;
		/**
		 * The button listener is empty, so the button only closes the dialog.
		 */
		DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		};

		public ErrorDialogHandler(DancePlayActivity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final DancePlayActivity activity = getOwner();
			if (activity == null
					|| (activity.videoView != null
                    && activity.videoView.isPlaying())) {
				return;
			}
			boolean hasError = true;
			String errorMessage = "";
            if (ErrorCode.INVALID_REQUEST.Value() == msg.what) {
				errorMessage = "无法播放此视频，请检查视频状态";
            } else if (ErrorCode.NETWORK_ERROR.Value() == msg.what) {
				errorMessage = "无法播放此视频，请检查网络状态";
            } else if (ErrorCode.PROCESS_FAIL.Value() == msg.what) {
				errorMessage = "无法播放此视频，请检查帐户信息";
			} else {
				hasError = false;
			}
			if (hasError && (activity.errorDialog == null || !activity.errorDialog.isShowing())) {
				dialogBuilder = new AlertDialog.Builder(activity);
				activity.errorDialog = dialogBuilder.setTitle("提示")
						.setMessage(errorMessage)
						.setPositiveButton("OK", dismissListener).show();
			}
			super.handleMessage(msg);
		}
	}

    /**
     * 切换视频源
     */
    private static class UrlSwitchHandler extends WeakHandler<DancePlayActivity> {

        public UrlSwitchHandler(DancePlayActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            final DancePlayActivity dancePlayActivity = getOwner();
            if (dancePlayActivity != null) {
                try {
                    if (message.what == 1) {
                        if (dancePlayActivity.videoView != null) {
                            dancePlayActivity.videoView.setVideoPath(dancePlayActivity.currentUrl);
                            try {
                                dancePlayActivity.videoView.start();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }

                    } else if (message.what == 2) {
                        if (dancePlayActivity.videoView != null) {
                            if (dancePlayActivity.urlIndex + 1 < dancePlayActivity.playUrls.size()) {
                                try {
									int duration = dancePlayActivity.videoView.getCurrentPosition();
									// playVideoPath reads this tag to resume the new stream at the
									// same position.
									dancePlayActivity.videoView.setTag(duration);
                                    dancePlayActivity.urlIndex++;
                                    dancePlayActivity.currentUrl = dancePlayActivity.playUrls.get(dancePlayActivity.urlIndex).url;
                                    PlayUrl playUrl = dancePlayActivity.playUrls.get(dancePlayActivity.urlIndex);
                                    if(dancePlayActivity.shareHelper != null){
                                        dancePlayActivity.shareHelper.setPlayUrl(playUrl);
                                    }
                                    String cdnSource = dancePlayActivity.playUrls.get(dancePlayActivity.urlIndex).cdn_source;
									dancePlayActivity.checkPlayableUrl(dancePlayActivity.currentUrl);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                dancePlayActivity.onError(dancePlayActivity.videoView.getIMediaPlayer(), ErrorCode.INVALID_REQUEST.Value(), 54321);
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

	/**
	 * 视频播放出错handler
	 */
    private ErrorDialogHandler errorHandler = new ErrorDialogHandler(this);
    /**
     * 地址切换handler
     */
    private UrlSwitchHandler urlSwitchHandler = new UrlSwitchHandler(this);
    
	/**
	 * Runs every second on the Timer thread. Before preparation it counts ticks and requests a URL
	 * switch after maxWaitTime; after preparation it hands the tick to ProgressHandler.
	 */
	private static class TimeoutTask extends TimerTask {
		WeakReference<DancePlayActivity> activityRef;

		public TimeoutTask(DancePlayActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void run() {
			final DancePlayActivity activity = activityRef.get();
			if (activity != null && activity.videoView != null) {
				if (!activity.playerPrepared) {
					Log.i(TAG, "handleMessage: before timeoutTime " + activity.waitCount);
					// Counting happens only with no final error, no pending fullscreen restore, a
					// loaded list and another URL after the current one; otherwise the counter
					// stays at zero.
					if (!activity.playError && !activity.restoreFullscreen && activity.urlsLoaded
							&& activity.playUrls.size() > 0 && activity.urlIndex < activity.playUrls.size() - 1) {

						if (activity.waitCount > activity.maxWaitTime) {
							activity.urlSwitchHandler.sendEmptyMessageDelayed(2, 0);
							activity.waitCount = 0;
						} else {
							activity.waitCount++;
						}
					} else {
						activity.waitCount = 0;
					}
				} else {
					activity.progressHandler.sendEmptyMessage(0);

				}
			}
		}
	}

    /**
     * CONTROL_HIDE and TOAST_HIDE are the two message codes ControlHandler understands; each is
     * removed before being sent again so only the latest deadline applies.
     */
    private static final int CONTROL_HIDE = 5;
	private final Handler controlHandler = new ControlHandler(this);

    private static class ControlHandler extends WeakHandler<DancePlayActivity> {
        public ControlHandler(DancePlayActivity activity) {
            super(activity);
        }

        @Override
		public void handleMessage(Message msg) {
			final DancePlayActivity activity = getOwner();
			if (activity != null) {
				switch (msg.what) {
					case TOAST_HIDE:
						activity.hideOverlayInfo();
						break;
					case CONTROL_HIDE:
						activity.setControlVisible(View.GONE, false);
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Requests the URL list unless the activity is finishing, there is no info or a request is
	 * already in flight.
	 */
	private void requestPlayUrls(final Videoinfo videoinfo) {
		if (currentActivity != null && !currentActivity.isFinishing()
			&& videoinfo != null && !requesting) {
			requesting = true;
			ApiManager.getInstance().request(ApiManager.getService().getPlayUrlList(videoinfo.vid), new ResultListener<ArrayList<PlayUrl>>() {

				@Override
				public void onSuccess(ArrayList<PlayUrl> result, PageInfo pageInfo) throws Exception {
					requesting = false;
					urlsLoaded = true;
					{
						try {
							if (result != null && result.size() > 0) {
								// A non-empty response replaces the list and restarts from index
								// 0; probing begins only when the first entry has a cdn_source, so
								// an entry without one starts no probe.
								playUrls.clear();
								for (int i = 0; i < result.size(); i++) {
									PlayUrl pu = result.get(i);
									playUrls.add(pu);
								}
								if (playUrls.size() > 0) {
									String cdnSource = playUrls.get(0).cdn_source;
                                    urlIndex = 0;
									if(shareHelper != null){
										shareHelper.setPlayUrl(playUrls.get(urlIndex));
									}
									if (!TextUtils.isEmpty(cdnSource))
										checkPlayableUrl(playUrls.get(urlIndex).url);
								}

							} else {
								// Because retryCount is shared, the first empty response retries
								// after 800 ms and the second shows a toast.
								retryCount++;
								if (retryCount == 1) {
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											requestPlayUrls(videoInfo);
										}
									}, 800);
								} else {
									ToastUtils.getInstance().showToast(currentActivity, "无法播放此视频，请检查网络状态");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onError(String msg, int errorCode) throws Exception {
					requesting = false;
					// Errors are retried the same way only when the video has a siteid; otherwise
					// the server message is shown at once.
					if (videoInfo != null && !TextUtils.isEmpty(videoInfo.siteid)) {
						retryCount++;
						if (retryCount == 1) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									requestPlayUrls(videoInfo);
								}
							}, 800);
						} else {
							ToastUtils.getInstance().showToast(DancePlayActivity.this, msg);
						}
					} else {
						ToastUtils.getInstance().showToast(DancePlayActivity.this, msg);
					}
				}
			});
		}
	}

	/**
	 * Probes one URL at a time through ProbeTask. When the result arrives, playUrlTask is cleared
	 * first so the recursive probe of the next URL can start. An unreachable URL moves to the next
	 * entry with a cdn_source, and the end of the list reports the 54321 error.
	 */
	private void checkPlayableUrl(final String videoUrl) {
		if (!TextUtils.isEmpty(videoUrl) && playUrlTask == null) {
        	playUrlTask = new ProbeTask(new TaskCallback(){

				@Override
				public Object runTask(String... params) {
					return null;
				}
				@Override
				public void onTaskResult(Object result) {
					playUrlTask = null;
					if (videoView != null) {
						boolean reachable = ((ProbeTask.ProbeResult) result).reachable;
						try {
							if (reachable) {
								// A reachable URL plays only on Wi-Fi or after the user confirmed
								// mobile data; otherwise it waits for the no-Wi-Fi button flow.
								if (NetWorkHelper.isWifi(currentActivity) || wifiConfirmed) {
									playVideoPath(videoUrl);
								}
							} else if (urlIndex + 1 < playUrls.size()) {
								urlIndex++;
								currentUrl = playUrls.get(urlIndex).url;
                                String cdnSource = playUrls.get(urlIndex).cdn_source;
                                if(shareHelper != null){
                                    shareHelper.setPlayUrl(playUrls.get(urlIndex));
                                }
                                if (!TextUtils.isEmpty(cdnSource))
                                    checkPlayableUrl(currentUrl);
                            } else {
								onError(videoView.getIMediaPlayer(), ErrorCode.INVALID_REQUEST.Value(), 54321);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}
				@Override
				public void onTaskCancelled(Object result) {
					playUrlTask = null;
				}

			});
        	TaskExecutor.execute(playUrlTask, new String[]{videoUrl});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (shareHelper != null) {
			shareHelper.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Hides the "more" entry and its divider and centers the repeat button in its parent.
	 */
	public void hideFinishShareView() {
		moreLayout.setVisibility(View.GONE);
		dividerView.setVisibility(View.GONE);
		RelativeLayout.LayoutParams rLayoutParams = (RelativeLayout.LayoutParams) repeatLayout.getLayoutParams();
		rLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		repeatLayout.setLayoutParams(rLayoutParams);
	}

	private Dialog errorDialog;

	private NetBroadcastReceiver netReceiver;

	private void unregisterNetReceiver() {
		if (netReceiver != null) {
			unregisterReceiver(netReceiver);
		}
		// The field is cleared even when no receiver was registered.
		netReceiver = null;
	}

	private GeneralDialog wifiDialog;
	private PlayerListController shareHelper;
	/**
	 * Passed to shareHelper, which sends it login outcomes. Each code is first forwarded to
	 * GlobalApplication.LoginHandler; 1 shows success and sends three refresh broadcasts, while -1
	 * and -2 show the login-failed message.
	 */
	private Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (GlobalApplication.LoginHandler != null) {
				GlobalApplication.LoginHandler.sendEmptyMessage(msg.what);
			}
			switch (msg.what) {
			case 1:
				Log.v("", "finish");
                ToastUtils.getInstance().showToast("登录成功",Toast.LENGTH_SHORT);
				Intent uiIntent = new Intent("com.bokecc.dance.logoutorlogin");
				currentActivity.sendBroadcast(uiIntent);
				Intent intent = new Intent("com.evdaro.dance.refreshhome");
				currentActivity.sendBroadcast(intent);
				Intent actionIntent = new Intent("com.bokecc.dance.login");
				actionIntent.putExtra("login_type", "2");
				currentActivity.sendBroadcast(actionIntent);
				break;
			case -1:
				Log.v("", "error");
				Toast.makeText(currentActivity, R.string.login_failed2,
						Toast.LENGTH_SHORT).show();
				break;
			case -2:
				Log.v("", "cancel");
				Toast.makeText(currentActivity, R.string.login_failed2,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};

	/**
	 * Re-enables the controls hidden by the no-Wi-Fi state, then resumes; resumeplay still needs a
	 * prepared player.
	 */
	private void resumeWifiPlay() {
        playButton.setClickable(true);
        playButton.setVisibility(View.VISIBLE);
        prePlayButton.setVisibility(View.VISIBLE);
        seekBar.setEnabled(true);
        hideNoWifiButton();
        resumeplay();
	}

	private static final int TOAST_HIDE = 4;
    View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
                case R.id.iv_player_back: //后退按钮
                    if (screenMode == Configuration.ORIENTATION_LANDSCAPE) {
                        exitFullscreen();
                    } else {
                        onBackPressed();
                    }
                    break;
                case R.id.playScreenSizeBtn: //全屏控制
                    if (screenMode == Configuration.ORIENTATION_LANDSCAPE) {
                        exitFullscreen();
                    } else {
                        enterFullscreen();
                    }
                    break;
                case R.id.pre_play_btn://小播放按钮播放
                case R.id.btnPlay://播放暂停 按钮
                    togglePlayPause();
                    break;
                case R.id.play_btn_nowifi://没有网络的提示
                    // With no network the dialog only informs. Otherwise confirming sets
                    // wifiConfirmed and either starts loading URLs or resumes a paused video;
                    // cancelling does nothing.
                    if (!NetWorkHelper.isNetworkAvailable(currentActivity)) { //无网
                        DialogUtils.createDialog(DancePlayActivity.this,new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        },null,"提示","请确认你的网络是否连接？","知道了","");
                    } else { //有网
                        wifiDialog = DialogUtils.createDialogFromResIds(DancePlayActivity.this,new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        wifiConfirmed = true;
                                        if (!wifiPaused) {
                                            startPlayVideo(videoInfo);
                                        } else {
                                            resumeWifiPlay();
                                        }
                                    }
                                },new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {


                                    }
                                },R.string.only_wifi_title, R.string.only_wifi_body,
                                R.string.only_wifi_ok,R.string.only_wifi_cancel);
                    }
                    break;
                case R.id.rl_video_repeat://重播按钮
                    if (videoInfo != null) {
                    	repeatPlay();
                    }
                    break;

                // Slow motion and mirroring are toggles; their button color shows the current
                // state.
                case R.id.tv_slower://慢速
                    toggleSlowMotion();
                    break;
                case R.id.tv_mirror://镜像
                    toggleMirror(true);
                    break;

                case R.id.tv_finish_share_wxChat:
                    if (shareHelper != null) {
                        shareHelper.setProgress(Constants2.SHARE_WECHAT);
                    }
                    break;
                case R.id.tv_finish_share_friends:
                    if (shareHelper != null) {
                        shareHelper.setProgress(Constants2.SHARE_MOMENTS);
                    }
                    break;
                default:
                    break;
            }
		}
	};

	private boolean wifiPaused ; // 2G 3G提示，是否在wifi下停止了播放
    
    /**
     * Re-posts itself every second while buffering lasts, for at most 1800000 ms (30 minutes)
     * after bufferStartTime. When buffering has ended it clears everything queued on uiHandler,
     * which only carries this poll.
     */
    private class BufferingCheckRunnable implements Runnable {

        public BufferingCheckRunnable(){

        }

        @Override
        public void run() {
            if (buffering) {
                if (System.currentTimeMillis() - bufferStartTime <= 1800000) {
                    uiHandler.postDelayed(bufferingChecker, 1000);
                }
            } else {
                uiHandler.removeCallbacksAndMessages(null);
            }
        }
    }

	/**
	 * 视频播放的时间计算
	 */
	private static class PlayTimeTask extends TimerTask {
        WeakReference<DancePlayActivity> activityRef;

        public PlayTimeTask(DancePlayActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Each tick recomputes idle from the player's playing state, and counts runTime only while
         * playing.
         */
        @Override
        public void run() {
            final DancePlayActivity activity = activityRef.get();
            if (activity != null) {
                try {
                    if (activity.videoView != null && activity.videoView.isPlaying()) {
                        activity.idle = false;
                    } else {
                        activity.idle = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!activity.idle) {
                    Log.d("DancePlayActivity", "runTime : " + activity.runTime);
                    activity.runTime++;
                }
            }
        }
    }
    
	@Override
	public void onBackPressed() {
		onFinish();
	}

    public void onFinish() {
        // A scheme launch with type "0" opens the main screen first; the static reference is then
        // cleared and the activity finishes.
        if (fromH5 && !TextUtils.isEmpty(uriType) && uriType.equals("0")) {
            ActivityNavigator.openMainFromScheme(this, fromH5);
        }
        if (mDancePlayActivity != null)
        	mDancePlayActivity = null;
        exitRequested = true;
        finish();
    }

    /**
	 * 开启计时器
	 */
	private void startRunTimer() {
        // A new task on each call, because the one cancelled in onStop cannot be rescheduled.
        playTimeTask = new PlayTimeTask(this);
		secondTimer.schedule(playTimeTask, 0, 1000);
	}

	private void unregisterLoginReceiver() {
		if (loginReceiver != null) {
			unregisterReceiver(loginReceiver);
		}
	}

	private LoginReceiver loginReceiver;
	private void registerLoginReceiver() {
		// Listens for three actions; only the login or logout broadcast does anything, refreshing
		// the share list for a known vid.
		loginReceiver = new LoginReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.bokecc.dance.logoutorlogin");
		intentFilter.addAction("com.evdaro.dance.profile.follow");
		intentFilter.addAction("com.evdaro.dance.profile.unfollow");
		registerReceiver(loginReceiver, intentFilter);
	}
	
	private class LoginReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
			case "com.bokecc.dance.logoutorlogin":
				if (videoInfo != null && !TextUtils.isEmpty(videoInfo.vid) && shareHelper != null) {
					shareHelper.refreshInfo();
				}
				break;
			case "com.evdaro.dance.profile.follow":
			case "com.evdaro.dance.profile.unfollow":
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.i(TAG, "Activity-onRequestPermissionsResult() PermissionsManager.notifyPermissionsChange()");
		// Permission results go to PermissionManager without calling super.
		PermissionManager.getInstance().notifyPermissionsChange(permissions, grantResults);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        LogUtils.info(TAG, "onTouchEvent 1111" + fullscreen);
        DisplayUtils.handleTouch(this);
        if (!fullscreen && !longPressing && event.getAction() != MotionEvent.ACTION_DOWN) {
            return super.onTouchEvent(event);
        } else {
            LogUtils.info(TAG, "onTouchEvent 2222");
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            if (screenMinSize == 0) {
                screenMinSize = Math.min(metrics.widthPixels, metrics.heightPixels);
            }
            // Distances are measured from the raw down point. distance is the
            // vertical-to-horizontal ratio, and distanceY is the horizontal travel in centimeters:
            // 400 px at 400 dpi is 2.54 cm. With no horizontal travel the ratio is infinite, and
            // with no travel at all it is NaN, which fails every comparison below.
            float vDistance = event.getRawY() - downY;
            float hDistance = event.getRawX() - downX;
            float distance = Math.abs(vDistance / hDistance);
            float distanceY = hDistance / metrics.xdpi * 2.54f;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = (int) event.getX();
                    touchDownY = (int) event.getY();
                    longPressing = true;
                    controlHandler.postDelayed(clearLongPress, 250);
                    downY = event.getRawY();
                    if (audioManager != null) {
                        downVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    }
                    touchMode = TOUCH_NONE;
                    downX = event.getRawX();
                    break;

                case MotionEvent.ACTION_MOVE:
                    touchUpX = (int) event.getX();
                    touchUpY = (int) event.getY();

                    // Moving more than 100 px on either axis ends the long-press window.
                    if (Math.abs(touchUpX - touchDownX) > 100 || Math.abs(touchUpY - touchDownY) > 100) {
                        longPressing = false;
                        controlHandler.removeCallbacks(clearLongPress);
                    }
                    // A ratio above 2 counts as vertical. The right half of the screen adjusts
                    // volume and the left half brightness, and horizontalSwipe decides whether the
                    // left half is given to brightness.
                    if (distance > 2.0) {
                        if (!horizontalSwipe || downX > metrics.widthPixels / 2)
                            adjustVolume(vDistance);
                        if (horizontalSwipe && downX < metrics.widthPixels / 2)
                            adjustBrightness(vDistance);
                    }

                    // Every move updates the seek preview; only ACTION_UP applies the seek.
                    seekByGesture(distance, distanceY, false);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    longPressing = false;
                    controlHandler.removeCallbacks(clearLongPress);
                    break;
                case MotionEvent.ACTION_UP:
                    seekByGesture(distance, distanceY, true);
                    touchUpX = (int) event.getX();
                    touchUpY = (int) event.getY();
                    // A release more than 100 px from the down point is a drag, not a tap, so the
                    // tap logic is skipped.
                    if (Math.abs(touchUpX - touchDownX) > 100 || Math.abs(touchUpY - touchDownY) > 100) {
                        longPressing = false;
                        controlHandler.removeCallbacks(clearLongPress);
                        break;
                    }
                    longPressing = false;
                    controlHandler.removeCallbacks(clearLongPress);
                    handleTap(touchUpX, touchUpY);
                    return super.onTouchEvent(event);
            }

            // Reports the event as consumed only when it became a volume, brightness or seek
            // gesture.
            return touchMode != TOUCH_NONE;
        }
	}
    private void handleTap(int touchUpX,int touchUpY) {
		// A second tap inside the 300 ms window cancels the pending single-tap toggle and becomes
		// a double tap; otherwise the window opens.
		if (awaitingDoubleTap) {
			onDoubleTap(touchUpX,touchUpY);
			awaitingDoubleTap = false;
			controlHandler.removeCallbacks(singleTapAction);
		} else {
			awaitingDoubleTap = true;
			controlHandler.postDelayed(singleTapAction, 300);
		}
	}

	private void onDoubleTap(int x,int y) {
		Log.d(TAG, "we can do sth for double click here");
        // A double tap pauses shareHelper, but only for a logged-in user.
        if (AccountManager.isLogin() && shareHelper != null) {
            shareHelper.pause();
        }
	}

	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_VOLUME = 1;
	private static final int TOUCH_BRIGHTNESS = 2;
	private static final int TOUCH_SEEK = 3;

    // 设置音量
    private int screenMinSize;
    private float downBrightness;
	/**
	 * Ignored in portrait or when the gesture is already another kind. Upward swipes raise the
	 * volume: with screenMinSize 1080, maxVolume 15 and a 540 px upward swipe, delta2 is -7, so a
	 * start volume of 5 becomes 12, clamped to 0..15, and the overlay shows 80 %.
	 */
	private void adjustVolume( float delta) {
		if (screenMode == Configuration.ORIENTATION_PORTRAIT)
			return;
		int positive;
        if (touchMode == TOUCH_NONE || touchMode == TOUCH_VOLUME) {
			positive = -1;
		} else
			return;
        touchMode = TOUCH_VOLUME;
        int delta2 = (int) ((delta / screenMinSize) * maxVolume);
        int vol = (int) Math.min(Math.max(downVolume + positive * delta2, 0),
        		maxVolume);
		if (delta2 != 0 && audioManager != null) {
        	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
			// show volume info
        	currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        	String vol2 = getString(R.string.volume) + "\u00A0" + currentVolume * 100 / maxVolume + " %";
            showOverlayInfo(vol2, 1000);
        }
	}

	/**
	 * Copies the system brightness, 0 to 255, into the window as a 0 to 1 fraction: 128 becomes
	 * about 0.502. If the setting cannot be read, 0.01 is used.
	 */
	private void saveBrightness() {
		float brightness = 0.01f;
		try {
			brightness = Settings.System.getInt(getContentResolver(),
					"screen_brightness") / 255.0f;
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.screenBrightness = brightness;
		getWindow().setAttributes(layoutParams);
		brightnessUnset = false;
	}

	/**
	 * The starting brightness is captured on the first move of each gesture, and upward swipes
	 * brighten. A 540 px upward swipe on a 1080 px minimum side adds 0.035, clamped to 0.01..1,
	 * and the overlay shows the value times 15 rounded, so 0.5 shows 8.
	 */
	private void adjustBrightness(float delta) {
		if (screenMode == Configuration.ORIENTATION_PORTRAIT)
			return;
		int positive;
        if (touchMode == TOUCH_NONE || touchMode == TOUCH_BRIGHTNESS) {
			positive = -1;
		} else
			return;
		if (brightnessUnset) {
			saveBrightness();
		}
        if (touchMode == TOUCH_NONE) {
            downBrightness = getWindow().getAttributes().screenBrightness;
        }
        touchMode = TOUCH_BRIGHTNESS;
        float delta2 = positive * delta / screenMinSize * 0.07f;
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.screenBrightness = Math.min(Math.max(
				downBrightness + delta2, 0.01f), 1);
		getWindow().setAttributes(layoutParams);

		// show brightness info
        String brightnessPercent = getString(R.string.brightness) + "\u00A0"
                + Math.round(layoutParams.screenBrightness * 15);
		showOverlayInfo(brightnessPercent,1000);
	}

    /**
     * Ignored in portrait or before preparation. A move counts only when it is mostly horizontal
     * and at least 1 cm long; the step is 3000 ms plus 600000 times (cm/8)^4. A 4 cm swipe gives
     * 3000 + 37500 = 40500 ms, and the result is clamped to the range from 0 to the duration.
     */
    private void seekByGesture(float distance, float distanceY, boolean up) {
        LogUtils.info(TAG, "doSeekTouch 1111");
        if (screenMode == Configuration.ORIENTATION_PORTRAIT || !playerPrepared)
            return;
        LogUtils.info(TAG, "doSeekTouch 2222");
        // 以水平方向为主的滑动才进行拖动
        if (!(distance > 0.5) && !(Math.abs(distanceY) < 1.0f)) {
            LogUtils.info(TAG, "doSeekTouch 3333");
            if (touchMode == TOUCH_NONE || touchMode == TOUCH_SEEK) {
                LogUtils.info(TAG, "doSeekTouch 4444");
                touchMode = TOUCH_SEEK;
				if (!controlsVisible)
	                setControlVisible(View.VISIBLE,true);
				long duration = videoView.getDuration();
                long controlPosition = videoView.getCurrentPosition();

                // minimal step 3000ms
                int delta = (int) (Math.signum(distanceY) * (3000 + (10 * 60 * 1000) * Math.pow(distanceY / 8.0f, 4)));
                if (delta > 0 && delta + controlPosition > duration)
                    delta = (int) (duration - controlPosition);
                if (delta < 0 && delta + controlPosition < 0)
                    delta = (int) -controlPosition;

                if (up && duration > 0) {
                    // Marking the seek as user-made keeps the stall that follows from counting
                    // toward a URL switch.
                    isSlide = true;
					videoView.seekTo((int) (controlPosition + delta));
                }
                if (duration > 0) {
                    String seekStatus = String.format("%s (%s)", FormatUtils.formatTime(controlPosition
                            + delta), FormatUtils.formatTime(duration));
                	showOverlayInfo(seekStatus,1000);
                }
            }
        }
    }

	private void showOverlayInfo(String text,int time) {
		overlayInfoText.setVisibility(View.VISIBLE);
		overlayInfoText.setText(text);

		// A new message replaces the pending hide, so the overlay disappears time ms after the
		// latest call.
		controlHandler.removeMessages(TOAST_HIDE);
        controlHandler.sendEmptyMessageDelayed(TOAST_HIDE, time);
	}

    /**
     * 隐藏信息浮层
     */
	private void hideOverlayInfo() {
		// INVISIBLE keeps the overlay's layout space, and the controls are hidden along with it if
		// they are showing.
		overlayInfoText.setVisibility(View.INVISIBLE);
		if (controlsVisible){
            setControlVisible(View.GONE,false);
        }
	}

    // 处理scheme
	private void parseSchemeUri() {
		try {
			// Acts only when the intent's scheme equals the app's scheme resource. type, page and
			// position are read even without a vid, and a missing parameter comes back null, which
			// the isEmpty checks downstream accept.
			String intentAction = getIntent().getScheme();
			String scheme = getResources().getString(R.string.tangdouspeedscheme);
			if (!TextUtils.isEmpty(intentAction) && intentAction.equals(scheme)) {
				Uri uri = getIntent().getData();
				if (uri != null) {
                    String paramVid = uri.getQueryParameter("vid");
					uriType = uri.getQueryParameter("type");
					sourcePage = uri.getQueryParameter("page");
					sourcePosition = uri.getQueryParameter("position");

					//构造推荐系统参数
					String strategyid = uri.getQueryParameter("strategyid");
					String ruuid = uri.getQueryParameter("ruuid");
					String recsid = uri.getQueryParameter("recsid");
					String rsource = uri.getQueryParameter("rsource");
					HashMapReplaceNull<String,Object> hashMapReplaceNull=new HashMapReplaceNull<>();
					hashMapReplaceNull.put("strategyid",strategyid);
					hashMapReplaceNull.put("ruuid",ruuid);
					hashMapReplaceNull.put("recsid",recsid);
					hashMapReplaceNull.put("rsource",rsource);

					if (!TextUtils.isEmpty(paramVid)) {
						vid = paramVid;
						fromH5 = true;
						// Only a VIEW intent relabels the source and module as coming from the
						// scheme link.
						if ("android.intent.action.VIEW".equals(getIntent()
                                .getAction())) {
							source = "H5跳转";
							clientModule = "H5跳转";
						}
						loadVideoById(paramVid,hashMapReplaceNull);
					}
				}
			}
		} catch (Exception e) {
            e.printStackTrace();
		}
	}

	private void loadVideoById( String vid,HashMapReplaceNull<String,Object> params) {
		// Checks the argument but requests this.vid; both callers assign the same id to vid before
		// calling.
		if (!TextUtils.isEmpty(vid) && NetWorkHelper.isNetworkAvailable(this.getApplicationContext())) {
            getVideoInfoById(this.vid);
		}
	}

	/**
	 * 获取视频信息
	 */
    public void getVideoInfoById(String vid) {
        // A successful response replaces videoInfo and then refreshes the share list and cover
        // before the network-check start; a failure only shows the server message.
        if (!TextUtils.isEmpty(vid)){
            ApiManager.getInstance().request(ApiManager.getService().getVideoinfoByid(vid), new ResultListener<Videoinfo>() {
                @Override
                public void onSuccess(Videoinfo result, PageInfo pageInfo) throws Exception {
                    if (result != null) {
                        videoInfo = result;
                        initShareController();
                        loadCoverImage();
                        checkNetWorkAndStartPlay();
                    }
                }

                @Override
                public void onError(String msg, int errorCode) throws Exception {
					ToastUtils.getInstance().showToast(msg);
                }
            });
        }
    }

	private void hideNoWifiButton() {
		noWifiButton.setVisibility(View.GONE);
	}

	private void initShareController() {
		// The controller is built once with the vid known at that moment; later calls only pass in
		// new video info and the login handler.
		if (shareHelper == null) {
			ListView listView = (ListView) findView(R.id.listView);
            shareHelper = new PlayerListController(this, listView, vid);
		}
		if (videoInfo != null)
            shareHelper.setVideoInfo(videoInfo);
        shareHelper.setHandler(loginHandler);
	}

	private void registerWxReceiver() {
		wxReceiver = new WxLoginReceiver();
		IntentFilter filter = new IntentFilter("com.bokecc.dance.action.ACTION_LOGIN_WX_SUCCEED");
		// Registered on currentActivity; onDestroy unregisters it there.
		currentActivity.registerReceiver(wxReceiver, filter);

	}

	private void unregisterWxReceiver() {
		currentActivity.unregisterReceiver(wxReceiver);
	}

    private void toggleSlowMotion() {
		// Slow motion plays at 0.4 times normal speed; its button is visible only when
		// AppPrefs.hasSo is true.
		if (!slowMode) {
			slowMode = true;
			showOverlayInfo("慢速播放", 1000);
			slowerButton.setTextColor(Color.parseColor("#ff5050"));
			videoView.setSpeed(0.4f);
		} else {
			slowMode = false;
			showOverlayInfo("正常播放", 1000);
			slowerButton.setTextColor(Color.parseColor("#ffffff"));
			videoView.setSpeed(1.0f);
		}

	}

    private void toggleMirror(boolean showHint) {
		// Flips the mirror flag, the button color and the view's mirroring together. The
		// fullscreen methods pass false so their temporary toggles show no overlay text.
		if (mirror) {
			mirror = false;
			if (showHint)
				showOverlayInfo("正常播放", 1000);
			mirrorButton.setTextColor(Color.parseColor("#ffffff"));
		} else {
			mirror = true;
			if (showHint)
				showOverlayInfo("镜面播放", 1000);
			mirrorButton.setTextColor(Color.parseColor("#ff5050"));
		}

		videoView.toggleMirror();
	}


	private Animation fadeInAnim;
	private Animation fadeOutAnim;
	
}
