/*
 * Binds search-result videos into VideoListAdapter rows, marks the searched keyword in each title
 * and starts playback when a cover or title is tapped. createHolder hands out a header layout for
 * view type 0 and a feed item layout for any other type. bindContentItem lets the base class bind
 * first, then replaces the play count, time and title, and for item types 5 and 6 loads the
 * recommend picture at a 16:9 size. The keyword is read from the hosting context, which must be a
 * SearchActivity2.
 */
package com.bokecc.dance.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.basic.utils.DisplayUtils;
import com.bokecc.dance.sdk.ScreenUtils;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.KeywordHighlighter;
import com.bokecc.basic.utils.StringUtils;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.SearchActivity2;
import com.ixdatia.datasdk.model.Videoinfo;

public class SearchResultAdapter<T> extends VideoListAdapter {

    private int screenWidth = ScreenUtils.getScreenWidth(context);
    private LayoutInflater inflater;

    @Override
    public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType, View view) {
        return createItemViewHolder(parent, viewType, view);
    }

    public SearchResultAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(this.context);
        setStatNames("搜索", "框搜");
    }

    public VideoViewHolder createItemViewHolder(ViewGroup parent, int viewType, View view) {
        VideoViewHolder viewHolder = null;
        // View type 0 is the search result header; every other type shares the plain feed item
        // layout.
        if (viewType == 0) {
            ViewGroup headerViewRoot = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.layout_header_search_result2, parent, false);
            viewHolder = new VideoViewHolder(headerViewRoot);
        } else {
            View rootView = LayoutInflater.from(getContext()).inflate(R.layout.item_feed_base, parent, false);
            viewHolder = new VideoViewHolder(rootView);
        }
        return viewHolder;
    }

    @Override
    public void bindContentItem(final RecyclerView.ViewHolder holder, int position) {
        super.bindContentItem(holder, position);
        final VideoViewHolder viewHolder = (VideoViewHolder) holder;
        final Videoinfo video;
        // Content positions must hold Videoinfo objects, or this cast throws.
        video = (Videoinfo) items.get(position);
        viewHolder.commentsCountText.setVisibility(View.VISIBLE);
        // The total hit count is formatted and followed by the "次播放" suffix, and the base class's
        // time label is hidden in favor of it.
        viewHolder.commentsCountText.setText(ImageUrlUtils.formatCount(video.hits_total) + "次播放");
        viewHolder.timeText.setVisibility(View.GONE);
        // For item types 5 and 6 the plain title set below replaces this highlighted text.
        highlightKeyword(video.title, viewHolder.titleText);
        float itemHeight = 0;
        if (video.item_type == 5) {
            viewHolder.commentsCountText.setVisibility(View.GONE);
            viewHolder.titleText.setText(video.title);
            // The image height is width × 0.5625 (9:16); a 360 px cell, for example, asks for 360
            // × 202 after the int cast drops the .5.
            itemHeight = getCellWidth();
            ImageLoader.loadImage(ImageUrlUtils.getImageUrl(video.recommend_pic),
                    viewHolder.coverImage, R.drawable.defaut_pic, R.drawable.defaut_pic, (int) itemHeight, (int) (itemHeight * 0.5625f));
        } else if (video.item_type == 6) {
            itemHeight = getCellWidth();

            viewHolder.titleText.setText(video.title);
            ImageLoader.loadImage(ImageUrlUtils.getImageUrl(video.recommend_pic),
                    viewHolder.coverImage, R.drawable.defaut_pic, R.drawable.defaut_pic, (int) itemHeight, (int) (itemHeight * 0.5625f));
        }
        // Pages are 1-based: with pageSize 10, position 23 gives page "3" and position "23", which
        // startPlay passes on.
        video.page = Integer.toString(position / pageSize + 1);
        video.position = Integer.toString(position);
        // Cover and title both start the same captured video, so either tap plays it.
        viewHolder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPlay(video);
            }
        });
        viewHolder.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPlay(video);
            }
        });
    }

    @Override
    protected int getItemLayoutId() {
        return 0;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View view) {
        return null;
    }

    @Override
    public void bindHeaderFooter(RecyclerView.ViewHolder holder, int position) {

    }

    private void highlightKeyword(String title, TextView textView) {
        // The context is cast to SearchActivity2, so this adapter throws a ClassCastException
        // under any other host.
        String keyword = ((SearchActivity2) context).getSearchKeyword();
        if (!TextUtils.isEmpty(title)) {
            // highlight() may return null, in which case the unmarked title is shown;
            // R.color.ff7e00 is the color used for the match.
            KeywordHighlighter highlighter = new KeywordHighlighter(context,
                    title, keyword, R.color.ff7e00).highlight();
            if (highlighter != null) {
                textView.setText(highlighter.getResult());
            } else {
                textView.setText(title);
            }
        }
    }

    private void startPlay(Videoinfo video) {
        // The context must be an Activity; page and position are the strings written during
        // bindContentItem.
        ActivityNavigator.playVideoWithSource((Activity) context, video, statName, statSource, video.page, video.position);
    }
}
