/*
 * Generic RecyclerView adapter over a list, where subclasses supply the holders through
 * createItemHolder and binding hands each holder the item at its position.
 */
package com.bokecc.basic;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {
    private Context context;
    public List<T> dataList;

    public BaseRecyclerAdapter(Context context, List<T> list) {
        this.context = context;
        dataList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(context, parent, viewType);
    }

    /**
     * Every holder must be a BaseViewHolder<T>, because this cast assumes it; bindData stores the
     * item and position before calling onBind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BaseViewHolder<T>) holder).bindData(getItem(position), position);
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return dataList == null ? 0 : dataList.size();
    }


    public T getItem(int position) {
        return dataList.get(position);
    }


    public abstract BaseViewHolder<T> createItemHolder(Context context, ViewGroup parent, int viewType);
}
