/*
 * Binds the video row holder's twelve view fields with ButterKnife. The constructor finds each
 * view in the inflated row by id and casts it to the field's type, so the holder is usable as soon
 * as construction returns. unbind() reverses this by nulling every field and then its own target
 * reference. The target is stored first so that unbind() can later reach the same holder whose
 * fields were filled.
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

public class BHomeDanceAdapter$VideoHolder_ViewBinding<T extends BHomeDanceAdapter.VideoHolder> implements Unbinder {
  protected T target;

  public BHomeDanceAdapter$VideoHolder_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from source or the view is not of the
    // given class; the quoted field name goes into that message.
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
    // An unbind() after an earlier one is refused with an exception, so each binding is released
    // once.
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

    // Dropping the target last leaves this binding holding no reference to the holder or its
    // views.
    this.target = null;
  }
}
