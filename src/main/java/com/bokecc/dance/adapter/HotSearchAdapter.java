/*
 * Shows hot search keywords as text buttons. A tap opens search for that keyword through
 * ActivityNavigator.openSearchWithFlag with the flag true.
 */
package com.bokecc.dance.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.dance.R;
import com.ixdatia.datasdk.model.HotSearch;

import java.util.ArrayList;

public class HotSearchAdapter extends RecyclerView.Adapter {

    private Activity activity;

    public HotSearchAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Starts as an empty list, so getItemCount is 0 before any data arrives.
     */
    private ArrayList<HotSearch> hotSearches = new ArrayList<>();

    /**
     * A null list is ignored and the current keywords stay. A non-null list is kept by reference
     * and the whole list is redrawn.
     */
    public void setHotSearches(ArrayList<HotSearch> hotSearches) {
        if (hotSearches != null) {
            this.hotSearches = hotSearches;
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HotSearchHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_keyword, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The item_home_keyword root must be a TextView, since the holder's itemView is cast to
        // one.
        TextView button = (TextView) ((HotSearchHolder) holder).itemView;
        final String keyword = hotSearches.get(position).keyword;
        button.setText(keyword);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityNavigator.openSearchWithFlag(activity, keyword, true);
            }
        });
    }

    @Override
    public int getItemCount() {
        return hotSearches.size();
    }

    /**
     * Holds only the root view; binding reads itemView directly.
     */
    static class HotSearchHolder extends RecyclerView.ViewHolder {

        public HotSearchHolder(View itemView) {
            super(itemView);
        }
    }
}
