/*
 * Binds the ten annotated views of SearchActivity2 from a source view by id into the activity's
 * fields, and clears them again in unbind. Utils.findRequiredViewAsType looks up each view and
 * casts it to the field's type. The quoted field names are used in its error messages when a
 * required view is missing.
 */
package com.bokecc.dance.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;
import com.bokecc.dance.views.ClearableEditText;

public class SearchActivity2_ViewBinding<T extends SearchActivity2> implements Unbinder {
    protected T target;

    /**
     * Each lookup fails at bind time if its id is absent from the inflated layout, so every field
     * must exist in activity_search2.
     */
    public SearchActivity2_ViewBinding(T target, View source) {
        this.target = target;

        target.mEtSearch = Utils.findRequiredViewAsType(source, R.id.edt_search, "field 'mEtSearch'", ClearableEditText.class);
        target.mTvSearch = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'mTvSearch'", TextView.class);
        target.mTvBack = Utils.findRequiredViewAsType(source, R.id.tv_back, "field 'mTvBack'", TextView.class);
        target.mLlSearchHistory = Utils.findRequiredViewAsType(source, R.id.ll_search_history, "field 'mLlSearchHistory'", LinearLayout.class);
        target.mLvHistory = Utils.findRequiredViewAsType(source, R.id.lv_search_history, "field 'mLvHistory'", ListView.class);
        target.mLlSearchRecommend = Utils.findRequiredViewAsType(source, R.id.ll_search_recommend, "field 'mLlSearchRecommend'", LinearLayout.class);
        target.mLvRecommend = Utils.findRequiredViewAsType(source, R.id.lv_search_recommend, "field 'mLvRecommend'", RecyclerView.class);
        target.mLlSugContainer = Utils.findRequiredViewAsType(source, R.id.ll_search_sug, "field 'mLlSugContainer'", LinearLayout.class);
        target.mSugListView = Utils.findRequiredViewAsType(source, R.id.lv_search_sug, "field 'mSugListView'", ListView.class);
        target.mRvResult = Utils.findRequiredViewAsType(source, R.id.rcv_search_result, "field 'mRvResult'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Unbinding twice throws, because target is set to null on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the activity's references to its views.
        target.mEtSearch = null;
        target.mTvSearch = null;
        target.mTvBack = null;
        target.mLlSearchHistory = null;
        target.mLvHistory = null;
        target.mLlSearchRecommend = null;
        target.mLvRecommend = null;
        target.mLlSugContainer = null;
        target.mSugListView = null;
        target.mRvResult = null;

    }
}
