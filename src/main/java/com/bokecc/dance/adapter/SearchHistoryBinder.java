/*
 * Binds one stored search keyword into an item_history row and sends taps to an
 * OnHistoryActionListener. A tap on the row opens the keyword, the delete icon removes it, and a
 * "more" link can appear on the last row. The SearchKey's isEnd and isShowMore flags decide
 * whether the divider and the link are shown.
 */
package com.bokecc.dance.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokecc.dance.R;
import com.ixdatia.datasdk.model.SearchKey;

public class SearchHistoryBinder extends me.drakeet.multitype.ItemViewBinder {
    private Context context;

    /**
     * Every handler checks it for null at click time, so it can be set after rows are bound.
     */
    public OnHistoryActionListener listener;

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        // The casts require holders made by createHolder and items of type SearchKey.
        bindHolder((HistoryHolder) holder, (SearchKey) item);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createHolder(inflater, parent);
    }

    public SearchHistoryBinder(Context context) {
        this.context = context;
    }

    protected HistoryHolder createHolder(
            LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_history, parent, false);
        return new HistoryHolder(root);
    }

    protected void bindHolder(final HistoryHolder holder, final SearchKey searchKeyContent) {
        if (!TextUtils.isEmpty(searchKeyContent.keyword)) {
            holder.nameText.setText(searchKeyContent.keyword);
        }
        // There are three cases. The last row with more history shows the divider and the link.
        // Any row that is not last shows the divider only. The last row without more history hides
        // both. Only the first case sets the link's click listener; the other cases hide the link,
        // so a listener left on a recycled holder cannot be tapped.
        if (searchKeyContent.isEnd && searchKeyContent.isShowMore) {
            holder.divider.setVisibility(View.VISIBLE);
            holder.moreText.setVisibility(View.VISIBLE);
            holder.moreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onMoreClick();
                    }
                }
            });
        } else if (!searchKeyContent.isEnd) {
            holder.divider.setVisibility(View.VISIBLE);
            holder.moreText.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.GONE);
            holder.moreText.setVisibility(View.GONE);
        }
        // This fires only with a listener set and when holder.getAdapterPosition() is above 0. It passes the value
        // read at click time, not at bind time.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null && holder.getAdapterPosition() > 0) {
                    listener.onDeleteClick(searchKeyContent, holder.getAdapterPosition());
                }
            }
        });
        // Passes the SearchKey captured at bind time, not one looked up again by position.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(searchKeyContent);
                }
            }
        });
    }

    public void setListener(OnHistoryActionListener listener) {
        this.listener = listener;
    }

    public interface OnHistoryActionListener {
        void onMoreClick();

        void onItemClick(SearchKey keyContent);

        void onDeleteClick(SearchKey keyContent, int position);
    }

    /**
     * Finds the row's five views once per inflated layout.
     */
    static class HistoryHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private ImageView deleteButton;
        private View divider;
        private TextView moreText;
        private LinearLayout itemLayout;

        HistoryHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tvname);
            moreText = (TextView) itemView.findViewById(R.id.tv_more);
            deleteButton = (ImageView) itemView.findViewById(R.id.imgDelete);
            divider = itemView.findViewById(R.id.line);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.layout_item_key);
        }
    }
}
