/*
 * Connects a HomeDanceAdapter.ItemHolder to the views of one item row: the constructor finds each
 * view by id under source, checks its type and stores it in the holder's field, and unbind clears
 * those fields. ItemHolder's constructor binds through this before it sets the cover ratios, so
 * the fields must be filled by then.
 */
package com.bokecc.dance.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;
import com.bokecc.dance.views.CircleImageView;
import com.bokecc.dance.views.DynamicHeightImageView;

public class HomeDanceAdapter$ItemHolder_ViewBinding<T extends HomeDanceAdapter.ItemHolder> implements Unbinder {
  protected T target;

  public HomeDanceAdapter$ItemHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // The cover and its mask are both DynamicHeightImageView because the holder calls setRatio on
    // each right after binding.
    target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'ivCover'", DynamicHeightImageView.class);
    target.ivCoverMask = Utils.findRequiredViewAsType(source, R.id.iv_cover_mask, "field 'ivCoverMask'", DynamicHeightImageView.class);
    target.tvCoverDuration = Utils.findRequiredViewAsType(source, R.id.tv_cover_duration, "field 'tvCoverDuration'", TextView.class);
    target.flCover = Utils.findRequiredViewAsType(source, R.id.fl_cover, "field 'flCover'", FrameLayout.class);
    target.ivFace = Utils.findRequiredViewAsType(source, R.id.iv_face, "field 'ivFace'", CircleImageView.class);
    target.tvVideoName = Utils.findRequiredViewAsType(source, R.id.tv_video_name, "field 'tvVideoName'", TextView.class);
    target.tvVideoPopular = Utils.findRequiredViewAsType(source, R.id.tv_video_popular, "field 'tvVideoPopular'", TextView.class);
    target.tvCreateTime = Utils.findRequiredViewAsType(source, R.id.tv_createTime, "field 'tvCreateTime'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // unbind may run only once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitle = null;
    target.ivCover = null;
    target.ivCoverMask = null;
    target.tvCoverDuration = null;
    target.flCover = null;
    target.ivFace = null;
    target.tvVideoName = null;
    target.tvVideoPopular = null;
    target.tvCreateTime = null;

    // Nulling the fields and the target lets the row views be freed while the binding object
    // itself still exists.
    this.target = null;
  }
}
