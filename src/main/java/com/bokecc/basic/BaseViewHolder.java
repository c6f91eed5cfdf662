/*
 * Base RecyclerView holder that inflates its own row from a layout id and lets the subclass find
 * its views once in initView. Clicks on the whole row go to onItemClick with the item and position
 * last passed to bindData.
 */
package com.bokecc.basic;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public ViewGroup parent;
    public Context context;
    public T item;
    public int position;
    public BaseRecyclerAdapter<T> adapter;

    /**
     * Reads item and position at click time, not at construction, so it reports whatever bindData
     * set most recently.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onItemClick(itemView, position, item);
        }
    };

    public BaseViewHolder(Context context, ViewGroup parent, BaseRecyclerAdapter<T> adapter, int type, int layoutId) {
        // Inflating with attachToRoot false keeps the parent's layout params but leaves attaching
        // the row to RecyclerView.
        super(inflateView(context, layoutId, parent));
        this.context = context;
        this.parent = parent;
        this.adapter = adapter;
        initView(itemView);
        itemView.setOnClickListener(clickListener);
    }

    protected void onItemClick(View v, int position, T t) {
    }

    private static View inflateView(Context context, int layoutId, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    public void bindData(T t, int position) {
        this.item = t;
        this.position = position;
        onBind(t, position);
    }

    /**
     * 初始化View
     */
    public abstract void initView(View itemView);

    /**
     * 数据和view绑定(必须在该方法中操作)
     */
    protected abstract void onBind(T t, int position);

}
