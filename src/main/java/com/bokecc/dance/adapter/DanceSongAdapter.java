/*
 * Lists DanceSong entries in a ListView through ArrayAdapterBase, keeping its own songs list that
 * getItem, getCount and getView read. Each row shows the keyword as its name, a description and a
 * tag that are hidden when empty, and a circular avatar. Tapping the row opens the profile of the
 * song's uid. clearSongs and addSongs change the list and then call notifyDataSetChanged so the
 * ListView redraws.
 */
package com.bokecc.dance.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.basic.utils.ArrayAdapterBase;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.StringUtils;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.dance.R;
import com.ixdatia.datasdk.model.DanceSong;

import java.util.ArrayList;

public class DanceSongAdapter extends ArrayAdapterBase {
    private final String emptyKey = "";
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Backing list for every read in this adapter; the constructor copies the passed songs into
     * it, so it is not the caller's list object.
     */
    private ArrayList<DanceSong> songs = new ArrayList<>();

    @Override
    public Object getItem(int i) {
        // Reads the adapter's own list, so an index outside 0 to getCount() - 1 throws
        // IndexOutOfBoundsException.
        return this.getSongAt(i);
    }

    protected String filter = null;

    public static class DanceSongHolder {
        public TextView nameText;
        public ImageView avatarImage;
        public TextView tagText;
        public TextView desText;
        public LinearLayout layout;

        public DanceSongHolder(View view) {
            this.nameText = (TextView) view.findViewById(R.id.tvname);
            this.avatarImage = (ImageView) view.findViewById(R.id.avatar);
            this.tagText = (TextView) view.findViewById(R.id.tv_dance_tag);
            this.desText = (TextView) view.findViewById(R.id.tv_dance_des);
            this.avatarImage = (ImageView) view.findViewById(R.id.avatar);
            this.layout = (LinearLayout) view.findViewById(R.id.layout_item_song);
        }
    }

    public DanceSongAdapter(Context context, int resource, Activity activity, ArrayList<DanceSong> songs) {
        super(context, resource, songs);
        this.inflater = LayoutInflater.from(context);
        this.activity = activity;
        // Runs after inflater and activity are set; the songs field is already an empty list from
        // its initializer, so the passed songs become its first entries.
        this.addSongs(songs);
    }

    public DanceSong getSongAt(int index) {
        return this.songs.get(index);
    }

    public void clearSongs() {
        Object lock = "";
        synchronized (lock) {
            // Recreates the list if it is null so that neither the clear nor a later add hits a
            // null list.
            if (this.songs == null) {
                this.songs = new ArrayList<>();
            }

            this.songs.clear();
            this.notifyDataSetChanged();
        }
    }

    public void addSongs(ArrayList<DanceSong> songs) {
        Object lock = "";
        synchronized (lock) {
            if (this.songs == null) {
                this.songs = new ArrayList<>();
            }
            // Appends rather than replaces: calling addSongs twice with the same list shows each
            // song twice, and a null argument throws in addAll.
            this.songs.addAll(songs);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return this.songs != null ? this.songs.size() : 0;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        DanceSongHolder holder;
        // Only a null view is inflated; a non-null view is taken to be a row this adapter built,
        // whose tag holds a DanceSongHolder.
        if (view == null) {
            view = inflater.inflate(R.layout.item_dance_team, viewGroup, false);
            holder = new DanceSongHolder(view);
            view.setTag(holder);
        } else {
            holder = (DanceSongHolder) view.getTag();
        }

        final DanceSong song = this.getSongAt(pos);
        // An empty keyword clears the name text.
        if (!TextUtils.isEmpty(song.keyword)) {
            holder.nameText.setText(song.keyword);
        } else {
            holder.nameText.setText(emptyKey);
        }

        // Each optional field is set to VISIBLE or GONE explicitly, because a recycled row still
        // carries the visibility left by the song it showed before.
        if (!TextUtils.isEmpty(song.content)) {
            holder.desText.setVisibility(View.VISIBLE);
            holder.desText.setText(song.content);
        } else {
            holder.desText.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(song.tag)) {
            holder.tagText.setVisibility(View.VISIBLE);
            holder.tagText.setText(song.tag);
        } else {
            holder.tagText.setVisibility(View.GONE);
        }

        // The listener captures this song and replaces the one set during the row's previous bind.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ActivityNavigator.openUserProfile(activity, song.uid);
            }
        });

        if (!TextUtils.isEmpty(song.pic)) {
            String imageStr = ImageUrlUtils.getImageUrl(song.pic);
            ImageLoader.loadCircleImage(imageStr, holder.avatarImage, R.drawable.default_round_head, R.drawable.default_round_head);
        } else {
            holder.avatarImage.setImageResource(R.drawable.default_round_head);
        }

        return view;
    }
}
