/*
 * Base RecyclerView adapter that places fixed items around a subclass's content list, in position
 * order headers, then footers, then content, then extras. Subclasses supply the content count and
 * the binding code. This class maps each adapter position to a view type and, for content, to a
 * zero-based content index, and sends every fixed position to bindHeaderFooter. The three lists
 * are changed only through the add and remove methods here, which also send the matching
 * RecyclerView insert or remove notice. Extras carry ready-made holders that onCreateViewHolder
 * returns as they are.
 */
package com.bokecc.dance.views.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerViewAdapter基类，支持头部尾部item
 */
public abstract class HeaderFooterAdapter<V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> {
    private final List<FixedItem> headers;
    private final List<FixedItem> footers;
    /**
     * Items placed after the content; an extra's viewType selects it in getItemViewType and
     * onCreateViewHolder.
     */
    private final List<FixedItem> extras;
    // context
    protected Context context;
    /**
     * When set, its visibility follows whether the content is empty; while null that step is
     * skipped.
     */
    private View emptyView;

    public HeaderFooterAdapter(Context context) {
        this.context = context;
        headers = new ArrayList<>();
        footers = new ArrayList<>();
        extras = new ArrayList<>();
    }

    public Context getContext() {
        return context;
    }

    /**
     * 获取内容数量
     *
     * @return 内容数量
     */
    public abstract int getContentCount();

    /**
     * 创建ViewHolder
     *
     * @param parent   parent
     * @param viewType viewType
     * @param child    Header的itemView，其他item为null
     * @return ViewHolder
     */
    public abstract V createHolder(ViewGroup parent, int viewType, View child);

    /**
     * 填充Header/Footer
     *
     * @param holder   holder
     * @param position position
     */
    public abstract void bindHeaderFooter(RecyclerView.ViewHolder holder, int position);

    /**
     * 填充内容
     *
     * @param holder   holder
     * @param position position
     */
    public abstract void bindContentItem(V holder, int position);

    /**
     * Total is headers + content + extras + footers, so 2 headers, 5 content items, 1 extra and 1
     * footer give 9. Each call also shows the empty view when the content count is 0 and hides it
     * otherwise.
     */
    @Override
    public final int getItemCount() {
        int count = headers.size() + getContentCount() + extras.size();
        count += footers.size();

        if (emptyView != null) {
            if (getContentCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
        return count;
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public void addHeader(FixedItem header) {
        headers.add(header);
        // The new header is last in the header list, and headers come before every other item, so
        // its adapter position is the new header count minus one.
        notifyItemInserted(headers.size() - 1);
    }

    public void removeHeader(FixedItem header) {
        int position = headers.indexOf(header);
        if (position >= 0) {
            headers.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void addExtra(FixedItem extra) {
        // An extra already present by equals is ignored, so each extra appears at most once.
        if (!extras.contains(extra)) {
            extras.add(extra);
            // Extras come last in position order, so the new one sits at the final index of the
            // updated count.
            notifyItemInserted(getItemCount() - 1);
        }
    }

    public void removeExtra(FixedItem extra) {
        int position = extras.indexOf(extra);
        if (position >= 0) {
            extras.remove(position);
            // An extra's adapter position is the number of items before the extras plus its index
            // in the extras list.
            notifyItemRemoved(headers.size() + footers.size() + getContentCount() + position);
        }
    }

    public FixedItem getHeader(int position) {
        // Returns null instead of throwing when the position is past the last header.
        if (headers != null && headers.size() > position)
            return headers.get(position);

        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Headers get type 0, the next footers.size() positions get 2, the content gets 1 and the
        // extras after it their own types. With 2 headers, 1 footer and no extras, positions 0–1
        // give 0, position 2 gives 2, and positions 3 onward give 1.
        if (position < headers.size()) {
            return 0;
        } else if (position < headers.size() + footers.size()) {
            return 2;
        } else if (position >= headers.size() + footers.size() + getContentCount()) {
            return extras.get(position - headers.size() - footers.size() - getContentCount()).viewType;
        } else {
            return 1;
        }
    }

    @Override
    public final V onCreateViewHolder(ViewGroup parent, int viewType) {
        // An extra hands back its stored holder instead of a newly created one; the unchecked cast
        // relies on that holder being of type V.
        for (FixedItem extra : extras) {
            if (viewType == extra.viewType) {
                return (V) extra.holder;
            }
        }
        // The first header with a matching type passes its own itemView to createHolder as child;
        // any other type gets null.
        for (FixedItem header : headers) {
            if (viewType == header.viewType) {
                return createHolder(parent, header.viewType, header.holder.itemView);
            }
        }
        return createHolder(parent, viewType, null);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Fixed positions are the first headers+footers slots and every slot at or past the end of
        // the content. With 2 headers, 1 footer and 4 content items, positions 0–2 and 7 onward
        // are fixed, and position 5 binds content index 2.
        if (position < headers.size() + footers.size() || position - headers.size() - footers.size() >= getContentCount()) {
            // Fixed items span all columns when they use StaggeredGridLayoutManager params.
            if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
            }
            bindHeaderFooter(holder, position);
        } else {
            bindContentItem((V) holder, position - headers.size() - footers.size());
        }
    }

    /**
     * Pairs a view type with a pre-built holder, as used for headers, footers and extras.
     */
    public static class FixedItem<V extends RecyclerView.ViewHolder> {
        public final int viewType;
        public final V holder;

        public FixedItem(int viewType, V holder) {
            this.viewType = viewType;
            this.holder = holder;
        }
    }

}
