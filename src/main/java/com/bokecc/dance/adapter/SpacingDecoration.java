package com.bokecc.dance.adapter;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.SparseArray;
import android.view.View;

/**
 * Gaps between the items of a grid, set per view type: an item whose type has a SpacingConfig gets
 * the configured space around it; other types get none. Works with GridLayoutManager and
 * StaggeredGridLayoutManager (one column for other layout managers).
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private final SparseArray<SpacingConfig> configs;
    private final boolean skipFullSpan;

    /**
     * @param configs      spacing by view type
     * @param skipFullSpan items that take the whole row (headers) get no spacing
     */
    public SpacingDecoration(SparseArray<SpacingConfig> configs, boolean skipFullSpan) {
        this.configs = configs;
        this.skipFullSpan = skipFullSpan;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (position == RecyclerView.NO_POSITION || adapter == null || configs == null) {
            return;
        }
        int viewType = adapter.getItemViewType(position);
        SpacingConfig config = configs.get(viewType);
        if (config == null) {
            return;
        }

        int spanCount = 1;
        int spanIndex = 0;
        boolean fullSpan = false;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            spanIndex = lp.getSpanIndex();
            fullSpan = lp.isFullSpan();
        } else if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) layoutManager;
            spanCount = grid.getSpanCount();
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            spanIndex = lp.getSpanIndex();
            fullSpan = lp.getSpanSize() == spanCount;
        }
        if (fullSpan && skipFullSpan && spanCount > 1) {
            return;
        }
        if (spanIndex < 0) {
            spanIndex = 0;
        }

        int h = config.horizontalSpacing;
        if (config.includeEdge) {
            // Outer edges get a full gap too: n columns share n + 1 gaps.
            outRect.left = h - spanIndex * h / spanCount;
            outRect.right = (spanIndex + 1) * h / spanCount;
        } else {
            outRect.left = spanIndex * h / spanCount;
            outRect.right = h - (spanIndex + 1) * h / spanCount;
        }

        outRect.bottom = config.verticalSpacing;
        if (config.includeTop && indexInRun(adapter, position, viewType) < spanCount) {
            // The first row of a run of this type also gets a gap above it.
            outRect.top = config.verticalSpacing;
        }
    }

    /**
     * How many items of the same type come right before this one.
     */
    private static int indexInRun(RecyclerView.Adapter adapter, int position, int viewType) {
        int index = 0;
        for (int p = position - 1; p >= 0 && adapter.getItemViewType(p) == viewType; p--) {
            index++;
        }
        return index;
    }

    /**
     * The gaps for one view type, in pixels.
     */
    public static class SpacingConfig {
        public final int horizontalSpacing;
        public final int verticalSpacing;
        public final boolean includeEdge;
        public final boolean includeTop;

        /**
         * @param horizontalSpacing gap between columns
         * @param verticalSpacing   gap below each item
         * @param includeEdge       also a gap at the left and right edges
         * @param includeTop        also a gap above the first row
         */
        public SpacingConfig(int horizontalSpacing, int verticalSpacing, boolean includeEdge, boolean includeTop) {
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
            this.includeEdge = includeEdge;
            this.includeTop = includeTop;
        }
    }
}
