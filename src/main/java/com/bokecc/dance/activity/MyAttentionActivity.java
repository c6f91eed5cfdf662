/*
 * Shows the followed-videos feed in a two-column staggered grid, with pull-to-refresh and paging
 * driven by scrolling. loadVideos is the one fetch path. It sends page and lastId as a cursor, and
 * its success callback advances both after each non-empty page. The loading flag keeps a second
 * request from starting while one is running, and noMoreData ends paging after a short page. A
 * pull resets the cursor and replaces the list instead of appending to it.
 */
package com.bokecc.dance.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.rpc.ApiCallback;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.VideoAttentionAdapter;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.models.VideoAttentionModel;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.handmark.pulltorefresh.library.swipe.SuperSwipeRefreshLayout;
import com.handmark.pulltorefresh.library.swipe.TdSwipeRefreshLayout;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class MyAttentionActivity extends BaseActivity {

    @BindView(com.evdaro.dance.R.id.tv_back)
    TextView mTvBack;
    @BindView(com.ixdatia.libijk.R.id.title)
    TextView mTvTitle;
    @BindView(R.id.rcv_attention)
    RecyclerView mRecyclerView;
    @BindView(R.id.srl_container)
    TdSwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * The adapter is handed videoList itself, so items added or cleared in the callback are what
     * it shows after refreshData.
     */
    private VideoAttentionAdapter<VideoAttentionModel> adapter;
    private List<VideoAttentionModel> videoList = new ArrayList<>();
    /**
     * True from the start of a request until any of its three callbacks runs; scroll-triggered
     * loads are ignored in between.
     */
    private boolean loading = false;
    private boolean noMoreData = false;
    /**
     * Id of the last item of the newest page, sent with page to ask for the following one; it is
     * null on the first load and "0" after a pull.
     */
    private String lastId;
    private int page;
    private String action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_attention);
        ButterKnife.bind(this);
        action = getIntent().getStringExtra("action");
        initViews();
        loadVideos(true);
    }

    private void initViews() {
        mTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvTitle.setText(getString(R.string.home_follow));
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter = new VideoAttentionAdapter<>(this);
        adapter.setShowFooter(true);
        adapter.setSourceInfo("首页", "我的关注");
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onLoadMore() {
                super.onLoadMore();
                // Both flags must be clear: a request in flight or a finished feed means the
                // scroll-end event starts nothing.
                if (!loading) {
                    Log.d(TAG, "loading old data");
                    if (!noMoreData) {
                        loadVideos(false);
                    }
                }
            }
        });
        mSwipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.c() {
            @Override
            public void a() {
                // Resets the paging state to the first page and brings back the footer that an
                // empty page may have hidden.
                noMoreData = false;
                lastId = "0";
                page = 0;
                adapter.setShowFooter(true);
                loadVideos(true);
            }

            @Override
            public void a(int progress) {

            }

            @Override
            public void a(boolean canRefresh) {

            }
        });
    }

    private void loadVideos(final boolean refresh) {
        // Set before the request is queued, so scroll events during the network call cannot start
        // a duplicate load.
        loading = true;
        Call<BaseModel<List<com.ixdatia.datasdk.model.VideoAttentionModel>>>
                call = ApiClient.getInstance(
                RpcClient.getBaseUrl()).getBasicService()
                .getMoreFavList(action, page, lastId,
                        0);
        call.enqueue(new ApiCallback<List<com.ixdatia.datasdk.model.VideoAttentionModel>>() {
            @Override
            public void onSuccess(Call<BaseModel<List<com.ixdatia.datasdk.model.VideoAttentionModel>>> call, BaseModel<List<com.ixdatia.datasdk.model.VideoAttentionModel>> model) {
                // The old list is cleared only once a refresh succeeds, so a failed refresh keeps
                // the videos already shown.
                if (refresh) {
                    videoList.clear();
                }
                if (model != null && model.getDatas() != null && model.getDatas().size() > 0) {
                    for (int i = 0; i < model.getDatas().size(); i++) {
                        com.ixdatia.datasdk.model.VideoAttentionModel item = model.getDatas().get(i);
                        videoList.add(VideoAttentionModel.convertFromNet(item));
                        // Only the last item's id is kept; it becomes the cursor for the next
                        // request.
                        if (i == model.getDatas().size() - 1) {
                            lastId = item.getId();
                        }
                    }
                    adapter.setPageSize(model.getPagesize());
                    adapter.setData(videoList);
                    adapter.refreshData();
                    // A page shorter than the page size marks the end: with a page size of 20, a
                    // page of 12 items sets noMoreData, while a full page of 20 leaves paging
                    // open.
                    noMoreData = model.getDatas().size() < model.getPagesize();
                    page++;
                } else {
                    // an empty page is shorter than a page too: no loading row under the last video
                    adapter.setShowFooter(false);
                    adapter.refreshData();
                }
                // Every callback clears loading and stops the refresh spinner, so a failure never
                // leaves paging blocked.
                loading = false;
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onErrorMessage(String error_msg) {
                super.onErrorMessage(error_msg);
                ToastUtils.getInstance().showToast(mActivity, error_msg);
                mSwipeRefreshLayout.setRefreshing(false);
                loading = false;
            }

            @Override
            public void onError(Call<BaseModel<List<com.ixdatia.datasdk.model.VideoAttentionModel>>> call, Throwable t) {
                ToastUtils.getInstance().showToast(getString(R.string.load_fail), 0);
                mSwipeRefreshLayout.setRefreshing(false);
                loading = false;
            }
        });
    }
}
