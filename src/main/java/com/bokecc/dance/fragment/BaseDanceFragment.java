/*
 * Base for a paged, pull-to-refresh video list. Creating the view binds the two required views,
 * sets up the RecyclerView, shows any cached first page and then starts a network refresh.
 * refresh, loadData and onDataLoaded share the paging state (page, positionCounter, lastId,
 * hasMore): refresh resets it and each non-empty page advances it. isLoading prevents overlapping
 * requests and is cleared in both request callbacks. Subclasses supply requestPage and can
 * override the hooks for layout, header, cache key, scrolling and cached pages.
 */
package com.bokecc.dance.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bokecc.basic.rpc.PageCallback;
import com.bokecc.basic.rpc.ResultListener;
import com.bokecc.basic.rpc.ApiManager;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.CacheUtils;
import com.bokecc.basic.utils.DateUtil;
import com.bokecc.basic.utils.TimeUtils2;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.HomeDanceAdapter;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.handmark.pulltorefresh.library.smartpull.SmartPullableLayout;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.Videoinfo;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public abstract class BaseDanceFragment extends BaseFragment {

    protected String tag = getClass().getSimpleName();

    // UI
    protected HomeDanceAdapter adapter;
    protected SmartPullableLayout pullLayout;
    protected RecyclerView recyclerView;

    /**
     * Set to true just before each loadData call; onSuccess and onFailure set it back to false.
     */
    protected boolean isLoading = false;
    /**
     * Becomes false after an empty page and blocks onLoadMore until refresh sets it back to true.
     */
    protected boolean hasMore = true;

    /**
     * 1-based number of the next page to request.
     */
    protected int page = 1;
    /**
     * Running 1-based item index that continues across pages until a refresh.
     */
    protected int positionCounter = 1;
    /**
     * Id of the last item received, passed to requestPage as the end id.
     */
    protected String lastId = "0";

    /**
     * Final, so the setup order is fixed: setupRecyclerView relies on the views bound just before
     * it.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createContentView(inflater, container);
        bindViews(view);

        setupRecyclerView();

        // Cached data goes through onDataLoaded, which moves page to 2. The refresh that follows
        // resets page to 1, so the network's first page replaces the cached items instead of being
        // appended to them.
        loadCacheData();

        refresh();

        return view;
    }

    /**
     * Subclasses override this to supply their own layout
     */
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Any layout returned here must contain pull_layout and recycler_view, because bindViews
        // enforces both.
        return inflater.inflate(R.layout.fragment_base_dance_video, container, false);
    }


    /**
     * Left empty because loading starts from onCreateView.
     */
    @Override
    protected void loadContent() {
    }

    private void bindViews(View view) {
        pullLayout = view.findViewById(R.id.pull_layout);
        recyclerView = view.findViewById(R.id.recycler_view);

        // Fails immediately if either view is missing, rather than failing later during setup.
        if (pullLayout == null || recyclerView == null) {
            throw new NullPointerException("onCreateView must return a xml include layout id 'pull_layout' and 'recycler_view'!");
        }
    }

    public void scrollToTop() {
        if (recyclerView != null) {
            // Scrolls after a 200 ms delay rather than immediately.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollToPosition(0);
                }
            }, 200);

        }
    }

    protected void setupRecyclerView() {
        adapter = new HomeDanceAdapter(getHostActivity());
        adapter.setHeaderView(createHeaderView());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getHostActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        recyclerView.setItemAnimator(null);

        recyclerView.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onLoadMore() {
                super.onLoadMore();
                // More items are requested only when the network is available, no request is
                // running and hasMore is true. When offline, a toast is posted 500 ms later.
                if (NetWorkHelper.isNetworkAvailable(getActivity().getApplicationContext())) {
                    if (!isLoading && hasMore) {
                        isLoading = true;
                        loadData();
                    }
                } else {
                    new Handler().postDelayed(new ShowNetworkErrorTask(), 500);
                }
            }

            @Override
            public void onScrollDistance(int dx, int dy) {
                super.onScrollDistance(dx, dy);
                onScrollOffset(dx, dy);
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                onListScrolled(view);
            }
        });

        // The listener's a() is wired to refresh; its b() does nothing.
        pullLayout.setOnPullListener(new SmartPullableLayout.c() {
                                         @Override
                                         public void a() {
                                             refresh();
                                         }

                                         @Override
                                         public void b() {

                                         }
                                     }
        );

        // Pull-up is off; further pages come from onLoadMore in the scroll listener.
        pullLayout.setPullUpEnabled(false);
    }

    private void loadCacheData() {
        LogUtils.debug(tag, "addCacheData: ");

        // Without a cache key, no cache is read.
        String key = getCacheKey();
        if (!TextUtils.isEmpty(key)) {
            String cacheJson = CacheUtils.getCache(key);
            if (TextUtils.isEmpty(cacheJson)) {
                // With no cached JSON, today's date is saved with AppPrefs.saveCacheDate and
                // nothing is shown.
                AppPrefs.saveCacheDate(GlobalApplication.getAppContext(), TimeUtils2.getToday());
            } else {
                // The parsed cache goes through the same path as a network page; if parsing gives
                // null, onDataLoaded shows the load-fail toast.
                Videoinfo.VideoinfoRequestData requestData = Videoinfo.VideoinfoRequestData.fromjson(cacheJson);
                onDataLoaded(requestData);
            }
        }
    }

    public void refresh() {
        // Ignored while a request is running. When offline, only pullLayout.b() is called and the
        // paging state is left unchanged.
        if (!isLoading) {
            if (NetWorkHelper.isNetworkAvailable(GlobalApplication.getAppContext())) {
                // Resets every paging field so the next request asks for the first page.
                page = 1;
                positionCounter = 1;
                lastId = "0";
                hasMore = true;
                isLoading = true;
                loadData();
            } else {
                //当前网络不可用
                if (pullLayout != null) {
                    pullLayout.b();
                }
            }
        }
    }

    protected void loadData() {
        // The request uses the current page and lastId, which onDataLoaded advances after each
        // non-empty page.
        ApiManager.getInstance().request(requestPage(page, lastId), new ResultListener<List<Videoinfo>>() {
            @Override
            public void onSuccess(List<Videoinfo> result, PageCallback.PageInfo pageInfo) throws Exception {
                if (pullLayout != null) {
                    pullLayout.b();
                }
                // A null or empty result only sets hasMore to false, with no toast. A non-empty
                // result with a null pageInfo makes buildRequestData return null, which leads to
                // the load-fail toast.
                if (result != null&&result.size()!=0) {
                    Videoinfo.VideoinfoRequestData videoinfoRequestData = buildRequestData(result, pageInfo);
                    onDataLoaded(videoinfoRequestData);

                } else {
                    hasMore = false;
                }
                // Cleared only after the page has been processed, so onLoadMore cannot start
                // another request while onDataLoaded runs.
                isLoading = false;
            }

            @Override
            public void onFailure(String msg, int code) throws Exception {
                isLoading = false;
                if (pullLayout != null) {
                    pullLayout.b();
                }
            }
        });
    }

    protected abstract Call<BaseModel<List<Videoinfo>>> requestPage(int page, String endId);

    protected void onScrollOffset(int dx, int dy){
    }

    protected void onListScrolled(RecyclerView recyclerView){

    }

    protected View createHeaderView() {
        return null;
    }

    /**
     * Returns null unless there are items and pageInfo is non-null; the items are copied into a
     * new list.
     */
    private Videoinfo.VideoinfoRequestData buildRequestData(List<Videoinfo> datas, PageCallback.PageInfo pageInfo) {
        if (datas != null && !datas.isEmpty() && pageInfo != null) {
            Videoinfo.VideoinfoRequestData requestData = new Videoinfo.VideoinfoRequestData();
            requestData.datas = new ArrayList<>();
            requestData.pagesize = pageInfo.getPagesize();
            requestData.endid = pageInfo.getEndid();
            requestData.msg = pageInfo.getMsg();
            requestData.datas.addAll(datas);
            return requestData;
        }
        return null;
    }

    private void onDataLoaded(Videoinfo.VideoinfoRequestData result) {
        if (null != result) {
            // Data loaded
            if (result.datas != null && !result.datas.isEmpty()) {
                // Fill in page and position
                onDataCached(assignPositions(result.datas), page, lastId);

                // Example: a first page of 20 items gets positions 1 to 20, then page becomes 2
                // and lastId becomes the id of item 20. The next page's items get page "2" and
                // positions 21 to 40.
                if (page == 1) {

                    if(adapter!=null){
                        adapter.setData(result.datas);
                    }
                    // Only the first page is cached, which is what loadCacheData restores.
                    String key = getCacheKey();
                    // Cache the first page
                    if (!TextUtils.isEmpty(key)) {
                        String json = Videoinfo.VideoinfoRequestData.tojson(result);
                        CacheUtils.putCache(json, key);
                    }
                } else {
                    if(adapter!=null){
                        adapter.appendData(result.datas);
                    }
                }
                // Set last id
                lastId = result.datas.get(result.datas.size() - 1).id;

                // Increase current page number
                page++;
            } else {
                hasMore = false;
            }
        } else {
            // Null data, from the network or the cache, shows the load-fail toast.
            ToastUtils.getInstance().showToast(getHostActivity(), R.string.load_fail);
        }
    }

    /**
     * Assign item page & position in paging
     */
    private ArrayList<Videoinfo> assignPositions(ArrayList<Videoinfo> videos) {
        // Modifies the items in place and keeps advancing positionCounter, so positions continue
        // across pages.
        if (videos != null && !videos.isEmpty()) {
            for (int i = 0; i < videos.size(); i++) {
                videos.get(i).page = page + "";
                videos.get(i).position = (positionCounter++) + "";
            }
        }

        return videos;
    }

    protected void onDataCached(ArrayList<Videoinfo> cachingArray, int currentPage, String lastId){

    }
    /**
     * Null by default, which turns off both reading and writing the cache.
     */
    protected String getCacheKey(){
        return null;
    }

    /**
     * A static class, so the delayed task holds no reference to the fragment; the toast uses the
     * application context.
     */
    private static class ShowNetworkErrorTask implements Runnable {
        @Override
        public void run() {
            ToastUtils.getInstance().showToast(GlobalApplication.getAppContext().getApplicationContext(), "网络连接失败!请检查网络是否打开");
        }
    }
}
