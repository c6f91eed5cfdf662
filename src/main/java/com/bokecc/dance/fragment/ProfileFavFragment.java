/*
 * Shows the videos a user has liked as a profile tab: a pull list topped by an empty spacer as
 * tall as max_header_height, with pulling disabled. The constructor fixes the tab id, and
 * initViews builds the list and loads the first page at once. requestData asks for the "fav" space
 * videos of userId, starting after lastId. Header movement and list scrolling are passed to
 * scrollListener together with getHeaderHeight. adjustScroll lets the owner move the list to a
 * given offset so it lines up with an outside header.
 */
package com.bokecc.dance.fragment;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.bokecc.basic.rpc.ApiException;
import com.bokecc.basic.rpc.RpcException;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.PageAdapterTab;
import com.bokecc.dance.adapter.VideoListAdapter;
import com.bokecc.dance.interfacepack.BaseSpaceVideoListFragment;
import com.bokecc.dance.models.Videoinfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 个人主页-喜欢 Fragment
 */
public class ProfileFavFragment extends BaseSpaceVideoListFragment<Videoinfo> implements
        AbsListView.OnScrollListener, PullToRefreshBase.d {
    private View headerView;
    private boolean firstLoad = true;
    /**
     * Must be set before initViews triggers the first load. If it is empty, requestData sends
     * nothing and returns null.
     */
    public String userId;

    public static ProfileFavFragment newInstance() {
        // Sets no fields; the caller assigns userId after creating the fragment.
        ProfileFavFragment mFoneNumberFragment = new ProfileFavFragment();
        return mFoneNumberFragment;
    }

    public ProfileFavFragment() {
        // The tab id is set in the constructor, so it is known before any view exists.
        setFragmentId(PageAdapterTab.PAGE_TAB2.fragmentId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_space;
    }

    @Override
    protected void initViews() {
        initPullList();
        pullListView.getRefreshableView().addFooterView(footerView);
        // The spacer keeps the first videos from sitting under the outside header. adjustScroll
        // relies on the header rows that come before position 2.
        addHeaderSpacer(getResources().getDimensionPixelSize(R.dimen.max_header_height));
        adapter = new VideoListAdapter(videoList, getActivity());
        pullListView.setAdapter(adapter);
        pullListView.setOnScrollListener(this);
        // Pulling is disabled, so the refresh listener registered next cannot be triggered by a
        // pull gesture.
        pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
        pullListView.setOnRefreshListener(this);
        pullListView.setOnHeaderScrollListener(new PullToRefreshListView.c() {
            @Override
            public void a(boolean visible, boolean userScroll, int dy) {
                // Forwards only when a listener exists and the userScroll flag is true, and passes
                // the header height as the total.
                if (scrollListener != null && userScroll) {
                    scrollListener.onHeaderScroll(visible, dy, getHeaderHeight());
                }
            }
        });
        initLoading();
        // Runs after initLoading, so the loading state is prepared before the request goes out.
        loadFirstPage();
    }

    private void addHeaderSpacer(int height) {
        // An empty LinearLayout whose only job is to take up height at the top of the list.
        headerView = new LinearLayout(getActivity());
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
        headerView.setLayoutParams(params);
        try {
            // If this fails, the error is printed and the list has no spacer.
            pullListView.getRefreshableView().addHeaderView(headerView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPrepareData() {

    }

    @Override
    protected String getEmptyText() {
        return "暂无数据";
    }

    @Override
    protected Object requestData() {
        // Stays null when userId is empty or a call throws, and null is what gets returned.
        Videoinfo.VideoinfoRequestData result = null;
        try {
            if (!TextUtils.isEmpty(userId)) {
                result = RpcClient.getInstance(getActivity()).getSpaceVideos("fav", lastId,
                        "" + userId);

            }
        } catch (ApiException e) {
            e.printStackTrace();
        } catch (RpcException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void adjustScroll(int scrollHeight) {
        Log.e("ProfileFavFragment", "adjustScroll 111   " + scrollHeight);
        try {
            // Acts when the offset is nonzero, or when the list still shows header rows, meaning
            // the first visible position is below 2. For example, an offset of 0 with position 1
            // visible puts item 2 flush at the top, while an offset of 0 with position 5 visible
            // leaves the user's place alone.
            if (scrollHeight != 0
                    || pullListView.getRefreshableView().getFirstVisiblePosition() < 2) {
                Log.e("ProfileFavFragment", "adjustScroll 222   " + scrollHeight);
                pullListView.getRefreshableView().setSelectionFromTop(2, scrollHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * This five-argument variant is left empty. Scroll forwarding happens in the four-argument
     * listener callback below.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount, int scrollY) {

    }
    
    @Override
    public void onHeaderScroll(boolean visible, int dy, int totalDy) {
    	
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // An exception thrown by the forwarded listener is printed here instead of breaking the
        // scroll callback.
        try {
            if (scrollListener != null) {
                scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount,
                        getHeaderHeight());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
