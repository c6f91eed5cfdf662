/*
 * A list page under a shared header: it keeps whoever owns the header in scrollListener, calls the
 * onFragmentReady hook once its view is created, and ignores scroll reports meant for the header
 * owner, leaving adjustScroll and onHeaderScroll to subclasses.
 */
package com.bokecc.dance.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;

/**
 * 公共头部下的一页列表。页面的滚动通过 scrollListener 报给持有头部的一方（Activity 或 Adapter）。
 */
public abstract class ScrollTabHolderFragment extends Fragment implements ScrollTabHolder {

    /**
     * Null until setScrollListener is called, so a subclass reporting its scrolling through it has
     * to check for null first.
     */
    protected ScrollTabHolder scrollListener;

    public void setScrollListener(ScrollTabHolder scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onFragmentReady();
    }

    /**
     * 页面的视图建好后调用，子类按需覆盖
     */
    protected void onFragmentReady() {
    }

    /**
     * 页面本身不持有头部，其他页的滚动与它无关
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount, int pagePosition) {
    }
}
