package com.bokecc.dance.views;

import android.widget.AbsListView;

/**
 * 带公共头部的多页列表：页面把滚动交给持有头部的一方，头部位置变化时再让各页对齐。
 */
public interface ScrollTabHolder {

    /**
     * 让列表滚动到与头部当前高度对齐的位置
     */
    void adjustScroll(int scrollHeight);

    /**
     * 第 pagePosition 页的列表滚动了
     */
    void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount,
                  int pagePosition);

    /**
     * 头部随手势显示或隐藏
     */
    void onHeaderScroll(boolean visible, int dy, int totalDy);
}
