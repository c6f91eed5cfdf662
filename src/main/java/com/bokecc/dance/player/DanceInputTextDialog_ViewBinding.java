/*
 * Looks up each bound view of the input dialog by id and assigns it to the matching dialog field.
 * unbind clears those fields again and can run only once per binding.
 */
package com.bokecc.dance.player;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;
import com.bokecc.dance.views.MentionEditText;

/**
 * Provides unbinding capabilities for <code>DanceInputTextDialog</code>.
 *
 */
public class DanceInputTextDialog_ViewBinding<T extends DanceInputTextDialog> implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  protected T target;

  /**
   * Each lookup is a required one, so a layout missing any of these ids makes binding fail instead
   * of leaving a field null.
   */
  public DanceInputTextDialog_ViewBinding(T target, View source) {
    this.target = target;

    target.mTvCommentAt = Utils.findRequiredViewAsType(source, R.id.iv_comment_at, "field 'mTvCommentAt'", ImageView.class);
    target.mLlSend = Utils.findRequiredViewAsType(source, R.id.layoutsend, "field 'mLlSend'", LinearLayout.class);
    target.edtReply = Utils.findRequiredViewAsType(source, R.id.edtReply, "field 'edtReply'", MentionEditText.class);
    target.tvSend = Utils.findRequiredViewAsType(source, R.id.tvSend, "field 'tvSend'", TextView.class);
    target.parent = Utils.findRequiredView(source, R.id.rl_outside_view, "field 'parent'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Throws on a second call, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvCommentAt = null;
    target.mLlSend = null;
    target.edtReply = null;
    target.tvSend = null;
    target.parent = null;

    this.target = null;
  }
}
