package com.bokecc.dance.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bokecc.dance.sdk.ScreenUtils;

/**
 * Base of the app's fragments. It keeps the host activity from onAttach on, and calls lazyLoad
 * once, the first time the fragment's view exists while the fragment is visible to the user (a
 * page of a ViewPager only when it is selected).
 */
public class BaseFragment extends Fragment {

    protected Activity mActivity;
    protected Context mContext;
    /** The screen width in pixels, set on attach. */
    protected int screenWidth;

    private boolean viewCreated = false;
    private boolean lazyLoaded = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        screenWidth = ScreenUtils.getScreenWidth(context);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    /**
     * The activity this fragment was attached to; still set after it is detached.
     */
    public Activity getHostActivity() {
        return mActivity != null ? mActivity : getActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        tryLazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        tryLazyLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        lazyLoaded = false;
    }

    private void tryLazyLoad() {
        if (viewCreated && getUserVisibleHint() && !lazyLoaded) {
            lazyLoaded = true;
            lazyLoad();
        }
    }

    /**
     * Loads the fragment's data the first time it is shown; subclasses override it.
     */
    protected void lazyLoad() {
    }

    /**
     * Sets up the fragment's own data before loading; subclasses override it.
     */
    protected void initData() {
    }

    /**
     * Loads (or reloads) the fragment's data; subclasses override it.
     */
    protected void loadData() {
    }

    /**
     * Fills the fragment's content; subclasses override it.
     */
    protected void loadContent() {
    }
}
