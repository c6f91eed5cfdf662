/*
 * Overlay for a local video player that sits on top of an IjkVideoView and drives it from buttons,
 * a progress bar, an A–B range bar and touch gestures. Construction inflates and binds the layout,
 * registers a battery receiver and reads audio limits. setVideoView must then be called before any
 * control is used, because every playback action goes through videoView. Timed work runs through
 * messages: controlHandler fades the overlay and info text and refreshes progress about once a
 * second, abLoopHandler polls the A–B range every second, and a Timer counts playback seconds on
 * its own thread. The hosting Context must be an Activity, since display, window and finish calls
 * cast it.
 */
package com.bokecc.dance.activity.localPlayer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.utils.AppUtil;
import com.bokecc.basic.utils.FormatUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.WeakHandler;
import com.bokecc.dance.R;
import com.bokecc.dance.sdk.VerticalSeekBar;
import com.ixdatia.ijk.widget.IjkVideoView;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.florescu.android.rangeseekbar.RangeSeekBar;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * FrameLayout that inflates the player controls into itself. Each constructor stores the context
 * and runs initView, so views, listeners, the battery receiver and audio limits are ready before
 * any setter is called.
 */
public class MenuController extends FrameLayout {

    private String vid;
   private   String title;

    @BindView(R.id.tv_back)
    TextView mBackButton;
    @BindView(R.id.player_overlay_length)
    TextView mLength;
    @BindView(R.id.player_overlay_systime)
    TextView mSysTime;
    @BindView(R.id.player_overlay_info)
    TextView mInfo;
    @BindView(R.id.player_overlay_battery)
    TextView mBattery;
    @BindView(R.id.player_overlay_title)
    TextView mTvTitle;
    @BindView(R.id.player_overlay_forward)
    ImageButton mForward;
    @BindView(R.id.player_overlay_backward)
    ImageButton mBackward;
    @BindView(R.id.player_overlay_header)
    View mOverlayHeader;
    @BindView(R.id.option_overlay)
    View mOverlayOption;
    @BindView(R.id.progress_overlay)
    View mOverlayProgress;

    /** 播放、暂停按钮 */
    @BindView(R.id.player_play)
    ImageButton mPlayPause;
    @BindView(R.id.player_overlay_time)
    TextView mTime;
    @BindView(R.id.player_overlay_seekbar)
    SeekBar mSeekbar;
    @BindView(R.id.player_overlay_seekbarAB)
    RangeSeekBar mSeekbarAB;
    @BindView(R.id.audio_overlay_seekbar)
    VerticalSeekBar audio_overlay_seekbar;
    @BindView(R.id.audio_value_text)
    TextView audio_value_text;
    @BindView(R.id.tvslower)
    TextView mTvSlower;
    @BindView(R.id.tvMirror)
    TextView mTvMirror;
    @BindView(R.id.tvAB)
    TextView mTvAB;

    private String oldActivity="";
    private AudioManager audioManager;
    private int maxVolume;
    private int currentVolume;
    /**
     * Holds one of the TOUCH_* values. It is reset to TOUCH_NONE on every ACTION_DOWN and set by
     * whichever gesture claims the touch first, which then blocks the others until the finger
     * lifts.
     */
    private int touchMode;
    /**
     * Smaller screen side in pixels, used as the full-scale drag distance for volume and
     * brightness gestures.
     */
    private int screenMinSize;
    /**
     * Touch start point in raw screen pixels and the music volume at ACTION_DOWN; each move is
     * measured against these, not against the previous event.
     */
    private float touchStartY;
    private float touchStartX;
    private float startVolume;
    private boolean slowMotion = false;// 慢动作播放
    private boolean headerPinned = false;
    private boolean showRemaining = false;// 选择显示剩余时间
    private boolean minChanged = false;
    private boolean maxChanged = false;
    /**
     * Last range values reported by the A–B bar, compared with each new report to tell which thumb
     * moved.
     */
    private double abMin = 0;
    private double abMax = 0;

    private long durationMs = 0l;
    private int pendingCount = 0;// 待处理中的控制信息

    private Context context;

    private boolean brightnessGesture = true;// 是否使用亮度手势
    private boolean abLoop = false;// AB循环
    private boolean userSeeking;// 正在拖动进度条
    private boolean overlayShown;// 对UI控制隐藏或显示
    /**
     * Recomputed by computeProgress on every seekbar change, whether it came from the user or from
     * refreshProgress.
     */
    public int progressPercent = 0;// 播放进度百分比
    public boolean seekApplied = false;// 手势滑动触发seek事件
    private IjkVideoView videoView;


    private boolean needBrightnessSave = true;
    /**
     * Window brightness at the start of the current brightness drag; the drag offset is always
     * added to this base.
     */
    private float downBrightness;

    private String lastValue = "0";
    private boolean paused = false;// 判断视频暂停

    /** time /ms */
    private int abLoopTolerance = 2000;// ab循环误差允许范围

    public void setVid(String vid) {
        this.vid = vid;
    }
    /**
     * Writes straight to the bound TextView, which works any time after construction because
     * binding happens in initView.
     */
    public void setTitle(String title) {
        this.title = title;
        mTvTitle.setText(title);
    }

    public void setSlowerVisibility(int visibility) {
        if (mTvSlower !=null) {
            mTvSlower.setVisibility(visibility);
        }
    }

    public void setOldActivity(String oldActivity){

        this.oldActivity=oldActivity;
    }

    /**
     * Must run before play, seek, gesture or timer calls, all of which dereference videoView. It
     * also installs the prepared listener, which shows the overlay and starts the second counter
     * once the video is ready.
     */
    public void setVideoView(IjkVideoView videoView) {
        this.videoView = videoView;
        bindPlayerListener();
    }

    public boolean isPaused() {
        return paused;
    }

    public MenuController(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public MenuController(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }


    public MenuController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }
    /**
     * Order matters here: the layout must be inflated and bound before listeners are attached,
     * getDisplayRange must set screenMinSize before any gesture divides by it, and initAudio must
     * set maxVolume before volume percentages are computed.
     */
    private void initView(){
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.layout_menu_local_video_player_activity, this);
        ButterKnife.bind(this);
        // 按钮注册事件
        ButtonClickListener listener = new ButtonClickListener();
        mBackButton.setOnClickListener(listener);
        mPlayPause.setOnClickListener(listener);
        mTvSlower.setOnClickListener(listener);
        mTvMirror.setOnClickListener(listener);
        mTvAB.setOnClickListener(listener);
        mForward.setOnClickListener(listener);
        mBackward.setOnClickListener(listener);
        mTime.setOnClickListener(controlClickListener);
        mLength.setOnClickListener(controlClickListener);
        getDisplayRange();
        getButtery();

        mSeekbar.setOnSeekBarChangeListener(seekBarListener);
        mSeekbarAB.setOnRangeSeekBarChangeListener(rangeSeekListener);
        initAudio();
    }

    private void bindPlayerListener() {
        videoView.setOnPreparedListener(new tv.danmaku.ijk.media.player.IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                showOverlay(OVERLAY_TIMEOUT);
                startTimer();
            }
        });
    }

    /**
     * 获取电池电量
     */
    private void getButtery()
    {
        // One receiver handles both battery updates and a sleep action that finishes the host
        // Activity. unregisterBatteryReceiver is the matching call the owner makes when the player
        // closes.
        IntentFilter batteryfilter = new IntentFilter();
        batteryfilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        batteryfilter.addAction("org.videolan.vlc.SleepIntent");
        context.registerReceiver(mBatteryReceiver, batteryfilter);
    }

    /**
     * 取消广播
     */
    public void unregisterBatteryReceiver()
    {
        if (mBatteryReceiver != null)
            context.unregisterReceiver(mBatteryReceiver);
    }

    /**
     * 根据分率设置屏幕默认值
     */
    private void getDisplayRange()
    {
        /** 获取屏幕分辨率 */
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Only the first measurement is kept. min(width, height) gives the same value in both
        // orientations, so rotation does not change the gesture scale.
        if (screenMinSize == 0)
            screenMinSize = Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    /** 播放暂停按钮 */
    private void togglePlayPause()
    {
        // The button shows the action it will take next: after pausing it shows the play drawable,
        // after starting it shows pause. The paused flag mirrors this for isPaused.
        if (videoView.isPlaying())
        {
            videoView.pause();
            paused = true;
            mPlayPause.setBackgroundResource(R.drawable.btn_play);
        } else
        {
            videoView.start();
            paused = false;
            mPlayPause.setBackgroundResource(R.drawable.btn_pause);
        }
    }

    /** 慢动作播放 */
    private void toggleSlowMotion()
    {
        if (!slowMotion)
        {
            slowMotion = true;
            showInfo("慢速播放", 1000);
            mTvSlower.setBackgroundResource(R.drawable.slow_stroke_p);
            mTvSlower.setTextColor(Color.parseColor("#f05626"));
            mTvSlower.setTextColor(getResources().getColor(R.color.tab_text_color_p));

            // Rate 0.5f halves playback speed; the else branch restores 1.0f and the normal white
            // styling.
            videoView.setSpeed(0.5f);
        } else
        {
            slowMotion = false;
            showInfo("正常播放", 1000);
            mTvSlower.setBackgroundResource(R.drawable.slow_stroke);
            mTvSlower.setTextColor(getResources().getColor(R.color.white));
            videoView.setSpeed(1.0f);
        }
    }

    /** ab循环播放 */
    private void toggleAbLoop()
    {
        // Flips the flag, styles the button, and hands the real switch-over to
        // setSeekbarABVisible, which starts or stops the once-a-second loop check.
        if (!abLoop)
        {
            abLoop = true;
            showInfo("AB循环播放", 1000);
            mTvAB.setBackgroundResource(R.drawable.slow_stroke_p);
            mTvAB.setTextColor(Color.parseColor("#f05626"));
            mTvAB.setTextColor(getResources().getColor(R.color.tab_text_color_p));
            setSeekbarABVisible(View.VISIBLE);
        } else
        {
            abLoop = false;
            showInfo("取消AB循环播放", 1000);
            mTvAB.setBackgroundResource(R.drawable.slow_stroke);
            mTvAB.setTextColor(getResources().getColor(R.color.white));
            setSeekbarABVisible(View.GONE);
        }
    }

    /**
     * distance is an absolute target in milliseconds, not an offset. The forward and back buttons
     * pass the current position plus or minus 10000.
     */
    public void seekToPosition(int distance)
    {
        videoView.seekTo(distance);
        showOverlay(OVERLAY_TIMEOUT);
    }

    /** attention to AB loop */
    private void setABLoop(boolean forcePlay)
    {
        // Called once a second by abLoopHandler with forcePlay false. It jumps back to the start
        // marker whenever playback leaves the selected range. Equal markers give an empty range
        // and disable the jump.
        if (abLoop)
        {
            double min = (double) mSeekbarAB.getSelectedMinValue();
            double max = (double) mSeekbarAB.getSelectedMaxValue();
            if (min != max)
            {
                // The tolerance is added before comparing, so the jump happens about two seconds
                // early. With markers 30000–50000, position 48500 gives 50500 ≥ 50000 and seeks to
                // 30000. Position 27000 gives 29000 ≤ 30000 and also seeks to the start.
                int curtime = (int) getTime() + abLoopTolerance;
                if ((curtime >= (long) max || curtime <= (long) min) || forcePlay)
                {
                    videoView.seekTo((int) min);
                    refreshProgress();
                    mTime.setText(FormatUtils.formatTime((long) min));
                }
            }
        }
    }

    private boolean canAutoHide()
    {
        // The per-second progress chain keeps running only while the overlay is visible, the user
        // is not dragging and the video plays. Otherwise it stops until showOverlay sends a new
        // SHOW_PROGRESS.
        return !userSeeking && overlayShown && videoView.isPlaying();
    }

    private int refreshProgress()
    {
        // The seekbar max is set to the duration in milliseconds on each call, so progress and max
        // share one unit and onProgressChanged can seek with the raw value. The returned position
        // lets ControlHandler align its next tick.
        int time = (int) getTime();
        /** 屏幕视频总时长 */
        int length = videoView.getDuration();

        durationMs = length;
        mSeekbar.setMax(length);
        mSeekbar.setProgress(time);

        /** 系统时间 */
        mSysTime.setText(DateFormat.getTimeFormat(context).format(new Date(System.currentTimeMillis())));

        if (time >= 0)
            mTime.setText(FormatUtils.formatTime(time));

        // In remaining mode, length 90000 and time 30000 show "- " plus the formatted 60000. A
        // zero length always shows the plain length.
        if (length >= 0)
            mLength.setText((showRemaining && length> 0) ? "- " + FormatUtils.formatTime(length - time) : FormatUtils.formatTime(length));

        return time;
    }

    /**
     * 显示Seekbar AB
     *
     * @param state
     *            visable，inVisable，GONE
     */
    private void setSeekbarABVisible(int state)
    {
        // The range bar spans the whole duration in milliseconds; multiplying and then dividing by
        // 100 leaves the integer duration unchanged.
        mSeekbarAB.setVisibility(state);
        mSeekbarAB.a(0.0, videoView.getDuration() * 100 / 100);

        // 0 is View.VISIBLE. While the range bar shows, the main seekbar is disabled and gets the
        // dot thumb. Any other state restores seeking, the normal thumb, and stops polling.
        if (state == 0)
        {
            abLoop = true;
            mSeekbar.setEnabled(false);

            Drawable drawable = this.getResources().getDrawable(R.drawable.dian);
            drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
            mSeekbar.setThumb(drawable);
            final int pos = (int) getTime();
            final int length = videoView.getDuration();

            // The initial range is 20% of the duration next to the current position. With a
            // duration of 100000, distance is 20000. Position 50000 selects 30000–50000, ending at
            // the current point. Position 10000 is less than distance, so it selects 10000–30000,
            // starting at the current point.
            int distance = videoView.getDuration() * 2 / 10;
            Log.i("MenuLocalPlayer", "pos " + pos + " length " + length+ " ddistance " + distance);
            if (pos >= distance)
            {
                Log.i("MenuLocalPlayer", "(pos - distance) * 1.0 " +(pos - distance) * 1.0);
                mSeekbarAB.setSelectedMinValue(((pos - distance) * 1.0));
                mSeekbarAB.setSelectedMaxValue(((int) getTime() * 100 / 100));
            } else
            {
                mSeekbarAB.setSelectedMinValue(((int) getTime() * 100 / 100));
                mSeekbarAB.setSelectedMaxValue(((pos + distance) * 1.0));
            }
            // Starts the once-a-second loop check; the hide branch removes any pending check so
            // the chain ends.
            abLoopHandler.sendEmptyMessage(SHOW_MINBAR);
        } else
        {
            abLoop = false;
            mSeekbar.setEnabled(true);
            abLoopHandler.removeMessages(SHOW_MINBAR);

            Drawable drawable = this.getResources().getDrawable(R.drawable.thumb);
            drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
            mSeekbar.setThumb(drawable);
        }
    }

    /**
     * Returns a rounded-up percentage, or 0 when length is 0 to avoid dividing by zero. For
     * example, time 1234 and length 10000 give 0.1234, which becomes 12.34 and then 13.
     */
    public int computeProgress(Integer time, long length)
    {
        Double Progress = 0.0;

        if (length == 0) {
            Progress = 0.0;
        }else{

            Progress = (time*1.00)/length;
        }

        int progress = (int) Math.ceil((new Double(Progress)*100));
        return progress;
    }

    /** 控制界面自动隐藏时间 /ms */
    private static final int OVERLAY_TIMEOUT = 30000;

    /**
     * 非事件消息
     **/
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    private static final int FADE_OUT_INFO = 4;

    /** 播放计时（秒） */
    private long runSeconds = 0l;
    /**
     * Handles FADE_OUT, SHOW_PROGRESS and FADE_OUT_INFO for the controller. It returns without
     * work when getOwner() gives null.
     */
    private static class ControlHandler extends WeakHandler<MenuController>
    {
        public ControlHandler(MenuController owner)
        {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg)
        {
            MenuController fragment = getOwner();
            if (fragment == null) return;
            int pos;
            switch (msg.what)
            {
                case FADE_OUT:
                    fragment.hideOverlay(false);
                    break;
                case SHOW_PROGRESS:
                    pos = fragment.refreshProgress();
                    if (fragment.canAutoHide())
                        sendMessageDelayed(obtainMessage(SHOW_PROGRESS), 1000 - (pos % 1000));
                    break;
                case FADE_OUT_INFO:
                    fragment.hideInfo();
                    break;
            }
        }
    }

    /**
     * Tapping the elapsed or total time toggles remaining-time display. showOverlay sends an
     * immediate SHOW_PROGRESS, so the new format appears at once.
     */
    private final View.OnClickListener controlClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            showRemaining = !showRemaining;
            showOverlay(OVERLAY_TIMEOUT);
        }
    };

    /** 播放器事件Handler */
    private final Handler playerHandler = new PlayerEventHandler(this);
    /**
     * Reads an int "event" from the message data. The listed codes are logged under the names
     * shown, 260 also shows the overlay, and unlisted codes are logged in hex.
     */
    private static class PlayerEventHandler extends WeakHandler<MenuController>
    {
        public PlayerEventHandler(MenuController owner)
        {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg)
        {
            MenuController fragment = getOwner();
            if (fragment == null) return;
            switch (msg.getData().getInt("event"))
            {
                case 260:
                    Log.i("MenuLocalPlayer", "MediaPlayerPlaying");
                    fragment.showOverlay(OVERLAY_TIMEOUT);
                    break;
                case 261:
                    Log.i("MenuLocalPlayer", "MediaPlayerPaused");
                    break;
                case 262:
                    Log.i("MenuLocalPlayer", "MediaPlayerStopped");
                    break;
                case 265:
                    Log.i("MenuLocalPlayer", "MediaPlayerEndReached");
                    break;
                case 268:
                case 274:
                    break;
                case 266:
                    Log.i("MenuLocalPlayer", "MediaPlayerEncounteredError");
                    break;
                default:
                    Log.e("MenuLocalPlayer",String.format("Event not handled (0x%x)", msg.getData().getInt("event")));
                    break;
            }
            fragment.togglePlayPause();
        }
    }

    /** 设置用户手势滑动控制 */
    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener()
    {

        // 3600000 ms is one hour, which keeps the overlay up for the whole drag. Releasing returns
        // to the normal 30 s timeout and fades the time label at once.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
            userSeeking = true;
            showOverlay(3600000);
        }

        @Override public void onStopTrackingTouch(SeekBar seekBar)
        {
            userSeeking = false;
            showOverlay(OVERLAY_TIMEOUT);
            hideInfoSoon();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            // Only user drags seek, so programmatic setProgress calls from refreshProgress do not
            // loop back into seekTo. showInfoSticky keeps the time visible without a fade until
            // the drag stops.
            if (fromUser)
            {
                videoView.seekTo(progress);
                refreshProgress();
                mTime.setText(FormatUtils.formatTime(progress));
                showInfoSticky(FormatUtils.formatTime(progress));

            }
            progressPercent = computeProgress(progress, videoView.getDuration());

        }
    };
    /**
     * Reacts to drags on the A–B range bar. It compares the new values with abMin and abMax to
     * find the moved thumb, then stores them for the next report.
     */
    private final RangeSeekBar.OnRangeSeekBarChangeListener rangeSeekListener = new RangeSeekBar.OnRangeSeekBarChangeListener()
    {

        @Override
        public void a(RangeSeekBar bar, Object minValue, Object maxValue, MotionEvent event)
        {
            double min_value = (Double) minValue;
            double max_value = (Double) maxValue;
            minChanged = min_value != abMin;
            maxChanged = max_value != abMax;
            abMax = max_value;
            abMin = min_value;
            switch (event.getAction())
            {
                // Stops loop polling while a thumb is held, so playback is not pulled back to the
                // start marker mid-drag.
                case MotionEvent.ACTION_DOWN:
                    abLoop = false;
                    abLoopHandler.removeMessages(SHOW_MINBAR);
                break;
                case MotionEvent.ACTION_MOVE:
                    try
                    {
                        String content = FormatUtils.formatTime(Double.valueOf(min_value).longValue()) + " - " + FormatUtils.formatTime(Double.valueOf(max_value).longValue());
                        showInfo(content, 1000);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                // The position follows the thumb being dragged so the frame at that edge is
                // visible. If both values changed, the start marker wins.
                if (minChanged) videoView.seekTo((int) min_value);
                else if (maxChanged) videoView.seekTo((int) max_value);
                break;
                // Lifting the thumb turns looping back on and restarts the once-a-second check
                // with the new range.
                case MotionEvent.ACTION_UP:
                    abLoop = true;
                abLoopHandler.sendEmptyMessage(SHOW_MINBAR);
                break;
            }
        }
    };


    /** AB循环检查消息 */
    private static final int SHOW_MINBAR = 5;
    /**
     * Each SHOW_MINBAR runs one loop check and reposts itself after 1000 ms while abLoop is set.
     * Clearing abLoop or removing SHOW_MINBAR ends the chain.
     */
    private Handler abLoopHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            Message m = null;
            switch (msg.what)
            {
                case SHOW_MINBAR:
                    setABLoop(false);
                    if (abLoop)
                    {
                        m = obtainMessage(SHOW_MINBAR);
                        sendMessageDelayed(m, 1000);
                    }
                break;
            }

            super.handleMessage(msg);
        }
    };

    /** 电池 */
    private final BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // Colour bands: 50% and above is green, 30–49% is yellow, and below 30% is red. A
            // missing level extra reads as 0 and shows red.
            if (action.equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED))
            {
                int batteryLevel = intent.getIntExtra("level", 0);
                if (batteryLevel >= 50)
                {
                    mBattery.setTextColor(Color.GREEN);
                }
                else if (batteryLevel >= 30)
                {
                    mBattery.setTextColor(Color.YELLOW);
                }
                else
                {
                    mBattery.setTextColor(Color.RED);
                }
                mBattery.setText(String.format("%d%%", batteryLevel));
            }
            else if (action.equalsIgnoreCase("org.videolan.vlc.SleepIntent"))
            {
                // Close video player activity after sleep timer expires
                ((Activity) MenuController.this.context).finish();
            }
        }};

    /** 定时任务 */
    private Timer timer = new Timer();

    /** 基于返回的时间秒计时器  */
    private TimerTask timerTask;
    /**
     * The task runs immediately and then every 1000 ms on the Timer's background thread, not on
     * the UI thread.
     */
    public void startTimer()
    {
        timerTask = new RunTimeTask();
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Cancels both the Timer and the current task; the null checks guard a task that was never
     * created.
     */
    public void stopTimer()
    {
        if (this.timer != null)
            this.timer.cancel();
        if (this.timerTask != null)
            this.timerTask.cancel();
    }

    /**
     * Counts whole seconds since startTimer; it only increments runSeconds and logs it.
     */
    class RunTimeTask extends TimerTask
    {
        @Override
        public void run()
        {
            runSeconds++;
            Log.i("MenuLocalPlayer", "runTime " + runSeconds);
        }
    }

    /**
     * 显示信息
     *
     * @param text
     *            字符串信息
     */
    private void showInfo(String text, int duration) {
        // Removing the pending fade first lets the newest message get its full duration. Repeated
        // calls during a swipe keep the text up until 1000 ms after the last one.
        mInfo.setVisibility(View.VISIBLE);
        mInfo.setText(text);
        controlHandler.removeMessages(FADE_OUT_INFO);
        controlHandler.sendEmptyMessageDelayed(FADE_OUT_INFO, duration);
    }

    private final Handler controlHandler = new ControlHandler(this);

    private void showInfoRes(int textid, int duration) {
        mInfo.setVisibility(View.VISIBLE);
        mInfo.setText(textid);
        controlHandler.removeMessages(FADE_OUT_INFO);
        controlHandler.sendEmptyMessageDelayed(FADE_OUT_INFO, duration);
    }
    /** 显示信息 */
    private void showInfoSticky(String text) {
        mInfo.setVisibility(View.VISIBLE);
        mInfo.setText(text);
        // No fade is scheduled, so the text stays until something posts FADE_OUT_INFO, as
        // onStopTrackingTouch does through hideInfoSoon.
        controlHandler.removeMessages(FADE_OUT_INFO);
    }

    /**
     * Hide the info text after the given delay.
     *
     * @param duration
     *            time based
     */
    private void hideInfoAfter(int duration) {
        // Earlier fades are not removed, so an older pending FADE_OUT_INFO can still hide the text
        // sooner.
        controlHandler.sendEmptyMessageDelayed(FADE_OUT_INFO, duration);
    }

    /** hide infomation soon */
    private void hideInfoSoon() {
        hideInfoAfter(0);
    }
    /** Remove info text */
    private void hideInfo() {
        // The fade animation runs only when the label is visible. INVISIBLE keeps its layout
        // space, so the overlay does not shift.
        if (mInfo.getVisibility() == View.VISIBLE)
            mInfo.startAnimation(AnimationUtils.loadAnimation(context,
                    android.R.anim.fade_out));
        mInfo.setVisibility(View.INVISIBLE);
    }

    /** 显示视图 */
    private void showOverlay(int duration) {
        // Every call restarts progress refreshing, even when the overlay is already up. The header
        // is skipped while headerPinned is set.
        controlHandler.sendEmptyMessage(SHOW_PROGRESS);
        if (!overlayShown) {
            overlayShown = true;
            if (!headerPinned) {
                mOverlayHeader.setVisibility(View.VISIBLE);
                adjustForNavBar(false);
            }

            mOverlayProgress.setVisibility(View.VISIBLE);
            mBackward.setVisibility(View.VISIBLE);
            mForward.setVisibility(View.VISIBLE);

        }
        Message msg = controlHandler.obtainMessage(FADE_OUT);
        // A duration of 0 leaves any pending FADE_OUT alone; otherwise the hide timer restarts
        // from now. For example, each tap or seek gives a fresh 30 s.
        if (duration != 0) {
            controlHandler.removeMessages(FADE_OUT);
            controlHandler.sendMessageDelayed(msg, duration);
        }
    }

    /** 隐藏视图 */
    private void hideOverlay(boolean fromUser) {
        // Stops the progress chain first so no refresh runs on hidden views. The overlay fades
        // when hidden by timeout; a user tap hides it at once.
        if (overlayShown) {
            controlHandler.removeMessages(SHOW_PROGRESS);
            Log.i("MenuLocalPlayer", "remove View!");
            if (!fromUser && !headerPinned) {
                mOverlayHeader.startAnimation(AnimationUtils.loadAnimation(
                        context, android.R.anim.fade_out));
                mOverlayProgress.startAnimation(AnimationUtils.loadAnimation(
                        context, android.R.anim.fade_out));
            }
            mOverlayHeader.setVisibility(View.INVISIBLE);
            mOverlayProgress.setVisibility(View.INVISIBLE);
            mBackward.setVisibility(View.GONE);
            mForward.setVisibility(View.GONE);
            overlayShown = false;
            adjustForNavBar(true);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void adjustForNavBar(boolean hideNavBar) {
        if (AppUtil.isNavBarApiSupported() && AppUtil.hasNavBar() && !AppUtil.isTabletLayout() && AppUtil.needsNavBarPadding()) {
        }
    }

    private long getTime() {
        return videoView.getCurrentPosition();
    }



    /** 触屏 手势处理start */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_VOLUME = 1;
    private static final int TOUCH_BRIGHTNESS = 2;
    private static final int TOUCH_SEEK = 3;

    /** touch event: handle brightness and volume level, and frame jumping */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Deltas are measured from the last ACTION_DOWN and computed before the switch; on
        // ACTION_DOWN itself they come from the previous touch and are not used.
        float y_changed = event.getRawY() - touchStartY;
        float x_changed = event.getRawX() - touchStartX;
        // Ratio of vertical to horizontal movement. A purely vertical move divides by zero and
        // gives Infinity, which counts as vertical.
        float coef = Math.abs(y_changed / x_changed);
        // Horizontal distance in centimetres: pixels divided by xdpi gives inches, times 2.54. For
        // example, 320 px at 160 dpi is 2 in, or 5.08 cm.
        float xgesturesize = ((x_changed / dm.xdpi) * 2.54f);

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getRawY();
                startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                touchMode = TOUCH_NONE;
                touchStartX = event.getRawX();
                Log.i("TAG_001", "mTouchX:"+touchStartX);
                Log.i("TAG_001", "mVol:"+startVolume);
            break;

            case MotionEvent.ACTION_UP:
                // A touch that no gesture claimed is a tap and toggles the overlay.
                if (touchMode == TOUCH_NONE) {
                    if (!overlayShown) showOverlay(OVERLAY_TIMEOUT);
                    else hideOverlay(true);
                }

                // The seek is applied only on lift; during ACTION_MOVE the same call only previews
                // the target time.
                seekByGesture(coef, xgesturesize, true);
            break;
            case MotionEvent.ACTION_MOVE:
                Log.i("TAG_001", "coef:"+coef);
                Log.i("TAG_001", "mTouchX:"+touchStartX);
                Log.i("TAG_001", "mEnableBrightnessGesture:"+brightnessGesture+dm.widthPixels/2);

                // A ratio above 2 is a mostly vertical move. The start position picks the control:
                // the right half of the screen adjusts volume, the left half brightness.
                if (coef > 2.00)
                {
                    Log.d("songxx",brightnessGesture+" "+touchStartX+" "+dm.widthPixels / 2);
                    // Right half adjusts volume, left half adjusts brightness
                    if (touchStartX > dm.widthPixels / 2) {
                        touchMode = TOUCH_VOLUME;
                        adjustVolume(y_changed);
                    } else {
                         adjustBrightness(y_changed);
                    }

                    // hack for smartphones with soft buttons
                    if (AppUtil.hasNavBar())
                        showOverlay(OVERLAY_TIMEOUT);
                }
                // Seek (right or left)
                seekByGesture(coef, xgesturesize, false);
            break;

        }
        return true;
    }
    private void seekByGesture(float coef, float xgesturesize, boolean seek)
    {
        // A seek gesture needs a mostly horizontal move (coef ≤ 0.5) of at least 1 cm. The touch
        // must not already be claimed by brightness or volume, because TOUCH_BRIGHTNESS and
        // TOUCH_VOLUME block seeking until the next ACTION_DOWN.
        if (!(coef > 0.5) && !(Math.abs(xgesturesize) < 1) && ((touchMode == TOUCH_NONE || touchMode == TOUCH_SEEK)))
        {
            touchMode = TOUCH_SEEK;
            if (!overlayShown)
                showOverlay(OVERLAY_TIMEOUT);

            // The jump grows with the fourth power of the swipe length, plus a 3 s minimum. A 2 cm
            // swipe gives 600000·(0.25)^4 + 3000 ≈ 5343 ms, and an 8 cm swipe gives 603000 ms. The
            // sign follows the swipe direction.
            long length = videoView.getDuration();
            long time = getTime();
            // gesture length

            int jump = (int) (Math.signum(xgesturesize) * ((600000 * Math.pow((xgesturesize / 8), 4)) + 3000));

            // Adjust jump
            if (jump > 0 && ((jump + time) > length))
                jump = (int) (length - time);
            // Clamping keeps the target inside 0..length. At time 50000, a jump of −60000 becomes
            // −50000, which seeks to 0.
            if (jump < 0 && ((jump + time) < 0))
                jump = (int) -time;
            // A non-positive duration means the stream cannot be sought, so only the unseekable
            // message is shown.
            if (seek && length > 0) {
                seekApplied = true;
                videoView.seekTo((int)time+jump);
            }

            if (length > 0)
                // Show the jump's size
                showInfo(String.format("%s (%s)", FormatUtils.formatTime(time + jump),FormatUtils.formatTime(length)), 1000);
            else
                showInfoRes(R.string.unseekable_stream, 1000);
        }
    }

    private void adjustVolume(float y_changed)
    {
      Log.i("TAG_001","doVolumeTouch");
        // Volume (Up or Down - Right side)

        Log.i("TAG_001","return");
            // Dragging across the full short side changes volume by maxVolume steps; dragging up
            // is positive. With maxVolume 15 and screenMinSize 1080, a 360 px upward drag gives
            // delta 5, so start volume 7 becomes 12, clamped to 0..maxVolume.
            int delta = -(int) ((y_changed / (float) screenMinSize) * maxVolume);
            int vol = (int) Math.min(Math.max(startVolume + delta, 0), maxVolume);
          Log.i("TAG_001","delta"+delta);
            // Small moves that round to zero steps leave the volume and the info label untouched.
            if (delta != 0)
            {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
                getAudioValue();
            }
    }
    private void saveBrightness()
    {
        float brightness;
        try
        {
            // The system setting uses 0–255, so it is scaled to the window's 0–1 range. If reading
            // fails, the fallback 0.01 is the lowest level adjustBrightness allows.
            brightness = android.provider.Settings.System.getInt(context.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS)
                    / (float) 255;
        } catch (Settings.SettingNotFoundException e)
        {
            e.printStackTrace();
            brightness = 0.01f;
        } catch (Exception e)
        {
            e.printStackTrace();
            brightness = 0.01f;
        }
        android.view.WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.screenBrightness = brightness;
        ((Activity) context).getWindow().setAttributes(lp);
        // Runs once per controller, so the first drag starts from the system level instead of the
        // window's default value.
        needBrightnessSave = false;
    }
    /** Adjust the brightness */
    private void adjustBrightness(float y_changed)
    {

        if (needBrightnessSave) saveBrightness();

        // The base brightness is captured only on the first brightness move of a touch, because
        // ACTION_DOWN resets touchMode.
        if (touchMode != TOUCH_BRIGHTNESS)
            downBrightness = ((Activity) context).getWindow().getAttributes().screenBrightness;
        touchMode = TOUCH_BRIGHTNESS;

        // y_changed is measured from ACTION_DOWN, and the delta is added to the brightness at the
        // gesture's start, so it does not accumulate. A 540 px upward drag on a 1080 px screen
        // adds 0.035.
        float delta = 0.07f * (-y_changed / screenMinSize);

        android.view.WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        float brightness = downBrightness + delta;
        brightness = Math.min(Math.max(brightness, 0.01f), 1f);

        lp.screenBrightness = brightness;
        ((Activity)context).getWindow().setAttributes(lp);
        // Brightness is shown on a 0–15 scale; for example, 0.5 gives round(7.5) = 8.
        showInfo(context.getString(R.string.brightness) + "\u00A0" + Math.round(lp.screenBrightness * 15), 1000);
    }

    /** Get Media Volume */
    private void getAudioValue()
    {
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        audio_overlay_seekbar.setProgress(currentVolume);
        // Integer percentage of the maximum; volume 7 of 15 shows 700 / 15 = 46 %.
        audio_value_text.setText(currentVolume * 100 / maxVolume + " %");
        showInfo(context.getString(R.string.volume) + "\u00A0" + currentVolume * 100 / maxVolume + " %", 1000);
        updateVolumeUi();
    }

    @SuppressLint("NewApi")
    private void updateVolumeUi()
    {
        audio_overlay_seekbar.setProgress(currentVolume);
        audio_value_text.setText(currentVolume * 100 / maxVolume + " %");

    }

    private void initAudio()
    {
        // Sets the volume bar to the music stream's range and routes the hardware volume keys to
        // that stream while this Activity is in front.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        audio_overlay_seekbar.setMax(maxVolume);
        updateVolumeUi();
        ((Activity)context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // When the volume starts muted, a hint toast appears after one second.
        if (currentVolume == 0)
        {
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    ToastUtils.getInstance().showToast(context.getApplicationContext(), "调大音量才能听到声音哦~");
                }
            }, 1000);// 1秒后执行Runnable中的run方法

        }
    }

    class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Back finishes the host Activity. The arrows move 10 s from the current position; the
            // other buttons toggle mirror, slow motion and A–B looping.
            switch (v.getId()) {
                case R.id.tv_back:
                    ((Activity) context).finish();
                    break;
                case R.id.player_overlay_backward:
                    seekToPosition((videoView.getCurrentPosition() - (10000)));
                    break;
                case R.id.player_overlay_forward:

                    seekToPosition((videoView.getCurrentPosition() + (10000)));
                    break;
                case R.id.player_play:
                    togglePlayPause();
                    break;
                case R.id.tvMirror:
                    videoView.toggleMirror();
                    break;
                case R.id.tvslower:
                    toggleSlowMotion();
                    break;
                case R.id.tvAB:
                    toggleAbLoop();
                    break;



            }
        }
    }

}
