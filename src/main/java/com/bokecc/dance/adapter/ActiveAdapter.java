/*
 * Maps adapter positions to the header, the activity rows and the footer. headerCount gives the
 * shift between an adapter position and an index into the activity list, and getItemViewType picks
 * the kind of row by its position. Only activity rows are bound, because the header and footer
 * views are handed in already filled. The list is read on every call, so the count and the
 * positions follow whatever the caller has put in it.
 */
package com.bokecc.dance.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.dance.R;
import com.ixdatia.datasdk.model.ActiveModel;

import java.util.List;

/**
 * The activity feed of the message centre: an optional header row, one row per activity (picture,
 * title, text) and an optional footer row. The list is the caller's own: after changing it the
 * caller calls notifyDataSetChanged. Positions given to the item listener are indexes into that
 * list.
 */
public class ActiveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 2;
    private static final int TYPE_FOOTER = 3;

    private Activity activity;
    private List<ActiveModel> actives;
    /**
     * Set through addHeaderView; a second call replaces the first, as it does for the footer.
     */
    private View headerView;
    private View footerView;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position, ActiveModel active);
    }

    public ActiveAdapter(Activity activity, List<ActiveModel> actives) {
        this.activity = activity;
        this.actives = actives;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void addHeaderView(View view) {
        headerView = view;
        notifyDataSetChanged();
    }

    /**
     * One footer at most: a second call replaces the first.
     */
    public void addFooterView(View view) {
        footerView = view;
        notifyDataSetChanged();
    }

    private int headerCount() {
        // The shift between an adapter position and a list index: 1 with a header, 0 without one.
        return headerView != null ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // Example: a header, three activities and a footer give 5 positions.
        return headerCount() + actives.size() + (footerView != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (headerView != null && position == 0) {
            return TYPE_HEADER;
        }
        // Checked after the header, so with a header, a footer and an empty list, position 0 is
        // the header and position 1 is the footer.
        if (footerView != null && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
            View view = viewType == TYPE_HEADER ? headerView : footerView;
            // The header and footer are inflated without a parent: give them the list's width.
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(view) {
            };
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.item_message_active, parent, false);
        return new ActiveHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer holders are plain ViewHolders that already hold their content, so only
        // activity rows are bound.
        if (!(holder instanceof ActiveHolder)) {
            return;
        }
        // With a header, position 1 is index 0; without one, positions and indexes are the same.
        final int index = position - headerCount();
        final ActiveModel active = actives.get(index);
        ActiveHolder activeHolder = (ActiveHolder) holder;
        activeHolder.title.setText(active.getTitle());
        if (!TextUtils.isEmpty(active.getContent())) {
            activeHolder.content.setVisibility(View.VISIBLE);
            activeHolder.content.setText(active.getContent());
        } else {
            // The text is hidden when empty, so a recycled row does not keep an earlier activity's
            // text.
            activeHolder.content.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(active.getPic())) {
            ImageLoader.loadImage(ImageUrlUtils.getImageUrl(active.getPic()), activeHolder.cover,
                    R.drawable.defaut_pic, R.drawable.defaut_pic);
        } else {
            // The default image is set here too, so a recycled row does not show another
            // activity's picture.
            activeHolder.cover.setImageResource(R.drawable.defaut_pic);
        }
        // The listener is set again on each bind because a recycled row gets a new index and a new
        // activity.
        activeHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The listener gets the index into the list, not the adapter position.
                    onItemClickListener.onItemClick(index, active);
                }
            }
        });
    }

    static class ActiveHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView title;
        TextView content;

        ActiveHolder(View view) {
            super(view);
            cover = (ImageView) view.findViewById(R.id.iv_cover);
            title = (TextView) view.findViewById(R.id.tv_title);
            content = (TextView) view.findViewById(R.id.tv_content);
        }
    }
}
