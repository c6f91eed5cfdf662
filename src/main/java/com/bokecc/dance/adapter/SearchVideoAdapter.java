/*
 * Adapts the video feed base class to search results. Every row uses the item_feed_base layout,
 * and after the base binding each row switches to a play-count line and hides the time; item types
 * 5 and 6 show the recommend_pic cover. Each bind stamps the video with its page and position, and
 * taps on the cover or title start playback tagged with the search stat names given in the
 * constructor.
 */
package com.bokecc.dance.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.StringUtils;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.dance.R;
import com.ixdatia.datasdk.model.Videoinfo;

public class SearchVideoAdapter<T> extends VideoListAdapter {

    public SearchVideoAdapter(Context context) {
        super(context);
        setStatNames("搜索", "框搜");
    }

    @Override
    public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType, View view) {
        // Ignores viewType, so every row, whatever its type, gets a VideoViewHolder.
        return createItemHolder(parent, viewType, view);
    }

    public VideoListAdapter.VideoViewHolder createItemHolder(ViewGroup parent, int viewType, View view) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.item_feed_base, parent, false);
        return new VideoListAdapter.VideoViewHolder(v);
    }

    @Override
    public void bindContentItem(RecyclerView.ViewHolder holder0, int position) {
        super.bindContentItem(holder0, position);
        VideoListAdapter.VideoViewHolder holder = (VideoListAdapter.VideoViewHolder) holder0;
        // Casts directly rather than through asVideoinfo, so items here must be Videoinfo objects.
        final Videoinfo videoInfo = (Videoinfo) (items.get(position));
        holder.commentsCountText.setVisibility(View.VISIBLE);
        holder.commentsCountText.setText(ImageUrlUtils.formatCount("" + videoInfo.hits_total) + "次播放");
        holder.timeText.setVisibility(View.GONE);
        // Type 5 hides the play count set just above, while type 6 keeps it; both size the image
        // to the cell, e.g. a 522 px cell loads a 522 x 293 image.
        if (videoInfo.item_type == 5) {
            holder.commentsCountText.setVisibility(View.GONE);
            holder.titleText.setText(videoInfo.title);
            float cellWidth = getCellWidth();
            ImageLoader.loadImage(ImageUrlUtils.getImageUrl(videoInfo.recommend_pic),
                    holder.coverImage, R.drawable.defaut_pic, R.drawable.defaut_pic, (int) cellWidth,
                    (int) (cellWidth * 0.5625f));
        } else if (videoInfo.item_type == 6) {
            float cellWidth = getCellWidth();
            holder.titleText.setText(videoInfo.title);
            ImageLoader.loadImage(ImageUrlUtils.getImageUrl(videoInfo.recommend_pic),
                    holder.coverImage, R.drawable.defaut_pic, R.drawable.defaut_pic, (int) cellWidth,
                    (int) (cellWidth * 0.5625f));
        }
        // Pages are 1-based: with the default pageSize of 30, position 45 is page "2" and position
        // 29 is page "1".
        videoInfo.page = Integer.toString((position / pageSize) + 1);
        videoInfo.position = Integer.toString(position);
        // These listeners replace the ones the base bind set on the same views, so taps here skip
        // onItemClick and go straight to playback.
        holder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPlay(videoInfo);
            }
        });
        holder.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPlay(videoInfo);
            }
        });
    }

    @Override
    public void bindHeaderFooter(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    protected int getItemLayoutId() {
        return 0;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View view) {
        // Reached only through the base createHolder, which this class overrides.
        return null;
    }

    private void startPlay(Videoinfo videoinfo) {
        ActivityNavigator.playVideoWithSource((Activity) context2, videoinfo, statName, statSource, videoinfo.page,
                videoinfo.position);
    }
}
