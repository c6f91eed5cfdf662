/*
 * Feeds a RecyclerView with a mixed home feed: an optional header view at adapter position 0
 * followed by one row per Videoinfo. Each row is drawn as a full-width section title, a full-width
 * video card or a half-width grid card. getItemViewType picks the row kind from the item's fields,
 * and onCreateViewHolder inflates the matching layout. onBindViewHolder maps the adapter position
 * back to a list index, minus one when a header exists, before the bind helpers fill views and set
 * click listeners. Clicks go to handleItemClick, which chooses a player, web page, profile or
 * topic screen from item_type and type, while the title row's load button reports its list index
 * to the OnLoadMoreListener.
 */
package com.bokecc.dance.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.bokecc.basic.utils.EventUtils;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.dance.sdk.ScreenUtils;
import com.bokecc.basic.utils.FormatUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.fragment.MineSpaceFragment;
import com.bokecc.dance.interfacepack.DebounceClickListener;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.player.DancePlayLiteTinyActivity;
import com.bokecc.dance.player.views.MediaWrapperView;
import com.bokecc.dance.views.CircleImageView;
import com.bokecc.dance.views.DynamicHeightImageView;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class CHomeDanceAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private int screenWidth;
    private String pageSource;
    /**
     * After setVideoList this holds the caller's list itself, so appendVideoList adds to that same
     * list object.
     */
    private ArrayList<Videoinfo> videoList = new ArrayList<>();
    private int itemHeight;
    /**
     * These two strings drive the keyword rewrite in handleItemClick: the first is replaced by the
     * second in an item's keyword before a player is started.
     */
    private String loadMoreText = "加载更多内容";
    private String dailySortText = "每日精选";
    private View headerView;
    private OnLoadMoreListener listener;

    public CHomeDanceAdapter(Activity activity, OnLoadMoreListener listener) {
        this.activity = activity;
        this.listener = listener;
        screenWidth = ScreenUtils.getScreenWidth((Context) activity);
        // Computed after activity and screenWidth are set, because getItemWidth reads both; 0.5625
        // is 9/16. With a 1080 px screen and 12 dp = 36 px at density 3, the width is (1080 - 36)
        // / 2 = 522 and itemHeight is 293.
        itemHeight = (int) (getItemWidth() * 0.5625f);
    }

    /**
     * Replaces the whole list and redraws every row; the list is stored, not copied.
     */
    public void setVideoList(ArrayList<Videoinfo> list) {
        videoList = list;
        notifyDataSetChanged();
    }

    public void appendVideoList(ArrayList<Videoinfo> list) {
        // New rows start after the existing items, shifted by one for the header. With a header
        // and 10 items, appending 5 notifies positions 11 to 15.
        int positionStart = headerView != null ? videoList.size() + 1 : videoList.size();
        videoList.addAll(list);
        notifyItemRangeInserted(positionStart, list.size());
    }

    public void setPageSource(String source) {
        this.pageSource = source;
    }

    /**
     * The header becomes position 0 and every list row moves down one; notifyItemInserted(0) tells
     * the RecyclerView about that shift.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        notifyItemInserted(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result;
        // The ids 1001 to 1003 come from getItemViewType; any other value, which is the superclass
        // default 0, gives a grid card.
        if (viewType == 1001) {
            // A header with no layout params gets the layout manager's defaults here, so
            // HeaderViewHolder can see StaggeredGridLayoutManager params and make it span all
            // columns. Type 1001 is produced only when a header is set.
            if (headerView.getLayoutParams() == null) {
                headerView.setLayoutParams(((RecyclerView) parent).getLayoutManager().generateDefaultLayoutParams());
            }
            result = new HeaderViewHolder(headerView);
        } else if (viewType == 1002) {
            result = new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_sort_title_b, parent, false));
        } else if (viewType == 1003) {
            result = new VideoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_list_video, parent, false));
        } else {
            result = new DanceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_dance, parent, false));
        }
        return result;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header row has no data and is left as given.
        if (!(getItemViewType(position) == 1001)) {
            // The list index is the adapter position minus one when a header is present; the title
            // and video binders receive this list index, not the adapter position.
            Videoinfo video = videoList.get(headerView != null ? position - 1 : position);

            if (getItemViewType(position) == 1002) {
                bindTitleHolder(holder, video, headerView != null ? position - 1 : position);
            } else if (getItemViewType(position) == 1003) {
                bindVideoHolder(holder, video, headerView != null ? position - 1 : position);
            } else {
                bindDanceHolder((DanceViewHolder) holder, video);
            }
        }
    }

    /**
     * Fills a full-width video card. Every text, image and listener is set on each bind, because a
     * recycled holder would otherwise keep the previous item's values and click targets.
     */
    private void bindVideoHolder(RecyclerView.ViewHolder holder, final Videoinfo videoInfo, final int position) {
        VideoHolder videoHolder = (VideoHolder) holder;
        videoHolder.mediaWrapperView.getCoverTitle().setText(videoInfo.title);
        videoHolder.tvTeamName.setText(videoInfo.name);
        videoHolder.tvLikeCount.setText(ImageUrlUtils.formatCount(videoInfo.good_total));
        // A non-numeric duration throws here and is swallowed. The duration label is then
        // cleared.
        try {
            videoHolder.tvCommentsCount.setText(ImageUrlUtils.formatCount(Integer.toString(videoInfo.comment_total)));
            // Cleared first so an empty duration leaves no stale text. The duration is in seconds,
            // so "95" becomes 95000 ms for formatTime.
            videoHolder.mediaWrapperView.getCoverDuration().setText("");
            if (!TextUtils.isEmpty(videoInfo.duration)) {
                int durationInt = Integer.parseInt(videoInfo.duration);
                String durationText = FormatUtils.formatTime(durationInt * 1000);
                videoHolder.mediaWrapperView.getCoverDuration().setText(durationText);
            }
        } catch (Exception e) {
            e.printStackTrace();
            videoHolder.mediaWrapperView.getCoverDuration().setText("");
        }

        // The card, the team name and the floating avatar each get fresh listeners that capture
        // this item. The name and avatar open the uploader's profile only when uid is present.
        videoHolder.rlVideoRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleItemClick(videoInfo);
                EventUtils.onEvent(activity, "EVENT_HOME_VIDEO_MORE_1");
            }
        });
        videoHolder.tvTeamName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(videoInfo.uid)) {
                    ActivityNavigator.openUserProfileFrom(activity, videoInfo.uid, 0);
                }
            }
        });
        videoHolder.ivHeaderFloat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(videoInfo.uid)) {
                    ActivityNavigator.openUserProfileFrom(activity, videoInfo.uid, 0);
                }
            }
        });

        // The cover is requested with the !s640 suffix. Without a pic, the placeholder is set
        // directly so the previous cover does not linger.
        if (!TextUtils.isEmpty(videoInfo.pic)) {
            ImageLoader.loadImage(ImageUrlUtils.getImageUrl(ImageUrlUtils.addImageSuffix(videoInfo.pic, "!s640")), videoHolder.mediaWrapperView.getCoverImg(), R.drawable.defaut_pic, R.drawable.defaut_pic);
        } else {
            videoHolder.mediaWrapperView.getCoverImg().setImageResource(R.drawable.defaut_pic);
        }

        if (!TextUtils.isEmpty(videoInfo.avatar)) {
            ImageLoader.loadImage(ImageUrlUtils.getImageUrl(videoInfo.avatar), videoHolder.ivHeaderFloat, R.drawable.default_round_head, R.drawable.default_round_head);
        } else {
            videoHolder.ivHeaderFloat.setImageResource(R.drawable.default_round_head);
        }
    }

    /**
     * Fills a half-width grid card. The first chain sets the cover ratio and which labels show by
     * item_type, resetting each touched view because holders are reused. The second chain loads
     * the cover at a size matching that ratio, and then the clicks are wired.
     */
    private void bindDanceHolder(DanceViewHolder holder, final Videoinfo videoInfo) {
        //设置文字
        holder.desText.setText(videoInfo.title);
        holder.desText.setLines(2);

        float width = getItemWidth();
        int imgHeight = 0;
        // Visible by default; types 2 and 4 hide it again below.
        holder.tagIcon.setVisibility(View.VISIBLE);

        // Type 2: the name and living labels replace the description, counts and tag icon. The
        // cover uses a 0.5625 ratio, and the living label's top margin is set from itemHeight.
        if (videoInfo.item_type == 2) {
            holder.desText.setVisibility(View.GONE);
            holder.liveNameText.setText(videoInfo.name);
            holder.liveNameText.setVisibility(View.VISIBLE);
            holder.coverImage.setRatio(0.5625f);
            holder.timeText.setVisibility(View.GONE);
            holder.playCountText.setVisibility(View.GONE);
            holder.commentsCountText.setVisibility(View.GONE);
            holder.livingText.setVisibility(View.VISIBLE);
            setTitleTopMargin(holder.livingText, itemHeight);
            holder.tagIcon.setVisibility(View.GONE);
            if (holder.videoInfoLayout != null) {
                holder.videoInfoLayout.setVisibility(View.VISIBLE);
            }
        } else if (videoInfo.item_type == 3) {
            holder.desText.setVisibility(View.VISIBLE);
            holder.liveNameText.setVisibility(View.GONE);
            // A 736 width is treated as 720 before the ratio is taken. The values are written back
            // into videoInfo, so handleItemClick later sees the same adjusted size.
            if (videoInfo.width == 736) {
                videoInfo.width = 720;
            }
            // A missing size falls back to 720 x 960, a ratio of 1.333; this also keeps the
            // divisions below off a zero width.
            if (videoInfo.width == 0 || videoInfo.height == 0) {
                videoInfo.width = 720;
                videoInfo.height = 960;
            }
            // DynamicHeightImageView takes height over width, e.g. 960 / 720 = 1.333.
            holder.coverImage.setRatio((float) videoInfo.height / (float) videoInfo.width);
            holder.timeText.setVisibility(View.GONE);
            holder.playCountText.setVisibility(View.GONE);
            holder.commentsCountText.setVisibility(View.VISIBLE);
            holder.commentsCountText.setText(ImageUrlUtils.formatCount(videoInfo.good_total));
            if (!TextUtils.isEmpty(videoInfo.avatar)) {
                ImageLoader.loadImage(ImageUrlUtils.getImageUrl(videoInfo.avatar), holder.tagIcon, R.drawable.default_round_head, R.drawable.default_round_head);
            } else {
                holder.tagIcon.setImageResource(R.drawable.default_round_head);
            }
            holder.livingText.setVisibility(View.GONE);
            if (holder.videoInfoLayout != null) {
                holder.videoInfoLayout.setVisibility(View.VISIBLE);
            }
        } else if (videoInfo.item_type == 4) {
            // Type 4: image only at a 1.55 ratio, with every label and the info layout hidden.
            holder.desText.setVisibility(View.GONE);
            holder.liveNameText.setVisibility(View.GONE);
            holder.coverImage.setRatio(1.55f);
            holder.timeText.setVisibility(View.GONE);
            holder.playCountText.setVisibility(View.GONE);
            holder.commentsCountText.setVisibility(View.GONE);
            holder.tagIcon.setVisibility(View.GONE);
            holder.livingText.setVisibility(View.GONE);
            if (holder.videoInfoLayout != null) {
                holder.videoInfoLayout.setVisibility(View.GONE);
            }
        } else {
            // Any other type shows the description, like count and avatar with a 0.5625 cover.
            if (holder.videoInfoLayout != null) {
                holder.videoInfoLayout.setVisibility(View.VISIBLE);
            }
            holder.livingText.setVisibility(View.GONE);
            holder.liveNameText.setVisibility(View.GONE);
            holder.desText.setVisibility(View.VISIBLE);
            holder.coverImage.setRatio(0.5625f);
            if (!TextUtils.isEmpty(videoInfo.avatar)) {
                ImageLoader.loadImage(ImageUrlUtils.getImageUrl(videoInfo.avatar), holder.tagIcon, R.drawable.default_round_head, R.drawable.default_round_head);
            } else {
                holder.tagIcon.setImageResource(R.drawable.default_round_head);
            }
            holder.timeText.setVisibility(View.GONE);
            holder.playCountText.setVisibility(View.GONE);
            holder.commentsCountText.setVisibility(View.VISIBLE);
            holder.commentsCountText.setText(ImageUrlUtils.formatCount(videoInfo.good_total));
        }
        // 图片
        if (videoInfo.item_type == 3) {
            // Cover height for the card width: with width 522 and a 720 x 960 item, 960 / 720 *
            // 522 = 696.
            imgHeight = (int) ((float) videoInfo.height / videoInfo.width * width);
            try {
                // A cover taller than it is wide (696 > 522 above) uses the little-video
                // placeholder, otherwise the standard one. Both requests ask for the card width by
                // the computed height.
                if ((int) width < imgHeight) {
                    ImageLoader.loadImage(ImageUrlUtils.getImageUrl(videoInfo.pic), holder.coverImage, R.drawable.defaut_pic_littlevideo, R.drawable.defaut_pic_littlevideo, (int) width, (int) ((float) videoInfo.height / videoInfo.width * width));
                } else {
                    ImageLoader.loadImage(ImageUrlUtils.getImageUrl(videoInfo.pic), holder.coverImage, R.drawable.defaut_pic, R.drawable.defaut_pic, (int) width, (int) ((float) videoInfo.height / videoInfo.width * width));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // If loading throws, the cover is requested again with a 1.3333 height-to-width
                // fallback, the same ratio as the 720 x 960 default.
                ImageLoader.loadImage(ImageUrlUtils.getImageUrl(videoInfo.pic), holder.coverImage, R.drawable.defaut_pic_littlevideo, R.drawable.defaut_pic_littlevideo, (int) width, (int) (width * 1.3333334f));
            }
        } else if (videoInfo.item_type == 4) {
            // Sizes the request at the same 1.55 ratio set on the view, so 522 px wide asks for
            // 809 px.
            ImageLoader.loadImage(ImageUrlUtils.getImageUrl(videoInfo.pic), holder.coverImage, R.drawable.defaut_pic_littlevideo, R.drawable.defaut_pic_littlevideo, (int) width, (int) (width * 1.55f));
        } else {
            // Type 2 and the default case use 0.5625: 522 px wide asks for 293 px.
            ImageLoader.loadImage(ImageUrlUtils.getImageUrl(videoInfo.pic), holder.coverImage, R.drawable.defaut_pic, R.drawable.defaut_pic, (int) width, (int) (width * 0.5625f));
        }
        // The cover and description both open the item; the tag icon opens the uploader's profile
        // only when uid is present.
        holder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleItemClick(videoInfo);
            }
        });
        holder.desText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleItemClick(videoInfo);
            }
        });
        holder.tagIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(videoInfo.uid)) {
                    ActivityNavigator.openUserProfileFrom(activity, videoInfo.uid, 0);
                }
            }
        });
    }

    /**
     * position is the list index passed from onBindViewHolder, and it is what OnLoadMoreListener
     * receives.
     */
    private void bindTitleHolder(RecyclerView.ViewHolder holder, Videoinfo videoInfo, final int position) {
        TitleViewHolder titleHolder = (TitleViewHolder) holder;
        // The load row shows only when buttom is 1 and a label exists. Otherwise it is hidden, so
        // a reused holder does not keep it.
        if (videoInfo.buttom == 1
                && !TextUtils.isEmpty(videoInfo.buttom_name)) {
            titleHolder.tvLoad.setText(videoInfo.buttom_name);
            titleHolder.rlLoad.setVisibility(View.VISIBLE);
        } else {
            titleHolder.rlLoad.setVisibility(View.GONE);
        }

        // This row type is chosen only for a non-empty sorttitle, so on the bind path this check
        // passes.
        if (!TextUtils.isEmpty(videoInfo.sorttitle)) {
            titleHolder.dailyTitle.setText(videoInfo.sorttitle);
        }
        // The listener is reset on each bind so it reports the current row's index; with no
        // listener the click does nothing.
        titleHolder.tvLoad.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                if (listener != null) {
                    listener.onTitleMoreClick(position);
                }
            }
        });
    }

    /**
     * 调整直播标签的上边距
     */
    private void setTitleTopMargin(TextView tvtitleb, int height) {
        // The cast requires the label's parent to be a RelativeLayout; other params throw
        // ClassCastException.
        RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) tvtitleb.getLayoutParams();
        // Top margin = height - half of 40 dp - 5 dp. At density 3 with itemHeight 293, that is
        // 293 - 120 / 2 - 15 = 218 px.
        relParams.topMargin = height - ScreenUtils2.dip2px(tvtitleb.getContext().getApplicationContext(), 40f) / 2 - ScreenUtils2.dip2px(tvtitleb.getContext().getApplicationContext(), 5f);
        tvtitleb.setLayoutParams(relParams);
    }

    /**
     * Two columns share the screen width minus 12 dp, so each card gets half of what is left. The
     * result is a float, and callers truncate it.
     */
    public float getItemWidth() {
        return (screenWidth - ScreenUtils2.dip2px(activity, 12f)) / 2f;
    }

    // 跳转
    public void handleItemClick(Videoinfo videoInfo) {
        // Upload placeholder items are ignored on click.
        if (MineSpaceFragment.UPLOADING_PLACEHOLDER_ID
                .equals(videoInfo.id)
                || MineSpaceFragment.UPLOAD_PLACEHOLDER_ID
                .equals(videoInfo.id)) return;

        // Type 3 opens the tiny video player, and types other than 3 and 4 open the regular
        // player. Both paths call replace on keyword, so it must not be null.
        if (videoInfo.item_type == 3) {
            if (videoInfo.width == 0 || videoInfo.height == 0) {
                videoInfo.width = 720;
                videoInfo.height = 960;
            }
            // H is the video height when scaled to the full screen width: a 720 x 960 item on a
            // 1080 px screen gives 1080 / 720 * 960 = 1440. Zero sizes get the same 720 x 960
            // default as the grid card.
            float H = ScreenUtils.getScreenWidth((Context) activity) * 1.0f / videoInfo.width * videoInfo.height;
            IntentUtils.startTinyVideoPlay(activity, videoInfo, pageSource, videoInfo.keyword
                            .replace(loadMoreText, dailySortText),
                    videoInfo.page, videoInfo.position, H);
        } else if (videoInfo.item_type == 4) {
            // For a type 4 item, type picks the target and val is its id or URL. A type outside
            // "1" to "6" does nothing, and a null type throws from the string switch.
            switch (videoInfo.type) {
                case "1":
                    // 应用内打开
                    Intent intent = new Intent(activity, DancePlayLiteTinyActivity.class);
                    intent.putExtra("id", videoInfo.val);
                    activity.startActivity(intent);
                    break;
                case "2":
                    openFeaturedTopic(videoInfo, "扎堆", "FROM_TYPE_MESSAGE_FEATURED_MP3", "2");
                    break;
                case "3":
                    String url = videoInfo.val;
                    // 根据url打开H5页面
                    String openType = "";
                    try {
                        String source = "H5活动页";
                        String sourceUtf = URLEncoder.encode(source, "utf-8");
                        String moduleUtf = URLEncoder.encode("扎堆", "utf-8");
                        // Tracking parameters are appended with & when the URL already has a
                        // query, and with ? otherwise, followed by the common request parameters.
                        if (url.contains("?")) {
                            url = url + "&source=" + sourceUtf + "&client_module=" + moduleUtf + "&" + RequestParams.getCommonParams();
                        } else {
                            url = url + "?source=" + sourceUtf + "&client_module=" + moduleUtf + "&" + RequestParams.getCommonParams();
                        }
                        ActivityNavigator.openWebView(activity, videoInfo.title, url, openType);
                    } catch (UnsupportedEncodingException e) {
                        // If encoding fails, no page is opened.
                        e.printStackTrace();
                    }
                    break;
                case "4":
                    //打开用户页面
                    ActivityNavigator.openUserProfileFrom(activity, videoInfo.val, 27);
                    break;
                case "5":
                    // 专题扎堆页
                    openFeaturedPage(videoInfo, "专题扎堆页", "FROM_TYPE_MESSAGE_FEATURED_THEME");
                    break;
                case "6":
                    // 精选页
                    openFeaturedTopic(videoInfo, "精选页", "FROM_TYPE_MESSAGE_FEATURED", "6");
                    break;
            }
        } else {
            // The event records the raw keyword, while the player gets it with loadMoreText
            // replaced.
            EventUtils.onEvent(activity, "EVENT_HOME_VIDEO_FOUR_FIVE", videoInfo.keyword);
            IntentUtils.startVideoPlay(activity, videoInfo, pageSource, videoInfo.keyword
                            .replace(loadMoreText, dailySortText),
                    videoInfo.page, videoInfo.position);
        }
    }

    /**
     * 打开扎堆页或精选页
     */
    protected void openFeaturedTopic(Videoinfo videoInfo, String moduleName, String value1, String value2) {
        // The topic screen receives val as its id, the fromType and a show type, which is "2" or
        // "6" from handleItemClick.
        TinyMp3ItemModel tinyMp3ItemModel = new TinyMp3ItemModel();
        tinyMp3ItemModel.setId(videoInfo.val);
        tinyMp3ItemModel.setFromType(value1);
        tinyMp3ItemModel.setShowType(value2);
        tinyMp3ItemModel.setName(videoInfo.title);
        IntentUtils.startTinyMp3Activity(activity, tinyMp3ItemModel, "推荐页活动", moduleName);
    }

    /**
     * 打开专题扎堆页
     */
    protected void openFeaturedPage(Videoinfo videoInfo, String moduleName, String value1) {
        // Unlike openFeaturedTopic, this sets no show type and opens the theme screen.
        TinyMp3ItemModel tinyMp3ItemModel = new TinyMp3ItemModel();
        tinyMp3ItemModel.setId(videoInfo.val);
        tinyMp3ItemModel.setFromType(value1);
        tinyMp3ItemModel.setName(videoInfo.title);
        IntentUtils.startTinyMp3ThemeActivity(activity, tinyMp3ItemModel, "推荐页活动", moduleName);
    }

    @Override
    public int getItemCount() {
        // Adds one extra row when a header is set.
        return (headerView != null) ? videoList.size() + 1 : videoList.size();
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        // Order matters: the header comes first. A non-empty sorttitle then makes a title row even
        // if isBType is set, and isBType makes a video card.
        if (this.headerView != null && position == 0) {
            viewType = 1001;
        } else if (!TextUtils.isEmpty(videoList.get(headerView != null ? position - 1 : position).sorttitle)) {
            viewType = 1002;
        } else if (videoList.get(headerView != null ? position - 1 : position).isBType) {
            viewType = 1003;
        } else {
            // The superclass returns 0, which onCreateViewHolder treats as a grid card.
            viewType = super.getItemViewType(position);
        }
        return viewType;
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
            // Full span applies only under StaggeredGridLayoutManager; with other layout managers
            // the params are left alone.
            if (itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams()).setFullSpan(true);
            }
        }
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

        public TitleViewHolder(View itemView) {
            super(itemView);
            // ButterKnife.bind fills the annotated fields through the matching _ViewBinding class
            // before the span is set.
            ButterKnife.bind(this, itemView);
            if (itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams()).setFullSpan(true);
            }
        }
    }

    /**
     * Looks views up by id without ButterKnife. videoInfoLayout is null-checked on bind, so a
     * layout without ll_video_info is tolerated.
     */
    static class DanceViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout containerLayout;
        public ImageView tagIcon;
        public DynamicHeightImageView coverImage;
        public TextView desText;
        public TextView timeText;
        public TextView playCountText;
        public TextView commentsCountText;
        public TextView livingText;
        public TextView liveNameText;
        public LinearLayout videoInfoLayout;

        public DanceViewHolder(View itemView) {
            super(itemView);

            containerLayout = (RelativeLayout) itemView.findViewById(R.id.rl_container);
            tagIcon = (ImageView) itemView.findViewById(R.id.iv_tag);
            coverImage = (DynamicHeightImageView) itemView.findViewById(R.id.iv_cover);
            desText = (TextView) itemView.findViewById(R.id.tv_des);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            playCountText = (TextView) itemView.findViewById(R.id.tv_play_count);
            commentsCountText = (TextView) itemView.findViewById(R.id.tv_comments_count);
            livingText = (TextView) itemView.findViewById(R.id.tvLiving1);
            liveNameText = (TextView) itemView.findViewById(R.id.tv_live_name);
            videoInfoLayout = (LinearLayout) itemView.findViewById(R.id.ll_video_info);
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

        public VideoHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The share icon is hidden and playback stopped once, at creation; binds do not touch
            // them again.
            ivShare.setVisibility(View.GONE);
            mediaWrapperView.stop();
            if (itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams()).setFullSpan(true);
            }
        }
    }

    /**
     * Receives the list index of the title row whose load button was clicked.
     */
    public interface OnLoadMoreListener {

        void onTitleMoreClick(int position);
    }
}
