/*
 * Fills a RecyclerView with video cards and an optional header. A header shifts every adapter
 * position by one: getItemViewType marks position 0 as FULL_SPAN_ITEM, onCreateViewHolder wraps
 * the header in a FullSpanHolder, and onBindViewHolder subtracts one before reading the video
 * list. bindItem fills an ItemHolder's texts and images and sets listeners that open the
 * uploader's profile or play the video through ActivityNavigator. appendData and getItemCount read
 * the header at call time, so its presence changes every position they report.
 */
package com.bokecc.dance.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.basic.utils.DateUtil;
import com.bokecc.basic.utils.FormatUtils;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.StringUtils;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.interfacepack.DebounceClickListener;
import com.bokecc.dance.views.CircleImageView;
import com.bokecc.dance.views.DynamicHeightImageView;
import com.ixdatia.datasdk.model.Videoinfo;

import java.util.ArrayList;

public class HomeDanceAdapter extends RecyclerView.Adapter {

    /**
     * View type of the header row; it must differ from the default type 0 that getItemViewType
     * returns for video rows.
     */
    public static final int FULL_SPAN_ITEM = 1001;

    private View headerView;

    private Activity activity;

    private ArrayList<Videoinfo> videos = new ArrayList<>();
    private boolean showCreateTime = false;
    private String source;

    public HomeDanceAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Keeps the given list itself rather than a copy, so later appendData calls add to the
     * caller's list; the whole list is redrawn.
     */
    public void setData(ArrayList<Videoinfo> data) {
        videos = data;
        notifyDataSetChanged();
    }

    public void appendData(ArrayList<Videoinfo> data) {
        // The insert position is taken before addAll: with a header and 10 videos, 5 new videos
        // are announced at positions 11 to 15.
        int position = headerView != null ? videos.size() + 1 : videos.size();
        videos.addAll(data);
        notifyItemRangeInserted(position, data.size());
    }

    public void setShowCreateTime(boolean isShow) {
        showCreateTime = isShow;
    }

    public void setHeaderView(View header) {
        // Only a non-null header is announced as an insert at position 0; passing null clears the
        // field without any notification.
        headerView = header;
        if (headerView != null)
            notifyItemInserted(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (i == FULL_SPAN_ITEM) {
            // The header holder wraps the stored headerView instead of inflating a layout.
            return new FullSpanHolder(headerView);
        } else {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_home_dance, viewGroup, false);
            return new ItemHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int i) {
        if (getItemViewType(i) != FULL_SPAN_ITEM) {
            // With a header, adapter position 3 maps to videos index 2; without one, the index
            // equals the position.
            int normalItem = headerView != null ? i - 1 : i;
            final Videoinfo videoinfo = videos.get(normalItem);

            bindItem((ItemHolder) viewHolder, videoinfo);
        }
    }

    /**
     * Most branches set or hide their view in both cases, because holders are recycled and would
     * otherwise keep the previous video's values.
     */
    private void bindItem(ItemHolder viewHolder, final Videoinfo videoinfo) {
        // title
        if (!TextUtils.isEmpty(videoinfo.sorttitle)) {
            viewHolder.tvTitle.setText(videoinfo.sorttitle);
            viewHolder.tvTitle.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvTitle.setVisibility(View.GONE);
        }
        // name
        viewHolder.tvVideoName.setText(videoinfo.title);
        // popularity
        viewHolder.tvTitle.setClickable(true);
        // formatCount is wrapped so that a failure keeps the previous text and does not stop the
        // rest of the binding.
        try {
            viewHolder.tvVideoPopular.setText(ImageUrlUtils.formatCount(videoinfo.hits_total) + "次播放");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // duration
        try {
            // The duration is stored in seconds, and formatDuration receives milliseconds: "95"
            // becomes 95000. A non-numeric value throws, is caught, and leaves the text empty.
            viewHolder.tvCoverDuration.setText("");
            if (!TextUtils.isEmpty(videoinfo.duration)) {
                int duration = Integer.parseInt(videoinfo.duration);
                viewHolder.tvCoverDuration.setText(FormatUtils.formatTime(duration * 1000));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // cover
        if (!TextUtils.isEmpty(videoinfo.pic)) {
            ImageLoader.loadImage(ImageUrlUtils.getImageUrl(videoinfo.pic), viewHolder.ivCover, R.drawable.defaut_pic, R.drawable.defaut_pic);
        } else {
            viewHolder.ivCover.setImageResource(R.drawable.defaut_pic);
        }
        // face
        if (!TextUtils.isEmpty(videoinfo.avatar)) {
            ImageLoader.loadCircleImage(ImageUrlUtils.getImageUrl(videoinfo.avatar), viewHolder.ivFace, R.drawable.default_round_head, R.drawable.default_round_head);
        } else {
            viewHolder.ivFace.setImageResource(R.drawable.default_round_head);
        }
        // The creation time shows only when setShowCreateTime enabled it and the video has one; if
        // DateUtil.formatTime returns empty, the view stays visible with its current text.
        if (!TextUtils.isEmpty(videoinfo.createtime) && showCreateTime) {
            viewHolder.tvCreateTime.setVisibility(View.VISIBLE);
            String createTime = DateUtil.formatTime(videoinfo.createtime);
            if (!TextUtils.isEmpty(createTime)) {
                viewHolder.tvCreateTime.setText(createTime);
            }
        } else {
            viewHolder.tvCreateTime.setVisibility(View.GONE);
        }

        // 头像点击
        viewHolder.ivFace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the avatar do nothing for videos without a uid.
                if (!TextUtils.isEmpty(videoinfo.uid)) {
                    ActivityNavigator.openUserProfileFrom(activity, videoinfo.uid, 0);
                }
            }
        });

        // Listeners are replaced on every bind, so a recycled row opens the video it now shows;
        // DebounceClickListener's own onClick runs first through super.
        viewHolder.itemView.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                openVideo(videoinfo);
            }
        });
    }

    public void openVideo(Videoinfo videoinfo) {
        // Passes the adapter's source, an empty string, and the video's own page and position on
        // to ActivityNavigator.
        ActivityNavigator.playVideoWithSource(
                activity,
                videoinfo,
                source,
                "",
                videoinfo.page,
                videoinfo.position);
    }

    @Override
    public int getItemCount() {
        // Adds one row for the header when there is one.
        return headerView != null ? videos.size() + 1 : videos.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (headerView != null
                && position == 0
                ) {
            return FULL_SPAN_ITEM;
        } else {
            return super.getItemViewType(position);
        }
    }

    static class FullSpanHolder extends RecyclerView.ViewHolder {

        public FullSpanHolder(View itemView) {
            super(itemView);

            // Only staggered-grid layout params carry a full-span flag; with any other params the
            // header is left as a normal cell.
            if (itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
                layoutParams.setFullSpan(true);
            }
        }
    }

    static class ItemHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_title)
        TextView tvTitle;
        @BindView(R.id.iv_cover)
        DynamicHeightImageView ivCover;
        @BindView(R.id.iv_cover_mask)
        DynamicHeightImageView ivCoverMask;
        @BindView(R.id.tv_cover_duration)
        TextView tvCoverDuration;
        @BindView(R.id.fl_cover)
        FrameLayout flCover;
        @BindView(R.id.iv_face)
        CircleImageView ivFace;
        @BindView(R.id.tv_video_name)
        TextView tvVideoName;
        @BindView(R.id.tv_video_popular)
        TextView tvVideoPopular;
        @BindView(R.id.tv_createTime)
        TextView tvCreateTime;

        public ItemHolder(View view) {
            super(view);

            ButterKnife.bind(this, view);

            // 9/16 = 0.5625 goes to setRatio for both the cover and its mask, so the two get the
            // same proportions.
            ivCover.setRatio((float) 9 / (float) 16);
            ivCoverMask.setRatio((float) 9 / (float) 16);
        }
    }

}
