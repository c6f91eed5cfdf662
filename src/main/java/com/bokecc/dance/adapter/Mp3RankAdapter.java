/*
 * Shows a numbered ranking of Mp3Rank names in a ListView, backed by its own rankList that
 * addItems and clearItems change before calling notifyDataSetChanged. getView writes the 1-based
 * rank, colours the first three differently, and lets a tap on the song layout open the category
 * named by the entry. The ListView's own item clicks are switched off, so that layout's listener
 * is the only tap path.
 */
package com.bokecc.dance.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.basic.utils.ArrayAdapterBase;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.ixdatia.datasdk.model.Mp3Rank;

import java.util.ArrayList;

public class Mp3RankAdapter extends ArrayAdapterBase {
    private final String emptyKey = "";
    private Activity hostActivity;
    private LayoutInflater inflater;
    private ArrayList<Mp3Rank> rankList = new ArrayList<>();

    @Override
    public Object getItem(int i) {
        return this.getItemAt(i);
    }

    public Mp3RankAdapter(Context context, int resource, Activity hostActivity, ArrayList<Mp3Rank> list) {
        super(context, resource, list);
        this.inflater = LayoutInflater.from(context);
        // The context must be a BaseActivity or this cast throws ClassCastException; its resources
        // supply the rank colours in getView.
        this.baseActivity = (BaseActivity) context;
        this.hostActivity = hostActivity;
        this.addItems(list);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false here and in isEnabled makes the ListView treat no row as clickable or
        // selectable.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    public Mp3Rank getItemAt(int index) {
        return rankList.get(index);
    }


    public void clearItems() {
        Object lock = "";
        synchronized (lock) {
            if (this.rankList == null) {
                this.rankList = new ArrayList<>();
            }

            this.rankList.clear();
            this.notifyDataSetChanged();
        }
    }

    public void addItems(ArrayList<Mp3Rank> songs) {
        Object lock = "";
        synchronized (lock) {
            if (this.rankList == null) {
                this.rankList = new ArrayList<>();
            }
            // Appends to what is already held; a null argument throws in addAll.
            this.rankList.addAll(songs);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return this.rankList != null ? this.rankList.size() : 0;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        Mp3RankHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_dance_song, viewGroup, false);
            holder = new Mp3RankHolder(view);
            view.setTag(holder);
        } else {
            holder = (Mp3RankHolder) view.getTag();
        }

        final Mp3Rank rank = this.getItemAt(pos);
        if (!TextUtils.isEmpty(rank.name)) {
            holder.nameText.setText(rank.name);
        }

        // Ranks are 1-based: position 0 shows "1" and position 9 shows "10".
        holder.indexText.setText(pos + 1 + "");
        // Positions 0, 1 and 2, the top three ranks, get c_ff5050 and all others c_333333; both
        // branches set a colour because a recycled row keeps its previous one.
        if (pos < 3) {
            holder.indexText.setTextColor(baseActivity.getResources().getColor(R.color.c_ff5050));
        } else {
            holder.indexText.setTextColor(baseActivity.getResources().getColor(R.color.c_333333));
        }

        holder.songLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // An entry without a name has no category to open, so the tap is ignored.
                if (TextUtils.isEmpty(rank.name))
                    return;
                ActivityNavigator.openCategory(hostActivity, rank.name);
            }
        });
        return view;
    }

    /**
     * Assigned only in the constructor from the context argument, separately from hostActivity,
     * which is the target passed to navigation.
     */
    private BaseActivity baseActivity;

    public static class Mp3RankHolder {
        public TextView indexText;
        public View bottomLine;
        public TextView nameText;
        public LinearLayout songLayout;

        public Mp3RankHolder(View view) {
            this.indexText = (TextView) view.findViewById(R.id.index);
            this.bottomLine = view.findViewById(R.id.bottomline);
            this.nameText = (TextView) view.findViewById(R.id.tvname);
            this.songLayout = (LinearLayout) view.findViewById(R.id.layout_item_song);
        }
    }
}
