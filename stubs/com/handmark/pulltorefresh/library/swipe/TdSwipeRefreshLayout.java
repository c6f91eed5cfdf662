// Stand-in for the PullToRefresh fork's TdSwipeRefreshLayout, the app-styled variant of
// SuperSwipeRefreshLayout; it behaves the same.
package com.handmark.pulltorefresh.library.swipe;

import android.content.Context;
import android.util.AttributeSet;

public class TdSwipeRefreshLayout extends SuperSwipeRefreshLayout {

    public TdSwipeRefreshLayout(Context context) {
        super(context);
    }

    public TdSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
