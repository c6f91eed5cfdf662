/*
 * Shows a two-column staggered grid of videos that match keyword, fetched page by page from the
 * search endpoint, with a return button that finishes the host activity. onCreateView binds the
 * views and at once calls refresh(false), which resets the paging state and requests the first
 * page. Reaching the bottom of the list requests the next page through loadVideos(false). The
 * scroll listener and the request callback share the loading and noMore flags, the page counter
 * and videoList, so a bottom scroll starts no request while one is pending or after the last page.
 * keyword must be set before the view is created, because it is both the title and the search
 * term.
 */
package com.bokecc.dance.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bokecc.basic.rpc.ApiManager;
import com.bokecc.basic.rpc.PageCallback;
import com.bokecc.basic.rpc.ResultListener;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.SearchVideoAdapter;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.ixdatia.datasdk.model.Videoinfo;

import java.util.ArrayList;
import java.util.List;

public class CategorySubFragment extends BaseFragment {
    private static final String TAG = CategorySubFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private SearchVideoAdapter<Videoinfo> adapter;
    /**
     * Captured in onAttach; the return button uses it to finish the host, so it relies on the
     * fragment having been attached.
     */
    private Activity activity;
    /**
     * Set when a request starts and cleared in both callbacks; onBottom does nothing while it is
     * true.
     */
    private boolean loading = false;
    /**
     * Becomes true after a page shorter than the page size and is reset by refresh, so paging
     * stops at the last page.
     */
    private boolean noMore = false;
    /**
     * Holds every loaded page in order and is handed to the adapter as its items; it outlives the
     * view, so initViews can re-show it.
     */
    private List<Videoinfo> videoList = new ArrayList<>();
    private ArrayList<Videoinfo> cachedList = new ArrayList<>();
    private TextView titleView;
    public String keyword;
    /**
     * 1-based number of the next page to request.
     */
    private int page = 1;
    private ImageView returnButton;

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    public static CategorySubFragment newInstance() {
        CategorySubFragment fragment = new CategorySubFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_sub, container, false);
        ButterKnife.bind(view);
        initViews(view);
        refresh(false);
        return view;
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rcv_attention);
        returnButton = (ImageView) view.findViewById(R.id.iv_return);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });

        titleView = (TextView) view.findViewById(R.id.tv_cat_title);
        // keyword is read once here, so a later change does not update the title.
        titleView.setText(keyword);

        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SearchVideoAdapter<Videoinfo>(activity);
        adapter.setLoadMoreEnabled(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(null);
        recyclerView.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                super.onScrollStateChanged(recyclerView, scrollState);
            }

            @Override
            public void onBottom() {
                super.onBottom();
                if (!loading && !noMore) {
                    loadVideos(false);
                }
            }
        });
        // When the view is rebuilt after pages were already loaded, the existing items are shown
        // again without waiting for a request.
        if (!videoList.isEmpty()) {
            adapter.setItems(videoList);
            adapter.notifyItemRangeInserted(0, videoList.size());
        }
    }

    /**
     * 刷新数据
     */
    public void refresh(final boolean isRefresh) {
        noMore = false;
        page = 1;
        if (isRefresh && recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
        // With no network only a toast appears and no request runs, while page is already back to
        // 1 and the old items stay on screen.
        if (!NetWorkHelper.isNetworkAvailable(GlobalApplication.getAppContext())) {
            ToastUtils.getInstance().showToast("请检查网络是否连接");
        } else {
            loadVideos(true);
        }
    }

    private void loadVideos(final boolean isRefresh) {
        loading = true;

        ApiManager.getInstance().request(ApiManager.getBasicService2().getSearchVideoList(keyword, page), new ResultListener<List<Videoinfo>>() {
            @Override
            public void onSuccess(List<Videoinfo> data, PageCallback.PageInfo pageInfo) throws Exception {
                loading = false;
                // The response can arrive after the fragment is detached; loading is cleared
                // first, and the return skips every view and list update.
                if (!CategorySubFragment.this.isAdded()) {
                    return;
                }
                // A refresh replaces the list rather than appending to it, so the old items are
                // cleared before the new page is added.
                if (isRefresh) {
                    if (recyclerView != null) {
                        recyclerView.scrollToPosition(0);
                    }
                    videoList.clear();
                    cachedList.clear();
                }
                if (data != null && data.size() > 0) {
                    // Taken before appending so notifyItems knows where the new rows start: with
                    // 20 items shown and 20 more arriving, rows 20 to 39 are reported as inserted.
                    int startCount = adapter.getContentCount();
                    videoList.addAll(data);
                    if (adapter != null) {
                        adapter.setPageSize(pageInfo.getPageSize());
                        adapter.setItems(videoList);
                        notifyItems(isRefresh, startCount);
                    }
                    // a page shorter than the page size is the last one
                    noMore = data.size() < pageInfo.getPageSize() ? true : false;
                    // Advances only after a non-empty page, so an empty or failed response leaves
                    // the same page to be asked for again.
                    page++;
                } else if (page == 1) {
                    if (videoList != null && adapter != null) {
                        adapter.setLoadMoreEnabled(false);
                        adapter.clear();
                        notifyItems(isRefresh, 0);
                    }
                } else {
                    // an empty page is shorter than a page too: no loading row under the last item
                    adapter.setLoadMoreEnabled(false);
                }
            }

            // A refresh redraws everything because the list was replaced; otherwise only the tail
            // from startCount to the end of videoList is reported as new.
            private void notifyItems(boolean refresh, int startCount) {
                int finalStartCount;
                if (refresh) {
                    finalStartCount = 0;
                } else {
                    finalStartCount = startCount;
                }
                LogUtils.debug(TAG, "run: startcount--" + finalStartCount + "--list.size--" + videoList.size());

                if (refresh) adapter.notifyDataSetChanged(); else adapter.notifyItemRangeInserted(finalStartCount, videoList.size() - finalStartCount);
            }

            @Override
            public void onError(String msg, int error) throws Exception {
                // Only loading is reset, so page is unchanged and the next bottom scroll retries
                // the same page.
                loading = false;
                ToastUtils.getInstance().showToast(activity, "加载失败");
            }
        });
    }
}
