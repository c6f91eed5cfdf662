/*
 * Adapts a user's space into RecyclerView rows, handing the pull-to-zoom base class a count and a
 * view type per data position. The leading rows come in a fixed order, and getLeadingCount and
 * getDataViewType must agree on it, because onBindDataViewHolder subtracts the leading count from
 * a position to find its item. Most setters only store state, so the caller notifies the adapter
 * afterwards; setUploadHeaderVisible and a tab switch notify by themselves. Tiles open the player,
 * the recorder or a profile, and recommend cards follow or unfollow through FollowTask after a
 * login check.
 */
package com.bokecc.dance.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LoginUtil;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.interfacepack.DebounceClickListener;
import com.bokecc.dance.interfacepack.TabSwitcher;
import com.bokecc.dance.models.VideoUserProfile;
import com.bokecc.dance.requests.FollowTask;
import com.bokecc.dance.sdk.ScreenUtils;
import com.bokecc.dance.views.DynamicHeightImageView;
import com.bokecc.dance.views.pulltozoomview.PullToZoomAdapter;
import com.ixdatia.datasdk.model.Profileinfo;
import com.ixdatia.datasdk.model.RecommendFollowModel;
import com.ixdatia.datasdk.model.Videoinfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The list under a user's space header: the recommended-users panel (when opened), the videos and
 * likes tabs, the upload progress of the owner, then either the two-column video grid or the empty
 * text / the owner's upload guide. Video tiles have view type TYPE_VIDEO, for SpacingDecoration.
 * Items with id "-1" stand for the video being uploaded and "-2" for the owner's upload tile.
 */
public class VideoProfileAdapter<T extends VideoUserProfile> extends PullToZoomAdapter<RecyclerView.ViewHolder> {

    /**
     * getDataViewType returns these values, and onCreateDataViewHolder builds a video tile for any
     * type it does not match.
     */
    public static final int TYPE_TAB = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_RECOMMEND = 2;
    public static final int TYPE_UPLOAD_PROGRESS = 3;
    public static final int TYPE_EMPTY = 4;

    /**
     * Compared with equals against each item's id in bindVideo; tiles with either id never get the
     * play click.
     */
    private static final String UPLOADING_ID = "-1";
    private static final String UPLOAD_ID = "-2";

    private final Activity activity;
    /**
     * Replaced as a whole by setData, which turns null into an empty list, so items.size() is
     * always safe to call.
     */
    private List<T> items = new ArrayList<>();
    /**
     * Holds its own copy, filled by setRecommendFollows, so later changes to the caller's list do
     * not reach the panel.
     */
    private final List<RecommendFollowModel> recommends = new ArrayList<>();
    private TabSwitcher tabSwitcher;
    private Profileinfo profileInfo;
    private int uid;
    private boolean likeTab;
    private boolean self;
    private boolean recommendOpen;
    private boolean showEmpty;
    private String emptyMessage = "";
    private boolean showUploadGuide;
    private boolean uploadHeaderVisible;
    private int uploadProgress;
    private String source = "";
    private String clientModule = "";
    /**
     * Fixed in the constructor and used as the decode width for every cover load.
     */
    private final int cellWidth;

    public VideoProfileAdapter(Activity activity) {
        this.activity = activity;
        // Two columns with a 4 dp gap around each: (1080 - 36) / 2 = 522 px at density 3.
        cellWidth = (ScreenUtils.getScreenWidth(activity) - ScreenUtils2.dip2px(activity, 12.0f)) / 2;
    }

    /**
     * The user whose space this is.
     */
    public void setUid(int uid) {
        // Compared as a decimal string ("" + uid) with each video's uid on the likes tab, so the
        // user's own videos show no author avatar.
        this.uid = uid;
    }

    public void setTabSwitcher(TabSwitcher tabSwitcher) {
        this.tabSwitcher = tabSwitcher;
    }

    public void setLikeTab(boolean likeTab) {
        // Picks which tab is drawn selected and whether other authors' avatars show; it does not
        // notify by itself.
        this.likeTab = likeTab;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    public void setProfileInfo(Profileinfo profileInfo) {
        this.profileInfo = profileInfo;
    }

    public void setRecommendOpen(boolean recommendOpen) {
        // Takes effect only while the recommend list is non-empty, and only after the caller
        // notifies.
        this.recommendOpen = recommendOpen;
    }

    public void setRecommendFollows(List<RecommendFollowModel> list) {
        // Clear first, so null or an empty list leaves no cards and hides the recommend row.
        recommends.clear();
        if (list != null) {
            recommends.addAll(list);
        }
    }

    /**
     * Keeps the caller's list itself, so later changes to it show at the next notify.
     */
    public void setData(List<T> list) {
        // null becomes a fresh empty list, which drops every tile at the next notify.
        items = list == null ? new ArrayList<T>() : list;
    }

    public void setEmptyView(boolean show, String message) {
        // The empty row shows while either this flag or the upload guide is set; bindEmpty lets
        // the guide win over the message.
        showEmpty = show;
        emptyMessage = message;
    }

    public void setShowUploadGuide(boolean show) {
        showUploadGuide = show;
    }

    public void setUploadHeaderVisible(boolean visible) {
        // Notifies only on a real change, so repeated calls with the same value do not rebind the
        // whole list.
        if (uploadHeaderVisible != visible) {
            uploadHeaderVisible = visible;
            notifyDataSetChanged();
        }
    }

    public void setUploadProgress(int progress) {
        // No notify here: the new percent appears the next time the progress row or the uploading
        // tile is bound.
        uploadProgress = progress;
    }

    /**
     * The page and module names sent with a play started from a tile.
     */
    public void setPageSource(String source, String clientModule) {
        this.source = source;
        this.clientModule = clientModule;
    }

    private boolean hasRecommendRow() {
        // An open panel with no users adds no row, so the tab row stays first.
        return recommendOpen && !recommends.isEmpty();
    }

    private boolean hasEmptyRow() {
        return showUploadGuide || showEmpty;
    }

    /**
     * Rows before the video tiles.
     */
    private int getLeadingCount() {
        // Starts at 1 for the tab row, which is always present. With recommends open and
        // non-empty, the upload header hidden and the guide on, this returns 3, so item 0 sits at
        // data position 3.
        int count = 1;
        if (hasRecommendRow()) {
            count++;
        }
        if (uploadHeaderVisible) {
            count++;
        }
        if (hasEmptyRow()) {
            count++;
        }
        return count;
    }

    @Override
    protected int getDataCount() {
        // Every item is one tile after the leading rows.
        return getLeadingCount() + items.size();
    }

    @Override
    protected int getDataViewType(int dataPosition) {
        // Steps p past each leading row in display order. With no recommend row, the upload header
        // visible and no empty row, position 0 is the tab, 1 is the upload progress and 2 onwards
        // are tiles.
        int p = dataPosition;
        if (hasRecommendRow()) {
            if (p == 0) {
                return TYPE_RECOMMEND;
            }
            p--;
        }
        if (p == 0) {
            return TYPE_TAB;
        }
        p--;
        if (uploadHeaderVisible) {
            if (p == 0) {
                return TYPE_UPLOAD_PROGRESS;
            }
            p--;
        }
        // Whatever lies past the leading rows is a video tile.
        if (hasEmptyRow() && p == 0) {
            return TYPE_EMPTY;
        }
        return TYPE_VIDEO;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The default branch serves TYPE_VIDEO and any other value.
        switch (viewType) {
            case TYPE_TAB:
                return new TabHolder(inflater.inflate(R.layout.item_space_tab, parent, false));
            case TYPE_RECOMMEND:
                return new RecommendHolder(inflater.inflate(R.layout.item_space_recommend, parent, false));
            case TYPE_UPLOAD_PROGRESS:
                return new UploadHolder(inflater.inflate(R.layout.item_space_upload_progress, parent, false));
            case TYPE_EMPTY:
                return new EmptyHolder(inflater.inflate(R.layout.item_space_empty, parent, false));
            default:
                return new VideoHolder(inflater.inflate(R.layout.item_feed_base, parent, false));
        }
    }

    @Override
    protected void onBindDataViewHolder(RecyclerView.ViewHolder holder, int dataPosition) {
        // Dispatches on the holder's class, which onCreateDataViewHolder fixed from the view type.
        if (holder instanceof TabHolder) {
            bindTab((TabHolder) holder);
        } else if (holder instanceof RecommendHolder) {
            bindRecommends((RecommendHolder) holder);
        } else if (holder instanceof UploadHolder) {
            ((UploadHolder) holder).progressBar.setProgress(uploadProgress);
            ((UploadHolder) holder).progressText.setText("视频上传中 " + uploadProgress + "%");
        } else if (holder instanceof EmptyHolder) {
            bindEmpty((EmptyHolder) holder);
        } else if (holder instanceof VideoHolder) {
            // Turns the data position into an item index; the range check skips binding if the two
            // fall out of step.
            int index = dataPosition - getLeadingCount();
            if (index >= 0 && index < items.size()) {
                bindVideo((VideoHolder) holder, items.get(index));
            }
        }
    }

    private void bindTab(TabHolder holder) {
        // Without profileInfo the count is empty and the tab shows just its label.
        String videoNum = profileInfo == null ? "" : ImageUrlUtils.formatCount(profileInfo.video_num);
        holder.videoTab.setText(TextUtils.isEmpty(videoNum) ? "作品" : "作品 " + videoNum);
        holder.likeTab.setText("喜欢");
        int selected = activity.getResources().getColor(R.color.c_ff9800);
        int normal = activity.getResources().getColor(R.color.c_999999);
        // The active tab takes the accent color and the other the grey one, both chosen by
        // likeTab.
        holder.videoTab.setTextColor(likeTab ? normal : selected);
        holder.likeTab.setTextColor(likeTab ? selected : normal);
        holder.videoTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab index 0 is videos and 1 is likes, as passed to the TabSwitcher.
                switchTo(0);
            }
        });
        holder.likeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTo(1);
            }
        });
    }

    private void switchTo(int tab) {
        // Does nothing without a switcher or when the tab is already current, so a tap on the
        // active tab does not rebind.
        if (tabSwitcher == null || tabSwitcher.getCurrentTab() == tab) {
            return;
        }
        // Rebinds every row afterwards; the tab colors come from likeTab, which this method leaves
        // as it is.
        tabSwitcher.switchTab(tab, false);
        notifyDataSetChanged();
    }

    private void bindEmpty(EmptyHolder holder) {
        // The guide replaces the caller's empty message and shows the button; otherwise the button
        // is hidden.
        if (showUploadGuide) {
            holder.messageText.setText("还没有发布作品，快来上传第一个视频吧");
            holder.guideButton.setVisibility(View.VISIBLE);
            holder.guideButton.setOnClickListener(new DebounceClickListener() {
                @Override
                public void onClick(View v) {
                    super.onClick(v);
                    startUpload();
                }
            });
        } else {
            holder.messageText.setText(emptyMessage);
            holder.guideButton.setVisibility(View.GONE);
        }
    }

    private void startUpload() {
        IntentUtils.startTinyVideoRecord(activity, "0", 0, false);
    }

    private void bindVideo(VideoHolder holder, final T video) {
        String id = video.getId();
        // Hidden first because holders are recycled; only another author's video on the likes tab
        // shows it again.
        holder.avatarView.setVisibility(View.GONE);
        // The upload tile gets a 9:16 cover (0.5625 = 9/16), the default picture and a click that
        // starts recording, then returns before any counts or play click.
        if (UPLOAD_ID.equals(id)) {
            // The owner's tile that starts a new upload.
            holder.coverImage.setRatio(0.5625f);
            holder.coverImage.setImageResource(R.drawable.defaut_pic);
            holder.titleText.setText("上传视频");
            holder.countText.setText("");
            holder.itemView.setOnClickListener(new DebounceClickListener() {
                @Override
                public void onClick(View v) {
                    super.onClick(v);
                    startUpload();
                }
            });
            return;
        }

        // Height over width, falling back to 9:16 when either size is missing; 720 wide by 1280
        // high gives 1.78, so a 522 px cell loads at 522 x 928.
        float ratio = 0.5625f;
        if (video.getWidth() > 0 && video.getHeight() > 0) {
            ratio = (float) video.getHeight() / video.getWidth();
        }
        holder.coverImage.setRatio(ratio);
        // The decode height is the cell width times the ratio, cut to an int.
        ImageLoader.loadImage(ImageUrlUtils.getImageUrl(video.getPic()), holder.coverImage, R.drawable.defaut_pic,
                R.drawable.defaut_pic, cellWidth, (int) (cellWidth * ratio));
        holder.titleText.setText(video.getTitle());

        // The uploading tile keeps its cover and title, but its count line shows the progress
        // instead of plays.
        if (UPLOADING_ID.equals(id)) {
            // The video being uploaded: it cannot be played yet.
            holder.countText.setText("上传中 " + uploadProgress + "%");
            // A null listener clears any click left from a recycled holder, so the tile cannot
            // start a play.
            holder.itemView.setOnClickListener(null);
            return;
        }

        holder.countText.setText(ImageUrlUtils.formatCount(video.getHits_total()) + "次播放");
        // On the likes tab a video may come from another user: show who made it.
        final String author = video.getUid();
        // The author shows only when present, not "0", and not the space's own user.
        if (likeTab && !TextUtils.isEmpty(author) && !"0".equals(author) && !author.equals("" + uid)) {
            holder.avatarView.setVisibility(View.VISIBLE);
            // The default head is set first so a recycled view shows no earlier avatar while
            // loading or when there is none.
            holder.avatarView.setImageResource(R.drawable.default_round_head);
            if (!TextUtils.isEmpty(video.getAvatar())) {
                ImageLoader.loadCircleImage(ImageUrlUtils.getImageUrl(video.getAvatar()), holder.avatarView,
                        R.drawable.default_round_head, R.drawable.default_round_head);
            }
            holder.avatarView.setOnClickListener(new DebounceClickListener() {
                @Override
                public void onClick(View v) {
                    super.onClick(v);
                    ActivityNavigator.openUserProfile(activity, author);
                }
            });
        }
        // Rebuilt on each bind so the listener holds this tile's current video.
        holder.itemView.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                // The item carries the video's fields under the same names as Videoinfo.
                Gson gson = new Gson();
                // Converts through JSON; Gson leaves fields whose names do not match at their
                // defaults.
                Videoinfo videoinfo = gson.fromJson(gson.toJson(video), Videoinfo.class);
                // Passes the item's page and position with the play for the statistics.
                ActivityNavigator.playVideoWithSource(activity, videoinfo, source, clientModule, video.page, video.position);
            }
        });
    }

    private void bindRecommends(RecommendHolder holder) {
        // Cleared before the cards are added again, so a rebind does not stack duplicate cards.
        holder.container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(activity);
        // One card per recommended user, in list order.
        for (final RecommendFollowModel model : recommends) {
            View card = inflater.inflate(R.layout.item_space_recommend_user, holder.container, false);
            ImageView avatar = (ImageView) card.findViewById(R.id.iv_recommend_avatar);
            TextView name = (TextView) card.findViewById(R.id.tv_recommend_name);
            TextView desc = (TextView) card.findViewById(R.id.tv_recommend_desc);
            final TextView follow = (TextView) card.findViewById(R.id.tv_recommend_follow);
            avatar.setImageResource(R.drawable.default_round_head);
            if (!TextUtils.isEmpty(model.getAvatar())) {
                ImageLoader.loadCircleImage(ImageUrlUtils.getImageUrl(model.getAvatar()), avatar,
                        R.drawable.default_round_head, R.drawable.default_round_head);
            }
            name.setText(model.getTitle());
            desc.setText(model.getContent());
            // The label and color come from the model, which toggleFollow updates only after a
            // successful request.
            showFollowState(follow, model.isHasFollow());
            avatar.setOnClickListener(new DebounceClickListener() {
                @Override
                public void onClick(View v) {
                    super.onClick(v);
                    ActivityNavigator.openUserProfile(activity, model.getUserid());
                }
            });
            follow.setOnClickListener(new DebounceClickListener() {
                @Override
                public void onClick(View v) {
                    super.onClick(v);
                    // Passes this card's own follow view so the result updates only this card.
                    toggleFollow(model, follow);
                }
            });
            holder.container.addView(card);
        }
    }

    private void showFollowState(TextView follow, boolean followed) {
        follow.setText(followed ? "已关注" : "+关注");
        follow.setTextColor(activity.getResources().getColor(followed ? R.color.c_999999 : R.color.c_ff9800));
    }

    private void toggleFollow(final RecommendFollowModel model, final TextView follow) {
        // The request is sent only once the login check succeeds.
        LoginUtil.checkLogin(activity, new LoginUtil.LoginCallback() {
            @Override
            public void onLoginSuccess() {
                // The target state is the opposite of the model's. On failure, only a toast shows
                // and the model and label stay as they were.
                final boolean following = !model.isHasFollow();
                FollowTask task = new FollowTask(new FollowTask.FollowTaskCallback() {
                    @Override
                    public void onSuccess() {
                        model.setHasFollow(following);
                        showFollowState(follow, following);
                        ToastUtils.getInstance().showToast(activity, following ? "关注成功" : "取消关注成功");
                    }

                    @Override
                    public void onFailure() {
                        ToastUtils.getInstance().showToast(activity, following ? "关注失败" : "取消关注失败");
                    }
                }, activity, model.getUserid(), "");
                // The same task either follows or unfollows, depending on the target state.
                if (following) {
                    task.follow();
                } else {
                    task.unfollow();
                }
            }
        });
    }

    /**
     * Each holder finds its views once in its constructor so binds do not search the layout again.
     */
    static class TabHolder extends RecyclerView.ViewHolder {
        TextView videoTab;
        TextView likeTab;

        TabHolder(View view) {
            super(view);
            videoTab = (TextView) view.findViewById(R.id.tv_tab_video);
            likeTab = (TextView) view.findViewById(R.id.tv_tab_like);
        }
    }

    static class RecommendHolder extends RecyclerView.ViewHolder {
        LinearLayout container;

        RecommendHolder(View view) {
            super(view);
            container = (LinearLayout) view.findViewById(R.id.ll_recommend_users);
        }
    }

    static class UploadHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        TextView progressText;

        UploadHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.pb_upload);
            progressText = (TextView) view.findViewById(R.id.tv_upload_progress);
        }
    }

    static class EmptyHolder extends RecyclerView.ViewHolder {
        TextView messageText;
        TextView guideButton;

        EmptyHolder(View view) {
            super(view);
            messageText = (TextView) view.findViewById(R.id.tv_space_empty);
            guideButton = (TextView) view.findViewById(R.id.tv_upload_guide);
        }
    }

    /**
     * The author avatar uses the layout's iv_tag view.
     */
    static class VideoHolder extends RecyclerView.ViewHolder {
        DynamicHeightImageView coverImage;
        TextView titleText;
        TextView countText;
        ImageView avatarView;

        VideoHolder(View view) {
            super(view);
            coverImage = (DynamicHeightImageView) view.findViewById(R.id.iv_cover);
            titleText = (TextView) view.findViewById(R.id.tv_des);
            countText = (TextView) view.findViewById(R.id.tv_comments_count);
            avatarView = (ImageView) view.findViewById(R.id.iv_tag);
        }
    }
}
