/*
 * Shows a paged list of recommended users for the user id passed in the "suid" intent extra and
 * keeps each row's follow state in step with follow and unfollow broadcasts. onCreate binds the
 * views, then initList wires the adapter, pull-to-refresh and near-bottom scroll loading and
 * requests the first page, and then the header is set up. Each fetch goes through
 * getRecommendData. It shares page, reachedEnd and isLoading with the scroll listener, which reads
 * them to decide whether to load again. The broadcast receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.bokecc.dance.activity;

import android.content.IntentFilter;
import android.os.Bundle;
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
import com.handmark.pulltorefresh.library.swipe.SuperSwipeRefreshLayout;
import com.handmark.pulltorefresh.library.swipe.TdSwipeRefreshLayout;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.RecommendFollowModel;
import com.ixdatia.datasdk.model.SearchUserMore;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class UserProfileMoreActivity extends BaseActivity {

    @BindView(R.id.lv_search_more)
    ListView mLvRecommend;
    @BindView(R.id.srl_container)
    TdSwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Backing list shared with the adapter; fetched rows are appended in place and removed only by
     * the pull-refresh reset, so the adapter shows changes only after notifyDataSetChanged.
     */
    private ArrayList<RecommendFollowModel> recommendList = new ArrayList<>();
    private String userId;
    private TextView backText, tvFinish;
    private ImageView backIcon, finishIcon;
    private TextView titleView;
    private FollowBroadcastReceiver followReceiver;
    /**
     * Set once a short page arrives; while true the scroll listener stops requesting more pages.
     */
    private boolean reachedEnd;
    /**
     * Next page to request, starting at 1; it advances only after a full page arrives.
     */
    private int page =1;
    private FollowListAdapter<RecommendFollowModel> adapter;
    private int pageSize;
    /**
     * True while a request is in flight, so repeated idle scroll events cannot send overlapping
     * requests for the same page.
     */
    private boolean isLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_more);
        // Binding must come before initList, which uses both bound views and starts loading at
        // once.
        ButterKnife.bind(this);
        initList();
        initViews();
        registerFollowReceiver();
    }

    private void initViews() {
        backText = (TextView) findViewById(com.evdaro.dance.R.id.tv_back);
        backIcon = (ImageView) findViewById(com.evdaro.dance.R.id.ivback);
        titleView = (TextView) findViewById(com.ixdatia.libijk.R.id.title);
        tvFinish = (TextView) findViewById(com.evdaro.dance.R.id.tvfinish);
        finishIcon = (ImageView) findViewById(com.evdaro.dance.R.id.ivfinish);

        backText.setVisibility(View.VISIBLE);
        backIcon.setVisibility(View.GONE);
        tvFinish.setVisibility(View.INVISIBLE);
        titleView.setText("相关推荐");
        titleView.setVisibility(View.VISIBLE);
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        finishIcon.setVisibility(View.GONE);
    }

    private void initList() {
        // May be null if the extra is absent; it is passed to the request unchanged.
        userId = getIntent().getStringExtra("suid");
        adapter = new FollowListAdapter<RecommendFollowModel>(this, R.layout.item_history_recommend, recommendList);
        adapter.setSource("recommenduser");
        mLvRecommend.setAdapter(adapter);
        mSwipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.c() {

            @Override
            public void a(boolean isPullDown) {

            }

            @Override
            public void a() {
                // Resets to page 1 and empties the list before fetching, so the reloaded first
                // page replaces the old rows instead of being appended to them.
                page = 1;
                recommendList.clear();
                adapter.notifyDataSetChanged();
                getRecommendData();
            }

            @Override
            public void a(int which) {

            }
        });

        mLvRecommend.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads when the list settles within six rows of its end; with 20 rows this fires
                // once the last visible position is 14 or more.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 6 && !reachedEnd && !isLoading) {
                    // The fetch is skipped whenever mSwipeRefreshLayout.a() returns true.
                    if (!mSwipeRefreshLayout.a()) {
                        getRecommendData();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // The first page is requested as soon as the list is wired.
        getRecommendData();
    }


    public void getRecommendData() {
        isLoading = true;
        ApiClient.getInstance(RpcClient.getBaseUrl())
                .getBasicService().getRecommendFollowUser(userId,page).enqueue(new ApiCallback<List<SearchUserMore>>() {
            @Override
            public void onSuccess(Call<BaseModel<List<SearchUserMore>>> call, BaseModel<List<SearchUserMore>> model) {
                isLoading = false;
                if(model.getDatas()!=null){
                    ArrayList data = (ArrayList) model.getDatas();
                    pageSize = model.getPagesize();
                    recommendList.addAll(data);
                    adapter.notifyDataSetChanged();
                    // With pagesize 10, a page of 7 rows marks the end; a page of 10 moves page on
                    // so the next scroll fetches the following page.
                    if (model.getPagesize() > data.size()) {
                        reachedEnd = true;
                    } else {
                        page++;
                        reachedEnd = false;
                    }
                }
                // The refresh indicator is stopped even when getDatas() is null, and each failure
                // path below does the same.
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<BaseModel<List<SearchUserMore>>> call, Throwable t) {
                isLoading = false;
                ToastUtils.getInstance().showToast(UserProfileMoreActivity.this, getString(R.string.load_fail));
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(String reason) {
                isLoading = false;
                super.onError(reason);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void registerFollowReceiver() {
        followReceiver = new FollowBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bokecc.dance.profile.follow");
        filter.addAction("com.bokecc.dance.profile.unfollow");
        // Listens for both follow and unfollow actions, which drive the matching adapter refresh
        // below.
        registerReceiver(followReceiver, filter);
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
     * Skips unregistering if the receiver was never created.
     */
    private void unregisterFollowReceiver() {
        if (followReceiver != null)
            unregisterReceiver(followReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreate.
        unregisterFollowReceiver();
    }

    /** 最近一次返回的分页大小 **/
    public int getPageSize(){
        return pageSize;
    }
}
