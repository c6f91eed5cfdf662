/*
 * Lists a user's videos under a profile header filled from the Profileinfo passed to setHeader.
 * Content rows are bound by VideoListAdapter first; this class then hides the per-row avatar and
 * sends cover and title taps, converted through asVideoinfo, to the player with a 1-based page
 * number. The header comes from layout_header_user_space and UserHeaderHolder via getItemLayoutId
 * and createViewHolder, and bindHeaderFooter fills only view type 0. setHeader does not refresh
 * rows itself, so a new profile shows on the next bind.
 */
package com.bokecc.dance.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.StringUtils;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.interfacepack.DebounceClickListener;
import com.bokecc.dance.views.CircleImageView;
import com.ixdatia.datasdk.model.Profileinfo;
import com.ixdatia.datasdk.model.VideoUserProfile;

public class UserSpaceAdapter<T> extends VideoListAdapter {

    /**
     * Null until setHeader is called; while null the header row is left as inflated.
     */
    private Profileinfo header;

    public UserSpaceAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public void setHeader(Profileinfo profile) {
        this.header = profile;
    }


    @Override
    public void bindContentItem(RecyclerView.ViewHolder holder, final int position) {
        final VideoViewHolder viewHolder = (VideoViewHolder) holder;
        super.bindContentItem(viewHolder, position);

        final VideoUserProfile video;
        // Content positions must hold VideoUserProfile objects, or this cast throws.
        video = (VideoUserProfile) items.get(position);
        // Rows hide the per-video avatar; the user's avatar is shown in the header.
        viewHolder.avatarView.setVisibility(View.GONE);

        viewHolder.coverImage.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                onUserClick(video, position, v);
            }
        });
        viewHolder.titleText.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                onUserClick(video, position, v);
            }
        });
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.layout_header_user_space;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View view) {
        return new UserHeaderHolder(view);
    }

    @Override
    public void bindHeaderFooter(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof UserHeaderHolder)) {
            return;
        }
        final UserHeaderHolder uhHolder = (UserHeaderHolder) holder;
        // Header and footer rows with other holders are left as they are. Only view type 0 is
        // filled in.
        if (getItemViewType(position) == 0) {
            if (header == null) {
                return;
            }
            uhHolder.nameView.setText(header.name);
            // An empty signature hides the description line instead of leaving a blank one.
            if (!TextUtils.isEmpty(header.signature)) {
                uhHolder.descView.setText(header.signature);
                uhHolder.descView.setVisibility(View.VISIBLE);
            } else {
                uhHolder.descView.setVisibility(View.GONE);
            }
            // The round default head shows until the bitmap callback delivers the loaded avatar.
            uhHolder.avatarView.setImageResource(R.drawable.default_round_head);
            ImageLoader.loadBitmap(ImageUrlUtils.getImageUrl(header.avatar), new ImageLoader.BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    uhHolder.avatarView.setImageBitmap(bitmap);
                }
            });
        }
    }

    private void onUserClick(VideoUserProfile video, int position, View v) {
        // Example: with pageSize 20, position 45 gives page "3" and position "45"; the context
        // must be an Activity.
        ActivityNavigator.playVideoWithSource((Activity) context, asVideoinfo(video), statName, statSource, "" + (position / pageSize + 1), "" + position);
    }

    /**
     * Static, so it holds no reference to the adapter; its views are found once when the header is
     * created.
     */
    public static class UserHeaderHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public CircleImageView avatarView;
        public TextView descView;

        public UserHeaderHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.tvUserName);
            avatarView = (CircleImageView) view.findViewById(R.id.ivUserAvatar);
            descView = (TextView) view.findViewById(R.id.tvUserDes);
        }
    }
}
