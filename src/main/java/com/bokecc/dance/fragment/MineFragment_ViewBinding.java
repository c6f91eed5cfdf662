/*
 * Connects MineFragment's annotated view fields to views looked up by id in an inflated layout,
 * and clears them again. The constructor assigns all thirteen fields from the source view, and
 * unbind sets each one back to null and then drops the target reference. Because that reference is
 * cleared, a second unbind call fails with IllegalStateException instead of silently doing
 * nothing.
 */
package com.bokecc.dance.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class MineFragment_ViewBinding<T extends MineFragment> implements Unbinder {
  /**
   * Non-null between construction and the first unbind; a null value marks bindings that were
   * already cleared.
   */
  protected T mTarget;

  public MineFragment_ViewBinding(T target, View source) {
    this.mTarget = target;

    // Each lookup is required and typed: a missing id or a view of another class fails here with
    // the field name given in the message.
    target.mTvBack = Utils.findRequiredViewAsType(source, R.id.tv_back, "field 'mTvBack'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'tvTitle'", TextView.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    target.mMyCollect = Utils.findRequiredViewAsType(source, R.id.layout_my_collect, "field 'mMyCollect'", LinearLayout.class);
    target.mMyPoint = Utils.findRequiredViewAsType(source, R.id.layout_my_point, "field 'mMyPoint'", LinearLayout.class);
    target.mMyDowanload = Utils.findRequiredViewAsType(source, R.id.layout_my_download, "field 'mMyDowanload'", LinearLayout.class);
    target.mWatchHistory = Utils.findRequiredViewAsType(source, R.id.layout_watch_history, "field 'mWatchHistory'", LinearLayout.class);
    target.mSet = Utils.findRequiredViewAsType(source, R.id.layout_set, "field 'mSet'", LinearLayout.class);
    target.mNoLogin = Utils.findRequiredViewAsType(source, R.id.tv_no_login, "field 'mNoLogin'", TextView.class);
    target.mUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'mUserName'", TextView.class);
    target.mTvPoint = Utils.findRequiredViewAsType(source, R.id.tv_point, "field 'mTvPoint'", TextView.class);
    target.mUserAvatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'mUserAvatar'", ImageView.class);
    target.mRlHeaderLayout = Utils.findRequiredViewAsType(source, R.id.layout_header, "field 'mRlHeaderLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.mTarget;
    // Guards against a repeated unbind, which would otherwise null fields that may have been bound
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvBack = null;
    target.tvTitle = null;
    target.tvVersion = null;
    target.mMyCollect = null;
    target.mMyPoint = null;
    target.mMyDowanload = null;
    target.mWatchHistory = null;
    target.mSet = null;
    target.mNoLogin = null;
    target.mUserName = null;
    target.mTvPoint = null;
    target.mUserAvatar = null;
    target.mRlHeaderLayout = null;

    // Cleared last, after every field is nulled, so the guard above applies only to later calls.
    this.mTarget = null;
  }
}
