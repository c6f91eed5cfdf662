/*
 * Turns RecyclerView scroll callbacks into simpler events that subclasses handle by overriding the
 * empty hooks. onScrolled adds each delta to running totals, works out the visible adapter range,
 * and asks for more data when the list moves down near its end. onScrollStateChanged checks the
 * range again once scrolling stops, and reports the bottom only if the gesture moved down. The two
 * callbacks share the last reported range and a flag that downward scrolls set and each idle state
 * clears, so onBottom depends on onScrolled having run first.
 */
package com.bokecc.dance.views.recyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * RecyclerView 滚动监听：在列表向下滚到接近末尾时回调 onLoadMore，滚到底部再也滚不动时回调 onBottom，
 * 并报告累计滚动距离和可见范围的变化。子类按需覆盖回调。
 */
public class OnRcvScrollListener extends RecyclerView.OnScrollListener {

    /**
     * 距最后一项还剩这么多项时开始加载更多
     */
    private static final int LOAD_MORE_THRESHOLD = 3;

    /**
     * Sum of every dx and dy seen since this listener was created; nothing here resets them.
     */
    private int totalDx;
    private int totalDy;
    /**
     * Last range passed to onVisibleRangeChanged; starting at -1 means the first range other than
     * (-1, -1) is reported.
     */
    private int firstVisible = -1;
    private int lastVisible = -1;
    private boolean scrolledDown;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        totalDx += dx;
        totalDy += dy;
        onScrollDistance(totalDx, totalDy);

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        int first = findFirstVisible(layoutManager);
        int last = findLastVisible(layoutManager);
        if (first != firstVisible || last != lastVisible) {
            firstVisible = first;
            lastVisible = last;
            onVisibleRangeChanged(first, last);
        }
        // This fires on every downward onScrolled call inside the window, not once, so onLoadMore
        // has to ignore repeats while a load is running. Example: with 20 items it fires whenever
        // the last visible position is 16 or more (20 - 1 - 3).
        if (dy > 0) {
            scrolledDown = true;
            int itemCount = layoutManager.getItemCount();
            if (itemCount > 0 && last >= itemCount - 1 - LOAD_MORE_THRESHOLD) {
                onLoadMore();
            }
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager != null) {
                int first = findFirstVisible(layoutManager);
                int last = findLastVisible(layoutManager);
                if (first != firstVisible || last != lastVisible) {
                    firstVisible = first;
                    lastVisible = last;
                    onVisibleRangeChanged(first, last);
                }
            }
            // canScrollVertically(1) is false when there is no more content below. Clearing
            // scrolledDown afterwards means onBottom only follows a stop that came after downward
            // movement.
            if (scrolledDown && !recyclerView.canScrollVertically(1)) {
                onBottom();
            }
            scrolledDown = false;
        }
    }

    /**
     * 向下滚动到接近末尾
     */
    public void onLoadMore() {
    }

    /**
     * 向下滚动后停在了底部
     */
    public void onBottom() {
    }

    /**
     * 从开始监听起累计的横向、纵向滚动距离
     */
    public void onScrollDistance(int dx, int dy) {
    }

    /**
     * 可见项的范围变了（适配器位置）
     */
    public void onVisibleRangeChanged(int firstVisibleItem, int lastVisibleItem) {
    }

    private static int findFirstVisible(RecyclerView.LayoutManager layoutManager) {
        // GridLayoutManager is a LinearLayoutManager subclass, so it takes this branch too.
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        // Staggered grids report one position per span; the smallest non-negative one is the first
        // visible item, or NO_POSITION when every span is empty.
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
            int min = Integer.MAX_VALUE;
            for (int p : positions) {
                if (p >= 0 && p < min) {
                    min = p;
                }
            }
            return min == Integer.MAX_VALUE ? RecyclerView.NO_POSITION : min;
        }
        return RecyclerView.NO_POSITION;
    }

    private static int findLastVisible(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            // Starting at NO_POSITION (-1) means empty spans never win, and the result stays -1
            // when no span holds an item.
            int max = RecyclerView.NO_POSITION;
            for (int p : positions) {
                if (p > max) {
                    max = p;
                }
            }
            return max;
        }
        return RecyclerView.NO_POSITION;
    }
}
