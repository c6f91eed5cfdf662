/*
 * Shows a paged list of songs from the getDaren endpoint in a pull-to-refresh list. onCreate sets
 * up the list and its scroll listener, then the title bar, then requests the first page. Pulling
 * to refresh resets to page 1, and scrolling near the end asks for the next page. Both go through
 * loadDarens, whose loading flag allows one request at a time. page, hasMore and loading are
 * shared between these callbacks and the response listener.
 */
package com.bokecc.dance.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bokecc.basic.rpc.ApiManager;
import com.bokecc.basic.rpc.PageCallback;
import com.bokecc.basic.rpc.ResultListener;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.DanceSongAdapter;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdatia.datasdk.model.DanceSong;
import com.ixdatia.datasdk.model.DanceTeam;

import java.util.ArrayList;

public class DanceTeamActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener {
    private PullToRefreshListView listView;
    private View emptyView;
    private DanceSongAdapter adapter;
    /**
     * Next page to request: it starts at 1, grows only after a non-empty response and goes back to
     * 1 on refresh.
     */
    private int page = 1;
    private ArrayList<DanceSong> songs = new ArrayList<>();
    /**
     * Cleared once a response comes back empty, which stops scroll paging until a refresh sets it
     * again.
     */
    private boolean hasMore = true;
    /**
     * True while a request is outstanding; loadDarens and onRefresh both check it before starting
     * work.
     */
    private boolean loading = false;
    private TextView backText;
    private ImageView backIcon;
    private TextView titleText;
    private TextView finishText;
    private ImageView finishIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dance_team);
        recordSession();
        handleNotification();
        loadDarens();
    }

    private void handleNotification() {

        backText = (TextView) findViewById(R.id.tv_back);
        backIcon = (ImageView) findViewById(R.id.ivback);
        titleText = (TextView) findViewById(R.id.title);
        finishText = (TextView) findViewById(R.id.tvfinish);
        finishIcon = (ImageView) findViewById(R.id.ivfinish);
        backText.setVisibility(View.VISIBLE);
        // The text back button is shown in place of the icon, and only the text gets a click
        // listener.
        backIcon.setVisibility(View.GONE);
        titleText.setText("达人");
        titleText.setVisibility(View.VISIBLE);

        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DanceTeamActivity.this.finish();
            }
        });

    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // A refresh that arrives while a request is running does nothing here.
        if (!loading) {
            boolean isNetworkConnected = NetWorkHelper.isNetworkAvailable(getApplicationContext());
            if (isNetworkConnected) {
                // Starting again from page 1 makes the success handler clear the adapter before
                // adding the new results.
                page = 1;
                hasMore = true;
                loadDarens();
            } else {
                // When offline, after 500 ms a toast is shown, the refresh indicator is stopped
                // and the empty view is attached.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.getInstance().showToast(getApplicationContext(), "网络连接失败!请检查网络是否打开");
                        listView.onRefreshComplete();
                        listView.setEmptyView(emptyView);
                    }
                }, 500);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void recordSession() {
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        // The adapter starts empty, and loaded pages reach it only through clearSongs and
        // addSongs.
        adapter = new DanceSongAdapter(this, R.layout.item_dance_song, this, new ArrayList<DanceSong>());
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated against the list for layout params but not attached (false), so it appears only
        // once set as the empty view.
        emptyView = inflater.inflate(R.layout.empty_view, listView, false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging is checked on every scroll state change: it loads when the last visible
                // position is within three of the count. For example, with a count of 20, a last
                // visible position of 17 gives 17 >= 17, so it loads.
                if (hasMore) {
                    if (((ListView) listView.getRefreshableView()).getLastVisiblePosition() >= ((ListView) listView.getRefreshableView()).getCount() - 3) {
                        boolean isNetworkConnected = NetWorkHelper.isNetworkAvailable(GlobalApplication.getAppContext());
                        if(isNetworkConnected) {
                            // Repeated scroll events do not stack requests, because loadDarens
                            // returns at once while one is in flight.
                            loadDarens();
                        }else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.getInstance().showToast(GlobalApplication.getAppContext(), "网络连接失败!请检查网络是否打开");
                                }
                            }, 500);
                        }
                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Requests the current page value. The listener below resets loading on success and on error,
     * so a lost callback would block all later loads.
     */
    private void loadDarens() {
        if (!loading) {
            loading = true;
            ApiManager.getInstance().request(ApiManager.getBasicService2().getDaren(page),
                    new ResultListener<DanceTeam>() {
                        @Override
                        public void onSuccess(DanceTeam data, PageCallback.PageInfo pageInfo) throws Exception {
                            loading = false;
                            listView.onRefreshComplete();

                            if (data != null && data.hot != null && data.hot.size() > 0) {
                                LogUtils.log(TAG, "onSuccess: ----  getDaren " + data.hot.size()
                                        + "   pageSize = " + pageInfo.getPagesize());
                                // Page 1 replaces the list contents, whether from the first load
                                // or a refresh, and later pages are appended.
                                if (page == 1) {
                                    adapter.clearSongs();
                                }
                                adapter.addSongs(data.hot);
                                adapter.notifyDataSetChanged();
                                // The page only advances after real data, so the page number
                                // always points at the first page not yet shown.
                                page++;
                            } else {
                                // A missing or empty hot list ends paging. The empty view is
                                // attached only if songs holds nothing.
                                if (songs.size() == 0) {
                                    if (listView != null) {
                                        listView.setEmptyView(emptyView);
                                    }

                                }
                                hasMore = false;
                            }

                            loading = false;
                        }

                        @Override
                        public void onError(String msg, int errorCode) throws Exception {
                            // On error, page and hasMore stay as they were, so the next scroll or
                            // refresh asks for the same page again.
                            loading = false;
                            listView.onRefreshComplete();

                            LogUtils.log(TAG, " getDaren errorCode= " + errorCode + " errorMsg=" + msg);
                        }
                    });
        }

    }
}
