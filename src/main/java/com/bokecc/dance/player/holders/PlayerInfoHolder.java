/*
 * Binds one video's details into the player info panel and routes its buttons to a
 * PlayerDownloadController. The constructor inflates the layout and wires the listeners.
 * setVideoInfo fills the text, avatar and favorite icon and creates the controller; setPlayUrl
 * also creates it if needed before passing the URL on. Share, favorite, download and profile
 * clicks go through InfoClickListener to private helpers that hand the current videoInfo and
 * handler to the controller. The controller reports favorite changes back through
 * FavoriteStateListener, which keeps isFav and the icon in step, and a favorite toggle by a
 * logged-in user also posts a Range event on the default EventBus.
 */
package com.bokecc.dance.player.holders;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.utils.AccountManager;
import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.basic.utils.DisplayUtils;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.StringUtils;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.Constants2;
import com.bokecc.dance.R;
import com.bokecc.dance.interfacepack.MultiClickListener;
import com.bokecc.dance.player.contract.PlayerInfoView;
import com.bokecc.dance.player.controller.PlayerDownloadController;
import com.bokecc.dance.player.event.Range;
import com.ixdatia.datasdk.model.PlayUrl;
import com.ixdatia.datasdk.model.Videoinfo;

import org.greenrobot.eventbus.EventBus;

public class PlayerInfoHolder implements PlayerInfoView {
    private boolean fav = false;
    private Activity activity;
    private Handler handler;

    private ImageView shareNewView;
    private TextView watchCountView;
    private TextView titleView;
    private TextView favCountView;
    private TextView addDanceView;
    private TextView userNameView;
    private ImageView avatarView;

    private LinearLayout shareLayout;
    private LinearLayout shareFriendsLayout;
    private LinearLayout favLayout;
    private LinearLayout downloadLayout;
    private ImageView favIcon;
    private LinearLayout songTitleLayout;
    private RelativeLayout watchLayout;

    /**
     * Outer set holding the pulse. It is kept so cancelPulse can stop it, and it is cleared to
     * null only when cancelled while still running.
     */
    private AnimatorSet pulseAnimator;
    private PlayerDownloadController player;

    private Videoinfo videoInfo;
    private PlayUrl playUrl;

    private View rootView;

    /**
     * Current favorite state. toggleFavorite reads it to pick the event state; bindVideoInfo and
     * setFavorite write it.
     */
    private boolean isFav = false;

    /**
     * Delegates to initViews, which also records the activity used by the controller and for
     * navigation.
     */
    public PlayerInfoHolder(Activity activity) {
        initViews(activity);
    }

    @Override
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void setVideoInfo(Videoinfo videoInfo) {
        this.videoInfo = videoInfo;
        // Views are filled first. The controller is created after that and only once, so calling
        // this again for another video keeps the same controller and its favorite listener.
        bindVideoInfo();
        initPlayer();
    }

    @Override
    public void setPlayUrl(PlayUrl playUrl) {
        this.playUrl = playUrl;
        // Creating the controller here lets setPlayUrl run before setVideoInfo without hitting a
        // null controller.
        if (player == null) {
            initPlayer();
        }
        player.setPlayUrl(playUrl);
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void onPositionChanged(int position) {
        if (player != null) {
            // Passes position as the second argument of shareVideo, the same slot shareTo fills
            // with a share type, then stops any running pulse.
            player.shareVideo(videoInfo, position);
            cancelPulse();
        }
    }

    @Override
    public void startPulse() {
        if (shareLayout != null) {
            // Stops a pulse still in progress so that two pulses never run on the layout at once.
            cancelPulse();
            AnimatorSet firstAnimator = new AnimatorSet();
            ObjectAnimator animation = ObjectAnimator.ofFloat(shareLayout, View.SCALE_X, 1.0f, 1.1f);
            ObjectAnimator animation1 = ObjectAnimator.ofFloat(shareLayout, View.SCALE_Y, 1.0f, 1.1f);
            // Nine repeats in REVERSE mode give ten 500 ms passes per axis, about 5000 ms in all.
            // Odd passes grow the scale from 1.0 to 1.1 and even passes shrink it back, so the
            // layout ends at its normal 1.0 scale.
            animation1.setRepeatCount(9);
            animation1.setRepeatMode(ValueAnimator.REVERSE);
            animation.setRepeatCount(9);
            animation.setRepeatMode(ValueAnimator.REVERSE);
            animation.setDuration(500);
            animation1.setDuration(500);
            firstAnimator.playTogether(animation, animation1);

            pulseAnimator = new AnimatorSet();
            // The two-axis set is wrapped in one outer set, and that outer set is the object
            // cancelPulse checks and cancels.
            pulseAnimator.playSequentially(firstAnimator);
            pulseAnimator.start();
        }
    }

    @Override
    public void stopPlayback() {
        if (player != null) {
            // Only unbinds the controller's services. The controller itself stays, so later calls
            // still reach it.
            player.unbindServices();
        }
    }

    private void initViews(Activity activity) {
        this.activity = activity;
        // Inflated with no parent; the caller attaches the view returned by getView.
        rootView = View.inflate(this.activity, R.layout.layout_dance_player_info, null);
        watchCountView = (TextView) rootView.findViewById(R.id.tvwatch);
        favCountView = (TextView) rootView.findViewById(R.id.tvfavnum);
        addDanceView = (TextView) rootView.findViewById(R.id.tvAddDance);
        userNameView = (TextView) rootView.findViewById(R.id.tv_user_name);
        titleView = (TextView) rootView.findViewById(R.id.tv_video_title);
        titleView.setVisibility(View.VISIBLE);
        shareNewView = (ImageView) rootView.findViewById(R.id.iv_player_share_new);
        avatarView = (ImageView) rootView.findViewById(R.id.tvteam_avatar);
        // Each clickable view gets its own InfoClickListener, which dispatches on the view id, so
        // any new clickable view also needs a case there.
        addDanceView.setOnClickListener(new InfoClickListener());
        avatarView.setOnClickListener(new InfoClickListener());

        shareLayout = (LinearLayout) rootView.findViewById(R.id.ll_share);
        shareFriendsLayout = (LinearLayout) rootView.findViewById(R.id.ll_share_friends);
        favLayout = (LinearLayout) rootView.findViewById(R.id.ll_fav);
        downloadLayout = (LinearLayout) rootView.findViewById(R.id.ll_download);
        favIcon = (ImageView) rootView.findViewById(R.id.iv_fav);
        shareLayout.setOnClickListener(new InfoClickListener());
        shareFriendsLayout.setOnClickListener(new InfoClickListener());
        favLayout.setOnClickListener(new InfoClickListener());
        downloadLayout.setOnClickListener(new InfoClickListener());
        songTitleLayout = (LinearLayout) rootView.findViewById(R.id.ll_song_title);
        watchLayout = (RelativeLayout) rootView.findViewById(R.id.layoutwatch);
        songTitleLayout.setOnClickListener(new InfoClickListener());
        watchLayout.setOnClickListener(new InfoClickListener());
        // The title uses shareDialogHelper instead. That field's initializer runs before the
        // constructor body, so it is already set at this point.
        titleView.setOnClickListener(shareDialogHelper);
    }

    private void initPlayer() {
        // Guarded so that repeated calls from setVideoInfo and setPlayUrl build a single
        // controller and register the favorite listener only once.
        if (player == null) {
            player = new PlayerDownloadController(this.activity);
            player.setFavoriteListener(new FavoriteStateListener());
        }
    }

    private void openUploader() {
        if (videoInfo != null) {
            ActivityNavigator.openUserProfileFrom(activity, videoInfo.uid, 1);
        }
    }

    /**
     * Called from the controller's favorite callback. It keeps isFav in step with the icon so the
     * next toggle posts the right state.
     */
    private void setFavorite(boolean isFav) {
        this.isFav = isFav;
        if (isFav) {
            favIcon.setImageResource(R.drawable.icon_collect_p);
        } else {
            favIcon.setImageResource(R.drawable.icon_collect);
        }
    }

    private void toggleFavorite() {
        if (AccountManager.isLogin()) {
            // The event's second value is the state before the toggle: 0 when the video is not yet
            // a favorite, 1 when it is. The first value is 3 in both cases.
            if (!isFav) {
                postFavoriteEvent(3, 0);
            } else {
                postFavoriteEvent(3, 1);
            }
        }
        // The controller is asked to toggle whether or not the user is logged in. The icon changes
        // only when the controller calls back through FavoriteStateListener.
        if (player != null) {
            player.toggleFavorite(videoInfo, handler);
        }
    }

    private void shareTo(int shareType) {
        // A default share hides the new-share badge view; other share types leave it showing.
        if (shareType == Constants2.SHARE_TYPE_DEFAULT) {
            shareNewView.setVisibility(View.GONE);
        }
        if (player != null) {
            player.shareVideo(videoInfo, shareType);
        }
    }

    private void downloadVideo() {
        if (player != null) {
            player.startDownload(videoInfo, fav, handler);
        }
    }

    @Override
    public void onHide() {

    }

    private void postFavoriteEvent(int type, int state) {
        // Range carries type as start and state as end. For example, postFavoriteEvent(3, 1) posts
        // start 3 and end 1.
        EventBus.getDefault().post(new Range(type, state));
    }

    private void bindVideoInfo() {
        if (videoInfo != null) {

            if (!TextUtils.isEmpty(videoInfo.video_num + "")) {
                watchCountView.setText(ImageUrlUtils.formatCount(videoInfo.video_num) + "个视频");
            } else {
                watchCountView.setText("0个视频");
            }

            if (!TextUtils.isEmpty(videoInfo.user_hits)) {
                favCountView.setText(ImageUrlUtils.formatCount(videoInfo.user_hits) + "次播放");
                // The raw user_hits value is stored as the view's tag, or the string 0 when it is
                // empty, so code reading the tag gets an unformatted count.
                favCountView.setTag(videoInfo.user_hits);
            } else {
                favCountView.setText("0次播放");
                favCountView.setTag("0");
            }
            if (!TextUtils.isEmpty(videoInfo.title)) {
                titleView.setText(ImageUrlUtils.formatTitle(videoInfo.title));
            }

            // When keyword is present, it overwrites name on the shared Videoinfo object itself,
            // so any later reader of videoInfo.name also sees the keyword.
            if (videoInfo != null && !TextUtils.isEmpty(videoInfo.keyword)) {
                videoInfo.name = videoInfo.keyword;
            }
            userNameView.setText(videoInfo.name);
            // The avatar is loaded only when present. Otherwise no image load starts and the view
            // is left as it is.
            if (!TextUtils.isEmpty(videoInfo.avatar)) {
                ImageLoader.loadCircleImage(ImageUrlUtils.getImageUrl(videoInfo.avatar), this.avatarView,
                        R.drawable.default_round_head, R.drawable.default_round_head);
            }

            // Only an is_fav of 1 counts as favorited. Any other value shows the plain icon and
            // leaves isFav false.
            isFav = videoInfo.is_fav == 1;
            if (videoInfo.is_fav == 1) {
                favIcon.setImageResource(R.drawable.icon_collect_p);
            } else {
                favIcon.setImageResource(R.drawable.icon_collect);
            }
        }
    }

    /**
     * Created with 3 and attached to the title view. When its callback fires, it shows the play
     * URL's cdn_source as a toast and the URL through DisplayUtils; it does nothing until
     * setPlayUrl has supplied a URL.
     */
    private MultiClickListener shareDialogHelper = new MultiClickListener(3, new MultiClickListener.MultiClickCallback() {
        @Override
        public void onMultiClick() {
            if (playUrl != null) {
                ToastUtils.getInstance().showToast(activity.getApplicationContext(), playUrl.cdn_source);
                DisplayUtils.showPlayUrl(activity.getApplicationContext(), playUrl.url);
            }
        }
    });

    private void cancelPulse() {
        // A finished or never-started pulse is left alone, so pulseAnimator can stay non-null
        // after the animation ends on its own.
        if (pulseAnimator != null && pulseAnimator.isRunning()) {
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (player != null) {
            // Forwarded only once the controller exists; results that arrive before setVideoInfo
            // or setPlayUrl are dropped.
            player.onActivityResult(requestCode, resultCode, data);
        }
    }

    private class InfoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_share:
                    shareTo(Constants2.SHARE_TYPE_DEFAULT);
                    break;
                case R.id.ll_share_friends:
                    shareTo(Constants2.SHARE_TYPE_FRIENDS);
                    break;
                case R.id.ll_fav:
                    toggleFavorite();
                    break;
                case R.id.ll_download:
                    downloadVideo();
                    break;
                // The song title row, the watch count row and the avatar all open the uploader's
                // profile.
                case R.id.ll_song_title:
                    openUploader();
                    break;
                case R.id.layoutwatch:
                    openUploader();
                    break;
                case R.id.tvteam_avatar:
                    openUploader();
                    break;
            }
        }
    }

    /**
     * Bridges the controller's favorite callback to setFavorite. It is registered once, in
     * initPlayer.
     */
    private class FavoriteStateListener implements PlayerDownloadController.FavoriteListener {
        @Override
        public void onFavoriteChanged(boolean isFav) {
            setFavorite(isFav);
        }
    }
}
