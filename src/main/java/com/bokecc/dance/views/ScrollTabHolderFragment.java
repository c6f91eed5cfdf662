package com.bokecc.dance.views;

import android.support.v4.app.Fragment;
import android.widget.AbsListView;

/**
 * 公共头部下的一页列表。页面的滚动通过 scrollListener 报给持有头部的一方（Activity 或 Adapter）。
 */
public abstract class ScrollTabHolderFragment extends Fragment implements ScrollTabHolder {

    protected ScrollTabHolder scrollListener;

    public void setScrollListener(ScrollTabHolder scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * 页面本身不持有头部，其他页的滚动与它无关
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount, int pagePosition) {
    }
}
