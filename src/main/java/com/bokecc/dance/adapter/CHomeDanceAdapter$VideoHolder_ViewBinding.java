/*
 * Wires the twelve views of a CHomeDanceAdapter video row into its VideoHolder fields and later
 * releases them. The holder's ButterKnife.bind call builds this object, so the fields are filled
 * before the holder constructor goes on to hide the share icon and stop the media view. unbind
 * nulls every field and then the target, so a second unbind throws.
 */
package com.bokecc.dance.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;
import com.bokecc.dance.player.views.MediaWrapperView;
import com.bokecc.dance.views.CircleImageView;

public class CHomeDanceAdapter$VideoHolder_ViewBinding<T extends CHomeDanceAdapter.VideoHolder> implements Unbinder {
    protected T target;

    public CHomeDanceAdapter$VideoHolder_ViewBinding(T target, View source) {
        this.target = target;

        // MediaWrapperView and CircleImageView are checked by class as well, so the layout must
        // declare these exact view types at these ids, not a plain ImageView or FrameLayout.
        target.mediaWrapperView = Utils.findRequiredViewAsType(source, R.id.media_wrapper_view, "field 'mediaWrapperView'", MediaWrapperView.class);
        target.tvTeamName = Utils.findRequiredViewAsType(source, R.id.tv_team_name, "field 'tvTeamName'", TextView.class);
        target.ivHeader = Utils.findRequiredViewAsType(source, R.id.iv_header, "field 'ivHeader'", CircleImageView.class);
        target.tvFollow = Utils.findRequiredViewAsType(source, R.id.tv_follow, "field 'tvFollow'", TextView.class);
        target.tvLikeCount = Utils.findRequiredViewAsType(source, R.id.tv_like_count, "field 'tvLikeCount'", TextView.class);
        target.tvCommentsCount = Utils.findRequiredViewAsType(source, R.id.tv_comments_count, "field 'tvCommentsCount'", TextView.class);
        target.ivShare = Utils.findRequiredViewAsType(source, R.id.iv_share, "field 'ivShare'", ImageView.class);
        target.ivDetail = Utils.findRequiredViewAsType(source, R.id.iv_detail, "field 'ivDetail'", ImageView.class);
        target.llVideoBottom = Utils.findRequiredViewAsType(source, R.id.ll_video_bottom, "field 'llVideoBottom'", LinearLayout.class);
        target.ivHeaderFloat = Utils.findRequiredViewAsType(source, R.id.iv_header_float, "field 'ivHeaderFloat'", CircleImageView.class);
        target.flFloatContainer = Utils.findRequiredViewAsType(source, R.id.fl_float_container, "field 'flFloatContainer'", FrameLayout.class);
        target.rlVideoRoot = Utils.findRequiredViewAsType(source, R.id.rl_video_root, "field 'rlVideoRoot'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A null target means unbind already ran; the exception makes a repeated call fail loudly
        // instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mediaWrapperView = null;
        target.tvTeamName = null;
        target.ivHeader = null;
        target.tvFollow = null;
        target.tvLikeCount = null;
        target.tvCommentsCount = null;
        target.ivShare = null;
        target.ivDetail = null;
        target.llVideoBottom = null;
        target.ivHeaderFloat = null;
        target.flFloatContainer = null;
        target.rlVideoRoot = null;

        // Clearing target last is what lets the null check above detect a second call.
        this.target = null;
    }
}
