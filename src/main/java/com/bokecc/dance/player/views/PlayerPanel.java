/*
 * Binds one video's info to the play page's panel and handles its actions. initViews fills the
 * views, wires the clicks and registers a connectivity receiver. loadUserInfo counts the view in
 * the local USER_VIDEO table and refreshes the author's data from the server. Follow and love
 * requests update the shared Videoinfo fields (isfollow, is_good, good_total) and redraw, and a
 * busy flag per action drops repeated taps. Static collections keep one receiver per root view and
 * one count per vid across panels; release unregisters the receiver and stops the animations.
 */
package com.bokecc.dance.player.views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bokecc.basic.rpc.ApiManager;
import com.bokecc.basic.rpc.PageCallback;
import com.bokecc.basic.rpc.ResultListener;
import com.bokecc.basic.utils.AccountManager;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.entity.UserVideo;
import com.bokecc.dance.greendao.helper.UserVideoDbHelper;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.player.DancePlayTinyFragment;
import com.bumptech.glide.Glide;
import com.ixdatia.datasdk.model.GoodVideoModel;
import com.ixdatia.datasdk.model.Profileinfo;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 小视频播放页的信息面板：作者头像、名字和关注按钮，标题，点赞按钮和点赞数，慢放开关，
 * 以及 vid、线路两个调试标签。面板还记录看过这位作者几个视频（USER_VIDEO 表），
 * 并监听网络变化，通过 OnPanelListener 告诉播放页。
 */
public class PlayerPanel {

    /**
     * 每个页面（rootView）只保留一个网络监听，新的面板替换旧的
     */
    private static final Map<View, BroadcastReceiver> NETWORK_RECEIVERS = new WeakHashMap<>();
    /**
     * 本次运行中已计过数的视频，同一视频只算一次
     */
    private static final Set<String> COUNTED_VIDS = new HashSet<>();

    private final Activity activity;
    private final Videoinfo videoInfo;
    private final View mediaLayout;
    private final View rootView;
    private DancePlayTinyFragment fragment;
    private OnPanelListener listener;

    private ImageView avatarView;
    private TextView nameView;
    private TextView followView;
    private TextView titleView;
    private ImageView loveButton;
    private ImageView fullLoveButton;
    private TextView loveCountView;
    private TextView speedView;
    private TextView cdnInfoView;
    private TextView vidInfoView;
    private LoveTip loveTip;

    /**
     * Mirrors videoInfo.isfollow; setFollowed keeps the two in step.
     */
    private boolean followed;
    /**
     * -1 once a follow tip was recorded for this author, otherwise the stored count (see
     * readPlayCount).
     */
    private int playCount;
    /**
     * 0 is normal speed and 1 is slow; the label names the speed a tap switches to.
     */
    private int speedIndex;
    /**
     * Set while a love request is in flight, so taps in the meantime are dropped.
     */
    private boolean loving;
    /**
     * Set while a follow request is in flight, so repeated taps send only one request.
     */
    private boolean following;
    private BroadcastReceiver networkReceiver;
    /**
     * Null until the first connected broadcast, so that one sets a baseline instead of reporting a
     * change.
     */
    private Boolean lastWifi;
    private AnimatorSet followPulse;

    public PlayerPanel(Activity activity, Videoinfo videoInfo, View mediaLayout, View rootView) {
        this.activity = activity;
        this.videoInfo = videoInfo;
        this.mediaLayout = mediaLayout;
        this.rootView = rootView;
        // Only "1" counts as followed; null info or any other value means not followed.
        this.followed = videoInfo != null && "1".equals(videoInfo.isfollow);
        findViews();
    }

    public void setFragment(DancePlayTinyFragment fragment) {
        this.fragment = fragment;
    }

    public void setListener(OnPanelListener listener) {
        this.listener = listener;
    }

    private void findViews() {
        avatarView = (ImageView) rootView.findViewById(R.id.avatar);
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        followView = (TextView) rootView.findViewById(R.id.tv_follow);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        loveButton = (ImageView) rootView.findViewById(R.id.iv_fav);
        // The large love button lives in the media layout, not in rootView.
        fullLoveButton = (ImageView) mediaLayout.findViewById(R.id.lotv_large_zan);
        loveCountView = (TextView) rootView.findViewById(R.id.tvfavnum);
        speedView = (TextView) rootView.findViewById(R.id.tv_slower);
        cdnInfoView = (TextView) rootView.findViewById(R.id.tv_cdn_info);
        vidInfoView = (TextView) rootView.findViewById(R.id.tv_vid_info);
        loveTip = new LoveTip((TextView) rootView.findViewById(R.id.tipTitle));
    }

    /**
     * 把视频和作者的信息填到面板上，接上各个按钮，开始监听网络
     */
    public void initViews() {
        // Without video info nothing is filled or wired and no receiver is registered.
        if (videoInfo == null) {
            return;
        }
        titleView.setText(TextUtils.isEmpty(videoInfo.title) ? "" : videoInfo.title);
        nameView.setText(TextUtils.isEmpty(videoInfo.name) ? "" : videoInfo.name);
        showAvatar(videoInfo.avatar);
        vidInfoView.setText("vid:" + (videoInfo.vid == null ? "" : videoInfo.vid));
        cdnInfoView.setText("线路");
        updateFollowView();
        updateLoveViews();

        followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                follow();
            }
        });
        View.OnClickListener loveClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoveClick();
            }
        };
        loveButton.setOnClickListener(loveClick);
        fullLoveButton.setOnClickListener(loveClick);
        // At index 0 the label reads "慢放" (slow), the speed the next tap gives.
        speedView.setText(speedIndex == 0 ? "慢放" : "正常");
        speedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between 0 and 1 and passes the new index to the listener.
                speedIndex = speedIndex == 0 ? 1 : 0;
                speedView.setText(speedIndex == 0 ? "慢放" : "正常");
                if (listener != null) {
                    listener.onSpeedChanged(speedIndex);
                }
            }
        });
        registerNetworkReceiver();
        // Tells the listener which vid is shown, for example so the comment bar can follow it.
        if (listener != null && !TextUtils.isEmpty(videoInfo.vid)) {
            listener.onVidChanged(videoInfo.vid);
        }
    }

    /**
     * 记一次看过这位作者的视频，再向服务器取作者的资料和关注状态
     */
    public void loadUserInfo() {
        final String uid = getUid();
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        UserVideo record;
        String vid = videoInfo.vid;
        // COUNTED_VIDS.add returns false for a vid already counted in this run, so opening the
        // same video again only reads the row instead of adding another play.
        if (!TextUtils.isEmpty(vid) && COUNTED_VIDS.add(vid)) {
            record = UserVideoDbHelper.addPlay(uid);
        } else {
            record = UserVideoDbHelper.get(uid);
        }
        playCount = readPlayCount(record);

        ApiManager.getInstance().request(ApiManager.getBasicService2().getSpaceUserByUid(uid),
                new ResultListener<Profileinfo>() {
                    @Override
                    public void onSuccess(Profileinfo data, PageCallback.PageInfo pageInfo) {
                        // A reply that arrives after the panel's uid no longer matches is ignored.
                        if (data == null || !TextUtils.equals(uid, getUid())) {
                            return;
                        }
                        // The server's follow state replaces the local one and redraws the button.
                        setFollowed("1".equals(data.is_follow));
                        if (!TextUtils.isEmpty(data.name)) {
                            nameView.setText(data.name);
                        }
                        if (!TextUtils.isEmpty(data.avatar)) {
                            showAvatar(data.avatar);
                        }
                    }
                });
    }

    /**
     * -1：已经对这位作者弹过关注提示；否则为看过 TA 的视频个数
     */
    private static int readPlayCount(UserVideo record) {
        // Example: tips "1" gives -1 whatever num holds; num "5" gives 5; a null, empty or
        // non-numeric num gives 0.
        if (record == null) {
            return 0;
        }
        if ("1".equals(record.getTips())) {
            return -1;
        }
        try {
            return TextUtils.isEmpty(record.getNum()) ? 0 : Integer.parseInt(record.getNum());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void showAvatar(String avatar) {
        // The default head is set first, so a reused view does not keep showing the previous
        // avatar while Glide loads.
        avatarView.setImageResource(R.drawable.default_round_head);
        if (!TextUtils.isEmpty(avatar)) {
            Glide.with(activity).load(ImageUrlUtils.getImageUrl(avatar))
                    .placeholder(R.drawable.default_round_head).into(avatarView);
        }
    }

    public String getUid() {
        return videoInfo != null ? videoInfo.uid : null;
    }

    public int getPlayCount() {
        return playCount;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
        if (videoInfo != null) {
            videoInfo.isfollow = followed ? "1" : "0";
        }
        updateFollowView();
    }

    public void onFollow() {
        setFollowed(true);
    }

    public void onUnfollow() {
        setFollowed(false);
    }

    public Videoinfo getVideoModel() {
        return videoInfo;
    }

    public LoveTip getLoveTip() {
        return loveTip;
    }

    public View getCdnInfoView() {
        return cdnInfoView;
    }

    public View getVidInfoView() {
        return vidInfoView;
    }

    public ImageView getLoveButton() {
        return loveButton;
    }

    public ImageView getFullLoveButton() {
        return fullLoveButton;
    }

    /**
     * 第一次播完：还没关注作者时让关注按钮跳动提醒
     */
    public void onPlayComplete() {
        // Skipped when the author is already followed or the button is hidden (own video or no
        // uid).
        if (followed || followView.getVisibility() != View.VISIBLE) {
            return;
        }
        // Cancels a pulse already running, so two never overlap.
        stopFollowPulse();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(followView, View.SCALE_X, 1f, 1.15f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(followView, View.SCALE_Y, 1f, 1.15f, 1f);
        // Each scale runs three times (1 play + 2 repeats) at 600 ms, about 1.8 s of pulsing from
        // 1 to 1.15 and back.
        scaleX.setRepeatCount(2);
        scaleY.setRepeatCount(2);
        followPulse = new AnimatorSet();
        followPulse.setDuration(600);
        followPulse.playTogether(scaleX, scaleY);
        followPulse.start();
    }

    private void stopFollowPulse() {
        if (followPulse != null) {
            followPulse.cancel();
            followPulse = null;
            // Scale is reset because cancel can leave the button at an in-between size.
            followView.setScaleX(1f);
            followView.setScaleY(1f);
        }
    }

    private void updateFollowView() {
        if (followView == null) {
            return;
        }
        // The button is hidden on the viewer's own videos, which needs a logged-in user whose id
        // equals the author's uid.
        boolean own = AccountManager.isLogin() && TextUtils.equals(AccountManager.getUserId(), getUid());
        if (followed || own || TextUtils.isEmpty(getUid())) {
            stopFollowPulse();
            followView.setVisibility(View.GONE);
        } else {
            followView.setText("+ 关注");
            followView.setVisibility(View.VISIBLE);
        }
    }

    private void follow() {
        final String uid = getUid();
        // Also dropped while a follow request is in flight.
        if (TextUtils.isEmpty(uid) || following) {
            return;
        }
        if (!AccountManager.isLogin()) {
            ToastUtils.getInstance().showToast(activity, "请先登录");
            IntentUtils.startLogin(activity);
            return;
        }
        following = true;
        ApiManager.getInstance().request(ApiManager.getBasicService2().follow_user(uid, ""),
                new ResultListener<Object>() {
                    @Override
                    public void onSuccess(Object data, PageCallback.PageInfo pageInfo) {
                        following = false;
                        setFollowed(true);
                        ToastUtils.getInstance().showToast(activity, "关注成功");
                        // Announces the newly followed uid to any receiver of this action.
                        Intent intent = new Intent("com.bokecc.dance.profile.follow");
                        intent.putExtra("uid", uid);
                        activity.sendBroadcast(intent);
                    }

                    @Override
                    public void onFailure(String msg, int code) {
                        // On failure the follow state is left unchanged and only the toast shows.
                        following = false;
                        ToastUtils.getInstance().showToast(activity,
                                TextUtils.isEmpty(msg) ? "关注失败，请稍后再试" : msg);
                    }
                });
    }

    private boolean isLoved() {
        return videoInfo != null && "1".equals(videoInfo.is_good);
    }

    private void updateLoveViews() {
        int image = isLoved() ? R.drawable.btn_player_love_p : R.drawable.btn_player_love;
        loveButton.setImageResource(image);
        fullLoveButton.setImageResource(image);
        String total = videoInfo != null ? videoInfo.good_total : null;
        // An empty or "0" total shows the label "赞" instead of a number.
        loveCountView.setText(TextUtils.isEmpty(total) || "0".equals(total) ? "赞" : total);
    }

    private void onLoveClick() {
        if (videoInfo == null || TextUtils.isEmpty(videoInfo.vid)) {
            return;
        }
        if (!AccountManager.isLogin()) {
            ToastUtils.getInstance().showToast(activity, activity.getString(R.string.txt_love_login));
            IntentUtils.startLogin(activity);
            return;
        }
        // The current state is passed along: a loved video sends "1", which cancels; otherwise the
        // tip is hidden, the listener is told, and "0" likes.
        if (isLoved()) {
            sendLove(videoInfo.vid, "1");
        } else {
            loveTip.stopAnim();
            if (listener != null) {
                listener.onLove();
            }
            sendLove(videoInfo.vid, "0");
        }
    }

    /**
     * 点赞或取消。state 为当前状态："0" 未赞时点赞，其他值时取消。
     */
    public void sendLove(final String vid, String state) {
        if (TextUtils.isEmpty(vid) || loving) {
            return;
        }
        // Only "0" likes; any other state cancels.
        final boolean love = "0".equals(state);
        loving = true;
        ResultListener<GoodVideoModel> callback = new ResultListener<GoodVideoModel>() {
            @Override
            public void onSuccess(GoodVideoModel data, PageCallback.PageInfo pageInfo) {
                loving = false;
                // A reply for a vid that the panel no longer shows is dropped, after the busy flag
                // has been cleared.
                if (videoInfo == null || !TextUtils.equals(vid, videoInfo.vid)) {
                    return;
                }
                videoInfo.is_good = love ? "1" : "0";
                // The server total is used only when present; otherwise the old total stays while
                // the icon flips.
                if (data != null && !TextUtils.isEmpty(data.getGood_total())) {
                    videoInfo.good_total = data.getGood_total();
                }
                updateLoveViews();
            }

            @Override
            public void onFailure(String msg, int code) {
                loving = false;
                // Redraws from the unchanged fields, so the icon and count return to their state
                // before the tap.
                updateLoveViews();
                ToastUtils.getInstance().showToast(activity, TextUtils.isEmpty(msg) ? "操作失败，请检查网络" : msg);
            }
        };
        if (love) {
            ApiManager.getInstance().request(ApiManager.getBasicService2().getGood(vid, "1"), callback);
        } else {
            ApiManager.getInstance().request(ApiManager.getBasicService2().getCancelGood(vid), callback);
        }
    }

    private void registerNetworkReceiver() {
        synchronized (NETWORK_RECEIVERS) {
            // Replaces an older receiver on the same root view. unregisterReceiver throws
            // IllegalArgumentException when it was already removed, which is ignored here.
            BroadcastReceiver old = NETWORK_RECEIVERS.remove(rootView);
            if (old != null) {
                try {
                    activity.unregisterReceiver(old);
                } catch (IllegalArgumentException e) {
                    // already unregistered
                }
            }
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
                    // Disconnected broadcasts are ignored and lastWifi is kept, so Wi-Fi, then no
                    // network, then Wi-Fi again reports nothing.
                    if (info == null || !info.isConnected()) {
                        return;
                    }
                    boolean wifi = info.getType() == ConnectivityManager.TYPE_WIFI;
                    // Example: the first broadcast (Wi-Fi) sets lastWifi to true silently; a later
                    // mobile broadcast makes changed true and calls onWifiChanged(false).
                    if (lastWifi == null || lastWifi != wifi) {
                        boolean changed = lastWifi != null;
                        lastWifi = wifi;
                        if (changed && listener != null) {
                            listener.onWifiChanged(wifi);
                        }
                    }
                }
            };
            activity.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            NETWORK_RECEIVERS.put(rootView, networkReceiver);
        }
    }

    public void release() {
        synchronized (NETWORK_RECEIVERS) {
            if (networkReceiver != null) {
                // The map entry is removed only if it is still this panel's, so a newer panel's
                // receiver stays mapped.
                if (NETWORK_RECEIVERS.get(rootView) == networkReceiver) {
                    NETWORK_RECEIVERS.remove(rootView);
                }
                try {
                    activity.unregisterReceiver(networkReceiver);
                } catch (IllegalArgumentException e) {
                    // already unregistered by a newer panel
                }
                networkReceiver = null;
            }
        }
        stopFollowPulse();
        loveTip.stopAnim();
        // Dropping the listener stops any later callbacks from reaching the page.
        listener = null;
    }

    public interface OnPanelListener {
        /**
         * 速度档位变了：0 正常，1 慢放
         */
        void onSpeedChanged(int index);

        /**
         * 网络在 Wi-Fi 和移动网络之间切换
         */
        void onWifiChanged(boolean isWifi);

        /**
         * 用户点了赞（未赞时）
         */
        void onLove();

        /**
         * 面板显示的视频换成了 vid
         */
        void onVidChanged(String vid);
    }

    /**
     * “双击点赞” 提示气泡：showAnim 显示并上下跳动，stopAnim 停止并隐藏
     */
    public static class LoveTip {
        private final TextView view;
        private ObjectAnimator animator;

        LoveTip(TextView view) {
            this.view = view;
        }

        public void showAnim() {
            if (view == null) {
                return;
            }
            stopAnim();
            view.setText("双击屏幕也能点赞哦");
            view.setVisibility(View.VISIBLE);
            // The bounce height scales with density: at density 3.0 the tip rises 18 px.
            float offset = view.getResources().getDisplayMetrics().density * 6;
            animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0f, -offset, 0f);
            animator.setDuration(800);
            // Six plays of 800 ms, about 4.8 s, after which the end listener hides the tip.
            animator.setRepeatCount(5);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.addListener(new android.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    // Android also calls this after cancel, so a stopped tip is hidden as well.
                    view.setVisibility(View.GONE);
                }
            });
            animator.start();
        }

        public void stopAnim() {
            if (view == null) {
                return;
            }
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
            // Resets the offset, because cancel can stop the bounce midway.
            view.setTranslationY(0f);
            view.setVisibility(View.GONE);
        }
    }
}
