/*
 * A StaggeredGridLayoutManager whose layout pass logs and swallows an IndexOutOfBoundsException
 * from its parent rather than letting it escape; both constructors pass straight through.
 */
package com.bokecc.dance.views.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

import com.bokecc.basic.utils.LogUtils;

public class CustomStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

	public CustomStaggeredGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public CustomStaggeredGridLayoutManager(int spanCount, int orientation) {
		super(spanCount, orientation);
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler,
			RecyclerView.State state) {
		// Other exception types are not caught, and after a caught one onLayoutChildren returns
		// normally with the pass cut short.
		try {
			super.onLayoutChildren(recycler, state);
		} catch (IndexOutOfBoundsException e) {
			LogUtils.log("CustomStaggeredGridLayoutManager", "meet a IOOBE in RecyclerView");
		}
	}
}
