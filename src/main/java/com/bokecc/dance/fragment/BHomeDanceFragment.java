/*
 * Shows a two-column feed of dance videos grouped into server-defined modules, with a banner and
 * category header for the default channel. On the first lazy load it renders any cached home
 * payload, then requests fresh home data. parseCacheData flattens the modules into videoList, tags
 * each item with its module, and hands the list to the adapter. The feed grows in two ways: a
 * per-module button inserts a page in place through loadMoreForPosition, and reaching the bottom
 * appends pages of the last module through loadMoreData. The refreshing and loadingMore flags keep
 * requests from overlapping, and the visible range is reported for exposure after scrolling stops
 * and after loads.
 */
package com.bokecc.dance.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bokecc.basic.rpc.ApiException;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.RpcCallback;
import com.bokecc.basic.rpc.RpcResponse;
import com.bokecc.basic.rpc.RequestParams;
import com.bokecc.basic.utils.AccountManager;
import com.bokecc.basic.utils.CacheUtils;
import com.bokecc.basic.utils.EventUtils;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.PrefUtils;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.basic.utils.TimeUtils2;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.BHomeDanceAdapter;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.requests.ExposureTracker;
import com.bokecc.dance.requests.LogoutHandler;
import com.bokecc.dance.interfacepack.DebounceClickListener;
import com.bokecc.dance.models.Recommend;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.player.manager.PlayerManager;
import com.bokecc.dance.player.views.MediaWrapperView;
import com.bokecc.dance.views.AutoScrollViewPager;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.handmark.pulltorefresh.library.smartpull.SmartPullableLayout;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;
import com.ixdatia.datasdk.model.VideoAttentionModel;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广场舞页面
 */
public class BHomeDanceFragment extends BaseFragment implements BHomeDanceAdapter.OnLoadClickListener {

    private String simpleTag = getClass().getSimpleName();
    private SmartPullableLayout pullLayout;
    private RecyclerView recyclerView;
    private BHomeDanceAdapter adapter;
    private ProgressBar progressBar;
    private TextView searchView;
    private TextView musicView;
    private TextView famousView;
    private TextView sortView;
    private TextView teamView;
    private TextView excellentCoursesView;
    private TextView newVideoView;
    private TextView weekHotView;
    private TextView teachCollectionView;
    private LinearLayout courseLayout;
    private View bannerRootView;
    private FrameLayout bannerContainer;
    private AutoScrollViewPager bannerPager;
    private CirclePageIndicator bannerIndicator;
    private BannerPagerAdapter bannerAdapter;
    /**
     * Defaults to the square-dance channel, but onCreate overwrites it with the "ac" argument when
     * arguments exist. That can be null if the key is absent; initBannerView treats null like the
     * default channel, and loadCacheData then skips the cache.
     */
    public String channel = "gcw_channel";
    private LogoutReceiver logoutReceiver;
    /**
     * channelReady is set once the views exist. lazyLoaded records that a lazy load was requested.
     * markCreated and lazyLoad use the pair so the first load runs exactly once, whichever of them
     * is called first.
     */
    private boolean channelReady = false;
    private boolean lazyLoaded = false;
    /**
     * True while a full home refresh is in flight, so a second pull does not start another. It is
     * cleared by parseCacheData or by the request's failure path.
     */
    private boolean refreshing = false;
    /**
     * Guards the bottom-of-list request so only one tail page is fetched at a time. onBottom sets
     * it, and both outcomes of loadMoreData clear it.
     */
    private boolean loadingMore = false;
    /**
     * Makes the delayed exposure report after parsing happen only for the first non-empty parse.
     */
    private boolean firstLoad = true;
    /**
     * Becomes false when a tail page comes back shorter than the server's page size. After that,
     * onBottom stops requesting until requestHomeData resets it.
     */
    private boolean hasMoreData = true;
    /**
     * Flattened feed in module order. Each item carries its module key, title, button settings and
     * index_list_position, which the click and paging code read back.
     */
    private ArrayList<Videoinfo> videoList = new ArrayList<>();
    /**
     * Scratch list reused by appendMoreData. It is cleared before each in-place insertion and
     * filled with the newly received items.
     */
    private ArrayList<Videoinfo> pendingVideoList = new ArrayList<>();
    private ArrayList<Recommend> bannerList = new ArrayList<>();
    private int coursesNewsState;
    private String pageTitle = "发现广场舞";
    /**
     * Both arrays are indexed by a module's index_list_position and reallocated on every parse.
     * pageCounters holds the page number sent for that module's next in-place load. hasMoreFlags
     * turns false once the module returns a short page.
     */
    private int[] pageCounters = new int[0];
    private boolean[] hasMoreFlags = new boolean[0];
    /**
     * Set from the server's page size on each in-place load and shrunk to the received count on a
     * short page. appendMoreData uses it to find the row just after the inserted block.
     */
    private int pageSize = 6;
    /**
     * Next page to request for the bottom-of-list path. It starts at 2 because the home payload
     * supplies page one. requestHomeData resets it, and every successful tail append raises it.
     */
    private int pageNumber = 2;
    /**
     * Running 1-based position of items within the current section. It carries over from
     * assignSortPositions into assignKeywordPositions, so tail pages continue the numbering.
     */
    private int positionCounter = 1;
    /**
     * Id of the last item in videoList, sent as the cursor for the next tail page.
     */
    private String lastEndId = "";
    /**
     * Key and title of the last module in index_list. Tail pages are fetched for this module and
     * stamped with these values, and onBottom does nothing until the key is set.
     */
    private String lastIndexKey;
    private String lastIndexTitle;
    /**
     * Item taken from videoList.get(position - 1) when a load button is clicked. The in-place
     * loader reads its module fields and updates its endid.
     */
    private Videoinfo clickedVideo;
    /**
     * Maps a section's sortindex to the next position number for that section. The assign methods
     * fill it, and fillItemInfo continues numbering from it for items inserted in place.
     */
    private HashMap<String, Integer> sortIndexCounts = new HashMap<>();
    /**
     * Banner height as a fraction of its width. For example, a width of 1080 px gives a height of
     * 360 px.
     */
    private float bannerRatio = 0.33333334F;

    /**
     * Stores the channel under "ac", the key onCreate reads back.
     */
    public static BHomeDanceFragment newInstance(String channel) {
        BHomeDanceFragment fragment = new BHomeDanceFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ac", channel);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Registers the receiver on the host activity for the three account actions. onDestroy
     * unregisters it, so the two must stay paired.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            channel = getArguments().getString("ac");
        }
        logoutReceiver = new LogoutReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bokecc.dance.logoutorlogout");
        filter.addAction("com.bokecc.dance.logoutorlogin");
        filter.addAction("com.bokecc.dance.userregister");
        getActivity().registerReceiver(logoutReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dance_home, container, false);
        bindViews(rootView);
        initBannerView(inflater);
        initRecyclerView();
        markCreated();
        return rootView;
    }

    /**
     * If lazyLoad ran before the views existed, it only set lazyLoaded. Here the flag is cleared
     * and lazyLoad is called again, so that deferred load now really runs.
     */
    private void markCreated() {
        channelReady = true;
        if (lazyLoaded) {
            lazyLoaded = false;
            lazyLoad();
        }
    }

    /**
     * Runs at most once per fragment: the first call sets lazyLoaded. Data is loaded only if the
     * views are ready; otherwise markCreated replays the call. The cache is shown first so
     * something appears before the network reply replaces it.
     */
    @Override
    protected void lazyLoad() {
        if (!lazyLoaded) {
            lazyLoaded = true;
            if (channelReady) {
                EventUtils.onEvent(GlobalApplication.getAppContext(), "EVENT_XB_HOME_GCW");
                loadCacheData();
                requestHomeData();
            }
        }
    }

    private void bindViews(View rootView) {
        pullLayout = (SmartPullableLayout) rootView.findViewById(R.id.pull_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        searchView = (TextView) rootView.findViewById(R.id.tv_search);
        bindSearchListener();
    }

    private void bindSearchListener() {
        searchView.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                if (getActivity() != null) {
                    EventUtils.onEvent(getHostActivity(), "EVENT_XBGCW_HOME_SEARCH");
                    ActivityNavigator.openSearch(getHostActivity(), null);  //搜索跳转---
                }
            }
        });
    }

    /**
     * The header is built only for an empty channel or "gcw_channel". For other channels the
     * banner and category fields stay null, and initRecyclerView adds no header. The container is
     * moved 2 dp left, and courseLayout is hidden until coursesNewsState becomes 1.
     */
    private void initBannerView(LayoutInflater inflater) {
        if (TextUtils.isEmpty(channel) || channel.equals("gcw_channel")) {
            bannerRootView = inflater.inflate(R.layout.banner_scroll_view, null);
            bannerContainer = (FrameLayout) bannerRootView.findViewById(R.id.radio_scroll_pager);
            bannerContainer.getLayoutParams().width = screenWidth;
            bannerContainer.getLayoutParams().height = (int) (screenWidth * bannerRatio);
            bannerContainer.setTranslationX(-ScreenUtils2.dip2px(getHostActivity(), 2.0F));
            bannerPager = (AutoScrollViewPager) bannerRootView.findViewById(R.id.scroll_pager);
            bannerIndicator = (CirclePageIndicator) bannerRootView.findViewById(R.id.indicator);
            musicView = (TextView) bannerRootView.findViewById(R.id.tvHomeMusic);
            famousView = (TextView) bannerRootView.findViewById(R.id.tvHomeFamous);
            sortView = (TextView) bannerRootView.findViewById(R.id.tvHomeSort);
            teamView = (TextView) bannerRootView.findViewById(R.id.tvHomeTeam);
            weekHotView = (TextView) bannerRootView.findViewById(R.id.tv_week_hot);
            teachCollectionView = (TextView) bannerRootView.findViewById(R.id.tv_teach_collection);
            courseLayout = (LinearLayout) bannerRootView.findViewById(R.id.ll_course);
            updateCourseVisibility();
            excellentCoursesView = (TextView) bannerRootView.findViewById(R.id.tv_excellent_courses);
            newVideoView = (TextView) bannerRootView.findViewById(R.id.tv_new_video);
            bindCategoryListeners();
        }
    }

    /**
     * The scroll is posted 200 ms later, so it runs after the adapter has taken the new list.
     */
    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollToPosition(0);
                }
            }, 200);
        }
    }

    private void bindCategoryListeners() {
        famousView.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                if (getActivity() != null) {
                    EventUtils.onEvent(getHostActivity(), "EVENT_XBGCW_HOME_DAREN");
                    ActivityNavigator.openDanceTeam(getHostActivity());
                }
            }
        });
        musicView.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                if (getActivity() != null) {
                    EventUtils.onEvent(getHostActivity(), "EVENT_XBGCW_HOME_WUQU");
                    ActivityNavigator.openSong(getHostActivity());
                }
            }
        });
        sortView.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                if (getActivity() != null) {
                    EventUtils.onEvent(getHostActivity(), "EVENT_XBGCW_HOME_FENLEI");
                    ActivityNavigator.openSort(getHostActivity());
                }
            }
        });
        // The event is logged on every tap. The team page opens only for a logged-in user with a
        // network; offline users get a toast, and logged-out users get nothing further.
        teamView.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                EventUtils.onEvent(getActivity(), "EVENT_XBGCW_HOME_WUDUI");
                if (AccountManager.isLogin()) {
                    if (!NetWorkHelper.isNetworkAvailable(getHostActivity())) {
                        ToastUtils.getInstance().showToast("请检查网络连接");
                    } else {
                        showTeamPage();
                    }
                }
            }
        });
        weekHotView.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                if (getActivity() != null) {
                    EventUtils.onEvent(getHostActivity(), "EVENT_XBGCW_HOME_REMEN");
                    IntentUtils.startVideoList(getHostActivity(), "gcw_hot", "一周热门", "0", 1);
                }
            }
        });
        teachCollectionView.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                if (getActivity() != null) {
                    EventUtils.onEvent(getHostActivity(), "EVENT_XBGCW_HOME_JIAOCHENG");
                    IntentUtils.startTeachCollection(getHostActivity(), "", 0, -1);
                }
            }
        });
        excellentCoursesView.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                if (getActivity() != null) {
                    EventUtils.onEvent(getHostActivity(), "EVENT_HOME_COURSE");
                }
            }
        });
        newVideoView.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                if (getActivity() != null) {
                    EventUtils.onEvent(getHostActivity(), "EVENT_HOME_ZUIXIN");
                    IntentUtils.startVideoList(getHostActivity(), "new_list", "最新视频", "0", 0);
                }
            }
        });
    }

    private void initRecyclerView() {
        adapter = new BHomeDanceAdapter(getHostActivity(), this);
        adapter.setPageSource(pageTitle);
        // Two vertical columns. getVisibleRange casts to this manager type and expects two span
        // entries.
        final StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        // The banner and category buttons head the list of the channels that have them.
        if (bannerRootView != null) {
            adapter.setHeaderView(bannerRootView);
        }
        // With no item animator, insertions and change notifications redraw without animations.
        recyclerView.setItemAnimator(null);
        recyclerView.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                // Offline, a toast is shown after 500 ms. Online, a tail page is requested only
                // when none is in flight, the last page was full, and a last module key exists.
                if (!NetWorkHelper.isNetworkAvailable(getActivity().getApplicationContext())) {
                    new Handler().postDelayed(new NetworkErrorToast(), 500);
                } else if (!loadingMore && hasMoreData && !TextUtils.isEmpty(lastIndexKey)) {
                    loadingMore = true;
                    loadMoreData();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                super.onScrollStateChanged(recyclerView, scrollState);
                // Exposure is reported only once scrolling has come to rest and the feed has
                // items.
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE && !videoList.isEmpty()) {
                    reportVideoDisplay();  //发送埋点----
                }
            }
        });
        // When the layout invokes the listener's first callback, a full reload starts unless one
        // is already running. The second callback is empty.
        pullLayout.setOnPullListener(new SmartPullableLayout.c() {
            @Override
            public void a() {
                if (!refreshing) {
                    requestHomeData();
                }
            }

            @Override
            public void b() {

            }
        });
        // Pull-up is disabled because bottom loading is driven by the scroll listener's onBottom.
        pullLayout.setPullUpEnabled(false);
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {

            }

            // When a card scrolls out, playback stops if that card's MediaWrapperView has the same
            // unique id as the player's current view. A full-screen player keeps playing, so
            // leaving the list in full screen does not cut it off.
            @Override
            public void onChildViewDetachedFromWindow(View view) {
                MediaWrapperView wrapperView = (MediaWrapperView) view.findViewById(R.id.media_wrapper_view);
                if (wrapperView != null && !TextUtils.isEmpty(wrapperView.getUniqueId()) && PlayerManager.getInstance().getCurrentView() != null && TextUtils.equals(wrapperView.getUniqueId(), PlayerManager.getInstance().getCurrentView().getUniqueId())) {
                    if (!PlayerManager.getInstance().getCurrentView().isFullScreen()) {
                        PlayerManager.stop();
                        Log.e("MediaWrapperView", "onChildViewDetachedFromWindow: ");
                    }
                }
            }
        });
    }

    /**
     * Picks the cache key by channel: life and gcw channels each have one, and any other channel
     * finds nothing. With no cache, the spinner is shown and the home refresh time is recorded.
     * Otherwise the cached payload is parsed with isCacheData true, which skips the banner.
     */
    private void loadCacheData() {
        LogUtils.debug(simpleTag, "addCacheData: ");
        if (!TextUtils.isEmpty(channel)) {
            String cacheData = null;
            if (channel.equals("life_channel")) {
                cacheData = CacheUtils.getCache("CACHE_KEY_LIFE_DANCE");
            } else if (channel.equals("gcw_channel")) {
                cacheData = CacheUtils.getCache("CACHE_KEY_GCW_DANCE");
            }
            if (TextUtils.isEmpty(cacheData)) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                PrefUtils.setHomeRefreshTime(GlobalApplication.getAppContext(), TimeUtils2.getCurrentTime());
            } else {
                parseCacheData(cacheData, true);
            }
        }
    }

    /**
     * Before the request, the tail cursor is reset to page 2 with more data assumed, and
     * refreshing is marked. Offline, nothing is sent and only pullLayout.b() is called, the same
     * call both response paths make.
     */
    private void requestHomeData() {
        if (NetWorkHelper.isNetworkAvailable(GlobalApplication.getAppContext())) {
            pageNumber = 2;
            hasMoreData = true;
            refreshing = true;
            requestHomeDanceInfo();
        } else if (pullLayout != null) {
            pullLayout.b();
        }
    }

    /**
     * Clicks are ignored when position + 1 equals the smallest first visible adapter position. The
     * module's details come from the item before position, and the button mode from the item at
     * position. Mode 1 loads a page into the feed, or shows a delayed toast when offline. Mode 2
     * stops playback and opens the module's full video list.
     */
    @Override
    public void onLoadClick(int position) {
        if (recyclerView != null && position + 1 != getVisibleRange(recyclerView)[0]) {
            clickedVideo = videoList.get(position - 1);
            if (TextUtils.equals("每日精选", clickedVideo.keyword)) {
                EventUtils.onEvent(getActivity(), "EVENT_XBGCW_HOME_JINGXUAN_MORE");
                LogUtils.debug(simpleTag, "每日精选点击更多");
            }
            if (videoList.get(position).buttom_open == 1) {
                if (NetWorkHelper.isNetworkAvailable(getActivity().getApplicationContext())) {
                    loadMoreForPosition(position);
                } else {
                    new Handler().postDelayed(new NetworkErrorToast(), 500);
                }
            } else if (videoList.get(position).buttom_open == 2) {
                PlayerManager.stop();
                IntentUtils.startVideoList(getActivity(), clickedVideo.mindex, clickedVideo.keyword, "0", 1, true);
            }
        }
    }

    /**
     * The courses row is shown only when the payload's courses_news equals 1; any other value,
     * including the default 0, hides it. It does nothing for channels that have no header.
     */
    private void updateCourseVisibility() {
        if (courseLayout != null) {
            if (coursesNewsState == 1) {
                courseLayout.setVisibility(View.VISIBLE);
            } else {
                courseLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     *  广场舞首页
     */
    private void requestHomeDanceInfo() {
        // The raw body is checked by hand. An empty body, a code other than "0", or empty datas
        // each throws ApiException. The catch sends that exception's message to onFailure, so bad
        // payloads get the same toast and cleanup as network errors.
        RpcClient2.getInstance().rawRequest(this, RpcClient2.getApi().getHomeDanceInfo(), new RpcCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody response, RpcResponse.RequestInfo info) throws Exception {
                try {
                    String strResponse = response.string();
                    if (TextUtils.isEmpty(strResponse)) {
                        throw new ApiException("未知错误");
                    }
                    String code = new JSONObject(strResponse).optString("code");
                    String datas = new JSONObject(strResponse).optString("datas");
                    if (TextUtils.isEmpty(code) || !code.equals("0") || TextUtils.isEmpty(datas)) {
                        throw new ApiException(new JSONObject(strResponse).optString("msg"));
                    }
                    // Parsing comes before caching and the visibility update. coursesNewsState is
                    // read inside parseCacheData, and only a payload that passed the checks is
                    // cached.
                    parseCacheData(datas, false);
                    updateCourseVisibility();
                    // The payload is stored under the gcw key, the key loadCacheData reads for
                    // "gcw_channel".
                    CacheUtils.putCache(datas, "CACHE_KEY_GCW_DANCE");
                } catch (Exception e) {
                    onFailure(e.getMessage(), 0);
                }
            }

            @Override
            public void onFailure(String message, int code) throws Exception {
                ToastUtils.getInstance().showToast(getHostActivity(), message);
                refreshing = false;
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (pullLayout != null) {
                    pullLayout.b();
                }
            }
        });
    }

    private void showTeamPage() {
    }

    /**
     * Requests the next page of the clicked module. It sends the module key, the module's page
     * counter (1 after a parse, raised by each successful insertion), the module's endid cursor or
     * null when empty, and the item's open_time. The position is passed through so the page lands
     * where the button was.
     */
    private void loadMoreForPosition(final int position) {
        String endId = null;
        if (!TextUtils.isEmpty(clickedVideo.endid)) {
            endId = clickedVideo.endid;
        }
        LogUtils.debug(simpleTag, "loadClickMoreData: endId:" + endId);
        RpcClient2.getInstance().request(this, RpcClient2.getApi().loadHomeDanceMore(clickedVideo.mindex, "" + pageCounters[clickedVideo.index_list_position], endId, clickedVideo.open_time), new RpcCallback<List<com.ixdatia.datasdk.model.VideoAttentionModel>>() {
            @Override
            public void onSuccess(List<com.ixdatia.datasdk.model.VideoAttentionModel> model, RpcResponse.RequestInfo info) throws Exception {
                Videoinfo.VideoinfoRequestData videoinfoRequestData = convertResponse(model, info);
                appendMoreData(videoinfoRequestData, position);
            }

            @Override
            public void onFailure(String message, int code) throws Exception {
                ToastUtils.getInstance().showToast(message);
            }
        });
    }

    /**
     * Fetches page pageNumber of the last module after lastEndId, with an empty open time.
     * loadingMore is cleared only after the append, so onBottom cannot start another request in
     * between.
     */
    private void loadMoreData() {
        RpcClient2.getInstance().request(this, RpcClient2.getApi().loadHomeDanceMore(lastIndexKey, "" + pageNumber, lastEndId, ""), new RpcCallback<List<com.ixdatia.datasdk.model.VideoAttentionModel>>() {
            @Override
            public void onSuccess(List<com.ixdatia.datasdk.model.VideoAttentionModel> model, RpcResponse.RequestInfo info) throws Exception {
                Videoinfo.VideoinfoRequestData videoinfoRequestData = convertResponse(model, info);
                appendLoadedData(videoinfoRequestData);
                loadingMore = false;
            }

            @Override
            public void onFailure(String message, int code) throws Exception {
                ToastUtils.getInstance().showToast(message);
                loadingMore = false;
            }
        });
    }

    /**
     * Returns null when the list is null or empty or the request info is missing. Both callers
     * treat null as a failed load. Otherwise each network model is converted to the app's
     * VideoAttentionModel, then to a Videoinfo, with page size, end id and message copied from the
     * info.
     */
    private Videoinfo.VideoinfoRequestData convertResponse(List<com.ixdatia.datasdk.model.VideoAttentionModel> model, RpcResponse.RequestInfo info) {
        Videoinfo.VideoinfoRequestData videoinfoRequestData = null;
        if (model != null && !model.isEmpty() && info != null){
            videoinfoRequestData = new Videoinfo.VideoinfoRequestData();
            videoinfoRequestData.datas = new ArrayList<>();
            videoinfoRequestData.pagesize = info.getPageSize();
            videoinfoRequestData.endid = info.getEndId();
            videoinfoRequestData.msg = info.getMessage();
            for (com.ixdatia.datasdk.model.VideoAttentionModel item : model
                    ) {
                com.bokecc.dance.models.VideoAttentionModel item1 = com.bokecc.dance.models.VideoAttentionModel.convertFromNet(item);
                videoinfoRequestData.datas.add(item1.convertVideoInfo());
            }
        }
        return videoinfoRequestData;
    }

    /**
     * Example: a click at position 8, 6 items returned, page size 6. The items go to indexes
     * 8..13, and the row that was at 8 moves to 14 and gets buttom 1. With 4 items, the module is
     * flagged done, pageSize becomes 4, and the row now at 12 gets buttom 0. clickedVideo.endid is
     * updated before fillItemInfo, so new items inherit the new cursor.
     */
    private void appendMoreData(Videoinfo.VideoinfoRequestData data, int position) {
        if (data != null && data.datas != null) {
            if (data.datas.isEmpty()) {
                ToastUtils.getInstance().showToast(getActivity().getApplicationContext(), "没有更多了");
            } else {
                pageSize = data.pagesize;
                clickedVideo.endid = "" + data.endid;
                pendingVideoList.clear();
                if (data.datas != null && data.datas.size() < pageSize) {
                    hasMoreFlags[clickedVideo.index_list_position] = false;
                    pageSize = data.datas.size();
                }
                pendingVideoList.addAll(fillItemInfo(data.datas));
                videoList.addAll(position, pendingVideoList);
                if (hasMoreFlags[clickedVideo.index_list_position]) {
                    videoList.get(pageSize + position).buttom = 1;
                } else {
                    videoList.get(pageSize + position).buttom = 0;
                }
                // The module's counter rises only after a non-empty page, so the next click asks
                // for the following page.
                pageCounters[clickedVideo.index_list_position]++;
                if (adapter != null) {
                    // Adapter positions are one more than videoList indexes here, so the insertion
                    // is reported at position + 1. The moved button row is refreshed at its new
                    // adapter position.
                    adapter.notifyItemRangeInserted(position + 1, data.datas.size());
                    if (pageSize + position < videoList.size()) {
                        LogUtils.debug(simpleTag, "notifyItemChanged position :" + (data.datas.size() + position) + "，pos:" + position);
                        adapter.notifyItemChanged(data.datas.size() + position + 1);
                    }
                    // Exposure is reported one second later, once the inserted cards have been
                    // laid out.
                    new Handler().postDelayed(new DisplayReportTask(this), 1000);
                }
            }
        } else {
            ToastUtils.getInstance().showToast(getActivity().getApplicationContext(), R.string.load_fail);
        }
    }

    /**
     * Tail items are appended through the adapter rather than inserted into videoList. pageNumber
     * rises only on a non-empty page, and a page shorter than the server's page size ends bottom
     * loading.
     */
    private void appendLoadedData(Videoinfo.VideoinfoRequestData data) {
        if (data != null && data.datas != null && !data.datas.isEmpty()) {
            if (adapter != null) {
                adapter.appendVideoList(assignKeywordPositions(data.datas));
            }
            pageNumber++;
            if (data.datas.size() < data.pagesize) {
                hasMoreData = false;
            }
            if (!videoList.isEmpty()) {
                lastEndId = videoList.get(videoList.size() - 1).id;
            }
        } else {
            ToastUtils.getInstance().showToast(getHostActivity(), R.string.load_fail);
        }
    }

    /**
     * Adapter positions are shifted down by one to get videoList indexes, and negatives are
     * clamped to zero. For example, a range of {3, 11} gives 2..10, and {0, 0} gives 0..0. Any
     * exception while measuring or tracking is printed and otherwise ignored.
     */
    private void reportVideoDisplay() {
        if (isAdded() && recyclerView != null) {
            int startPosition;
            int endPosition;
            try {
                int[] displayRange = getVisibleRange(recyclerView);
                LogUtils.debug(simpleTag, "sendVideoDisplay array---" + displayRange.toString());
                startPosition = displayRange[0] - 1;
                endPosition = displayRange[1] - 1;
                if (startPosition < 0) {
                    startPosition = 0;
                }
                if (endPosition < 0) {
                    endPosition = 0;
                }
                LogUtils.debug(simpleTag, "sendVideoDisplay start---" + startPosition + " ,last " + endPosition);
                new ExposureTracker(startPosition, endPosition, pageTitle, null, videoList, null, false);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    //返回两列中最小的首个可见位置，以及最大的末个可见位置+1
    private int[] getVisibleRange(RecyclerView recyclerView) {
        // Example: first visible {4, 3} and last visible {9, 10} give {3, 11}. If either array had
        // only one entry, its slot would stay 0.
        int[] display = new int[]{0, 0};
        int[] firstVisibleItems = ((StaggeredGridLayoutManager) this.recyclerView.getLayoutManager()).findFirstVisibleItemPositions((int[]) null);
        LogUtils.verbose(simpleTag, "onScrollStateChanged:firstVisibleItems  firstVisibleItems[0]--" + firstVisibleItems[0] + " firstVisibleItems[1] " + firstVisibleItems[1]);
        int[] lastVisibleItems = ((StaggeredGridLayoutManager) this.recyclerView.getLayoutManager()).findLastVisibleItemPositions((int[]) null);
        LogUtils.verbose(simpleTag, "onScrollStateChanged:lastVisibleItems  lastVisibleItems[0]--" + lastVisibleItems[0] + " lastVisibleItems[1] " + lastVisibleItems[1]);
        if (firstVisibleItems.length > 1) {
            if (firstVisibleItems[0] > firstVisibleItems[1]) {
                display[0] = firstVisibleItems[1];
            } else {
                display[0] = firstVisibleItems[0];
            }
        }
        if (lastVisibleItems.length > 1) {
            if (lastVisibleItems[0] > lastVisibleItems[1]) {
                display[1] = lastVisibleItems[0] + 1;
            } else {
                display[1] = lastVisibleItems[1] + 1;
            }
        }
        return display;
    }

    /**
     * Shared by the cache and network paths. It reads courses_news, releases the spinner and pull
     * layout, and scrolls to the top if the list is scrolled. On non-empty data it rebuilds
     * videoList, sortIndexCounts and positionCounter from scratch. The banner is rebuilt only when
     * isCacheData is false.
     */
    private void parseCacheData(String cacheData, boolean isCacheData) {
        try {
            coursesNewsState = new JSONObject(cacheData).optInt("courses_news");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (pullLayout != null) {
            //下拉刷新控件 刷新完成
            pullLayout.b();
            if (recyclerView.computeVerticalScrollOffset() > 0) {
                scrollToTop();
            }
        }
        if (!TextUtils.isEmpty(cacheData)) {
            JSONArray moudleList;
            JSONArray dataList;
            if (!sortIndexCounts.isEmpty()) {
                sortIndexCounts.clear();
            }
            if (!videoList.isEmpty()) {
                videoList.clear();
            }
            positionCounter = 1;
            try {
                moudleList = new JSONObject(cacheData).optJSONArray("index_list");  //首页列表
                if (moudleList != null && moudleList.length() > 0) {
                    hasMoreFlags = new boolean[moudleList.length()];
                    pageCounters = new int[moudleList.length()];
                    // With more than one module, the module at index 0 is skipped. Example: three
                    // modules give i = 1 and 2. A single module is read from index 0.
                    int i = moudleList.length() == 1 ? 0 : 1;
                    for (; i < moudleList.length(); i++) {
                        Videoinfo.Indexlist indexList = Videoinfo.Indexlist.fromjson(moudleList.optString(i));
                        // A module is used only when its key names a non-null entry in the
                        // payload. lastIndexKey and lastIndexTitle are therefore set only if the
                        // last module passes this check.
                        if (!TextUtils.isEmpty(indexList.index) && !new JSONObject(cacheData).isNull(indexList.index)) {
                            dataList = new JSONObject(cacheData).optJSONArray(indexList.index);
                            if (i == moudleList.length() - 1) {
                                lastIndexKey = indexList.index;
                                lastIndexTitle = indexList.title;
                            }
                            if (dataList != null && dataList.length() > 0) {
                                for (int j = 0; j < dataList.length(); j++) {
                                    Videoinfo videoinfo = Videoinfo.fromJson(dataList.optString(j));
                                    videoinfo.keyword = indexList.title;
                                    videoinfo.mindex = indexList.index;
                                    videoinfo.more = indexList.more;
                                    videoinfo.buttom_open = indexList.buttom_open;
                                    videoinfo.buttom_name = indexList.buttom_name;
                                    videoinfo.endid = indexList.endid;
                                    // index_list_position records i, the module's index in
                                    // index_list. pageCounters and hasMoreFlags are indexed by it
                                    // later.
                                    videoinfo.index_list_position = i;
                                    videoList.add(videoinfo);
                                }
                            }
                        }
                    }
                }

                if (!videoList.isEmpty()) {
                    lastEndId = videoList.get(videoList.size() - 1).id;
                    if (firstLoad && isAdded()) {
                        firstLoad = false;
                        new Handler().postDelayed(new DisplayReportTask(this), 1500);
                    }
                }
                // Every module starts with its counter at 1 and more data assumed, including the
                // skipped index 0.
                for (int m = 0; m < pageCounters.length; m++) {
                    pageCounters[m] = 1;
                    hasMoreFlags[m] = true;
                }
                if (!isCacheData) {
                    JSONArray bannerArray = new JSONObject(cacheData).optJSONArray("banner");  //广场舞首页banner
                    if (bannerArray != null && bannerArray.length() > 0) {
                        bannerList.clear();
                        Recommend recommend;
                        for (int n = 0; n < bannerArray.length(); n++) {
                            recommend = Recommend.fromJson(bannerArray.optString(n));
                            bannerList.add(recommend);
                        }
                        //如果有配置的banner就显示。否则不显示此模块
                        if (bannerList.size() > 0) {
                            bannerContainer.setVisibility(View.VISIBLE);
                            bannerAdapter = new BannerPagerAdapter();
                            bannerPager.setAdapter(bannerAdapter);
                            bannerIndicator.setViewPager(bannerPager);
                            bannerPager.startAutoScroll(3000);
                            EventUtils.onEvent(getHostActivity(), "EVENT_GCW_BANNER_SHOW");
                        } else {
                            bannerContainer.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            refreshing = false;
            if (adapter != null) {
                adapter.setVideoList(assignSortPositions(videoList));
            }
        }
    }

    /**
     * Items with a non-empty sortindex are section markers. The others get page "1" and the next
     * position. Example: [marker x, v, v, marker y, v] gives the two v items 1 and 2, stores x→3
     * when y is reached, then gives the last v 1. The last section's count is not stored, and
     * positionCounter keeps running for tail pages.
     */
    private ArrayList<Videoinfo> assignSortPositions(ArrayList<Videoinfo> list) {
        if (list != null && !list.isEmpty()) {
            String tempLastIndex;
            int sortStartPosition = 0;
            for (int i = 0; i < list.size(); i++) {
                if (!TextUtils.isEmpty(list.get(i).sortindex)) {
                    tempLastIndex = list.get(sortStartPosition).sortindex;
                    if (positionCounter != 1) {
                        sortIndexCounts.put(tempLastIndex, positionCounter);
                    }
                    positionCounter = 1;
                    sortStartPosition = i;
                } else {
                    list.get(i).page = "1";
                    list.get(i).position = "" + positionCounter++;
                }
            }
        }
        return list;
    }

    /**
     * Uses the same section numbering as assignSortPositions, but first stamps each item with the
     * last module's title and key. Plain items get the current pageNumber, which appendLoadedData
     * raises only after this call, so the first tail page is labelled "2".
     */
    private ArrayList<Videoinfo> assignKeywordPositions(ArrayList<Videoinfo> list) {
        if (list != null && !list.isEmpty()) {
            String tempLastIndex;
            int sortStartPosition = 0;
            for (int i = 0; i < list.size(); i++) {
                list.get(i).keyword = lastIndexTitle;
                list.get(i).mindex = lastIndexKey;
                if (!TextUtils.isEmpty(list.get(i).sortindex)) {
                    tempLastIndex = list.get(sortStartPosition).sortindex;
                    if (positionCounter != 1) {
                        sortIndexCounts.put(tempLastIndex, positionCounter);
                    }
                    positionCounter = 1;
                    sortStartPosition = i;
                } else {
                    list.get(i).page = "" + pageNumber;
                    list.get(i).position = "" + positionCounter++;
                }
            }
        }
        return list;
    }

    /**
     * Copies the clicked item's module fields onto each new item so later clicks and exposure see
     * the right module. If the clicked item's lastindex has a stored count, numbering continues
     * from it: a stored 3 gives items 3, 4 and 5 and leaves 6 in the map. The last new item takes
     * the clicked item's view and is marked islastindex.
     */
    private ArrayList<Videoinfo> fillItemInfo(ArrayList<Videoinfo> list) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).mindex = clickedVideo.mindex;  //模块标识
            list.get(i).buttom_name = clickedVideo.buttom_name;
            list.get(i).buttom_open = clickedVideo.buttom_open;
            list.get(i).index_list_position = clickedVideo.index_list_position;
            list.get(i).keyword = clickedVideo.keyword;
            list.get(i).lastindex = clickedVideo.lastindex;
            list.get(i).endid = clickedVideo.endid;
            if (sortIndexCounts.containsKey(clickedVideo.lastindex)) {
                int beginPos = sortIndexCounts.get(clickedVideo.lastindex).intValue();
                int currentPos = beginPos;
                list.get(i).position = "" + currentPos++;
                list.get(i).page = "1";
                try {
                    sortIndexCounts.put(clickedVideo.lastindex, currentPos);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (i == list.size() - 1) {
                list.get(i).view = clickedVideo.view;
                list.get(i).islastindex = true;
            }
        }
        return list;
    }

    /**
     * Registered in onCreate for three account-state actions. Every broadcast, whatever its
     * action, hands the host activity to LogoutHandler.
     */
    private class LogoutReceiver extends BroadcastReceiver {
        LogoutReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            new LogoutHandler().handle(getActivity());
        }
    }

    /**
     * Resumes and pauses the shared player along with the fragment's lifecycle.
     */
    @Override
    public void onResume() {
        super.onResume();
        PlayerManager.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        PlayerManager.pause();
    }

    /**
     * Passes the result to the adapter's follow handling. It does nothing before the views are
     * created.
     */
    public void handleActivityResult(int requestCode, Intent data) {
        if (adapter != null) {
            adapter.onFollowResult(requestCode, data);
        }
    }

    /**
     * Pairs with the registration in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(logoutReceiver);
    }

    /**
     * Holds the fragment weakly, so a delayed post does not keep it alive. Once it has been
     * collected, the task does nothing, and reportVideoDisplay also checks isAdded.
     */
    private static class DisplayReportTask implements Runnable {
        WeakReference<BHomeDanceFragment> fragmentRef;
        DisplayReportTask(BHomeDanceFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            BHomeDanceFragment fragment = this.fragmentRef.get();
            if (fragment != null) {
                fragment.reportVideoDisplay();
            }
        }
    }

    /**
     * Static and built on the application context, so the delayed toast holds no reference to the
     * fragment.
     */
    private static class NetworkErrorToast implements Runnable {
        NetworkErrorToast() {
        }

        @Override
        public void run() {
            ToastUtils.getInstance().showToast(GlobalApplication.getAppContext().getApplicationContext(), "网络连接失败!请检查网络是否打开");
        }
    }

    /**
     * Returns true only when the player has a current view and that view is playing.
     */
    public boolean isVideoPlaying() {
        if (PlayerManager.getInstance().getCurrentView() != null && PlayerManager.getInstance().getCurrentView().isPlaying()) {
            return true;
        }
        return false;
    }

    /**
     * Pages come straight from bannerList, and each page is a full-size ImageView with a
     * placeholder until the image loads. getItemPosition returns POSITION_NONE (-2), so after
     * notifyDataSetChanged the pager rebuilds every page instead of keeping old views.
     */
    private class BannerPagerAdapter extends PagerAdapter {
        private String bannerSource = "广场舞页banner";

        BannerPagerAdapter() {
        }

        @Override
        public int getCount() {
            return bannerList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            final Recommend recommend = bannerList.get(position);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(R.drawable.pic_banner_r1);
            ImageLoader.loadImage(ImageUrlUtils.getImageUrl(recommend.pic), imageView, R.drawable.pic_banner_r1, R.drawable.pic_banner_r1);
            imageView.setOnClickListener(new DebounceClickListener() {
                @Override
                public void onClick(View view) {
                    super.onClick(view);
                    onBannerClick(recommend);
                    EventUtils.onEvent(getHostActivity(), "EVENT_GCW_BANNER_CLICK");
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return -2;
        }

        /**
         * The banner's type string chooses the target: 1 opens the url, 2 and 6 open the tiny-mp3
         * page with different labels, 3 opens a web view with tracking parameters, 4 opens a
         * module, and 5 opens the theme page. Other values do nothing.
         */
        private void onBannerClick(Recommend recommend) {
            if ("1".equals(recommend.type)) {
                IntentUtils.openUrl((Object) getHostActivity(), recommend.url, "广场舞页面", "banner", false);
            } else if ("2".equals(recommend.type)) {
                openTinyMp3Page(recommend, "音乐扎堆", "FROM_TYPE_MESSAGE_FEATURED_BANNER_MP3", "2");
            } else if ("3".equals(recommend.type)) {
                String url = recommend.url;
                try {
                    String encodeUrl = URLEncoder.encode(bannerSource, "utf-8");
                    String encodeModule = URLEncoder.encode("H5", "utf-8");
                    // The source and client_module parameters join with "&" when the url already
                    // has a query, and start one with "?" otherwise. The common request parameters
                    // are added in both cases.
                    if (url.contains("?")) {
                        url = url + "&source=" + encodeUrl + "&client_module=" + encodeModule + "&" + RequestParams.getCommonParams();
                    } else {
                        url = url + "?source=" + encodeUrl + "&client_module=" + encodeModule + "&" + RequestParams.getCommonParams();
                    }
                    ActivityNavigator.openWebView(getActivity(), recommend.title, url, "");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if ("4".equals(recommend.type)) {
                IntentUtils.openModule(getActivity(), recommend.url, 29, true);
            } else if ("5".equals(recommend.type)) {
                openMp3Page(recommend, "专题扎堆页", "FROM_TYPE_MESSAGE_FEATURED_BANNER_THEME");
            } else if ("6".equals(recommend.type)) {
                openTinyMp3Page(recommend, "精选页", "FROM_TYPE_MESSAGE_FEATURED_BANNER", "6");
            } else if ("7".equals(recommend.type)) {
                onPlaceholderClick();
            }
        }

        /**
         * The banner's url is used as the item id. The show type passed in here is what sets this
         * apart from openMp3Page, which sets none and opens the theme activity.
         */
        private void openTinyMp3Page(Recommend recommend, String title, String fromItem, String itemType) {
            TinyMp3ItemModel itemModel = new TinyMp3ItemModel();
            itemModel.setId(recommend.url);
            itemModel.setFromType(fromItem);
            itemModel.setName(recommend.title);
            itemModel.setShowType(itemType);
            IntentUtils.startTinyMp3Activity(getActivity(), itemModel, bannerSource,
                    title, true);
        }

        private void openMp3Page(Recommend recommend, String title, String fromItem) {
            TinyMp3ItemModel itemModel = new TinyMp3ItemModel();
            itemModel.setId(recommend.url);
            itemModel.setFromType(fromItem);
            itemModel.setName(recommend.title);
            IntentUtils.startTinyMp3ThemeActivity(getActivity(), itemModel,
                    bannerSource, title, true);
        }

        private void onPlaceholderClick() {

        }
    }
}
