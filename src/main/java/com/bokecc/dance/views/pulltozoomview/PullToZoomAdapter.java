/*
 * Serves a RecyclerView with ready-made header holders ahead of subclass data rows. Positions
 * below getHeaderCount map to headers and the rest are shifted down by that count before reaching
 * the subclass; each header gets a negative view type from its order of first appearance, and
 * onCreateViewHolder turns that type back into the header's own holder instead of inflating one.
 * Headers are made to span every column in a staggered grid.
 */
package com.bokecc.dance.views.pulltozoomview;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 带头部的 RecyclerView 适配器：前面是 addHeader 加入的若干头部（各自现成的 ViewHolder，占满整行），
 * 后面是子类的数据项。子类实现 getDataCount、onCreateDataViewHolder、onBindDataViewHolder，
 * 需要多种数据项时覆盖 getDataViewType（返回非负值）。
 */
public abstract class PullToZoomAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * 头部的 viewType 从这里往下排，不与数据项的类型冲突
     */
    private static final int HEADER_TYPE_BASE = -1000;

    private final List<HeaderHolderConfig> headers = new ArrayList<>();

    /**
     * 每个出现过的头部按首次出现的顺序登记，下标决定它固定的 viewType
     */
    private final List<HeaderHolderConfig> headerTypes = new ArrayList<>();

    /**
     * 加一个头部到现有头部之后；同一个头部不会重复加入
     */
    public void addHeader(HeaderHolderConfig config) {
        // contains relies on equals, which HeaderHolderConfig does not override, so duplicates are
        // judged by object identity and two configs with the same type are both kept.
        if (config == null || headers.contains(config)) {
            return;
        }
        headers.add(config);
        // A full refresh is used because adding a header shifts every following position.
        notifyDataSetChanged();
    }

    /**
     * 在最前面加一个头部
     */
    public void addHeaderAtFirst(HeaderHolderConfig config) {
        if (config == null || headers.contains(config)) {
            return;
        }
        headers.add(0, config);
        notifyDataSetChanged();
    }

    public void removeHeader(HeaderHolderConfig config) {
        if (headers.remove(config)) {
            notifyDataSetChanged();
        }
    }

    public int getHeaderCount() {
        return headers.size();
    }

    protected abstract int getDataCount();

    protected abstract VH onCreateDataViewHolder(ViewGroup parent, int viewType);

    /**
     * @param dataPosition 数据项的位置（不算头部）
     */
    protected abstract void onBindDataViewHolder(VH holder, int dataPosition);

    protected int getDataViewType(int dataPosition) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return headers.size() + getDataCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            HeaderHolderConfig config = headers.get(position);
            // headerTypes never shrinks, so a header removed and added again keeps its view type:
            // the first header ever seen gets -1000, the second -1001.
            int index = headerTypes.indexOf(config);
            if (index < 0) {
                headerTypes.add(config);
                index = headerTypes.size() - 1;
            }
            return HEADER_TYPE_BASE - index;
        }
        return getDataViewType(position - headers.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types at or below -1000 are headers, which is why data types must stay above that; the
        // index comes back as -1000 minus the type, so -1001 gives 1.
        if (viewType <= HEADER_TYPE_BASE) {
            int index = HEADER_TYPE_BASE - viewType;
            RecyclerView.ViewHolder holder = headerTypes.get(index).holder;
            // The same holder is returned each time, and a view can have only one parent, so it is
            // first detached from any parent it still has.
            if (holder.itemView.getParent() instanceof ViewGroup) {
                ((ViewGroup) holder.itemView.getParent()).removeView(holder.itemView);
            }
            return holder;
        }
        return onCreateDataViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header holders arrive already filled in, so binding only sets full span.
        if (position < headers.size()) {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
            }
            return;
        }
        // The unchecked cast holds because every non-header holder was created by
        // onCreateDataViewHolder.
        onBindDataViewHolder((VH) holder, position - headers.size());
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Full span is set here as well because a holder can be reattached from RecyclerView's
        // cache without being bound again; a position of -1 is skipped.
        int position = holder.getLayoutPosition();
        if (position >= 0 && position < headers.size()) {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
            }
        }
    }

    /**
     * 一个头部：类型标记和它的 ViewHolder
     */
    public static class HeaderHolderConfig<H extends RecyclerView.ViewHolder> {
        public final int type;
        public final H holder;

        public HeaderHolderConfig(int type, H holder) {
            this.type = type;
            this.holder = holder;
        }
    }
}
