package com.bokecc.dance.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class NearbyPersonActivity_ViewBinding<T extends NearbyPersonActivity> implements Unbinder {
  protected T target;

  public NearbyPersonActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, so a layout
    // without these views fails at bind time.
    target.mPullToRefreshListView = Utils.findRequiredViewAsType(source, R.id.listView_follow, "field 'mPullToRefreshListView'", PullToRefreshListView.class);
    target.tv_open = Utils.findRequiredViewAsType(source, R.id.tv_open, "field 'tv_open'", TextView.class);
    target.ll_empty_nearby = Utils.findRequiredViewAsType(source, R.id.ll_empty_nearby, "field 'll_empty_nearby'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Unbind works once; the target is cleared below, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mPullToRefreshListView = null;
    target.tv_open = null;
    target.ll_empty_nearby = null;

    this.target = null;
  }
}
