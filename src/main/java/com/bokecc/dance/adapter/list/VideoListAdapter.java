/*
 * Binds each Videoinfo to a recycled row and plays it on a tap. The line under the title comes
 * from distance, then the show type, then the play count, and a rank shows when rankType is set.
 * play resolves the source, module, page and position: setSourceInfo and setTitle come first, and
 * the setLogParams fallbacks apply only while logging is enabled. It then calls
 * IntentUtils.startVideoPlay.
 */
package com.bokecc.dance.adapter.list;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bokecc.basic.utils.FormatUtils;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.models.Videoinfo;

import java.util.List;

/**
 * ListView 的视频行（与 RecyclerView 的 com.bokecc.dance.adapter.VideoListAdapter 不同）：封面、标题、
 * 作者、播放数（或上传时间、距离）和时长；点一行打开播放页，带上统计来源与该条的页码、位置。
 * 持有调用方的列表本身，列表改动后调 notifyDataSetChanged。
 */
public class VideoListAdapter extends BaseAdapter {

    /** setShowType：标题下显示播放数 */
    public static final int SHOW_HITS = 0;
    /** setShowType：标题下显示上传时间 */
    public static final int SHOW_TIME = 1;

    /**
     * getCount reports 0 for a null list, so getView is not asked for rows then.
     */
    private final List<Videoinfo> videos;
    private final Activity activity;
    private final LayoutInflater inflater;

    private int showType = SHOW_HITS;
    /** 大于等于 0 时每行显示名次（该条的 position） */
    private int rankType = -1;
    private boolean showDistance = false;

    private String source;
    private String clientModule;
    private String title;
    private boolean logEnabled = false;
    private int logPage = 1;
    private String logTag;
    private String logModule;

    public VideoListAdapter(List<Videoinfo> videos, Activity activity) {
        this.videos = videos;
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    /** 播放统计的来源页面与模块 */
    public void setSourceInfo(String source, String clientModule) {
        this.source = source;
        this.clientModule = clientModule;
    }

    /**
     * 播放统计：enabled 为 true 时，条目没有页码、位置的用 page 与行号补上；没有用 setSourceInfo
     * 给出来源时，以 tag、module 为来源与模块。keyword、type 为列表的搜索词与类型。
     */
    public void setLogParams(boolean enabled, int page, String keyword, String tag, String type, String module) {
        this.logEnabled = enabled;
        this.logPage = page;
        // An empty tag falls back to the keyword and an empty module to the type; tag "" with
        // keyword "jazz" gives logTag "jazz".
        this.logTag = !TextUtils.isEmpty(tag) ? tag : keyword;
        this.logModule = !TextUtils.isEmpty(module) ? module : type;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setRankType(int rankType) {
        this.rankType = rankType;
    }

    /** 同城列表：行内显示距离，播放统计以城市为来源 */
    public void setCityInfo(String city, String cityId) {
        // Overwrites any earlier setSourceInfo: the city becomes the source and the cityId the
        // module.
        this.showDistance = true;
        setSourceInfo(city, cityId);
    }

    /** 列表标题，没有别的模块名时作为播放统计的模块 */
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int getCount() {
        return videos == null ? 0 : videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        // A new row inflates once and keeps its holder in the view's tag; recycled rows reuse it.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_video_list, parent, false);
            holder = new RowHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        final Videoinfo video = videos.get(position);
        holder.titleView.setText(ImageUrlUtils.formatTitle(video.title));
        holder.nameView.setText(TextUtils.isEmpty(video.name) ? "" : video.name);
        // Distance wins only on a city list with a non-empty distance; otherwise SHOW_TIME shows
        // the upload time and any other type shows plays.
        if (showDistance && !TextUtils.isEmpty(video.distance)) {
            holder.infoView.setText(video.distance);
        } else if (showType == SHOW_TIME) {
            holder.infoView.setText(TextUtils.isEmpty(video.createtime) ? "" : video.createtime);
        } else {
            holder.infoView.setText(ImageUrlUtils.formatCount(video.hits_total) + "次播放");
        }
        // the duration comes in seconds ("285" shows "04:45")
        holder.durationView.setText(TextUtils.isEmpty(video.duration) ? "" : TextUtils.isDigitsOnly(video.duration)
                ? FormatUtils.formatTime(Long.parseLong(video.duration) * 1000) : video.duration);
        if (rankType >= 0) {
            holder.rankView.setVisibility(View.VISIBLE);
            // The item's own position wins; otherwise it is the 1-based row, so row 0 shows "1".
            holder.rankView.setText(TextUtils.isEmpty(video.position) ? String.valueOf(position + 1) : video.position);
        } else {
            holder.rankView.setVisibility(View.GONE);
        }
        // The default cover goes in first so a recycled row never keeps the previous cover when
        // pic is empty.
        holder.coverView.setImageResource(R.drawable.defaut_pic);
        if (!TextUtils.isEmpty(video.pic)) {
            ImageLoader.loadImage(ImageUrlUtils.getImageUrl(video.pic), holder.coverView, R.drawable.defaut_pic,
                    R.drawable.defaut_pic, 240, 135);
        }
        // Rebound on each call so the click uses this row's video and position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(video, position);
            }
        });
        return convertView;
    }

    private void play(Videoinfo video, int position) {
        String playSource = source;
        // The module is clientModule, or the list title when that is empty.
        String playModule = !TextUtils.isEmpty(clientModule) ? clientModule : title;
        String page = video.page;
        String itemPosition = video.position;
        // The fallbacks apply only while logging is on. With page empty, logPage 2 and row 4, play
        // sends page "2" and position "5"; with logging off, the empty values pass through.
        if (logEnabled) {
            if (TextUtils.isEmpty(playSource)) {
                playSource = logTag;
            }
            if (TextUtils.isEmpty(playModule)) {
                playModule = logModule;
            }
            if (TextUtils.isEmpty(page)) {
                page = String.valueOf(logPage);
            }
            if (TextUtils.isEmpty(itemPosition)) {
                itemPosition = String.valueOf(position + 1);
            }
        }
        IntentUtils.startVideoPlay(activity, video, playSource, playModule, page, itemPosition);
    }

    /**
     * Caches the row's views; infoView holds distance, time or plays, depending on the mode.
     */
    private static class RowHolder {
        final ImageView coverView;
        final TextView titleView;
        final TextView nameView;
        final TextView infoView;
        final TextView durationView;
        final TextView rankView;

        RowHolder(View view) {
            coverView = (ImageView) view.findViewById(R.id.iv_cover);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            infoView = (TextView) view.findViewById(R.id.tv_comments_count);
            durationView = (TextView) view.findViewById(R.id.tv_time);
            rankView = (TextView) view.findViewById(R.id.tv_rank);
        }
    }
}
