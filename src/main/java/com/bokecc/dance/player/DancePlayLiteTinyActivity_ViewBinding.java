/*
 * Looks up the pager and the hint layout in the source view and stores them in the target's
 * fields, failing if either view is missing or of the wrong type. Unbind nulls both fields and the
 * target, so a second unbind throws IllegalStateException.
 */
package com.bokecc.dance.player;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evdaro.dance.R;

public class DancePlayLiteTinyActivity_ViewBinding<T extends DancePlayLiteTinyActivity> implements Unbinder {
  protected T target;

  public DancePlayLiteTinyActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
    target.mRlHint = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.rl_hint, "field 'mRlHint'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mViewPager = null;
    target.mRlHint = null;

    this.target = null;
  }
}
