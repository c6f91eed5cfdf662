/*
 * Fills a list widget with watch-history videos: cover, formatted title, an optional watch-date
 * line, an optional delete button and, in select mode, a checked or unchecked icon. getView reuses
 * the row and WatchHistoryHolder kept in the row's tag and sets each of these views on every call,
 * so a recycled row shows the current video. Delete taps report only the row position through
 * OnSelectListener, leaving removal to the listener. selectMode, showDelete and itemMargin are
 * read inside getView, so changes appear when the list is redrawn.
 */
package com.bokecc.dance.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.utils.DisplayUtils;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.StringUtils;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.dance.R;
import com.ixdatia.datasdk.model.Videoinfo;

import java.util.ArrayList;

/**
 * 填充listview每一条历史播放记录的适配器
 */
public class WatchHistoryAdapter extends BaseAdapter {

    /**
     * 需要展示的播放记录实体
     */
    private ArrayList<Videoinfo> videos = new ArrayList<>();
    /**
     * 当前的视频信息
     */
    Videoinfo selectedVideo = null;
    /**
     * 上下文
     */
    private Context context;
    /**
     * listview每一条的item的视图控件
     */
    WatchHistoryHolder holder = null;
    /**
     * 是否是选中状态
     */
    private boolean selectMode;
    /**
     * 是否显示删除按钮
     */
    private boolean showDelete;
    /**
     * listview的每一条的右间距
     */
    private int itemMargin = 10;
    /**
     * 删除监听
     */
    private OnSelectListener listener;

    /**
     * The list is kept by reference; getCount and getItem treat null as empty.
     */
    public WatchHistoryAdapter(ArrayList<Videoinfo> videoinfos, Context context, boolean showDelete) {
        this.videos = videoinfos;
        this.context = context;
        this.showDelete = showDelete;
    }

    /**
     * listview的每一条的右间距
     */
    public void setItemMargin(int itemMargin) {
        // The value is in dp and converted to pixels in getView; it starts at 10.
        this.itemMargin = itemMargin;
    }

    /**
     * 设置删除监听
     */
    public void setOnSelectListener(OnSelectListener selectListener) {
        this.listener = selectListener;
    }

    /**
     * 判断是否是选中状态
     */
    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * 设置选中状态
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * 清除当前视频信息
     */
    public void clearSelection() {
        selectedVideo = null;
    }

    /**
     * 返回历史记录的个数
     */
    @Override
    public int getCount() {
        return videos != null ? videos.size() : 0;
    }

    /**
     * 返回当前的视频实体
     */
    @Override
    public Object getItem(final int i) {
        // An index at or past the end gives null instead of throwing.
        return videos != null && videos.size() > i ? videos.get(i) : null;
    }

    /**
     * 返回条目的位置
     */
    @Override
    public long getItemId(final int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Videoinfo video = videos.get(position);
        //判断当前的view是否存在
        if (convertView == null) {
            // Inflated without a parent, so the XML root's layout attributes are not turned into
            // layout params here.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_watch_down, null);
            holder = new WatchHistoryHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (WatchHistoryHolder) convertView.getTag();
        }

        if (showDelete) {
            holder.deleteView.setVisibility(View.VISIBLE);
        } else {
            holder.deleteView.setVisibility(View.GONE);
        }
        //删除历史记录按钮的点击事件
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelect(position);
                }
            }
        });

        //设置标题
        holder.titleView.setText(ImageUrlUtils.formatTitle(video.title));
        //设置封面
        String picUrl = video.pic;
        if (!TextUtils.isEmpty(picUrl)) {
            ImageLoader.loadImage(ImageUrlUtils.getImageUrl(picUrl),
                    holder.thumbView, R.drawable.defaut_pic, R.drawable.defaut_pic, 240, 135);
        } else {
            holder.thumbView.setImageResource(R.drawable.defaut_pic);
        }
        //判断是否有观看记录
        if (!TextUtils.isEmpty(video.watchdate)) {
            holder.watchTimeView.setText(video.watchdate);
            showWatchViews(holder);
            // The first row hides the watch marker view even when it has a date; its line and time
            // stay visible.
            if (position == 0) {
                holder.watchView.setVisibility(View.GONE);
            }
        } else {
            hideWatchViews(holder);
        }
        hideSelectIcon(holder);
        if (selectMode) {
            showSelectIcon(holder);
            // selecttype 1 shows the checked icon and 0 the unchecked one; any other value leaves
            // the icon's image unchanged.
            if (video.selecttype == 1) {
                holder.selectIcon.setImageResource(R.drawable.ic_watch_select);
            } else if (video.selecttype == 0) {
                holder.selectIcon.setImageResource(R.drawable.ic_watch_n);
            }
        } else {
            hideSelectIcon(holder);
        }
        // The cast needs itemLayout to sit inside a RelativeLayout; at density 2, for example, the
        // default 10 dp becomes a 20 px right margin.
        RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) holder.itemLayout.getLayoutParams();
        llp.rightMargin = ScreenUtils2.dip2px(context, itemMargin);
        holder.itemLayout.setLayoutParams(llp);

        // selectedVideo ends up as the last video bound, which follows scroll order rather than
        // user choice; clearSelection resets it to null.
        selectedVideo = video;
        return convertView;
    }

    public void hideWatchViews(WatchHistoryHolder holder) {
        holder.watchView.setVisibility(View.GONE);
        holder.watchLine.setVisibility(View.GONE);
        holder.watchTimeView.setVisibility(View.GONE);
    }

    public void showWatchViews(WatchHistoryHolder holder) {
        holder.watchView.setVisibility(View.VISIBLE);
        holder.watchLine.setVisibility(View.VISIBLE);
        holder.watchTimeView.setVisibility(View.VISIBLE);
    }

    public void showSelectIcon(WatchHistoryHolder holder) {
        holder.selectIcon.setVisibility(View.VISIBLE);
    }

    public void hideSelectIcon(WatchHistoryHolder holder) {
        holder.selectIcon.setVisibility(View.GONE);
    }

    /**
     * 删除监听事件接口
     */
    public interface OnSelectListener {
        /**
         * pos is the row position of the tapped delete button, as passed from getView.
         */
        public void onSelect(int pos);
    }

    /**
     * listview的item的实体
     */
    private static class WatchHistoryHolder {
        public WatchHistoryHolder(View view) {
            watchView = view.findViewById(R.id.v_watch);
            watchLine = view.findViewById(R.id.v_watch_line);
            watchTimeView = (TextView) view.findViewById(R.id.tv_watch_time);
            selectIcon = (ImageView) view.findViewById(R.id.iv_watch_select);
            thumbView = (ImageView) view.findViewById(R.id.ivImageView);
            titleView = (TextView) view.findViewById(R.id.tvtitle);
            itemLayout = (RelativeLayout) view.findViewById(R.id.layout_item);
            deleteView = (TextView) view.findViewById(R.id.tv_delete_fav);
        }

        TextView watchTimeView;
        ImageView thumbView;
        TextView titleView;
        View watchView;
        View watchLine;
        ImageView selectIcon;
        RelativeLayout itemLayout;
        TextView deleteView;
    }
}
