/*
 * Drives a RecyclerView home feed made of large video rows, section title rows and an optional
 * header view at position 0. Data arrives through setVideoList and appendVideoList,
 * getItemViewType picks a row kind from the header and each Videoinfo's sorttitle, and
 * onBindViewHolder maps the adapter position back to a list index before binding. Video rows wire
 * a MediaWrapperView player plus like, follow, comment, share and profile taps, and
 * handleVideoClick routes a tapped item to a player, web page, profile or music page by item_type
 * and type. clickedPosition is set when a profile is opened, and it lets onFollowResult later
 * update that row's follow state.
 */
package com.bokecc.dance.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.rpc.RequestParams;
import com.bokecc.basic.utils.AccountManager;
import com.bokecc.basic.utils.EventUtils;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.LoginUtil;
import com.bokecc.basic.utils.PrefUtils;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.dance.sdk.ScreenUtils;
import com.bokecc.basic.utils.FormatUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.fragment.BHomeDanceFragment;
import com.bokecc.dance.fragment.MineSpaceFragment;
import com.bokecc.dance.interfacepack.DebounceClickListener;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.player.DancePlayLiteTinyActivity;
import com.bokecc.dance.player.interfaces.video.VideoOperationListener;
import com.bokecc.dance.player.views.MediaWrapperView;
import com.bokecc.dance.requests.FollowTask;
import com.bokecc.dance.views.CircleImageView;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Every row index below must account for headerView: when it is set, adapter position p shows
 * videoList item p - 1.
 */
public class BHomeDanceAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private String pageSource;
    private OnLoadClickListener loadListener;
    /**
     * Together with dailyChoiceTitle this forms a text replacement applied to a row's keyword when
     * a channel name is built for the home screen.
     */
    private String viewMoreText = "查看更多";
    private String dailyChoiceTitle = "每日精选-大屏";
    private ArrayList<Videoinfo> videoList = new ArrayList<Videoinfo>();
    /**
     * Adapter position (header included) of the row whose profile was last opened from its name,
     * avatar or follow button; -1 until the first such tap, and it is never reset afterwards.
     */
    private int clickedPosition = -1;
    private int screenWidth;
    /**
     * Computed once in the constructor and not recalculated after a rotation or width change.
     */
    private int itemHeight;
    private String channelName;
    /**
     * Non-null means position 0 is the header and every list index is shifted by one.
     */
    private View headerView;

    public BHomeDanceAdapter(Activity _activity, OnLoadClickListener _loadListener) {
        activity = _activity;
        loadListener = _loadListener;
        screenWidth = ScreenUtils.getScreenWidth((Context) activity);
        // itemHeight is 9/16 of getItemWidth(); e.g. if the screen is 1080 px and dip2px(12) gives
        // 36, the item width is 522 and itemHeight is 293 after truncation.
        itemHeight = (int) (getItemWidth() * 0.5625f);
    }

    public void setVideoList(ArrayList<Videoinfo> _videoList) {
        // The given list is kept by reference, so appendVideoList later adds to the caller's list
        // as well.
        videoList = _videoList;
        notifyDataSetChanged();
    }

    public void appendVideoList(ArrayList<Videoinfo> _videoList) {
        // New items start after the last existing row; with a header and 10 items, the insert is
        // reported from position 11.
        int startPosition = (headerView != null) ? videoList.size() + 1 : videoList.size();
        videoList.addAll(_videoList);
        notifyItemRangeInserted(startPosition, _videoList.size());
    }

    public void setPageSource(String _pageSource) {
        pageSource = _pageSource;
    }

    public void setChannelName(String _channelName) {
        channelName = _channelName;
    }

    public void setHeaderView(View _headerView) {
        headerView = _headerView;
        // Reported as an insert at 0 because the header always occupies the first position once
        // set.
        notifyItemInserted(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 1001 is only returned by getItemViewType when headerView is non-null, so headerView is
        // not null in this branch.
        if (viewType == 1001) {
            // A holder's view must not have a parent yet; it only takes the grid's params.
            if (headerView.getLayoutParams() == null) {
                // Default params from the layout manager let FullSpanViewHolder find
                // StaggeredGridLayoutManager params and mark the header full span.
                headerView.setLayoutParams(((RecyclerView) parent).getLayoutManager().generateDefaultLayoutParams());
            }
            return new FullSpanViewHolder(headerView);
        } else if (viewType == 1002) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_sort_title_b, parent, false);
            return new TitleViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_list_video, parent, false);
            return new VideoHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The header view is supplied fully built, so it has nothing to bind.
        if (getItemViewType(position) == 1001)
            return;

        int index = (headerView != null) ? position - 1 : position;
        final Videoinfo videoinfo = videoList.get(index);


        if (getItemViewType(position) == 1002) {
            // Title rows get the list index while video rows get the adapter position; the title's
            // load callback and clickedPosition therefore count differently when a header is
            // present.
            bindTitleHolder(holder, videoinfo, index);
        } else {
            bindVideoHolder(holder, videoinfo, position);
        }

    }

    private void bindVideoHolder(final RecyclerView.ViewHolder holder, final Videoinfo videoInfo, final int position) {
        LogUtils.log("MediaWrapperView", "handleVideoHolder: ");
        final VideoHolder videoHolder = (VideoHolder) holder;
        final MediaWrapperView mediaWrapperView = videoHolder.mediaWrapperView;
        // release() runs before any new data is set on the recycled view, so nothing from the row
        // it showed before carries over.
        videoHolder.mediaWrapperView.release();
        videoHolder.mediaWrapperView.setVideoInfo(videoInfo);
        videoHolder.mediaWrapperView.setVideoId(videoInfo.vid);
        videoHolder.mediaWrapperView.getCoverTitle().setText(videoInfo.title);
        videoHolder.mediaWrapperView.getControlTitle().setText(videoInfo.title);
        // Each row derives its own channel name, so follow tasks and handleVideoClick use the
        // value of the row that was tapped.
        final String rowChannelName = rowChannelName(videoInfo);
        String sourceInfo = rowChannelName + "-大屏";
        videoHolder.mediaWrapperView.setSourceInfo(pageSource, sourceInfo);
        videoHolder.tvTeamName.setText(videoInfo.name);
        videoHolder.tvLikeCount.setText(ImageUrlUtils.formatCount(videoInfo.good_total));

        // setCompoundDrawables draws with the drawable's own bounds, so each icon gets bounds from
        // its minimum size first or it would draw at zero size.
        if (!TextUtils.isEmpty(videoInfo.is_good) && TextUtils.equals("1", videoInfo.is_good)) {
            Drawable imgLiked = ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.icon_daping_love2);
            imgLiked.setBounds(0, 0, imgLiked.getMinimumWidth(), imgLiked.getMinimumHeight());
            videoHolder.tvLikeCount.setCompoundDrawables(imgLiked, null, null, null);
        } else {
            Drawable imgLiked = ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.icon_daping_love);
            imgLiked.setBounds(0, 0, imgLiked.getMinimumWidth(), imgLiked.getMinimumHeight());
            videoHolder.tvLikeCount.setCompoundDrawables(imgLiked, null, null, null);
        }

        // Only the exact string "1" counts as followed; null, empty or any other value shows the
        // follow button in the other colour with an icon.
        if (!TextUtils.isEmpty(videoInfo.isfollow) && TextUtils.equals("1", videoInfo.isfollow)) {
            videoHolder.tvFollow.setText("已关注");
            videoHolder.tvFollow.setCompoundDrawables(null, null, null, null);
            videoHolder.tvFollow.setTextColor(ContextCompat.getColor(activity, R.color.c_999999));
        } else {
            videoHolder.tvFollow.setText("关注");
            Drawable followImg = ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.icon_add_yellow);
            followImg.setBounds(0, 0, followImg.getMinimumWidth(), followImg.getMinimumHeight());
            videoHolder.tvFollow.setCompoundDrawables(followImg, null, null, null);
            videoHolder.tvFollow.setTextColor(ContextCompat.getColor(activity, R.color.c_ff9800));
        }

        // Cleared before parsing so a recycled holder never shows the previous row's duration when
        // this row has none.
        videoHolder.mediaWrapperView.getCoverDuration().setText("");
        // A parse failure skips the rest of this block. A non-numeric head_t therefore also leaves
        // the duration text empty.
        try {
            videoHolder.tvCommentsCount.setText(ImageUrlUtils.formatCount(Integer.toString(videoInfo.comment_total)));
            if (!TextUtils.isEmpty(videoInfo.head_t)) {
                int head_t = Integer.parseInt(videoInfo.head_t);
                videoHolder.mediaWrapperView.setHeadT(head_t);
            }
            if (!TextUtils.isEmpty(videoInfo.duration)) {
                int duration = Integer.parseInt(videoInfo.duration);
                // The parsed duration is multiplied by 1000 before formatting; e.g. "90" is passed
                // as 90000.
                videoHolder.mediaWrapperView.getCoverDuration().setText(FormatUtils.formatTime(duration * 1000));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without a pic, the default image is set directly, which also replaces any cover left
        // from the holder's previous row.
        if (!TextUtils.isEmpty(videoInfo.pic))
            ImageLoader.loadImage(ImageUrlUtils.getImageUrl(ImageUrlUtils.addImageSuffix(videoInfo.pic, "!s640")),
                videoHolder.mediaWrapperView.getCoverImg(), R.drawable.defaut_pic, R.drawable.defaut_pic);
        else
            videoHolder.mediaWrapperView.getCoverImg().setImageResource(R.drawable.defaut_pic);

        if (!TextUtils.isEmpty(videoInfo.avatar)) {
            ImageLoader.loadCircleImage(ImageUrlUtils.getImageUrl(videoInfo.avatar), videoHolder.ivHeaderFloat, R.drawable.default_round_head, R.drawable.default_round_head);
            ImageLoader.loadCircleImage(ImageUrlUtils.getImageUrl(videoInfo.avatar), videoHolder.ivHeader, R.drawable.default_round_head, R.drawable.default_round_head);
        } else {
            videoHolder.ivHeaderFloat.setImageResource(R.drawable.default_round_head);
            videoHolder.ivHeader.setImageResource(R.drawable.default_round_head);
        }

        // The three profile listeners behave the same: clickedPosition and navigation need a
        // non-empty uid, but the event is logged on every tap.
        videoHolder.tvTeamName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(videoInfo.uid)) {
                    clickedPosition = position;
                    ActivityNavigator.openUserProfileFrom(activity, videoInfo.uid, 0);
                }
                EventUtils.onEvent(activity, "EVENT_HOME_VIDEO_AVATAR");
            }
        });

        videoHolder.ivHeaderFloat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(videoInfo.uid)) {
                    clickedPosition = position;
                    ActivityNavigator.openUserProfileFrom(activity, videoInfo.uid, 0);
                }
                EventUtils.onEvent(activity, "EVENT_HOME_VIDEO_AVATAR");
            }
        });

        videoHolder.ivHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(videoInfo.uid)) {
                    clickedPosition = position;
                    ActivityNavigator.openUserProfileFrom(activity, videoInfo.uid, 0);
                }
                EventUtils.onEvent(activity, "EVENT_HOME_VIDEO_AVATAR");
            }
        });

        // Seeds the player's like state from the same is_good test used for the icon, so
        // onLikeClick starts from the row's current state.
        mediaWrapperView.setLiked(!TextUtils.isEmpty(videoInfo.is_good) && TextUtils.equals("1", videoInfo.is_good));
        videoHolder.tvLikeCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mediaWrapperView.onLikeClick();
            }
        });

        // An already followed author opens the profile, with a different last argument than the
        // avatar taps; otherwise a follow request is sent after the login check passes.
        videoHolder.tvFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(videoInfo.isfollow) && TextUtils.equals("1", videoInfo.isfollow)) {
                    clickedPosition = position;
                    ActivityNavigator.openUserProfileFrom(activity, videoInfo.uid, 1);
                } else {
                    LoginUtil.checkLogin(activity, new LoginUtil.LoginCallback() {
                        @Override
                        public void onLoginSuccess() {
                            FollowTask ft = new FollowTask(new FollowTask.FollowTaskCallback() {
                                @Override
                                public void onSuccess() {
                                    // The success callback arrives after the request finishes, so
                                    // the holder's view is checked before use.
                                    if (videoHolder.tvFollow != null) {
                                        videoHolder.tvFollow.setText("已关注");
                                        videoHolder.tvFollow.setCompoundDrawables(null, null, null, null);
                                        videoHolder.tvFollow.setTextColor(ContextCompat.getColor(activity, R.color.c_999999));
                                        // Marking the model means a later rebind of this row still
                                        // shows the followed state.
                                        videoInfo.isfollow = "1";
                                        try {
                                            Intent intent = new Intent("com.bokecc.dance.refreshhome");
                                            activity.sendBroadcast(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    ToastUtils.getInstance().showToast(activity, "操作失败");
                                }
                            }, ScreenUtils2.getAppContext(activity), videoInfo.uid, rowChannelName);
                            ft.start();
                        }
                    });
                }
            }
        });

        // The comment, detail and bottom-bar taps share a sequence that differs only in
        // isToComment and the logged event.
        videoHolder.tvCommentsCount.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                videoInfo.isToComment = true;
                // The play position is read before release() and stored on the model that
                // handleVideoClick passes to the next screen.
                videoInfo.currentPlayTime = mediaWrapperView.getCurrentPosition();
                mediaWrapperView.release();
                handleVideoClick(videoInfo);
                EventUtils.onEvent(activity, "EVENT_HOME_VIDEO_COMMENT");
            }
        });

        videoHolder.ivDetail.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                videoInfo.isToComment = false;
                videoInfo.currentPlayTime = mediaWrapperView.getCurrentPosition();
                mediaWrapperView.release();
                handleVideoClick(videoInfo);
                EventUtils.onEvent(activity, "EVENT_HOME_VIDEO_MORE_1");
            }
        });

        videoHolder.llVideoBottom.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                videoInfo.isToComment = false;
                videoInfo.currentPlayTime = mediaWrapperView.getCurrentPosition();
                mediaWrapperView.release();
                handleVideoClick(videoInfo);
                EventUtils.onEvent(activity, "EVENT_HOME_VIDEO_MORE_1");
            }
        });

        videoHolder.ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the switch is "1", sharing requires login; otherwise anyone may share.
                if ("1".equals(PrefUtils.getShareLoginSwitch(activity))) {
                    if (!AccountManager.isLogin()) {
                        ToastUtils.getInstance().showToast(activity, R.string.txt_share_login);
                        IntentUtils.startLogin((Context) activity);
                    } else {
                        // Only this button calls setShouldRelease(false) before sharing; the
                        // player's own share button goes through shareVideo, which does not.
                        mediaWrapperView.setShouldRelease(false);
                        doShare(videoInfo);
                    }
                } else {
                    mediaWrapperView.setShouldRelease(false);
                    doShare(videoInfo);
                }
                EventUtils.onEvent(activity, "EVENT_HOME_VIDEO_SHARE");
            }
        });

        mediaWrapperView.setOnShareListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareVideo(videoInfo);
            }
        });

        // The cover and release callbacks swap two pairs of views: once the cover is tapped the
        // inline avatar and follow button show, and on release the floating avatar and name show
        // again.
        mediaWrapperView.setOnCoverListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoHolder.ivHeaderFloat.setVisibility(View.GONE);
                videoHolder.tvTeamName.setVisibility(View.GONE);
                videoHolder.ivHeader.setVisibility(View.VISIBLE);
                videoHolder.tvFollow.setVisibility(View.VISIBLE);
            }
        });

        mediaWrapperView.setOnReleaseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoHolder.ivHeaderFloat.setVisibility(View.VISIBLE);
                videoHolder.tvTeamName.setVisibility(View.VISIBLE);
                videoHolder.ivHeader.setVisibility(View.GONE);
                videoHolder.tvFollow.setVisibility(View.GONE);
            }
        });

        // Captured once so the player's like callbacks update this holder's count view.
        final TextView tvLikeCount = videoHolder.tvLikeCount;
        mediaWrapperView.setOnVideoOperationInterface(new VideoOperationListener() {
            @Override
            public void onOperationStart() {

            }

            @Override
            public void onLiked(String count) {
                if (tvLikeCount != null) {
                    Drawable imgLiked = ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.icon_daping_love2);
                    tvLikeCount.setText(ImageUrlUtils.formatCount(count));
                    imgLiked.setBounds(0, 0, imgLiked.getMinimumWidth(), imgLiked.getMinimumHeight());
                    tvLikeCount.setCompoundDrawables(imgLiked, null, null, null);
                    // Storing is_good keeps the model in step so the next rebind chooses the
                    // matching icon.
                    videoInfo.is_good = "1";
                }
            }

            @Override
            public void onUnliked(String count) {
                if (tvLikeCount != null) {
                    tvLikeCount.setText(ImageUrlUtils.formatCount(count));
                    Drawable imgLiked = ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.icon_daping_love);
                    imgLiked.setBounds(0, 0, imgLiked.getMinimumWidth(), imgLiked.getMinimumHeight());
                    tvLikeCount.setCompoundDrawables(imgLiked, null, null, null);
                    videoInfo.is_good = "0";
                }
            }

            @Override
            public void onOperationResult(String s) {

            }
        });
    }

    private void bindTitleHolder(RecyclerView.ViewHolder holder, Videoinfo videoinfo, final int position) {
        TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
        // The load button shows only when buttom is 1 and a button label exists; any other
        // combination hides the whole load row.
        if (videoinfo.buttom == 1 && !TextUtils.isEmpty(videoinfo.buttom_name)) {
            titleViewHolder.tvLoad.setText(videoinfo.buttom_name);
            titleViewHolder.rlLoad.setVisibility(View.VISIBLE);
        } else {
            titleViewHolder.rlLoad.setVisibility(View.GONE);
        }
        // getItemViewType sends a row here only when sorttitle is non-empty, so in practice this
        // check always passes.
        if (!TextUtils.isEmpty(videoinfo.sorttitle))
            titleViewHolder.dailyTitle.setText(videoinfo.sorttitle);
        titleViewHolder.tvLoad.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                if (loadListener != null) {
                    // position is the videoList index, not the adapter position.
                    loadListener.onLoadClick(position);
                }
            }
        });
    }

    public float getItemWidth() {
        // Half of the screen width after a 12 dp gutter is removed, as a float.
        return (screenWidth - ScreenUtils2.dip2px(activity, 12.0f)) / 2f;
    }

    public void handleVideoClick(Videoinfo videoInfo) {
        // Placeholder items used for uploads are ignored so they never open a player.
        if (MineSpaceFragment.UPLOADING_PLACEHOLDER_ID.equals(videoInfo.id) ||
                MineSpaceFragment.UPLOAD_PLACEHOLDER_ID.equals(videoInfo.id)) {
            return;
        }
        if (videoInfo.item_type == 3) {
            // Missing dimensions default to 720x960, and a zero width never reaches the division
            // below.
            if (videoInfo.width == 0 || videoInfo.height == 0) {
                videoInfo.width = 720;
                videoInfo.height = 960;
            }
            // A local value, separate from the field; e.g. a 1080 px screen and 720x960 give 1080
            // / 720 * 960 = 1440.
            float itemHeight = ScreenUtils.getScreenWidth((Context) activity) * 1f / videoInfo.width * videoInfo.height;
            // keyword must be non-null here because replace() is called on it.
            IntentUtils.startTinyVideoPlay(activity, videoInfo, pageSource, videoInfo.keyword.replace(viewMoreText, dailyChoiceTitle), videoInfo.page, videoInfo.position, itemHeight);
        } else if (videoInfo.item_type == 4) {
            // Switching on a String throws if type is null; a type outside 1 to 6 does nothing.
            switch (videoInfo.type) {
                case "1":
                    Intent singleIntent = new Intent(activity, DancePlayLiteTinyActivity.class);
                    singleIntent.putExtra("id", videoInfo.val);
                    activity.startActivity(singleIntent);
                    break;
                case "2":
                    openFeaturedActivity(videoInfo, "扎堆", "FROM_TYPE_MESSAGE_FEATURED_MP3", "2");
                    break;
                case "3":
                    String url = videoInfo.val;
                    try {
                        // The query is joined with '&' when the url already has a '?' and with '?'
                        // otherwise, so the added parameters always form a valid query.
                        if (url.contains("?")) {
                            url += "&source=" + URLEncoder.encode("H5活动页", "utf-8") + "&client_module=" + URLEncoder.encode("扎堆", "utf-8")
                                    + "&" + RequestParams.getCommonParams();
                        } else {
                            url += "?source=" + URLEncoder.encode("H5活动页", "utf-8") + "&client_module=" + URLEncoder.encode("扎堆", "utf-8")
                                    + "&" + RequestParams.getCommonParams();
                        }
                        ActivityNavigator.openWebView(activity, videoInfo.title, url, "");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
                case "4":
                    ActivityNavigator.openUserProfileFrom(activity, videoInfo.val, 27);
                    break;
                case "5":
                    openFeaturedTheme(videoInfo, "专题扎堆页", "FROM_TYPE_MESSAGE_FEATURED_THEME");
                    break;
                case "6":
                    openFeaturedActivity(videoInfo, "精选页", "FROM_TYPE_MESSAGE_FEATURED", "6");
                    break;
            }
        } else {
            // Only when the listener is the home fragment is the tap logged with the row's
            // keyword.
            if (loadListener != null && loadListener instanceof BHomeDanceFragment) {
                EventUtils.onEvent(activity, "EVENT_HOME_VIDEO_FOUR_FIVE", videoInfo.keyword);
            }
            // The channel name is built by the same rule as the row's source info and follow
            // request.
            IntentUtils.startVideoPlay(activity, videoInfo, pageSource, rowChannelName(videoInfo), videoInfo.page, videoInfo.position);
        }
    }

    /**
     * On the home screen a row's channel is its keyword with viewMoreText turned into
     * dailyChoiceTitle; elsewhere it is channelName.
     */
    private String rowChannelName(Videoinfo videoInfo) {
        if (loadListener != null && loadListener instanceof BHomeDanceFragment) {
            return videoInfo.keyword.replace(viewMoreText, dailyChoiceTitle);
        }
        return channelName;
    }

    /**
     * Builds a music item from the row's val and title; showType is passed through so the caller
     * picks the page's layout.
     */
    protected void openFeaturedActivity(Videoinfo videoInfo, String module, String fromType, String showType) {
        TinyMp3ItemModel info = new TinyMp3ItemModel();
        info.setId(videoInfo.val);
        info.setFromType(fromType);
        info.setShowType(showType);
        info.setName(videoInfo.title);
        IntentUtils.startTinyMp3Activity(activity, info, "推荐页活动", module);
    }

    /**
     * Same as openFeaturedActivity but with no show type and a theme page as the target.
     */
    protected void openFeaturedTheme(Videoinfo videoInfo, String module, String fromType) {
        TinyMp3ItemModel info = new TinyMp3ItemModel();
        info.setId(videoInfo.val);
        info.setFromType(fromType);
        info.setName(videoInfo.title);
        IntentUtils.startTinyMp3ThemeActivity(activity, info, "推荐页活动", module);
    }

    /**
     * Same login gate as the share button, but without changing the player's release setting.
     */
    private void shareVideo(final Videoinfo videoInfo) {
        if ("1".equals(PrefUtils.getShareLoginSwitch(activity))) {
            if (!AccountManager.isLogin()) {
                ToastUtils.getInstance().showToast(activity, R.string.txt_share_login);
                IntentUtils.startLogin((Context) activity);
            } else {
                doShare(videoInfo);
            }
        } else {
            doShare(videoInfo);
        }
    }

    private void doShare(Videoinfo videoInfo) {
        // A null row shares nothing; the share url is built from the title, vid and siteid.
        if (videoInfo != null) {
            String mHttpVideo = ImageUrlUtils.buildShareUrl(videoInfo.title, videoInfo.vid, videoInfo.siteid, "client_share", "wuyue_android");
            ActivityNavigator.startShare(activity, ImageUrlUtils.getImageUrl(videoInfo.pic), mHttpVideo, "舞乐,咱百姓的舞台", videoInfo.vid, "给您分享一个好看的视频，" + videoInfo.title, "分享到", 1, "0");
        }
    }

    public void onFollowResult(int resultCode, Intent date) {
        if (date != null) {
            // Nothing happens until a profile was opened from a row; the result must also carry
            // the same uid as that row.
            if (clickedPosition != -1) {
                String uid = date.getStringExtra("uid");
                Videoinfo videoinfo = null;
                // clickedPosition is an adapter position, so with a header it is shifted back by
                // one, and 0, the header itself, maps to no row.
                if (headerView != null && clickedPosition > 0) {
                    videoinfo = videoList.get(clickedPosition - 1);
                } else if(headerView == null && clickedPosition >= 0) {
                    videoinfo = videoList.get(clickedPosition);
                }

                if (null == videoinfo || TextUtils.isEmpty(uid) || TextUtils.isEmpty(videoinfo.uid)
                        || !TextUtils.equals(videoinfo.uid, uid)) {
                    return;
                }
                // Result code 1830 marks the author followed; any other code marks the author
                // unfollowed. Each case only rebinds the row when the stored value actually
                // changes.
                if (resultCode == 1830) {
                    if (TextUtils.equals(videoinfo.isfollow, "0")) {
                        videoinfo.isfollow = "1";
                        // notifyItemChanged takes the adapter position, so the unshifted
                        // clickedPosition is used.
                        notifyItemChanged(clickedPosition);
                    }
                } else {
                    if (TextUtils.equals(videoinfo.isfollow, "1")) {
                        videoinfo.isfollow = "0";
                        notifyItemChanged(clickedPosition);
                    }
                }
            }
        }
    }



    @Override
    public int getItemCount() {
        // One extra row for the header; an empty list with a header still has one row.
        return (headerView != null) ? videoList.size() + 1 : videoList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (headerView != null && position == 0) {
            return 1001;
        }

        int index = (headerView != null) ? position - 1 : position;
        // A non-empty sorttitle makes the row a title row regardless of its other fields.
        if (!TextUtils.isEmpty(videoList.get(index).sorttitle)) {
            return 1002;
        }
        // RecyclerView.Adapter's default type is 0, which onCreateViewHolder treats as a video
        // row.
        return super.getItemViewType(position);
    }

    public interface OnLoadClickListener {
        /**
         * Receives the videoList index of the title row whose load button was tapped.
         */
        void onLoadClick(int position);
    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_load)
        TextView tvLoad;
        @BindView(R.id.rl_load)
        RelativeLayout rlLoad;
        @BindView(R.id.middleView)
        View middleView;
        @BindView(R.id.daily_title)
        TextView dailyTitle;
        @BindView(R.id.tvMore)
        TextView tvMore;
        @BindView(R.id.rl_title)
        RelativeLayout rlTitle;

        public TitleViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // In a StaggeredGridLayoutManager a full-span row stretches across every column; the
            // video holder does the same, so only the grid's spacing differs.
            if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).setFullSpan(true);
            }
        }
    }

    static class VideoHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.media_wrapper_view)
        MediaWrapperView mediaWrapperView;
        @BindView(R.id.tv_team_name)
        TextView tvTeamName;
        @BindView(R.id.iv_header)
        CircleImageView ivHeader;
        @BindView(R.id.tv_follow)
        TextView tvFollow;
        @BindView(R.id.tv_like_count)
        TextView tvLikeCount;
        @BindView(R.id.tv_comments_count)
        TextView tvCommentsCount;
        @BindView(R.id.iv_share)
        ImageView ivShare;
        @BindView(R.id.iv_detail)
        ImageView ivDetail;
        @BindView(R.id.ll_video_bottom)
        LinearLayout llVideoBottom;
        @BindView(R.id.iv_header_float)
        CircleImageView ivHeaderFloat;
        @BindView(R.id.fl_float_container)
        FrameLayout flFloatContainer;
        @BindView(R.id.rl_video_root)
        RelativeLayout rlVideoRoot;

        public VideoHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).setFullSpan(true);
            }
        }
    }

    static class FullSpanViewHolder extends RecyclerView.ViewHolder {
        /**
         * Wraps the prepared header view; unlike the other holders it binds nothing and only sets
         * full span when the params allow it.
         */
        public FullSpanViewHolder(View view) {
            super(view);
            if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).setFullSpan(true);
            }
        }
    }
}
