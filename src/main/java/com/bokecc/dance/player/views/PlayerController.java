/*
 * Drives the video area and comment bar of one tiny-video page. init must run first to find the
 * views; it then applies any height and video info set earlier. The inner CommentController keeps
 * the vid and count shown in the bar and opens the comment input for a result. Result intents
 * reach the host fragment when it is attached, and the host feeds them back through addComment or
 * handleResult. Speed and Wi-Fi changes arrive from outside, through setSpeedIndex and
 * onWifiChanged.
 */
package com.bokecc.dance.player.views;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bokecc.basic.utils.AccountManager;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.PopupActivity;
import com.bokecc.dance.models.Comment;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.player.DancePlayTinyFragment;
import com.ixdatia.datasdk.model.Members;
import com.ixdatia.ijk.widget.IjkVideoView;

import java.io.Serializable;
import java.util.List;

/**
 * 小视频播放页的视频区和评论栏：视频区（rl_video_container，内含 video_view）的高度和播放速度，
 * 以及评论数和写评论（打开 PopupActivity，请求码 213）。写评论页和 @好友页（请求码 230）的结果
 * 由所在的 DancePlayTinyFragment 收到后交回 addComment / handleResult。
 */
public class PlayerController {

    /**
     * Results with this request code arrive at the host fragment or activity, which passes new
     * comments back through addComment.
     */
    public static final int REQUEST_COMMENT = 213;

    /**
     * 速度档位：0 正常，1 慢放
     */
    private static final float[] SPEEDS = {1.0f, 0.5f};

    private final Activity activity;
    private final View rootView;
    private DancePlayTinyFragment fragment;
    private PlayerPanel playerPanel;
    private Videoinfo videoInfo;
    /**
     * In pixels; kept so that init can apply a height set before the views were found.
     */
    private float videoHeight;
    private int speedIndex;
    /**
     * Reset by any Wi-Fi event, so the data-usage toast shows at most once per stretch on the
     * mobile network.
     */
    private boolean onMobileNetworkNoticeShown;

    private View mediaLayout;
    private IjkVideoView videoView;
    private CommentController commentController;

    public PlayerController(Activity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
    }

    public void setFragment(DancePlayTinyFragment fragment) {
        this.fragment = fragment;
    }

    public void setPlayerPanel(PlayerPanel playerPanel) {
        this.playerPanel = playerPanel;
    }

    public void setVideoInfo(Videoinfo videoInfo) {
        this.videoInfo = videoInfo;
        // Before init there is no controller yet; init then binds it from the stored videoInfo.
        if (commentController != null && videoInfo != null) {
            commentController.bind(videoInfo.vid, videoInfo.comment_total);
        }
    }

    /**
     * 视频区的高度（像素）；0 表示由布局决定
     */
    public void setVideoHeight(float videoHeight) {
        this.videoHeight = videoHeight;
        if (mediaLayout != null && videoHeight > 0) {
            ViewGroup.LayoutParams params = mediaLayout.getLayoutParams();
            // The float is truncated, so 720.9 becomes 720. The params are reassigned only when
            // the height differs, which avoids a needless relayout.
            if (params != null && params.height != (int) videoHeight) {
                params.height = (int) videoHeight;
                mediaLayout.setLayoutParams(params);
            }
        }
    }

    /**
     * 找到视频区和评论栏。在 getMediaLayout 之前调用。
     */
    public void init() {
        mediaLayout = rootView.findViewById(R.id.rl_video_container);
        // rl_video_container must exist in rootView and hold an IjkVideoView with id video_view,
        // or this throws.
        videoView = (IjkVideoView) mediaLayout.findViewById(R.id.video_view);
        commentController = new CommentController(
                (TextView) rootView.findViewById(R.id.tv_comments_count),
                rootView.findViewById(R.id.layoutsend));
        if (videoInfo != null) {
            commentController.bind(videoInfo.vid, videoInfo.comment_total);
        }
        // Applies a height passed in before the views existed; a value of 0 leaves the layout's
        // own height.
        setVideoHeight(videoHeight);
    }

    /**
     * 视频区：video_view、进度条、封面、重播按钮等都在它里面
     */
    public View getMediaLayout() {
        return mediaLayout;
    }

    public CommentController getCommentController() {
        return commentController;
    }

    /**
     * 信息面板建好后接上评论栏的点击
     */
    public void initViews() {
        if (commentController != null) {
            commentController.initViews();
        }
    }

    /**
     * 按当前视频刷新评论数和播放速度
     */
    public void refresh() {
        if (commentController != null) {
            commentController.updateCount();
        }
        applySpeed();
    }

    public void setSpeedIndex(int index) {
        // An out-of-range index falls back to normal speed, so -1 or 2 both become 0 (1.0x).
        if (index < 0 || index >= SPEEDS.length) {
            index = 0;
        }
        speedIndex = index;
        applySpeed();
    }

    private void applySpeed() {
        if (videoView != null) {
            videoView.setSpeed(SPEEDS[speedIndex]);
        }
    }

    /**
     * 网络在 Wi-Fi 和移动网络之间切换。切到移动网络且正在播放时提示一次流量消耗。
     */
    public void onWifiChanged(boolean isWifi) {
        if (isWifi) {
            onMobileNetworkNoticeShown = false;
            return;
        }
        // Example: a switch from Wi-Fi to mobile while playing shows one toast, and further mobile
        // events stay silent. If nothing was playing at the switch, the flag stays unset, so a
        // later mobile event during playback can still show it.
        if (!onMobileNetworkNoticeShown && videoView != null && videoView.isPlaying()) {
            onMobileNetworkNoticeShown = true;
            ToastUtils.getInstance().showToast(activity, "当前为非WiFi环境，请注意流量消耗");
        }
    }

    /**
     * 面板换了视频：评论栏跟着换到新的 vid
     */
    public void onVidChanged(String vid) {
        if (commentController != null) {
            commentController.setVid(vid);
        }
    }

    /**
     * 写评论页返回的新评论
     */
    public void addComment(Comment comment) {
        if (commentController != null) {
            commentController.addComment(comment);
        }
    }

    /**
     * @好友页返回：带上选中的好友打开写评论页
     */
    public void handleResult(Intent data) {
        // Example: members named "Lily" and "Tom" give "@Lily @Tom ". Entries with empty names or
        // of other types are skipped, and an empty result opens a blank input.
        Serializable extra = data.getSerializableExtra("atuser");
        StringBuilder text = new StringBuilder();
        if (extra instanceof List) {
            for (Object item : (List) extra) {
                if (item instanceof Members && !TextUtils.isEmpty(((Members) item).name)) {
                    text.append('@').append(((Members) item).name).append(' ');
                }
            }
        }
        if (commentController != null) {
            commentController.openCommentInput(text.toString());
        }
    }

    public void release() {
        if (commentController != null) {
            commentController.release();
        }
        playerPanel = null;
    }

    private void startForResult(Intent intent, int requestCode) {
        // Starting through an attached fragment makes the result arrive at the fragment; otherwise
        // the activity receives it.
        if (fragment != null && fragment.isAdded()) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 评论栏：显示评论数，点击写评论
     */
    public class CommentController {
        private final TextView countView;
        private final View sendLayout;
        private String vid;
        private int count;

        CommentController(TextView countView, View sendLayout) {
            this.countView = countView;
            this.sendLayout = sendLayout;
        }

        void bind(String vid, int count) {
            this.vid = vid;
            this.count = count;
            updateCount();
        }

        /**
         * 换一个视频，评论数从这个视频的信息里取（不是同一个视频时从 0 开始）
         */
        public void setVid(String vid) {
            // The same vid keeps the current count, including comments added since it was bound.
            if (TextUtils.equals(this.vid, vid)) {
                return;
            }
            this.vid = vid;
            // Example: switching to the vid that videoInfo describes shows its comment_total;
            // switching to any other vid shows 0, and the bar reads "评论".
            count = videoInfo != null && TextUtils.equals(videoInfo.vid, vid) ? videoInfo.comment_total : 0;
            updateCount();
        }

        void initViews() {
            if (sendLayout != null) {
                sendLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openCommentInput(null);
                    }
                });
            }
        }

        void updateCount() {
            if (countView != null) {
                // A count of zero or below shows the label instead of a number.
                countView.setText(count > 0 ? String.valueOf(count) : "评论");
            }
        }

        void addComment(Comment comment) {
            if (comment == null) {
                return;
            }
            count++;
            // Writes back into the shared video info only when it describes the same vid, so a
            // later bind or setVid of that vid shows the increased total.
            if (videoInfo != null && TextUtils.equals(videoInfo.vid, vid)) {
                videoInfo.comment_total = count;
            }
            updateCount();
        }

        /**
         * 打开写评论页，content 为预先填好的文字（可为空）
         */
        void openCommentInput(String content) {
            // Nothing opens without a vid; a user who is not logged in is sent to login instead.
            if (TextUtils.isEmpty(vid) || !checkLogin()) {
                return;
            }
            Intent intent = new Intent(activity, PopupActivity.class);
            intent.putExtra("vid", vid);
            // The author's uid comes from the panel and is null when no panel is set.
            intent.putExtra("uid", playerPanel != null ? playerPanel.getUid() : null);
            intent.putExtra("commentflag", true);
            if (!TextUtils.isEmpty(content)) {
                intent.putExtra("content", content);
            }
            startForResult(intent, REQUEST_COMMENT);
        }

        private boolean checkLogin() {
            if (AccountManager.isLogin()) {
                return true;
            }
            ToastUtils.getInstance().showToast(activity, "请先登录");
            IntentUtils.startLogin(activity);
            return false;
        }

        void release() {
            if (sendLayout != null) {
                sendLayout.setOnClickListener(null);
            }
        }
    }
}
