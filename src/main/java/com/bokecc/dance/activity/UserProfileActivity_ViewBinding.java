/*
 * Binds UserProfileActivity's ll_container field from the source view, throwing if the view is
 * missing or has the wrong type. unbind nulls the field and the target, and throws if called
 * twice.
 */
package com.bokecc.dance.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class UserProfileActivity_ViewBinding<T extends UserProfileActivity> implements Unbinder {
  protected T target;

  public UserProfileActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mLlContainer = Utils.findRequiredViewAsType(source, R.id.ll_container, "field 'mLlContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mLlContainer = null;

    this.target = null;
  }
}
