/*
 * Looks up the list and the swipe-refresh layout in the inflated view and assigns them to the
 * activity's fields, failing with the given field description if either id is missing or of the
 * wrong type; unbind nulls both fields and throws if called a second time.
 */
package com.bokecc.dance.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;
import com.handmark.pulltorefresh.library.swipe.TdSwipeRefreshLayout;

public class UserProfileMoreActivity_ViewBinding<T extends UserProfileMoreActivity> implements Unbinder {
    protected T target;

    public UserProfileMoreActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.mLvRecommend = Utils.findRequiredViewAsType(source, R.id.lv_search_more, "field 'mLvRecommend'", ListView.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srl_container, "field 'mSwipeRefreshLayout'", TdSwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if(target == null) throw new IllegalStateException("Bindings already cleared.");
        target.mLvRecommend = null;
        target.mSwipeRefreshLayout = null;
        this.target = null;
    }
}
