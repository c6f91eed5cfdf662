/*
 * Binds a search-history header from item_history_header: an empty-data text shown or hidden by a
 * flag, and a clear button whose taps go to an OnClearClickListener.
 */
package com.bokecc.dance.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bokecc.dance.R;
import com.bokecc.dance.models.EmptySearchHeaderModel;

public class EmptySearchHeaderBinder extends me.drakeet.multitype.ItemViewBinder {
    public Context context;

    /**
     * Read only at bind time, so a change appears after the header is bound again.
     */
    private boolean showEmptyText = false;

    private OnClearClickListener clearListener;

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        // The casts require holders made by createHolder and items of type EmptySearchHeaderModel.
        bindHolder((HeaderHolder) holder, (EmptySearchHeaderModel) item);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createHolder(inflater, parent);
    }

    public EmptySearchHeaderBinder(Context context) {
        this.context = context;
    }

    protected HeaderHolder createHolder(
            LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_history_header, parent, false);
        return new HeaderHolder(root);
    }

    public void setShowEmptyText(boolean showEmptyText) {
        this.showEmptyText = showEmptyText;
    }

    protected void bindHolder(HeaderHolder holder, EmptySearchHeaderModel searchKeyContent) {
        if(showEmptyText){
            holder.emptyText.setVisibility(View.VISIBLE);
        }else {
            holder.emptyText.setVisibility(View.GONE);
        }
        // The listener is read at click time, so setClearListener also takes effect for a header
        // that is already bound.
        holder.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clearListener != null) {
                    clearListener.onClearClick();
                }
            }
        });

    }

    public void setClearListener(OnClearClickListener clearListener) {
        this.clearListener = clearListener;
    }

    public interface OnClearClickListener {
        void onClearClick();
    }

    /**
     * Finds the clear button and the empty text once per inflated layout, so binding needs no
     * lookups.
     */
    static class HeaderHolder extends RecyclerView.ViewHolder {
        private final TextView clearButton;
        private final TextView emptyText;

        HeaderHolder(View itemView) {
            super(itemView);
            clearButton = (TextView) itemView.findViewById(R.id.tv_clear);
            emptyText = (TextView)itemView.findViewById(R.id.tv_empty_data);
        }
    }
}
