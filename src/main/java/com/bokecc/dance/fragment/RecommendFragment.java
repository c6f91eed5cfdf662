/*
 * Shows a two-column staggered feed of recommended videos under a banner header, loads pages from
 * a remote recommend endpoint and caches the first page as JSON so the list can be filled before
 * the network answers. The first lazy load restores the guide and the cache, then runs a reset
 * refresh. Reaching the bottom, the pull listener and an outside NextPageLoader caller all go
 * through loadRecommend, which shares page, lastId, loading and noMoreData as paging state.
 * addItem appends to the parallel items and videoInfos lists, filtered by showAllItems, which is
 * recomputed from preferences. When scrolling settles, the visible range is reported for exposure
 * tracking.
 */
package com.bokecc.dance.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bokecc.basic.dialog.DialogUtils;
import com.bokecc.basic.rpc.ApiCallback;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.utils.CacheUtils;
import com.bokecc.basic.utils.CameraUtils;
import com.bokecc.basic.utils.EventUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.PrefUtils;
import com.bokecc.basic.utils.TimeUtils2;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.adapter.VideoAdapter;
import com.bokecc.dance.adapter.listener.OnDisplayFlagChangedListener;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.tracking.ExposureRequest;
import com.bokecc.dance.tracking.ExposureTracker;
import com.bokecc.dance.tracking.TaskExecutor;
import com.bokecc.dance.interfacepack.NextPageLoader;
import com.bokecc.dance.models.VideoAttentionModel;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.models.event.EventListPosition;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.smartpull.SmartPullableLayout;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.RecommendBanner;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

import zhy.com.highlight.a_2;
import zhy.com.highlight.c.b;

public class RecommendFragment extends BaseFragment implements NextPageLoader {

    private static final String TAG = RecommendFragment.class.getSimpleName();

    /**
     * Set by nextPage and read after each response, so a caller waiting for a page is told of
     * success or failure; the weak reference lets that caller be collected while a request is
     * pending.
     */
    private WeakReference<NextPageLoader.PageCallback> callbackRef;
    private a_2 guideView;

    private SmartPullableLayout pullLayout;
    private RecyclerView recyclerView;
    private LayoutInflater inflater;
    private Activity activity;

    private TextView titleView, backView;
    private ImageView finishView;
    private StaggeredGridLayoutManager layoutManager;

    private VideoAdapter<VideoAttentionModel> adapter;
    /**
     * True while a recommend request is pending; the bottom-scroll and pull triggers check it to
     * avoid overlapping requests, and every response path clears it.
     */
    private boolean loading = false;
    /**
     * Set when a page returns fewer items than its page size; refresh clears it so paging can
     * start over.
     */
    private boolean noMoreData = false;
    /**
     * Paging cursor sent with each request: "0" after refresh, then the id of the last eligible
     * item of the latest page.
     */
    private String lastId;
    /**
     * items and videoInfos are filled together by addItem, so an index into videoInfos matches the
     * same model in items; the exposure reports rely on that.
     */
    private List<VideoAttentionModel> items = new ArrayList<>();
    private ArrayList<Videoinfo> videoInfos = new ArrayList<>();
    /**
     * Makes the delayed exposure report after the first page 1 response run once per fragment
     * instance.
     */
    private boolean firstLoad = true;
    private boolean showAllItems;// whether items of type 5 and 6 are shown
    /**
     * One-based page number; only page 1 responses write the cache, and it advances only after a
     * non-empty page.
     */
    private int page = 1;
    /**
     * Guards onLazyLoad so guide, cache restore and first refresh run once even if lazy loading
     * fires again.
     */
    private boolean initialized = false;

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is kept for click handlers, dialogs and the guide, which run outside the
        // attach call.
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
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
        View rootView = inflater.inflate(R.layout.fragment_recommend, container, false);
        ButterKnife.bind(rootView);
        // initViews must run before initTitle, because it looks up titleView.
        initViews(rootView);
        initTitle();
        // Computed here, before any cache or network data arrives, so that addItem filters from
        // the first item.
        updateDisplayFlag();
        return rootView;
    }

    private void initTitle() {
        titleView.setText(getString(R.string.home_tiny_video));
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * flag is the day difference between now and the stored display date, or -1 when parsing
     * fails. With appFlow 1 and flag 0, items of type 5 and 6 are hidden. Any other flag, -1
     * included, clears the stored date, sets appFlow to 0 and shows all items. Without appFlow 1,
     * all items are shown and the preferences are untouched.
     */
    private void updateDisplayFlag() {
        int appFlow = PrefUtils.getAppFlow(GlobalApplication.getAppContext());
        String displayFlowDate = PrefUtils.getDisplayFlowDate(GlobalApplication.getAppContext());
        int flag = -1;
        try {
            flag = TimeUtils2.daysBetween(new Date(), TimeUtils2.parseDate(displayFlowDate));
        } catch (ParseException e) {
        }
        if (appFlow == 1) {
            if (flag == 0)
                showAllItems = false;
            else {
                PrefUtils.setDisplayFlowDate(GlobalApplication.getAppContext(), "");
                PrefUtils.setAppFlow(GlobalApplication.getAppContext(), 0);
                showAllItems = true;
            }

        } else {
            showAllItems = true;
        }

    }

    @Override
    protected void onLazyLoad() {
        // The event is logged on every lazy load, the setup below only on the first.
        EventUtils.onEvent(GlobalApplication.getAppContext(), "EVENT_XB_HOME_RECOMMEND");
        if (initialized == false) {
            showGuide();
            // Cached items are shown first; the reset refresh then clears and replaces them when
            // its response arrives.
            loadCache();
            initialized = true;
            refresh(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        org.greenrobot.eventbus.c.a().b(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        org.greenrobot.eventbus.c.a().b(this);
    }

    @Override
    public void nextPage(PageCallback callback) {
        callbackRef = new WeakReference<>(callback);
        loadRecommend(false);
    }

    /**
     * Works only while items is empty. Each cached model goes through addItem, so the current type
     * 5 and 6 filter also applies to the cache; a missing, empty or all-null cache leaves the list
     * as it was.
     */
    private void loadCache() {
        if (items == null)
            return;
        if (items.size() == 0) {
            String responseJson = CacheUtils.getCache("CACHE_KEY_RECOMMEND");
            LogUtils.d(TAG, "responseJson : " + responseJson);
            if (!TextUtils.isEmpty(responseJson)) {
                Gson gson = new Gson();
                List<VideoAttentionModel> list = gson.fromJson(responseJson, new TypeToken<List<VideoAttentionModel>>() {
                }.b());
                if (list.isEmpty()) {
                    return;
                }
                for (int i = 0; i < list.size(); i++) {
                    VideoAttentionModel model = list.get(i);
                    if (model != null) {
                        addItem(model);
                    }
                }
            }
            // The adapter is only told about the data when something was added; otherwise it is
            // left as it was.
            if (adapter == null || items.isEmpty())
                return;
            adapter.setData(items);
            adapter.notifyRange(0, items.size());
        }
    }

    /**
     * The model is added only when showAllItems is true or its item type is neither 5 nor 6. Any
     * exception is printed and not rethrown, so one failing conversion does not stop the caller's
     * loop.
     */
    private void addItem(VideoAttentionModel model) {
        try {
            if (!showAllItems) {
                if (model.getItem_type() != 5&&model.getItem_type() != 6) {
                    items.add(model);
                    videoInfos.add(model.convertVideoInfo());
                }
            } else {
                items.add(model);
                videoInfos.add(model.convertVideoInfo());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews(View view) {
        titleView = (TextView) view.findViewById(com.ixdatia.libijk.R.id.title);
        backView = (TextView) view.findViewById(com.evdaro.dance.R.id.tv_back);
        backView.setVisibility(View.GONE);
        finishView = (ImageView) view.findViewById(com.evdaro.dance.R.id.ivfinish);
        finishView.setVisibility(View.VISIBLE);
        finishView.setImageResource(R.drawable.icon_tindy_video);
        finishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtils.onEvent(activity, "EVENT_TINY_VIDEO_BUTN_TINY_0");
                EventUtils.onEvent(activity, "EVENT_TINY_VIDEO_FUNNEL_PAI");
                EventUtils.onEvent(activity, "EVENT_XBGCW_TINYVIDE_CAMREA");
                if (CameraUtils.isCameraAvailable()) {
                    IntentUtils.startTinyVideoRecord(activity, "0", 1, true);
                } else {
                    showUnsupportedDialog("拍小视频");
                }
            }
        });
        org.greenrobot.eventbus.c.a().a(this);
        pullLayout = (SmartPullableLayout) view.findViewById(R.id.srl_container);
        recyclerView = (RecyclerView) view.findViewById(R.id.rcv_attention);
        // Two columns, laid out vertically.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new VideoAdapter<VideoAttentionModel>(activity);
        adapter.setHasHeader(true);
        adapter.setLogParams("发现推荐", "推荐流");
        // A change signalled by the adapter recomputes showAllItems; items already in the lists
        // stay, and only later addItem calls use the new value.
        adapter.setOnDisplayFlagChangedListener(new OnDisplayFlagChangedListener() {
            @Override
            public void onChanged() {
                updateDisplayFlag();
            }
        });
        recyclerView.setAdapter(adapter);
        // No item animator is set, so the range notifications below redraw without change
        // animations.
        recyclerView.setItemAnimator(null);
        recyclerView.a(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                // No page is requested while one is pending or after a short page has marked the
                // feed as exhausted.
                if (!loading && !noMoreData) {
                    loadRecommend(false);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Exposures are reported only once the list stops scrolling, not during flings.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportVisibleItems(recyclerView);
                }
            }
        });
        pullLayout.setOnPullListener(new SmartPullableLayout.c() {
            @Override
            public void b() {
            }

            @Override
            public void a() {
                if (loading) {
                    return;
                }
                refresh(false);
            }
        });
        // The fields outlive the view, so when the view is rebuilt with items still held, they are
        // handed straight to the new adapter.
        if (!items.isEmpty()) {
            adapter.setData(items);
            adapter.notifyRange(0, items.size());
        }
    }

    /**
     * Runs 500 ms later on a Handler made on the calling thread. The cast needs the host to be
     * MainActivity. The guide is built on finishView only for old users who have not yet seen it,
     * and a build failure is printed. The shown flag is set to true in every case, so users who do
     * not qualify on this run will not get the guide later.
     */
    public void showGuide() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (((MainActivity) getMyActivity()).isOldUser && !PrefUtils.isTinyVideoGuideShown(activity)) {//老用户
                    try {
                        guideView = new a_2(activity)
                                .b(true).a(true)
                                .a(finishView, R.layout.layout_gcw_known3, new HighlightOffsetCallback(), new b());
                        guideView.g();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                PrefUtils.setTinyVideoGuideShown(activity, true);
            }
        }, 500);
    }

    private void showUnsupportedDialog(String msg) {
        // Both button listeners do nothing; the dialog only shows the message with its prefix and
        // closes.
        DialogUtils.showConfirmDialog(activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }, "", "当前设备不支持" + msg, "确定", "");
    }

    /**
     * Takes the smaller of the two first entries and the larger of the two last entries plus one.
     * For first {4, 5} and last {9, 10} the range is 4 to 11. An array with fewer than two entries
     * leaves its bound at 0. The logging reads index 1 directly, so it relies on the two spans set
     * in initViews. The range goes both to an ExposureTracker over videoInfos and to reportItems.
     */
    public void reportVisibleItems(RecyclerView recyclerView) {
        int firstVisibleItems[];
        firstVisibleItems = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).a((int[]) null);
        Log.i(TAG, "onScrollStateChanged:firstVisibleItems  firstVisibleItems[0]--" + firstVisibleItems[0] + " firstVisibleItems[1] " + firstVisibleItems[1]);
        int lastVisibleItems[];
        lastVisibleItems = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).b((int[]) null);
        Log.i(TAG, "onScrollStateChanged:lastVisibleItems  lastVisibleItems[0]--" + lastVisibleItems[0] + " lastVisibleItems[1] " + lastVisibleItems[1]);
        int firstVisibleItem = 0;
        int lastVisibleItem = 0;
        if (firstVisibleItems.length > 1) {
            if (firstVisibleItems[0] > firstVisibleItems[1])
                firstVisibleItem = firstVisibleItems[1];
            else
                firstVisibleItem = firstVisibleItems[0];
        }

        if (lastVisibleItems.length > 1) {
            if (lastVisibleItems[0] > lastVisibleItems[1])
                lastVisibleItem = lastVisibleItems[0] + 1;
            else
                lastVisibleItem = lastVisibleItems[1] + 1;
        }
        new ExposureTracker(firstVisibleItem, lastVisibleItem, "发现推荐", "推荐流", videoInfos, null, false);
        reportItems(firstVisibleItem, lastVisibleItem);
    }

    /**
     * Walks the range inclusively and, for every entry with item_type 4, appends its id and type
     * to comma-joined lists. One ExposureRequest with "7" is sent only if at least one id was
     * found. For range 4 to 11 where entries 5 and 8 are type 4, ids become "id5,id8" and types
     * "type5,type8" in that order.
     */
    private void reportItems(int firstVisibleItem, int lastVisibleItem) {
        try {
            StringBuffer sb = new StringBuffer();
            StringBuffer tybeSb = new StringBuffer();
            // When lastVisibleItem is not below the list size, nothing is collected and no request
            // is sent.
            if (videoInfos != null && videoInfos.size() > lastVisibleItem) {
                for (int k = firstVisibleItem; k <= lastVisibleItem; k++) {
                    Videoinfo data = videoInfos.get(k);
                    if (data.item_type == 4) {
                        if (TextUtils.isEmpty(sb)) {
                            sb.append(data.id);
                        } else
                            sb.append(",").append(data.id);
                        if (TextUtils.isEmpty(tybeSb)) {
                            tybeSb.append(data.type);
                        } else
                            tybeSb.append(",").append(data.type);
                    }
                }
            }
            if (!TextUtils.isEmpty(sb.toString())) {
                ExposureRequest request = new ExposureRequest(sb.toString(), "7", tybeSb.toString());
                TaskExecutor.execute(request, new String[]{""});
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the cursor, page and exhausted flag before any request, so the next response is
     * treated as page 1. Offline, the pull layout is called back and a toast is shown without any
     * request, leaving the loading flag as it was. Online, a reset load and the banner load run
     * together.
     */
    public void refresh(boolean isManual) {
        this.noMoreData = false;
        this.lastId = "0";
        this.page = 1;
        if (isManual && recyclerView != null) {
            recyclerView.a(0);
        }
        if (NetWorkHelper.isNetworkConnected(GlobalApplication.getAppContext())) {
            loadRecommend(true);
            loadBanner();
        } else {
            if (pullLayout != null) {
                pullLayout.b();
            }
            ToastUtils.getInstance().show("请检查网络是否连接");
        }
    }

    private void loadRecommend(final boolean reset) {
        // Set before enqueueing so scroll or pull events during the request are ignored.
        loading = true;
        ApiClient.getInstance(RpcClient.getBaseUrl()).getBasicService().getRecommend("recommend_channel", page, lastId)
                .enqueue(new ApiCallback<List<com.ixdatia.datasdk.model.VideoAttentionModel>>() {
            @Override
            public void onSuccess(Call<BaseModel<List<com.ixdatia.datasdk.model.VideoAttentionModel>>> call, BaseModel<List<com.ixdatia.datasdk.model.VideoAttentionModel>> model) {
                // A response arriving after the fragment is detached is dropped before any view or
                // string is touched.
                if (!isAdded()) {
                    return;
                }
                if (pullLayout != null) {
                    pullLayout.b();
                }
                loading = false;
                // Lists are cleared only when the reset response arrives, so the old content stays
                // visible until then.
                if (reset) {
                    if (recyclerView != null) {
                        recyclerView.a(0);
                    }
                    items.clear();
                    videoInfos.clear();
                }
                // An empty or missing page changes state only on page 1: it writes an empty cache
                // and clears the adapter. page and noMoreData stay the same, so a later bottom
                // scroll asks for the same page again.
                if (model == null || model.getDatas() == null || model.getDatas().size() <= 0) {
                    if (page == 1) {
                        CacheUtils.putCache(new Gson().toJson(new ArrayList<VideoAttentionModel>()), "CACHE_KEY_RECOMMEND");
                        if (adapter != null) {
                            adapter.clearData();
                            updateRange(reset, 0);
                        }
                    }
                } else {
                    if (page == 1) {
                        if (firstLoad) {
                            firstLoad = false;
                            // Posted once, 500 ms after the first non-empty page 1, so the first
                            // screen is reported even without a scroll.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    reportVisibleItems(recyclerView);
                                }
                            }, 500);
                        }
                        // The network models' JSON is stored, and loadCache later reads it back as
                        // the local VideoAttentionModel type.
                        CacheUtils.putCache(new Gson().toJson(model.getDatas()), "CACHE_KEY_RECOMMEND");
                    }
                    // Count taken before appending, so that only the newly added range is notified
                    // unless this is a reset.
                    int start = adapter.getDataCount();
                    for (int i = 0; i < model.getDatas().size(); i++) {
                        com.ixdatia.datasdk.model.VideoAttentionModel videoModel = model.getDatas().get(i);
                        addItem(VideoAttentionModel.convertFromNet(videoModel));
                        // Cursor rule: if the page ends with ids A (type 1) and B (type 5), lastId
                        // becomes A. A one-item page whose only item is type 5 or 6 keeps the
                        // previous lastId.
                        if (i == model.getDatas().size() - 1) {
                            // items of type 5 and 6 do not serve as the paging cursor
                            if (videoModel.getItem_type() != 5 && videoModel.getItem_type() != 6)
                                lastId = videoModel.getId();
                            else if (model.getDatas().size() > 1)
                                lastId = model.getDatas().get(model.getDatas().size() - 2).getId();
                        }
                    }
                    if (adapter != null) {
                        adapter.setPageSize(model.getPagesize());
                        adapter.setData(items);
                        updateRange(reset, start);
                    }
                    // With a page size of 20 and 12 items returned, noMoreData becomes true and
                    // bottom scrolling stops loading.
                    noMoreData = model.getDatas().size() < model.getPagesize() ? true : false;
                    page++;
                }
                // Runs after empty responses too, so a caller always gets an answer, possibly an
                // empty slice.
                if (callbackRef != null && callbackRef.get() != null) {
                    List data = adapter.getItemsFrom(callbackRef.get().getLoadedCount());
                    callbackRef.get().onNextPage(data);
                }

            }

            // A reset replaces the whole list, so notification starts at 0 rather than at the
            // previous count.
            private void updateRange(boolean reset, int start) {
                if (reset) {
                    start = 0;
                }
                LogUtils.i(TAG, "run: startcount--" + start + "--list.size--" + items.size());
                adapter.notifyRange(start, items.size());
            }

            @Override
            public void onErrorMessage(String msg) {
                super.onErrorMessage(msg);
                if (pullLayout != null) {
                    pullLayout.b();
                }
                loading = false;
                if (callbackRef != null && callbackRef.get() != null) {
                    callbackRef.get().onNextPageFailed();
                }
            }

            @Override
            public void onFail(Call<BaseModel<List<com.ixdatia.datasdk.model.VideoAttentionModel>>> call, Throwable t) {
                if (pullLayout != null) {
                    pullLayout.b();
                }
                if (isAdded()) {
                    ToastUtils.getInstance().show(getString(R.string.load_fail), 0);
                }
                try {
                    EventUtils.onEventValue(GlobalApplication.getAppContext(), "EVENT_RECOMMEND_DATA_FAIL", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loading = false;
                if (callbackRef != null && callbackRef.get() != null) {
                    callbackRef.get().onNextPageFailed();
                }

            }


        });
    }

    /**
     * When the response or its data is null, the adapter's first header is removed; a failed
     * request is ignored and the current header stays.
     */
    private void loadBanner() {
        ApiClient.getInstance(RpcClient.getBaseUrl()).getBasicService().getRecommendBanner()
                .enqueue(new ApiCallback<RecommendBanner>() {
            @Override
            public void onSuccess(Call<BaseModel<RecommendBanner>> call, BaseModel<RecommendBanner> model) {
                if (model == null || model.getDatas() == null) {
                    adapter.removeHeader(adapter.getHeader(0));
                } else {
                    showBanner(model);
                }
            }

            @Override
            public void onFail(Call<BaseModel<RecommendBanner>> call, Throwable t) {

            }
        });
    }

    /**
     * The banner data is stored on the adapter first, then the adapter redraws it.
     */
    private void showBanner(BaseModel<RecommendBanner> model) {
        adapter.setBanner(model.getDatas());
        adapter.refreshBanner();
    }

    /**
     * Runs on the main thread and passes the event's position to the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPagerSlidePosition(EventListPosition listPosition) {
        recyclerView.a(listPosition.getPosition());
    }

    // places the guide layout below the anchor view
    private static class HighlightOffsetCallback extends zhy.com.highlight.b.a {

        public HighlightOffsetCallback() {
        }

        /**
         * Anchored on the anchor's rectangle: c is half its width plus offsetX, a is its bottom
         * plus 40. For top 100, height 60, width 80 and offsetX 0, c is 40 and a is 200.
         */
        @Override
        public void a(float offsetX, float offsetY, RectF rectF, a_2.c position) {
            position.c = rectF.width() / 2.0F + offsetX;
            position.a = rectF.top + rectF.height() + 40.0F;
        }
    }
}
