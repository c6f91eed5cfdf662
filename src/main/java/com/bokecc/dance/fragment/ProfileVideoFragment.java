/*
 * Shows the videos a user has published as a profile tab, laid out the same way as the
 * liked-videos tab: a header spacer, pulling disabled, and scroll events forwarded to
 * scrollListener with getHeaderHeight. initViews prepares the list and loading state but sends no
 * request itself. requestData asks getSpaceDanceVideos for "space_show_dance" entries of userId
 * after lastId, ordered by sortType. adjustScroll positions the list against an outside header
 * offset.
 */
package com.bokecc.dance.fragment;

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

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 个人主页-已发布 Fragment
 */
public class ProfileVideoFragment extends BaseSpaceVideoListFragment<Videoinfo> implements
        PullToRefreshBase.d {
    private View headerView;
    private boolean firstLoad = true;
    public String userId;
    /**
     * Passed to the request as is, so it must be set before a load for the chosen order to apply.
     * A null value is sent unchanged.
     */
    public String sortType;

    public static ProfileVideoFragment newInstance() {
        ProfileVideoFragment mFoneNumberFragment = new ProfileVideoFragment();
        return mFoneNumberFragment;
    }

    public ProfileVideoFragment() {
        // Uses PAGE_TAB1, while the liked-videos tab uses PAGE_TAB2, so each tab keeps a distinct
        // id from construction on.
        setFragmentId(PageAdapterTab.PAGE_TAB1.fragmentId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_space;
    }

    @Override
    protected void initViews() {
        initPullList();
        pullListView.getRefreshableView().addFooterView(footerView);
        // The spacer height matches the header dimension, so row 2 is the first row below the
        // header area and adjustScroll targets it.
        addHeaderSpacer(getResources().getDimensionPixelSize(R.dimen.max_header_height));
        adapter = new VideoListAdapter(videoList, getActivity());
        pullListView.setAdapter(adapter);
        pullListView.setOnScrollListener(this);
        // Pull-to-refresh is off. New pages come only from the base class's own loading.
        pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
        pullListView.setOnRefreshListener(this);
        pullListView.setOnHeaderScrollListener(new PullToRefreshListView.c() {
			@Override
			public void a(boolean visible, boolean by_touch, int dy) {
				// Header movement is forwarded only when the by_touch flag is true and a listener
				// is attached.
				if(scrollListener != null && by_touch) {
					scrollListener.onHeaderScroll(visible, dy, getHeaderHeight());
				}
			}
        });
        // The method ends here without loading a page.
        initLoading();
    }

    private void addHeaderSpacer(int height) {
        headerView = new LinearLayout(getActivity());
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
        headerView.setLayoutParams(params);
        try {
            // A failure here is printed, and the list is left without the spacer.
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
        try {
            Log.d("ProfileVideoFragment", "getDataRequest  mPid :" + userId);
            // The three zero arguments are passed unchanged. The result, or null after one of the
            // three caught exceptions, is returned. There is no check for an empty userId, so the
            // request is sent even then.
            return RpcClient.getInstance(getActivity()).getSpaceDanceVideos("space_show_dance", userId, 0, 0,0, lastId,
                    sortType, "");
        } catch (ApiException e) {
            e.printStackTrace();
        } catch (RpcException e) {
            e.printStackTrace();
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void adjustScroll(int scrollHeight) {
        Log.e("ProfileVideoFragment", "adjustScroll 111" + scrollHeight);
        try {
            // Moves the list when the offset is nonzero or header rows are still visible. With an
            // offset of 40 the list is always moved, so item 2 sits 40 pixels from the top.
            if (scrollHeight != 0
                    || pullListView.getRefreshableView().getFirstVisiblePosition() < 2) {
                Log.e("ProfileVideoFragment", "adjustScroll 2222" + scrollHeight);
                pullListView.getRefreshableView().setSelectionFromTop(2, scrollHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHeaderScroll(boolean visible, int dy, int totalDy) {
    	
    }

	@Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        try {

            // The header height goes along with the scroll data, so the listener can work out how
            // far the header has moved.
            if (scrollListener != null) {
                scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount,
                        getHeaderHeight());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
