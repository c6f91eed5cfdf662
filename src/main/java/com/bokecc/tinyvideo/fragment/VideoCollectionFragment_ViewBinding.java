/*
 * Connects the fragment's view fields and back-button handler to views found by id in the inflated
 * layout, and undoes that on unbind. The constructor assigns each required view to its field on
 * the target and sends clicks on the back view to target.onClick through a debouncing listener.
 * unbind nulls those same fields, detaches the click listener and drops the target. A second call
 * throws, so unbind must run once per binding.
 */
package com.bokecc.tinyvideo.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.smartpull.SmartPullableLayout;
import com.ixdatia.libijk.R;

public class VideoCollectionFragment_ViewBinding<T extends VideoCollectionFragment> implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind; null marks the binding as already released.
     */
    protected T target;

    /**
     * Held only so that unbind can detach its click listener.
     */
    private View backView;

    public VideoCollectionFragment_ViewBinding(final T target, View source) {
        this.target = target;

        // findRequiredViewAsType fails with an exception naming the field when the id is absent or
        // the view has another type, so the layout and the ids must match.
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.rcv_attention, "field 'mRecyclerView'", RecyclerView.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.srl_container, "field 'mSwipeRefreshLayout'", SmartPullableLayout.class);
        target.progressBar = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        target.mllEmptyView = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_empty_view, "field 'mllEmptyView'", LinearLayout.class);
        backView = Utils.findRequiredView(source, com.evdaro.dance.R.id.tv_back, "method 'onClick'");
        // DebouncingOnClickListener drops rapid repeat clicks before they reach target.onClick.
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });

    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.title = null;
        target.mRecyclerView = null;
        target.mSwipeRefreshLayout = null;
        target.progressBar = null;
        target.mllEmptyView = null;

        backView.setOnClickListener(null);
        backView = null;

        this.target = null;
    }
}
