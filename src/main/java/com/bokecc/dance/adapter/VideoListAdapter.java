/*
 * Base for two-column video feeds built on HeaderFooterAdapter: content rows come from the items
 * list, with an optional header view and an optional loading row kept as extras. createHolder uses
 * the subclass's layout for view type 0 and the shared item_feed_base layout otherwise.
 * bindContentItem reads each item as a Videoinfo, sizes its cover to half the screen width and
 * wires taps. Cover and title taps run onItemClick, which subclasses may override; by default it
 * opens the player with the stat names from setStatNames and the video's page and position.
 * setPageSize should come before setItems, since setItems reads pageSize to decide on the loading
 * row.
 */
package com.bokecc.dance.adapter;

import android.app.Activity;
import android.content.Context;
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

import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.basic.utils.DisplayUtils;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.dance.sdk.ScreenUtils;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.StringUtils;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.views.DynamicHeightImageView;
import com.bokecc.dance.views.adapter.HeaderFooterAdapter;
import com.google.gson.Gson;
import com.ixdatia.datasdk.model.Videoinfo;

import java.util.ArrayList;
import java.util.List;

public abstract class VideoListAdapter<T> extends HeaderFooterAdapter<RecyclerView.ViewHolder> {
    /**
     * Uses the runtime class's simple name, so each subclass logs under its own name.
     */
    protected final String tag = this.getClass().getSimpleName();
    /**
     * bindContentItem reads every element as a Videoinfo (asVideoinfo), so T is a Videoinfo or a
     * type with the video's fields under the same names.
     */
    public List<T> items = new ArrayList<>();
    protected String statName;
    protected String statSource;
    /**
     * Cast to Activity for every navigation call, so the adapter has to be built with an Activity
     * context.
     */
    public Context context2;
    private boolean showAvatar = false;
    /**
     * Read once in the constructor; a later rotation or resize does not change what getCellWidth
     * returns.
     */
    private int screenWidth;


    public VideoListAdapter(Context context) {
        super(context);
        this.context2 = context;
        screenWidth = ScreenUtils.getScreenWidth(context2);
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Items per server page; setItems uses it to tell a full last page from a short one, and
     * subclasses use it to compute page numbers.
     */
    protected int pageSize = 30;

    public void clear() {
        // Notifies nothing and leaves any loading row in place.
        this.items.clear();
    }

    /**
     * Copies into the existing list instead of keeping the caller's list, so later changes to the
     * argument do not reach the adapter. A null list throws in addAll. Notifies only the loading
     * row's changes.
     */
    public void setItems(List<T> items) {
        // Example with pageSize 30: 60 items end in the loading row because another page may
        // follow, while 45 items, or none, remove it.
        if (loadMoreItem != null && (items.isEmpty() || items.size() % pageSize != 0)) {
            removeExtra(loadMoreItem);
        }
        this.items.clear();
        this.items.addAll(items);
        if (loadMoreItem != null && !items.isEmpty() && items.size() % pageSize == 0) {
            addExtra(loadMoreItem);
        }
    }

    public void setStatNames(String statName, String statSource) {
        this.statName = statName;
        this.statSource = statSource;
    }

    protected View headerView;

    @Override
    public int getContentCount() {
        return items.size();
    }

    public void setShowAvatar(boolean showAvatar) {
        this.showAvatar = showAvatar;
    }

    public void addHeader() {
        if (headerView == null) {
            // The header reuses the subclass's item layout and is inflated only once; later calls
            // keep the same view.
            headerView = LayoutInflater.from(getContext()).inflate(getItemLayoutId(), null);
        }
        bindHeader();
        // The holder is likewise built once and reused, always wrapping the same headerView.
        if (headerHolder == null && headerView != null) {
            headerHolder = new HeaderFooterAdapter.FixedItem<>(0, new RecyclerView.ViewHolder(headerView) {
                @Override
                public String toString() {
                    return super.toString();
                }
            });
        }
        if (headerHolder != null) {
            addHeader(headerHolder);
            notifyDataSetChanged();
        }
    }

    // Drops the current first header before a new one is added
    private void bindHeader() {
        removeHeader(getHeader(0));
    }

    @Override
    public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType, View view) {
        RecyclerView.ViewHolder viewHolder;
        // Type 0 rows use the subclass's getItemLayoutId and createViewHolder; every other type
        // falls back to the shared feed item layout.
        if (viewType == 0) {
            viewHolder = createViewHolder((ViewGroup) LayoutInflater.from(getContext()).inflate(getItemLayoutId(), parent, false));
        } else {
            View view1 = LayoutInflater.from(getContext()).inflate(R.layout.item_feed_base, parent, false);
            viewHolder = new VideoViewHolder(view1);
        }
        return viewHolder;
    }

    private FixedItem<RecyclerView.ViewHolder> headerHolder;

    private FixedItem<RecyclerView.ViewHolder> loadMoreItem;

    /**
     * When enabled, the list ends in a loading row while the last page set (setItems) was full;
     * turning it off removes the row.
     */
    public void setLoadMoreEnabled(boolean enabled) {
        // The previous row, if any, is removed first, so enabling twice does not leave that
        // earlier row behind.
        if (loadMoreItem != null) {
            removeExtra(loadMoreItem);
        }
        loadMoreItem = null;
        if (enabled) {
            // The row keeps its layout's height, and the grid's params let onBindViewHolder span it
            // across both columns.
            View row = LayoutInflater.from(getContext()).inflate(R.layout.com_loadmore, new FrameLayout(getContext()), false);
            row.setLayoutParams(new StaggeredGridLayoutManager.LayoutParams(row.getLayoutParams()));
            loadMoreItem = new FixedItem<>(3, new RecyclerView.ViewHolder(row) {
            });
        }
    }

    @Override
    public void bindContentItem(RecyclerView.ViewHolder holder0, int position) {
        VideoViewHolder holder = (VideoViewHolder) holder0;
        final Videoinfo videoInfo = asVideoinfo(items.get(position));
        holder.titleText.setText(videoInfo.title);
        float cellWidth = getCellWidth();
        // Type 3 gets only the title and tap handlers; every other type goes through
        // bindCommonInfo.
        switch (videoInfo.item_type) {
            case 3:
                break;
            default:
                bindCommonInfo(holder, videoInfo, cellWidth);
                break;
        }

        holder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoListAdapter.this.onItemClick(videoInfo, v);
            }
        });
        holder.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoListAdapter.this.onItemClick(videoInfo, v);
            }
        });
        // The avatar tap opens the uploader's profile only when the video has a uid; whether the
        // view is shown is decided in bindCommonInfo.
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(videoInfo.uid)) {
                    ActivityNavigator.openUserProfileFrom((Activity) context2, videoInfo.uid, 0);
                }
            }
        });
    }

    private void bindCommonInfo(VideoViewHolder holder, Videoinfo videoinfo, float cellWidth) {
        // Each view's visibility is reset on every bind because rows are recycled between videos
        // of different types.
        holder.coverImage.setVisibility(View.VISIBLE);
        // These two views are checked for null because a layout without them leaves the holder
        // field null; the views used here without a check must exist in every row layout.
        if (holder.videoInfoLayout != null) {
            holder.videoInfoLayout.setVisibility(View.VISIBLE);
        }
        if (holder.adTitleText != null) {
            holder.adTitleText.setVisibility(View.GONE);
        }
        holder.liveNameText.setVisibility(View.GONE);
        holder.titleText.setVisibility(View.VISIBLE);
        holder.coverImage.setRatio(0.5625f);
        holder.timeText.setVisibility(View.GONE);
        holder.commentsCountText.setVisibility(View.VISIBLE);
        holder.commentsCountText.setText(ImageUrlUtils.formatCount(videoinfo.hits_total) + "次播放");
        holder.avatarView.setVisibility(View.GONE);
        // The avatar shows only when setShowAvatar enabled it and the uid is present and not "0".
        if (showAvatar && !"0".equals(videoinfo.uid) && videoinfo.uid != null) {
            holder.avatarView.setVisibility(View.VISIBLE);
            loadAvatar(videoinfo.avatar, holder.avatarView);
        }
        // Width is the cell width and height 0.5625 of it: a 522 px cell asks for 522 x 293, since
        // the int cast truncates 293.6.
        ImageLoader.loadImage(ImageUrlUtils.getImageUrl(videoinfo.pic), holder.coverImage, R.drawable.defaut_pic,
                R.drawable.defaut_pic, (int) cellWidth, (int) (cellWidth * 0.5625f));
    }

    /**
     * Items of other list types (a user space's VideoUserProfile) carry the video's fields under
     * the same names, so they are read as a Videoinfo through JSON.
     */
    protected static Videoinfo asVideoinfo(Object item) {
        if (item instanceof Videoinfo) {
            return (Videoinfo) item;
        }
        // The JSON round trip builds a new Videoinfo on every bind, so fields set on it do not
        // reach the stored item, and fields with no matching name are left at their defaults.
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(item), Videoinfo.class);
    }

    protected abstract int getItemLayoutId();

    protected abstract RecyclerView.ViewHolder createViewHolder(View view);

    /**
     * Overridable tap hook; by default it logs and opens the player.
     */
    public void onItemClick(Videoinfo videoInfo, View v) {
        LogUtils.log(tag, "startPlayActivity");
        startPlay(videoInfo);
    }

    private void startPlay(Videoinfo videoinfo) {
        // Passes the video's page and position strings as they are; this class never sets them,
        // while subclasses such as the search adapter set them during binding.
        ActivityNavigator.playVideoWithSource((Activity) context2, videoinfo, statName, statSource, videoinfo.page,
                videoinfo.position);
    }

    private void loadAvatar(String avatarUrl, ImageView iv_avatar) {
        // The default head is set first so that a recycled row never shows the previous user's
        // avatar while loading or when the URL is empty.
        iv_avatar.setImageResource(R.drawable.default_round_head);
        if (!TextUtils.isEmpty(avatarUrl)) {
            ImageLoader.loadCircleImage(ImageUrlUtils.getImageUrl(avatarUrl), iv_avatar, R.drawable.default_round_head,
                    R.drawable.default_round_head);
        }
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rlContainer;
        public ImageView avatarView;
        public DynamicHeightImageView coverImage;
        public TextView titleText;
        public TextView timeText;
        public TextView commentsCountText;
        public TextView liveNameText;
        public LinearLayout videoInfoLayout;
        public TextView adTitleText;
        public ImageView closeAdImage;
        public RelativeLayout rlVideoContainer;


        public VideoViewHolder(View itemView) {
            super(itemView);
            // These two fields are assigned only when the view exists and stay null otherwise; the
            // lookups below assign null directly when an id is missing.
            if (itemView.findViewById(R.id.rl_container) != null) {
                rlContainer = (RelativeLayout) itemView.findViewById(R.id.rl_container);
            }
            if (itemView.findViewById(R.id.rl_video_container) != null) {
                rlVideoContainer = (RelativeLayout) itemView.findViewById(R.id.rl_video_container);
            }
            this.avatarView = (ImageView) itemView.findViewById(R.id.iv_tag);
            this.coverImage = (DynamicHeightImageView) itemView.findViewById(R.id.iv_cover);
            this.titleText = (TextView) itemView.findViewById(R.id.tv_des);
            this.timeText = (TextView) itemView.findViewById(R.id.tv_time);
            this.commentsCountText = (TextView) itemView.findViewById(R.id.tv_comments_count);
            this.liveNameText = (TextView) itemView.findViewById(R.id.tv_live_name);
            this.videoInfoLayout = (LinearLayout) itemView.findViewById(R.id.ll_video_info);
            this.adTitleText = (TextView) itemView.findViewById(R.id.tv_ad_title);
            this.closeAdImage = (ImageView) itemView.findViewById(R.id.iv_close_ad);
        }
    }

    public float getCellWidth() {
        // Screen width minus 12 dp, split between two columns: with 12 dp converted to 36 px, a
        // 1080 px screen gives (1080 - 36) / 2 = 522 px per cell.
        return (screenWidth - ScreenUtils2.dip2px(context2, 12.0f)) / 2f;
    }
}
