/*
 * Binds short-video cards for a PullToZoomAdapter list; the data position passed to binding
 * indexes the list given to setData. Binding sets the cover ratio, the images, the name and the
 * like count, and wires taps to openVideo or to the author's profile. The values from setSource,
 * setMp3Mode and setFromType are read at bind or tap time. Because the adapter holds the caller's
 * list itself, the caller edits that list and then calls refreshRange, which compares the row
 * count with notifiedCount to choose change, insert and remove notifications.
 */
package com.bokecc.tinyvideo.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.sdk.ScreenUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.models.VideoUserProfile;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.views.DynamicHeightImageView;
import com.bokecc.dance.views.pulltozoomview.PullToZoomAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 两列瀑布流里的小视频卡片（封面、头像、昵称、赞数），前面可带头部。点卡片打开小视频播放页，
 * 带上本列表的来源和模块名；点头像或昵称打开作者主页。
 * 数据由调用方的列表直接交给 setData（同一个列表对象），改完后调用 refreshRange 通知刷新。
 */
public class TinyVideoAdapter<T extends VideoUserProfile> extends PullToZoomAdapter<TinyVideoAdapter.VideoHolder> {

    private Activity activity;
    /**
     * Holds the caller's list object itself, not a copy, so the caller's edits show on the next
     * bind.
     */
    private List<T> data = new ArrayList<>();

    /** 来源、模块名：播放页和统计用 */
    private String source;
    private String clientModule;

    /** 某首音乐下的视频：示范视频带“示范”角标 */
    private boolean mp3Mode = false;
    private String fromType;

    /** setHasHeader(true) 而还没有头部时占住第 0 行的空头部 */
    private HeaderHolderConfig placeholderHeader;

    /** RecyclerView 上次被告知的行数，refreshRange 据此区分改动、新增和删除的行 */
    private int notifiedCount = 0;

    public TinyVideoAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * 第 0 行留作头部：还没有 addHeader 时先放一个空头部，数据从第 1 行开始
     */
    public void setHasHeader(boolean hasHeader) {
        if (hasHeader) {
            if (getHeaderCount() == 0) {
                placeholderHeader = new HeaderHolderConfig<>(0, new RecyclerView.ViewHolder(new FrameLayout(activity)) {
                });
                super.addHeader(placeholderHeader);
            }
        } else if (placeholderHeader != null) {
            removeHeader(placeholderHeader);
            placeholderHeader = null;
        }
        // The baseline follows the new row count, so the next refreshRange compares against rows
        // that already include or exclude the header and does not count the header as inserted or
        // removed data.
        notifiedCount = getItemCount();
    }

    /**
     * 加入真正的头部时替下占位的空头部
     */
    @Override
    public void addHeader(HeaderHolderConfig config) {
        if (placeholderHeader != null) {
            removeHeader(placeholderHeader);
            placeholderHeader = null;
        }
        super.addHeader(config);
        notifiedCount = getItemCount();
    }

    public void setSource(String source, String clientModule) {
        this.source = source;
        this.clientModule = clientModule;
    }

    /**
     * The theme id becomes the source, and the theme type becomes the client module.
     */
    public void setThemeInfo(String themeId, String themeType) {
        setSource(themeId, themeType);
    }

    public void setSourceNames(String source, String clientModule) {
        setSource(source, clientModule);
    }

    public void setMp3Mode(boolean mp3Mode) {
        this.mp3Mode = mp3Mode;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    /**
     * 列表的排序（"1" 最热，"2" 最新）：卡片的显示和点击都与它无关
     */
    public void setOrderType(String orderType) {
    }

    public void setData(List<T> list) {
        // A null list is replaced by a fresh empty list that is not linked to any caller list.
        this.data = list == null ? new ArrayList<T>() : list;
    }

    /**
     * 数据改动后刷新从 positionStart（含头部的位置）起的行。itemCount 是调用方列表的长度；
     * 实际范围按数据和上次通知的行数来算：原有的行按改动通知，多出的按插入，少了的按删除。
     * positionStart 不是原有行数（不是接在后面追加）时，视为整表重填，从第一行数据起刷新。
     */
    public void refreshRange(int positionStart, int itemCount) {
        // Example with one header and ten cards: oldCount is 11. After ten more cards are added,
        // refreshRange(11, 20) gives newCount 21. The start equals oldCount, so it stays 11, and
        // changedEnd is min(11, 21, 31) = 11, so no rows are reported changed and rows 11 to 20
        // are reported inserted.
        int oldCount = notifiedCount;
        int newCount = getItemCount();
        notifiedCount = newCount;
        if (positionStart != oldCount) {
            // Any start other than the append point counts as a refill and is pulled back to the
            // first data row. Example: after a refill to five cards, refreshRange(1, 5) with
            // oldCount 21 keeps start 1, reports rows 1 to 5 changed and removes the 15 rows from
            // row 6 on.
            positionStart = Math.min(positionStart, getHeaderCount());
        }
        if (positionStart < 0) {
            positionStart = 0;
        }
        // Only rows that exist both before and after can be reported as changed; a negative
        // itemCount counts as zero.
        int changedEnd = Math.min(Math.min(oldCount, newCount), positionStart + Math.max(itemCount, 0));
        if (changedEnd > positionStart) {
            notifyItemRangeChanged(positionStart, changedEnd - positionStart);
        }
        // Growth is inserted at the old end of the list, and shrinkage is removed from the new
        // end.
        if (newCount > oldCount) {
            notifyItemRangeInserted(oldCount, newCount - oldCount);
        } else if (newCount < oldCount) {
            notifyItemRangeRemoved(newCount, oldCount - newCount);
        }
    }

    @Override
    protected int getDataCount() {
        return data.size();
    }

    @Override
    protected VideoHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tiny_video, parent, false);
        return new VideoHolder(view);
    }

    @Override
    protected void onBindDataViewHolder(VideoHolder holder, final int dataPosition) {
        // dataPosition indexes data directly; a null entry returns before any view or listener is
        // set.
        final T item = data.get(dataPosition);
        if (item == null) {
            return;
        }
        // Missing sizes default to 720x960, which gives the cover a height-to-width ratio of
        // 960/720 = 1.33.
        int width = item.getWidth() > 0 ? item.getWidth() : 720;
        int height = item.getHeight() > 0 ? item.getHeight() : 960;
        holder.coverView.setRatio(height * 1f / width);
        if (!TextUtils.isEmpty(item.getPic())) {
            ImageLoader.loadImage(ImageUrlUtils.getImageUrl(item.getPic()), holder.coverView, R.drawable.defaut_pic, R.drawable.defaut_pic);
        } else {
            holder.coverView.setImageResource(R.drawable.defaut_pic);
        }
        if (!TextUtils.isEmpty(item.getAvatar())) {
            ImageLoader.loadCircleImage(ImageUrlUtils.getImageUrl(item.getAvatar()), holder.avatarView, R.drawable.default_round_head, R.drawable.default_round_head);
        } else {
            holder.avatarView.setImageResource(R.drawable.default_round_head);
        }
        holder.nameView.setText(item.getName());
        holder.goodView.setText(ImageUrlUtils.formatCount(item.getGood_total()));
        // The badge shows only in mp3Mode when the item's flag equals "1". Every other card hides
        // it, so a recycled holder does not keep it.
        holder.exampleView.setVisibility(mp3Mode && "1".equals(item.getExamlpe()) ? View.VISIBLE : View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dataPosition is captured at bind time and later becomes the 1-based fallback
                // position.
                openVideo(item, dataPosition);
            }
        });
        View.OnClickListener authorListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(item.getUid())) {
                    ActivityNavigator.openUserProfileFrom(activity, item.getUid(), 0);
                }
            }
        };
        holder.avatarView.setOnClickListener(authorListener);
        holder.nameView.setOnClickListener(authorListener);
    }

    /**
     * 打开小视频播放页；播放页的画面按视频宽高铺满屏宽（缺宽高时按 720x960）
     */
    private void openVideo(T item, int dataPosition) {
        Videoinfo videoinfo = item.convertVideoInfo();
        // If either side is zero, both are replaced, so the ratio below never divides by zero.
        if (videoinfo.width == 0 || videoinfo.height == 0) {
            videoinfo.width = 720;
            videoinfo.height = 960;
        }
        // This is the height that fills the screen width at the video's aspect ratio. Example: a
        // 1080-pixel screen and a 720x1280 video give 1080 / 720 * 1280 = 1920.
        float imageHeight = ScreenUtils.getScreenWidth((Context) activity) * 1f / videoinfo.width * videoinfo.height;
        // The item's own page and position take priority; otherwise fromType and dataPosition + 1
        // are used, so the first card reports "1".
        String sourcePage = TextUtils.isEmpty(item.page) ? fromType : item.page;
        String sourcePosition = TextUtils.isEmpty(item.position) ? String.valueOf(dataPosition + 1) : item.position;
        IntentUtils.startTinyVideoPlay(activity, videoinfo, source, clientModule, sourcePage, sourcePosition, imageHeight);
    }

    public static class VideoHolder extends RecyclerView.ViewHolder {
        DynamicHeightImageView coverView;
        ImageView avatarView;
        TextView nameView;
        TextView goodView;
        TextView exampleView;

        public VideoHolder(View itemView) {
            super(itemView);
            // The views are looked up once per holder, not on each bind.
            coverView = (DynamicHeightImageView) itemView.findViewById(R.id.iv_cover);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            goodView = (TextView) itemView.findViewById(R.id.tv_good);
            exampleView = (TextView) itemView.findViewById(R.id.tv_example);
        }
    }
}
