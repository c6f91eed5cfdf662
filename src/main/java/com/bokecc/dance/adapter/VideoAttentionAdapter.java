/*
 * Lays out the followed users' videos as cells, sometimes followed by one loading row. Each bind
 * turns the list entry into a Videoinfo and wires the cover, the title and the avatar to it. The
 * page size decides two things: whether the loading row shows, and the page number sent with a
 * play. setData, setShowFooter and setPageSize only change state, so the caller calls refreshData
 * or another notify afterwards.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.models.VideoUserProfile;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.views.DynamicHeightImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The two-column feed of the followed users' videos: a cell per video (cover, title, uploader's
 * avatar, play count). The adapter holds the caller's list itself, so the caller changes it and
 * then notifies. A cell tap plays the
 * video with the source names and its page and position.
 */
public class VideoAttentionAdapter<T extends VideoUserProfile> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final Context context;
    /**
     * Starts empty, and setData can also set it to null; getDataCount counts null as 0, and every
     * count below goes through it.
     */
    protected List<T> data = new ArrayList<>();
    private String source;
    private String clientModule;
    /**
     * Items per page of the source; setPageSize ignores a value of 0 or less, which keeps the
     * modulo and the division below away from zero.
     */
    private int pageSize = 30;
    private boolean showFooter;

    public VideoAttentionAdapter(Context context) {
        this.context = context;
    }

    /** When on, the feed ends in a loading row while the last page that came back was full. */
    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    /** The page and module the plays started here are counted under. */
    public void setSourceInfo(String source, String clientModule) {
        this.source = source;
        this.clientModule = clientModule;
    }

    /** Turns a position into a 1-based page number for the play statistics. */
    public void setPageSize(int pageSize) {
        if (pageSize > 0) {
            this.pageSize = pageSize;
        }
    }

    /** Keeps the list itself; does not notify. */
    public void setData(List<T> data) {
        this.data = data;
    }

    public void refreshData() {
        notifyDataSetChanged();
    }

    public int getDataCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public int getItemCount() {
        // The loading row is added only when the count is a whole number of pages: with a page
        // size of 30, 60 videos give 61 rows and 45 videos give 45.
        return getDataCount() + (showFooter && getDataCount() > 0 && getDataCount() % pageSize == 0 ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a video cell and type 1 is the loading row after the last video.
        return position < getDataCount() ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            // The loading row spans both columns; the cast of its layout params needs a
            // StaggeredGridLayoutManager on the list.
            View footer = LayoutInflater.from(context).inflate(R.layout.com_loadmore, parent, false);
            ((StaggeredGridLayoutManager.LayoutParams) footer.getLayoutParams()).setFullSpan(true);
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_feed_base, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The loading row has nothing to bind.
        if (position < getDataCount()) {
            bindVideo((ViewHolder) holder, position);
        }
    }

    private void bindVideo(ViewHolder holder, final int index) {
        // The entry is converted on each bind, and the click listeners below keep this Videoinfo.
        final Videoinfo video = data.get(index).convertVideoInfo();
        holder.titleText.setText(video.title);
        holder.countText.setText(ImageUrlUtils.formatCount(video.hits_total) + "次播放");
        holder.coverImage.setRatio(0.5625f);
        // Defaults are set before loading so a recycled cell does not show the previous video's
        // cover or avatar.
        holder.coverImage.setImageResource(R.drawable.defaut_pic);
        if (!TextUtils.isEmpty(video.pic)) {
            ImageLoader.loadImage(ImageUrlUtils.getImageUrl(video.pic), holder.coverImage, R.drawable.defaut_pic, R.drawable.defaut_pic);
        }
        holder.avatarImage.setVisibility(View.VISIBLE);
        holder.avatarImage.setImageResource(R.drawable.default_round_head);
        if (!TextUtils.isEmpty(video.avatar)) {
            ImageLoader.loadCircleImage(ImageUrlUtils.getImageUrl(video.avatar), holder.avatarImage,
                    R.drawable.default_round_head, R.drawable.default_round_head);
        }
        holder.avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openUserProfile((Activity) context, video.uid);
            }
        });
        View.OnClickListener play = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page and position are both 1-based: with a page size of 30, index 31 is sent as
                // page 2 and position 32.
                IntentUtils.startVideoPlay((Activity) context, video, source, clientModule,
                        String.valueOf(index / pageSize + 1), String.valueOf(index + 1));
            }
        };
        // Only the cover and the title start playing; the avatar opens the uploader's space
        // instead.
        holder.coverImage.setOnClickListener(play);
        holder.titleText.setOnClickListener(play);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public DynamicHeightImageView coverImage;
        public ImageView avatarImage;
        public TextView titleText;
        public TextView countText;

        public ViewHolder(View itemView) {
            super(itemView);
            coverImage = (DynamicHeightImageView) itemView.findViewById(R.id.iv_cover);
            avatarImage = (ImageView) itemView.findViewById(R.id.iv_tag);
            titleText = (TextView) itemView.findViewById(R.id.tv_des);
            countText = (TextView) itemView.findViewById(R.id.tv_comments_count);
        }
    }
}
