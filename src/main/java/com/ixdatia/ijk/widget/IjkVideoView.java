/*
 * Holds one AndroidMediaPlayer at a time. setVideoURI or resumePlay calls openVideo, which
 * releases the old player, builds a new one, hooks this view's private listeners and starts an
 * async prepare. currentState follows the player, while targetState records what callers asked
 * for, so a start or seek requested before preparation is replayed in onPrepared. The RenderView's
 * texture listener attaches and detaches the Surface on its own, so whichever of player and
 * surface appears second connects the two. The wrapper listeners ignore any player other than
 * mediaPlayer, so late events from released players cannot change state.
 */
package com.ixdatia.ijk.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.MediaController;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频播放控件：一个 TextureView 显示画面，播放交给 IMediaPlayer（AndroidMediaPlayer）。
 * 打开视频不等画面就绪，画面可用时再接上，没有画面时也能播放和回调。
 * 回调（准备好、播完、出错、信息、缓冲、尺寸变化）都在主线程上，传出的播放器是 getIMediaPlayer()。
 */
public class IjkVideoView extends FrameLayout implements MediaController.MediaPlayerControl {
    private static final String TAG = "IjkVideoView";

    /**
     * 画面在控件内完整显示，保持比例（四周可能留黑）
     */
    public static final int RATIO_FIT = 0;
    /**
     * 画面铺满控件，保持比例（超出部分裁掉）
     */
    public static final int RATIO_FILL = 1;

    /**
     * The only constant defined for playerType; setPlayerType stores any int without checking it.
     */
    public static final int PLAYER_ANDROID = 1;

    /**
     * isInPlaybackState treats PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED as the states in
     * which the player may be queried and commanded.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private Uri uri;
    /**
     * volatile so other threads see the latest player; getCurrentPosition, isPlaying and similar
     * methods copy it into a local first, so the null check and the call use the same player.
     */
    private volatile IMediaPlayer mediaPlayer;
    /**
     * getIMediaPlayer 在没有打开视频时给出的播放器，离开窗口时释放
     */
    private IMediaPlayer idlePlayer;
    private volatile int currentState = STATE_IDLE;
    /**
     * What the caller last asked for. onPrepared starts playback only when it is STATE_PLAYING,
     * and completion and errors overwrite it, so the clip does not restart on its own.
     */
    private int targetState = STATE_IDLE;
    /**
     * Milliseconds to seek to once prepared. 0 means no seek, so a request for position 0 made
     * before preparation is not replayed.
     */
    private int seekWhenPrepared;
    /**
     * Set when the player is released or the view detaches; resumePlay moves it into
     * seekWhenPrepared after reopening.
     */
    private int lastPosition;
    private int bufferPercent;

    /**
     * Both are 0 until the player reports a size; while either is 0, RenderView takes the parent's
     * full size.
     */
    private int videoWidth;
    private int videoHeight;
    private int aspectRatio = RATIO_FIT;
    private int playerType = PLAYER_ANDROID;
    /**
     * speed and mirror are the live settings. setVideoURI resets them and parks them in savedSpeed
     * and savedMirror until restoreState copies them back.
     */
    private float speed = 1.0f;
    private boolean mirror;
    private float savedSpeed = 1.0f;
    private boolean savedMirror;

    private RenderView renderView;
    private SurfaceTexture surfaceTexture;
    /**
     * Wraps surfaceTexture. It is created in onSurfaceTextureAvailable and cleared by
     * detachSurface, so it is null whenever there is no texture.
     */
    private Surface surface;

    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private IMediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
    private IMediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener;

    public IjkVideoView(Context context) {
        super(context);
        init();
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        // addRenderViewOnCreate is a virtual call made from the constructor, so a subclass
        // override runs before that subclass's own fields are initialised.
        if (addRenderViewOnCreate()) {
            addRenderView();
        }
    }

    /**
     * 是否在创建时就放上画面；返回 false 时到 setVideoPath 才放上
     */
    protected boolean addRenderViewOnCreate() {
        return true;
    }

    // ---------------------------------------------------------------- 画面

    private void addRenderView() {
        // Each new RenderView takes the current mirror setting, so a toggle made while no view
        // existed is not lost.
        renderView = new RenderView(getContext());
        renderView.setSurfaceTextureListener(surfaceListener);
        renderView.setScaleX(mirror ? -1f : 1f);
        // WRAP_CONTENT lets RenderView.onMeasure choose the size and CENTER lets the FrameLayout
        // centre it; index 0 keeps it below any views added on top.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        addView(renderView, 0, lp);
    }

    /**
     * 换一个新的画面（旧画面的表面被丢弃），播放器接到新画面上
     */
    public void resetRenderView() {
        if (renderView != null) {
            // With the listener cleared, removing the old view no longer calls back into this
            // class; releaseSurface then frees its surface and texture here instead.
            renderView.setSurfaceTextureListener(null);
            removeView(renderView);
        }
        releaseSurface();
        addRenderView();
    }

    /**
     * 放开显示画面的表面，播放器不再向它输出
     */
    public void releaseSurface() {
        // Order matters: the player is pointed away from the surface before the surface and then
        // the texture are released.
        detachSurface();
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    /**
     * 播放器不再向表面输出，表面被放开
     */
    private void detachSurface() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setSurface(null);
            } catch (Exception e) {
                // the player may already be released
            }
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    private final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            // If a player already exists it gets the surface here; otherwise openVideo hands the
            // surface over when it builds the player.
            surfaceTexture = texture;
            surface = new Surface(texture);
            if (mediaPlayer != null) {
                mediaPlayer.setSurface(surface);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            // Returning true lets TextureView release the texture itself, so only the reference is
            // dropped here, after the player stops drawing into it.
            detachSurface();
            surfaceTexture = null;
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    };

    /**
     * 0 完整显示（RATIO_FIT），1 铺满裁剪（RATIO_FILL）
     */
    public void setAspectRatio(int aspectRatio) {
        // Any value other than RATIO_FILL is measured as RATIO_FIT.
        this.aspectRatio = aspectRatio;
        if (renderView != null) {
            // Only a new measure is needed; the player's output is not touched.
            renderView.requestLayout();
        }
    }

    /**
     * 1 系统播放器，2 ijk 播放器。这里的播放都由系统 MediaPlayer 完成，类型只被记录。
     */
    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    /**
     * 左右镜像切换
     */
    public void toggleMirror() {
        mirror = !mirror;
        if (renderView != null) {
            renderView.setScaleX(mirror ? -1f : 1f);
        }
    }

    /**
     * 播放速度，如 0.5f 慢放、1.0f 正常（需要 Android 6.0 以上）
     */
    public void setSpeed(float speed) {
        // Stored even when it cannot be applied yet; onPrepared applies it once the player is
        // ready, as long as it is not 1.0f.
        this.speed = speed;
        applySpeed();
    }

    private void applySpeed() {
        // Below API 23 the speed is kept but never applied, and before preparation applying is put
        // off until onPrepared.
        if (Build.VERSION.SDK_INT < 23 || !isInPlaybackState()) {
            return;
        }
        IMediaPlayer player = mediaPlayer;
        // Only the system player exposes an internal MediaPlayer; for any other player the speed
        // is not applied.
        if (player instanceof AndroidMediaPlayer) {
            MediaPlayer internal = ((AndroidMediaPlayer) player).getInternalMediaPlayer();
            try {
                boolean wasPlaying = internal.isPlaying();
                PlaybackParams params = internal.getPlaybackParams();
                params.setSpeed(speed);
                internal.setPlaybackParams(params);
                // setPlaybackParams 在暂停时会开始播放，这里保持原来的状态
                if (!wasPlaying) {
                    internal.pause();
                }
            } catch (Exception e) {
                // Failures are only logged; the speed field keeps the new value even though the
                // player did not accept it.
                Log.w(TAG, "setSpeed " + speed + ": " + e);
            }
        }
    }

    // ---------------------------------------------------------------- 打开与释放

    public void setVideoPath(String path) {
        // Null or empty paths are ignored, leaving the current clip and player as they are.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        setVideoURI(Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
        if (renderView == null || renderView.getParent() != this) {
            // 画面被移走了（比如 removeAllViews），放一个新的
            releaseSurface();
            addRenderView();
        }
        // Offsets from the previous clip must not carry over, or onPrepared would seek the new
        // clip to the old position.
        seekWhenPrepared = 0;
        lastPosition = 0;
        // 新的片源从正常速度、不镜像开始；restoreState 可以找回之前的设置
        savedSpeed = speed;
        savedMirror = mirror;
        speed = 1.0f;
        // toggleMirror is used instead of assigning false so that the RenderView's scale flips
        // back as well.
        if (mirror) {
            toggleMirror();
        }
        openVideo();
        // Cleared again because openVideo's release(false) has just stored the old clip's position
        // here.
        lastPosition = 0;
        requestLayout();
        invalidate();
    }

    /**
     * 换了片源之后，找回之前的播放速度和镜像设置
     */
    public void restoreState() {
        speed = savedSpeed;
        if (mirror != savedMirror) {
            toggleMirror();
        }
        applySpeed();
    }

    private void openVideo() {
        if (uri == null) {
            return;
        }
        // release(false) keeps targetState, so a start() requested before reopening still plays
        // the new clip once it is prepared.
        release(false);
        try {
            AudioManager am = (AudioManager) getContext().getApplicationContext()
                    .getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                // No listener is given, so changes in audio focus get no response, and a failure
                // here does not stop setup.
                am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
        } catch (Exception e) {
            // audio focus is optional
        }
        IMediaPlayer player = new AndroidMediaPlayer();
        // Assigned before the listeners and data source are set, so callbacks from this player
        // pass the mp == mediaPlayer checks.
        mediaPlayer = player;
        player.setOnPreparedListener(preparedListener);
        player.setOnVideoSizeChangedListener(sizeChangedListener);
        player.setOnCompletionListener(completionListener);
        player.setOnErrorListener(errorListener);
        player.setOnInfoListener(infoListener);
        player.setOnBufferingUpdateListener(bufferingListener);
        // Reset for each clip so that stale size and buffer values are not reported before the new
        // player's callbacks arrive.
        bufferPercent = 0;
        videoWidth = 0;
        videoHeight = 0;
        try {
            player.setDataSource(getContext(), uri, null);
            // If the texture is not ready yet, onSurfaceTextureAvailable attaches the surface
            // later.
            if (surface != null) {
                player.setSurface(surface);
            }
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setScreenOnWhilePlaying(true);
            player.prepareAsync();
            // prepareAsync returns at once; the preparedListener moves the state on from
            // PREPARING.
            currentState = STATE_PREPARING;
        } catch (Exception e) {
            Log.w(TAG, "Unable to open content: " + uri + " " + e);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            // The failure is reported through the same path as player errors, so the caller's
            // OnErrorListener sees it, and the failed player stays in mediaPlayer.
            errorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * 停止并释放播放器，目标状态回到空闲
     */
    public void stopPlayback() {
        IMediaPlayer player = mediaPlayer;
        if (player != null) {
            try {
                // Unlike release(), no position is saved here and targetState is always cleared.
                player.stop();
            } catch (Exception e) {
                // not started yet
            }
            player.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            targetState = STATE_IDLE;
            abandonAudioFocus();
        }
    }

    /**
     * 释放播放器。clearTargetState 为 true 时也忘掉 “要播放” 的意图。
     */
    public void release(boolean clearTargetState) {
        IMediaPlayer player = mediaPlayer;
        if (player != null) {
            // The position is saved only when the player can be queried, so a player that is still
            // preparing leaves lastPosition unchanged.
            if (isInPlaybackState()) {
                lastPosition = (int) player.getCurrentPosition();
            }
            player.reset();
            player.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            if (clearTargetState) {
                targetState = STATE_IDLE;
            }
            abandonAudioFocus();
        }
    }

    private void abandonAudioFocus() {
        try {
            AudioManager am = (AudioManager) getContext().getApplicationContext()
                    .getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                am.abandonAudioFocus(null);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * 继续播放：播放器还在时直接开始；已被释放时重新打开，从释放时的位置接着播
     */
    public void resumePlay() {
        // Example: after release saved 42000 ms, openVideo starts preparing and seekWhenPrepared
        // becomes 42000, so onPrepared seeks there. The assignment comes after openVideo, which
        // leaves seekWhenPrepared as it is.
        if (mediaPlayer == null && uri != null) {
            int position = lastPosition;
            openVideo();
            seekWhenPrepared = position;
        }
        // With a fresh player still preparing, start() only sets targetState to PLAYING, and
        // onPrepared then begins playback.
        start();
    }

    /**
     * 当前的播放器；还没有打开视频时给出一个未打开的播放器，调用它不会影响本控件
     */
    public IMediaPlayer getIMediaPlayer() {
        IMediaPlayer player = mediaPlayer;
        if (player != null) {
            return player;
        }
        if (idlePlayer == null) {
            // Created on first use and reused after that; it never gets a data source or listeners
            // from this view, and onDetachedFromWindow releases it.
            idlePlayer = new AndroidMediaPlayer();
        }
        return idlePlayer;
    }

    // ---------------------------------------------------------------- 播放控制

    private boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    @Override
    public void start() {
        // Playing is requested from the player only in PREPARED, PLAYING, PAUSED or
        // PLAYBACK_COMPLETED, so a call during PREPARING is left for onPrepared.
        if (isInPlaybackState()) {
            try {
                mediaPlayer.start();
                currentState = STATE_PLAYING;
            } catch (IllegalStateException e) {
                Log.w(TAG, "start: " + e);
            }
        } else if (mediaPlayer == null && uri != null && currentState != STATE_ERROR) {
            // Reopens only when no player exists; a player left in STATE_ERROR blocks both
            // branches.
            openVideo();
        }
        // Recorded in every case, so a call made during preparation is carried out by onPrepared.
        targetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        if (isInPlaybackState()) {
            try {
                // When not playing, currentState stays PREPARED or COMPLETED, but targetState
                // still becomes PAUSED so that onPrepared will not start on its own.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    currentState = STATE_PAUSED;
                }
            } catch (IllegalStateException e) {
                Log.w(TAG, "pause: " + e);
            }
        }
        targetState = STATE_PAUSED;
    }

    @Override
    public int getDuration() {
        if (isInPlaybackState()) {
            return (int) mediaPlayer.getDuration();
        }
        // -1 while there is no prepared player, so callers must not treat it as a length.
        return -1;
    }

    @Override
    public int getCurrentPosition() {
        IMediaPlayer player = mediaPlayer;
        if (player != null && isInPlaybackState()) {
            return (int) player.getCurrentPosition();
        }
        // Returns 0 before preparation and after release, not the saved lastPosition.
        return 0;
    }

    @Override
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            try {
                mediaPlayer.seekTo(msec);
                // Clears any pending seek so onPrepared does not repeat it.
                seekWhenPrepared = 0;
            } catch (IllegalStateException e) {
                Log.w(TAG, "seekTo: " + e);
            }
        } else {
            // Kept for onPrepared; a later call overwrites an earlier one, and 0 means no seek.
            seekWhenPrepared = msec;
        }
    }

    @Override
    public boolean isPlaying() {
        IMediaPlayer player = mediaPlayer;
        return player != null && isInPlaybackState() && player.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // The last reported percent is kept while a player exists and reads 0 once it is released.
        return mediaPlayer != null ? bufferPercent : 0;
    }

    @Override
    public boolean canPause() {
        // canPause and both seek checks return true whatever the stream.
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        IMediaPlayer player = mediaPlayer;
        if (player instanceof AndroidMediaPlayer) {
            // The session id comes from the wrapped system MediaPlayer, and is 0 when there is no
            // player.
            return ((AndroidMediaPlayer) player).getInternalMediaPlayer().getAudioSessionId();
        }
        return 0;
    }

    // ---------------------------------------------------------------- 监听

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        // These setters only store the listener; the wrappers below forward to it, so it can be
        // set before or after setVideoURI.
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    private final IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // Callbacks from an older, replaced player are ignored.
            if (mp != mediaPlayer) {
                return;
            }
            currentState = STATE_PREPARED;
            // Reading the size at prepare time lets RenderView measure before any size-change
            // callback arrives.
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            if (renderView != null) {
                renderView.requestLayout();
            }
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(mp);
            }
            if (mp != mediaPlayer) {
                // released by the listener
                return;
            }
            // The order is seek, then speed, then start, so playback begins at the requested
            // position and rate; for example a pending 42000 ms seek runs before start().
            int seekTo = seekWhenPrepared;
            if (seekTo != 0) {
                seekTo(seekTo);
            }
            // At 1.0f there is no call, since the player starts at normal speed.
            if (speed != 1.0f) {
                applySpeed();
            }
            // start() also sets currentState to PLAYING; if no one asked to play, the clip stays
            // PREPARED until start() is called.
            if (targetState == STATE_PLAYING) {
                start();
            }
        }
    };

    private final IMediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            if (mp != mediaPlayer) {
                return;
            }
            videoWidth = width;
            videoHeight = height;
            if (renderView != null) {
                renderView.requestLayout();
            }
            if (onVideoSizeChangedListener != null) {
                onVideoSizeChangedListener.onVideoSizeChanged(mp, width, height, sarNum, sarDen);
            }
        }
    };

    private final IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            if (mp != mediaPlayer) {
                return;
            }
            // isInPlaybackState still holds in COMPLETED, so a later start() replays on this same
            // player without reopening it.
            currentState = STATE_PLAYBACK_COMPLETED;
            targetState = STATE_PLAYBACK_COMPLETED;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(mp);
            }
        }
    };

    private final IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            Log.d(TAG, "Error: " + what + "," + extra);
            // Errors from stale players are reported as handled and leave the state unchanged.
            if (mp != mediaPlayer) {
                return true;
            }
            // While this player remains, start() neither plays nor reopens, because
            // isInPlaybackState is false and mediaPlayer is not null.
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            if (onErrorListener != null) {
                onErrorListener.onError(mp, what, extra);
            }
            return true;
        }
    };

    private final IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            // Info from stale players is dropped but still reported as handled.
            if (mp == mediaPlayer && onInfoListener != null) {
                onInfoListener.onInfo(mp, what, extra);
            }
            return true;
        }
    };

    private final IMediaPlayer.OnBufferingUpdateListener bufferingListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            if (mp != mediaPlayer) {
                return;
            }
            // Stored so getBufferPercentage can answer without asking the player.
            bufferPercent = percent;
            if (onBufferingUpdateListener != null) {
                onBufferingUpdateListener.onBufferingUpdate(mp, percent);
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Once it is released, a later getIMediaPlayer call builds a fresh idle player.
        if (idlePlayer != null) {
            idlePlayer.release();
            idlePlayer = null;
        }
        // Only the position is saved; the active player is neither paused nor released here.
        if (mediaPlayer != null && isInPlaybackState()) {
            lastPosition = (int) mediaPlayer.getCurrentPosition();
        }
    }

    /**
     * 按视频尺寸和显示方式量出画面大小，由父布局居中
     */
    private class RenderView extends TextureView {

        RenderView(Context context) {
            super(context);
            // 没有画面时透出控件后面的背景
            setOpaque(false);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // 父布局给出的可用大小
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // Any zero size skips scaling and takes the full available size, as happens before
            // preparation.
            if (videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
                float viewRatio = (float) width / height;
                float videoRatio = (float) videoWidth / videoHeight;
                // FIT example: view 1080x1920 (ratio 0.5625) and video 1280x720 (ratio 1.778). The
                // video is wider, so height becomes 1080 / 1.778 = 607 and the view measures
                // 1080x607.
                boolean wider = videoRatio > viewRatio;
                if (aspectRatio == RATIO_FILL) {
                    // 铺满：短的一边对齐，长的一边超出
                    if (wider) {
                        // FILL example with the same sizes: width becomes 1920 * 1.778 = 3413,
                        // wider than the parent, so the centred overflow is cut off at the
                        // parent's edges.
                        width = (int) (height * videoRatio);
                    } else {
                        height = (int) (width / videoRatio);
                    }
                } else {
                    // 完整显示：长的一边对齐，短的一边留空
                    if (wider) {
                        height = (int) (width / videoRatio);
                    } else {
                        width = (int) (height * videoRatio);
                    }
                }
            }
            // The measure spec mode is not looked at, so with an UNSPECIFIED spec the size can
            // come out as 0.
            setMeasuredDimension(width, height);
        }
    }
}
