package com.bokecc.dance.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bokecc.basic.utils.AccountManager;
import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.basic.utils.LoginUtil;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.requests.FollowTask;
import com.ixdatia.datasdk.model.RecommendFollowModel;

import java.util.List;

/**
 * Rows of users to follow (avatar, name, description and a follow button), read straight from the
 * caller's list. A row tap opens that user's space; the button follows or unfollows (login needed,
 * never oneself) and turns the row over. The row last tapped is remembered, so a follow or unfollow
 * made in the opened space can be applied to it through refreshFollowed and refreshUnfollowed.
 */
public class FollowListAdapter<T extends RecommendFollowModel> extends BaseAdapter {

    /** The page id of the user space opened from a row, the one the search screen uses. */
    private static final int PROFILE_FROM_SEARCH = 9;

    private final Context context;
    private final int layoutId;
    private final List<T> items;
    private String source = "";
    private T currentItem;

    public FollowListAdapter(Context context, int layoutId, List<T> items) {
        this.context = context;
        this.layoutId = layoutId;
        this.items = items;
    }

    /** The source sent with follow requests, e.g. "relateduser". */
    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final T item = items.get(position);
        // Rows are recycled, so every view is set on each bind.
        holder.nameText.setText(ImageUrlUtils.formatTitle(item.getTitle()));
        holder.desText.setText(item.getContent());
        holder.avatarImage.setImageResource(R.drawable.default_round_head);
        if (!TextUtils.isEmpty(item.getAvatar())) {
            ImageLoader.loadCircleImage(ImageUrlUtils.getImageUrl(item.getAvatar()), holder.avatarImage,
                    R.drawable.default_round_head, R.drawable.default_round_head);
        }
        if (item.isHasFollow()) {
            holder.followText.setText("已关注");
            holder.followLayout.setBackgroundResource(R.drawable.shape_solid_fff5f5f5_r3);
            holder.followText.setTextColor(context.getResources().getColor(R.color.c_999999));
        } else {
            holder.followText.setText("关注");
            holder.followLayout.setBackgroundResource(R.drawable.shape_gradient_r100);
            holder.followText.setTextColor(context.getResources().getColor(R.color.white));
        }
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentItem = item;
                if (!TextUtils.isEmpty(item.getUserid())) {
                    ActivityNavigator.openUserProfileFrom((Activity) context, item.getUserid(), PROFILE_FROM_SEARCH);
                }
            }
        });
        holder.followLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentItem = item;
                toggleFollow(item);
            }
        });
        return convertView;
    }

    private void toggleFollow(final T item) {
        if (item.getUserid() != null && item.getUserid().equals(AccountManager.getUserId())) {
            ToastUtils.getInstance().showToast(context, "不能关注自己");
            return;
        }
        LoginUtil.checkLogin(context, new LoginUtil.LoginCallback() {
            @Override
            public void onLoginSuccess() {
                // The state before the request decides the action, and the reply turns it over.
                final boolean followed = item.isHasFollow();
                FollowTask task = new FollowTask(new FollowTask.FollowTaskCallback() {
                    @Override
                    public void onSuccess() {
                        item.setHasFollow(!followed);
                        notifyDataSetChanged();
                        ToastUtils.getInstance().showToast(context, followed ? "取消关注成功" : "关注成功");
                    }

                    @Override
                    public void onFailure() {
                    }
                }, context, item.getUserid(), source);
                if (followed) {
                    task.unfollow();
                } else {
                    task.follow();
                }
            }
        });
    }

    /**
     * User uid was followed elsewhere (in the space the row opened); only the row last tapped, and
     * only when it is that user's, changes.
     */
    public void refreshFollowed(String uid) {
        if (currentItem != null && TextUtils.equals(currentItem.getUserid(), uid)) {
            currentItem.setHasFollow(true);
            notifyDataSetChanged();
        }
    }

    /** User uid was unfollowed elsewhere; as refreshFollowed. */
    public void refreshUnfollowed(String uid) {
        if (currentItem != null && TextUtils.equals(currentItem.getUserid(), uid)) {
            currentItem.setHasFollow(false);
            notifyDataSetChanged();
        }
    }

    static class ViewHolder {
        final View rootView;
        final ImageView avatarImage;
        final TextView nameText;
        final TextView desText;
        final View followLayout;
        final TextView followText;

        ViewHolder(View view) {
            rootView = view.findViewById(R.id.rl_recommend_root);
            avatarImage = (ImageView) view.findViewById(R.id.avatar);
            nameText = (TextView) view.findViewById(R.id.tvName);
            desText = (TextView) view.findViewById(R.id.tv_follow_des);
            followLayout = view.findViewById(R.id.ll_follow);
            followText = (TextView) view.findViewById(R.id.tvfollow);
        }
    }
}
