/*
 * Shows a pull-to-refresh list of videos chosen by sourceType, category and an optional city,
 * fetching each page through RpcClient into a VideoListAdapter. initViews wires the list, footer,
 * adapter and listeners, then starts a delayed first load. requestData builds each request from
 * the public fields plus page and requestKey. onDataReceived fixes requestKey from the first
 * non-empty batch. When a city is set, the visible rows are handed to ExposureTracker after data
 * arrives and each time scrolling comes to rest.
 */
package com.bokecc.dance.fragment;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;

import com.bokecc.basic.rpc.ApiException;
import com.bokecc.basic.rpc.RpcException;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.list.VideoListAdapter;
import com.bokecc.dance.requests.ExposureTracker;
import com.bokecc.dance.interfacepack.BaseListFragment;
import com.bokecc.dance.models.Videoinfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 更多视频列表Fragment
 */
public class MoreVideoListFragment extends BaseListFragment<Videoinfo> implements AbsListView.OnScrollListener,
        PullToRefreshBase.OnRefreshListener {

    // 视频数据类型
    public String sourceType = null;
    /**
     * Set these public fields before initViews runs: city is read there once to decide whether the
     * adapter gets city info, and sourceType and category go into every request.
     */
    public String category = null;
    public String city = null;
    public String cityId = null;
    public int selectedIndex = -1;
    /**
     * Written only by the catch blocks in requestData and returned by getLastException.
     */
    private Exception lastException;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_song_new;
    }

    @Override
    protected void initViews() {
        setupListView();
        // The footer is added before setAdapter because older ListView versions reject footer
        // views added after an adapter is set.
        listView.getRefreshableView().addFooterView(footerView);
        adapter = new VideoListAdapter(videoList, getActivity());
        ((VideoListAdapter) adapter).setShowType(0);
        // With no city, the adapter gets no city info and no exposure reporting happens anywhere
        // in this class.
        if (!TextUtils.isEmpty(city)) {
            ((VideoListAdapter) adapter).setCityInfo(city, cityId);
        }
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        // Only a pull down from the top of the list triggers a refresh, delivered to this fragment
        // as the refresh listener.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(this);
        // The load starts last, so the adapter and listeners are already in place when results
        // come back.
        loadDataDelayed();
    }

    @Override
    protected void initData() {

    }

    public void pauseImageLoader() {
        try {
            // Any exception, such as one from a list that is not built yet, is printed and
            // ignored.
            ScreenUtils2.pauseImageLoading(listView.getRefreshableView());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getEmptyText() {
        // The constant comes first, so a null sourceType gets the default text instead of
        // throwing.
        if ("local".equals(sourceType)) {
            emptyView.setVisibility(View.VISIBLE);
            // Setting a click listener makes the empty view clickable, so taps land on it and do
            // nothing.
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            return "您的城市还没有舞友秀出舞蹈";
        } else {
            return "暂无数据";
        }
    }

    @Override
    protected void onDataReceived(ArrayList<Videoinfo> t) {
        // requestKey is set only while it is empty, so it keeps the id of the last item of the first
        // non-empty batch. Later batches do not overwrite it.
        if (TextUtils.isEmpty(requestKey)) {
            // A null or empty batch leaves requestKey empty, so the next non-empty batch can still
            // set it.
            if (null != t && t.size() > 0) {
                // 存储lastid
                requestKey = t.get(t.size() - 1).id;
            }
        }
    }

    @Override
    protected void reportVisibleVideos(ArrayList<Videoinfo> t) {
        if (null != t && t.size() > 0 && !TextUtils.isEmpty(city)) {
            // fPos is the first visible position minus one, floored at 0. A first visible position
            // of 5 gives 4, and 0 or 1 give 0.
            int fPos = listView.getRefreshableView().getFirstVisiblePosition() - 1 <= 0 ? 0
                    : listView.getRefreshableView().getFirstVisiblePosition() - 1;
            int lPos = listView.getRefreshableView().getLastVisiblePosition();
            new ExposureTracker(fPos, lPos, city, cityId, videoList, null, false);
        }
    }

    @Override
    protected Exception getLastException() {
        return lastException;
    }

    @Override
    protected Object requestData() {
        try {
            // Returns the RPC result, or null when one of the three caught exception types is
            // thrown. Any other exception propagates to the caller.
            return RpcClient.getInstance(getActivity()).getVideoList(sourceType, category, page, requestKey, "");
        } catch (ApiException e) {
            lastException = e;
            e.printStackTrace();
        } catch (RpcException e) {
            lastException = e;
            e.printStackTrace();
        } catch (ConnectTimeoutException e) {
            lastException = e;
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void adjustScroll(int offset) {
    }

    @Override
    public void onHeaderScroll(boolean visible, int top, int totalDy) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // super runs first so the base class keeps its own scroll handling.
        super.onScrollStateChanged(view, scrollState);
        switch (scrollState) {
            // Only the idle state is handled, so exposure is reported once per stop and not on
            // every frame of a fling.
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                if (!TextUtils.isEmpty(city)) {
                    Log.i("MoreVideoListFragment", "onScrollStateChanged: first " + view.getFirstVisiblePosition() + " last " + view.getLastVisiblePosition());
                    // Same flooring as in reportVisibleVideos: a first visible position of 1 gives
                    // 0, and 7 gives 6.
                    int fPos = view.getFirstVisiblePosition() - 1 <= 0 ? 0 : view.getFirstVisiblePosition() - 1;
                    int lPos = view.getLastVisiblePosition();
                    new ExposureTracker(fPos, lPos, city, cityId, videoList, null, false);
                }
                break;
        }
    }
}
