/*
 * A LinearLayoutManager that works like its parent, except that an IndexOutOfBoundsException
 * thrown during the layout pass is caught and logged instead of propagating.
 */
package com.bokecc.dance.views.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.bokecc.basic.utils.LogUtils;

public class CustomLinearLayoutManager extends LinearLayoutManager{

	public CustomLinearLayoutManager(Context context) {
		super(context);
	}

	public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}

	public CustomLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		// Only IndexOutOfBoundsException is swallowed; any other exception from the parent still
		// propagates, and a caught one simply ends this layout pass early.
		try {
			super.onLayoutChildren(recycler, state);
		} catch (IndexOutOfBoundsException e) {
			LogUtils.log("CustomLinearLayoutManager", "meet a IOOBE in RecyclerView");
		}
	}
}
