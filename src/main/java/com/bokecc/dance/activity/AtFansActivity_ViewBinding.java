/*
 * Binds and releases the BindView fields of AtFansActivity. The constructor looks each view up in
 * the given source view, and unbind nulls those fields and then the target, so a second unbind
 * throws IllegalStateException.
 */
package com.bokecc.dance.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class AtFansActivity_ViewBinding<T extends AtFansActivity> implements Unbinder {
  protected T target;

  public AtFansActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Optional lookups leave a field null instead of failing when the id is missing from the
    // layout.
    target.mLlAt = Utils.findOptionalViewAsType(source, R.id.ll_at, "field 'mLlAt'", LinearLayout.class);
    target.mEtAt = Utils.findOptionalViewAsType(source, R.id.et_at, "field 'mEtAt'", EditText.class);
    target.mTvAtCancel = Utils.findOptionalViewAsType(source, R.id.tv_at_cancel, "field 'mTvAtCancel'", TextView.class);
    target.mIvAtEtsearch = Utils.findOptionalViewAsType(source, R.id.iv_at_etsearch, "field 'mIvAtEtsearch'", ImageView.class);
    target.mRlAtSearch = Utils.findOptionalViewAsType(source, R.id.rl_at_search, "field 'mRlAtSearch'", RelativeLayout.class);
    target.mRlSearch = Utils.findOptionalViewAsType(source, R.id.rl_search, "field 'mRlSearch'", RelativeLayout.class);
    // v_line is fetched with a plain findViewById, without the typed check used above.
    target.v_line = source.findViewById(R.id.v_line);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mLlAt = null;
    target.mEtAt = null;
    target.mTvAtCancel = null;
    target.mIvAtEtsearch = null;
    target.mRlAtSearch = null;
    target.mRlSearch = null;
    target.v_line = null;

    this.target = null;
  }
}
