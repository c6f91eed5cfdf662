/*
 * Connects IJKLocalVideoPlayerActivity to its layout: the constructor finds the video view and the
 * menu controller by id and assigns them to the activity's fields, and unbind clears both fields
 * and the target again.
 */
package com.bokecc.dance.activity.localPlayer;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;
import com.ixdatia.ijk.widget.IjkVideoView;

public class IJKLocalVideoPlayerActivity_ViewBinding<T extends IJKLocalVideoPlayerActivity> implements Unbinder {
  protected T target;

  public IJKLocalVideoPlayerActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mVideoView'", IjkVideoView.class);
    target.mMenuController = Utils.findRequiredViewAsType(source, R.id.video_menu, "field 'mMenuController'", MenuController.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one sets target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mVideoView = null;
    target.mMenuController = null;

    this.target = null;
  }
}
