/*
 * Shows a paged list of users related to a search keyword, with pull-to-refresh, loading on
 * scroll, exposure reporting and live follow-state updates. onCreate binds the views through
 * ButterKnife, then initListView reads the keyword, attaches the adapter and requests the first
 * page. getRecommendData appends each page to recommendList and advances currentPage; isLoading
 * and reachedEnd stop scroll-triggered loads from overlapping or running past the last page.
 * Visible rows go to ExposureTracker whenever scrolling stops, and once 500 ms after the first
 * page arrives. A broadcast receiver, registered in onCreate and removed in onDestroy, passes
 * follow and unfollow events to the adapter.
 */
package com.bokecc.dance.activity;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.rpc.ApiCallback;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.FollowListAdapter;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.broadcastReceiver.FollowBroadcastReceiver;
import com.bokecc.dance.requests.ExposureTracker;
import com.bokecc.dance.models.Videoinfo;
import com.handmark.pulltorefresh.library.swipe.SuperSwipeRefreshLayout;
import com.handmark.pulltorefresh.library.swipe.TdSwipeRefreshLayout;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.RecommendFollowModel;
import com.ixdatia.datasdk.model.SearchUserMore;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class SearchMoreActivity extends BaseActivity {

    @BindView(R.id.lv_search_more)
    ListView mLvRecommend;
    @BindView(R.id.srl_container)
    TdSwipeRefreshLayout mSwipeRefreshLayout;
    private TextView finishText, backText;
    private ImageView backIcon, finishIcon;
    private TextView titleText;
    /**
     * Handed to the adapter at construction. This code changes it in place (cleared on refresh,
     * appended per page) and calls notifyDataSetChanged after each change.
     */
    private ArrayList<RecommendFollowModel> recommendList = new ArrayList<>();
    private FollowListAdapter<RecommendFollowModel> adapter;
    /**
     * Page number for the next request. It starts at 1, returns to 1 on pull refresh, and is
     * incremented only after a full page arrives.
     */
    private int currentPage = 1;
    /**
     * Page size from the last response; it stays 0 until a response with data arrives.
     */
    private int pageSize = 0;
    private int total = 0;
    /**
     * Set when a response has fewer items than its page size, which blocks further scroll loads. A
     * later full page, for example after a refresh, clears it.
     */
    private boolean reachedEnd;
    private FollowBroadcastReceiver followReceiver;
    private String searchKeyword;
    /**
     * Makes the delayed first exposure report run only once per activity.
     */
    private boolean isFirstLoad = true;
    /**
     * True while a page request is in flight, so scroll-triggered loads do not repeat it.
     */
    private boolean isLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_more);
        // Must come before initListView, which uses the two fields ButterKnife fills.
        ButterKnife.bind(this);

        // Also sends the first page request.
        initListView();

        initTitleBar();

        registerFollowReceiver();
    }

    private void initTitleBar() {
        backText = (TextView) findViewById(com.evdaro.dance.R.id.tv_back);
        backIcon = (ImageView) findViewById(com.evdaro.dance.R.id.ivback);
        titleText = (TextView) findViewById(com.ixdatia.libijk.R.id.title);
        finishText = (TextView) findViewById(com.evdaro.dance.R.id.tvfinish);
        finishIcon = (ImageView) findViewById(com.evdaro.dance.R.id.ivfinish);
        backText.setVisibility(View.VISIBLE);
        backIcon.setVisibility(View.GONE);
        finishText.setVisibility(View.INVISIBLE);
        titleText.setText("相关用户");
        titleText.setVisibility(View.VISIBLE);
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        finishIcon.setVisibility(View.GONE);
    }

    private void initListView() {
        searchKeyword = getIntent().getStringExtra("search_key");
        adapter = new FollowListAdapter<>(this, R.layout.item_history_recommend, recommendList);
        adapter.setSource("relateduser");
        mLvRecommend.setAdapter(adapter);

        // Only the first callback acts; the other two are left empty.
        mSwipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.c() {
            @Override
            public void a() {
                // Resetting the page and clearing the list before fetching means the refreshed
                // first page replaces the old rows instead of being appended to them.
                currentPage = 1;
                recommendList.clear();
                adapter.notifyDataSetChanged();
                getRecommendData();
            }

            @Override
            public void a(int diff) {
            }

            @Override
            public void a(boolean enable) {
            }
        });

        mLvRecommend.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Acts only when scrolling stops, not on every scroll frame.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Load the next page when the list is near its end
                    if (view.getLastVisiblePosition() >= view.getCount() - 6) {
                        // Loads only if more pages may exist, no request is in flight and no pull
                        // refresh is running. Example: with 20 rows, count minus 6 is 14, so a
                        // last visible position of 14 or more triggers the next page.
                        if (!reachedEnd && !isLoading && !mSwipeRefreshLayout.a()) {
                            getRecommendData();
                        }
                    }
                    // Exposure is reported on every stop, whether or not a page load starts.
                    sendSearchMoreVideoDisplay(view);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        getRecommendData();
    }

    /**
     * Converts every loaded user into a Videoinfo holding only the uid and item_type 2, so list
     * indices line up with the adapter rows. It passes the first visible position and, as the
     * second argument, the last visible position, together with the keyword, to ExposureTracker.
     */
    public void sendSearchMoreVideoDisplay(AbsListView view) {
        Log.i(TAG, "onScrollStateChanged: first " + view.getFirstVisiblePosition() + " last " + view.getLastVisiblePosition());
        int firstVisibleItem = view.getFirstVisiblePosition();
        int visibleItemCount = view.getLastVisiblePosition();
        List<Videoinfo> videoinfoList = new ArrayList<>();

        for (RecommendFollowModel model : recommendList) {
            Videoinfo videoinfo = new Videoinfo();
            videoinfo.uid = model.getUserid();
            videoinfo.item_type = 2;
            videoinfoList.add(videoinfo);
        }
        new ExposureTracker(firstVisibleItem, visibleItemCount, "搜索", "相关用户", videoinfoList, null, false, getSearchKeyword());
    }

    public void getRecommendData() {
        // Set before the call is enqueued and cleared in each of the three callbacks, so a failed
        // or rejected request does not block later loads.
        isLoading = true;
        ApiClient.getInstance(RpcClient.getHost()).getBasicService().getSearchMoreUser(searchKeyword, currentPage).enqueue(new ApiCallback<List<SearchUserMore>>() {
            @Override
            public void onSuccess(Call<BaseModel<List<SearchUserMore>>> call, BaseModel<List<SearchUserMore>> model) {
                isLoading = false;
                // With null data nothing is appended and the page does not advance, but the
                // refresh spinner is still stopped below.
                if(model.getDatas() != null) {
                    ArrayList<SearchUserMore> list = (ArrayList<SearchUserMore>) model.getDatas();
                    pageSize = model.getPagesize();
                    recommendList.addAll(list);
                    adapter.notifyDataSetChanged();
                    if (currentPage == 1 && isFirstLoad) {
                        isFirstLoad = false;
                        // Reads the visible positions 500 ms later rather than straight after
                        // notifyDataSetChanged, when the list may not yet show the new rows.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendSearchMoreVideoDisplay(mLvRecommend);
                            }
                        }, 500);
                    }

                    // Example: a page size of 20 with 12 items returned sets reachedEnd and keeps
                    // currentPage. With 20 items returned, currentPage goes from 1 to 2 and
                    // loading can continue.
                    if (model.getPagesize() > list.size()) {
                        reachedEnd = true;
                    } else {
                        currentPage++;
                        reachedEnd = false;
                    }
                }

                // Runs on every success path, including one with no data.
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<BaseModel<List<SearchUserMore>>> call, Throwable t) {
                isLoading = false;
                // currentPage is unchanged, so the next scroll load asks for the same page again.
                ToastUtils.getInstance().showToast(SearchMoreActivity.this, getString(R.string.load_fail));
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onErrorMessage(String msg) {
                // Also clears the loading and refresh state, so the rejected page can be requested
                // again.
                super.onErrorMessage(msg);
                isLoading = false;
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public String getSearchKeyword() {
        return searchKeyword;
    }

    /**
     * Never returns 0: if no size is known yet it stores and returns 1.
     */
    public int getPageSize() {
        if (pageSize == 0) {
            pageSize = 1;
        }
        return pageSize;
    }

    /**
     * Listens for the follow and unfollow actions and forwards each event's uid to the adapter so
     * the matching row's follow state updates.
     */
    private void registerFollowReceiver() {
        followReceiver = new FollowBroadcastReceiver();
        IntentFilter followFilter = new IntentFilter();
        followFilter.addAction("com.bokecc.dance.profile.follow");
        followFilter.addAction("com.bokecc.dance.profile.unfollow");
        registerReceiver(followReceiver, followFilter);
        followReceiver.setFollowEventListener(new FollowBroadcastReceiver.FollowEventListener() {
            @Override
            public void onChanged() {
            }

            @Override
            public void onFollow(String uid) {
                adapter.refreshFollowed(uid);
            }

            @Override
            public void onUnfollow(String uid) {
                adapter.refreshUnfollowed(uid);
            }
        });
    }

    /**
     * The receiver is created in onCreate; the null check covers a destroy that happens before
     * registration.
     */
    private void unregisterFollowReceiver() {
        if (followReceiver != null) {
            unregisterReceiver(followReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterFollowReceiver();
    }
}
