/*
 * Binds the title row holder's view fields with ButterKnife. The constructor finds six views in
 * the row by id and assigns them to the holder's fields. unbind() sets those fields back to null
 * and drops its reference to the holder. Each lookup throws if its view is missing or of another
 * type, and names the field in the message.
 */
package com.bokecc.dance.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class BHomeDanceAdapter$TitleViewHolder_ViewBinding<T extends BHomeDanceAdapter.TitleViewHolder> implements Unbinder {
  protected T target;

  public BHomeDanceAdapter$TitleViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.tvLoad = Utils.findRequiredViewAsType(source, R.id.tv_load, "field 'tvLoad'", TextView.class);
    target.rlLoad = Utils.findRequiredViewAsType(source, R.id.rl_load, "field 'rlLoad'", RelativeLayout.class);
    target.middleView = Utils.findRequiredView(source, R.id.middleView, "field 'middleView'");
    target.dailyTitle = Utils.findRequiredViewAsType(source, R.id.daily_title, "field 'dailyTitle'", TextView.class);
    target.tvMore = Utils.findRequiredViewAsType(source, R.id.tvMore, "field 'tvMore'", TextView.class);
    target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'rlTitle'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind() finds target already null and throws, so bindings are never cleared twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvLoad = null;
    target.rlLoad = null;
    target.middleView = null;
    target.dailyTitle = null;
    target.tvMore = null;
    target.rlTitle = null;

    this.target = null;
  }
}
