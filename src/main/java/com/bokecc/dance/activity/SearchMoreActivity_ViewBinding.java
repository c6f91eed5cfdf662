/*
 * Binds SearchMoreActivity's list view and swipe layout fields to views looked up by id in the
 * source view, and sets them back to null on unbind. findRequiredViewAsType throws if the view is
 * missing or has the wrong type.
 */
package com.bokecc.dance.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;
import com.handmark.pulltorefresh.library.swipe.TdSwipeRefreshLayout;

public class SearchMoreActivity_ViewBinding<T extends SearchMoreActivity> implements Unbinder {

    protected T target;

    public SearchMoreActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.mLvRecommend = Utils.findRequiredViewAsType(source, R.id.lv_search_more, "field 'mLvRecommend'", ListView.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srl_container, "field 'mSwipeRefreshLayout'", TdSwipeRefreshLayout.class);
      }

    @Override
    public void unbind() {
        T target = this.target;
        // The target is cleared at the end, so a second unbind throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mLvRecommend = null;
        target.mSwipeRefreshLayout = null;

        this.target = null;
    }
}
