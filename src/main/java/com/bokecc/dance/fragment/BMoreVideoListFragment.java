/*
 * Shows a paged two-column staggered grid of videos for one action, with pull-to-refresh and
 * load-more at the bottom. onCreate reads action, category, source and client module from the
 * arguments, and onCreateView builds the views and the adapter, which starts the first load when
 * the network is up. loadData, onDataLoaded and fillPageInfo share page, endId, hasMore, loading
 * and positionCounter: each page that arrives advances page and stamps its items with a page and
 * running position, and a short or empty page stops further loads. Visible items are reported
 * after the first page and whenever scrolling stops, and PlayerManager is paused, resumed and
 * stopped along with the fragment and its rows.
 */
package com.bokecc.dance.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bokecc.basic.rpc.RpcResponse;
import com.bokecc.basic.rpc.RpcCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.BHomeDanceAdapter;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.requests.ExposureTracker;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.player.views.MediaWrapperView;
import com.bokecc.dance.player.manager.PlayerManager;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.handmark.pulltorefresh.library.smartpull.SmartPullableLayout;
import com.ixdatia.datasdk.model.VideoAttentionModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页视频
 */
public class BMoreVideoListFragment extends BaseFragment {

    private SmartPullableLayout pullLayout;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * The header and divider are removed from the layout in initViews; this screen shows only the
     * list.
     */
    private View headerView, lineView;

    private BHomeDanceAdapter adapter;
    /**
     * Passed to loadHomeDanceMore to choose which list is fetched.
     */
    private String action = null;
    private String category = null;
    /**
     * Page source label given to the adapter and to ExposureTracker.
     */
    private String source = null;
    private String clientModule = null;

    /**
     * True from loadData until its callback runs; it stops the bottom listener and the pull
     * handler from starting a second load while one is in flight.
     */
    private boolean loading = false;
    /**
     * Cleared when a page returns fewer items than its page size, or nothing at all; only a
     * pull-to-refresh sets it back.
     */
    private boolean hasMore = true;
    /**
     * Starts at 1 and rises in onDataLoaded only when a page arrives, so after a load it is one
     * past the last page received.
     */
    private int page = 1;   // 当前请求的页码
    /**
     * Running 1-based index across pages: after a 20-item first page, the second page starts at
     * 21. A refresh resets it to 1.
     */
    private int positionCounter = 1;    // 数据位置记录

    // 当前请求的结束位置，用于分页
    private String endId = "";

    /**
     * This class fills it only from first-page responses; later pages go to
     * adapter.appendVideoList. reportVisibleVideos passes it to ExposureTracker.
     */
    private ArrayList<Videoinfo> videoList = new ArrayList<Videoinfo>();

    /**
     * The keys must match those read in onCreate, including the spelling "client_modlue".
     */
    public static BMoreVideoListFragment newInstance(String action, String category,String source, String clientModule){
        BMoreVideoListFragment fragment = new BMoreVideoListFragment();
        Bundle args = new Bundle();
        args.putString("param_action", action);
        args.putString("param_category", category);
        args.putString("param_source", source);
        args.putString("client_modlue", clientModule);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, all four values stay null, and requests are made with a null action.
        if (getArguments() != null) {
            action = getArguments().getString("param_action");
            category = getArguments().getString("param_category");
            source = getArguments().getString("param_source");
            clientModule = getArguments().getString("client_modlue");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dance_home, container, false);
        initViews(view);
        initAdapter();
        return view;
    }

    /**
     * Left empty because loading starts in initAdapter when the view is created.
     */
    @Override
    protected void lazyLoad() {

    }

    private void initViews(View view) {
        pullLayout = (SmartPullableLayout) view.findViewById(R.id.pull_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        headerView = view.findViewById(com.evdaro.dance.R.id.layout_header);
        lineView = view.findViewById(R.id.v_line);
        // Hidden and then removed from the root so neither takes space; the root must be a
        // ViewGroup for the casts below.
        headerView.setVisibility(View.GONE);
        lineView.setVisibility(View.GONE);
        ((ViewGroup)view).removeView(headerView);
        ((ViewGroup)view).removeView(lineView);
        // Runs after every view is found, because the listeners use recyclerView and pullLayout.
        setupListeners();
    }

    private void setupListeners() {
        recyclerView.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                // When offline, nothing loads and a network error toast is posted after 500 ms.
                if (NetWorkHelper.isNetworkAvailable(getActivity().getApplicationContext())) {
                    // 满足两个条件加载更多数据：1. 没有正在加载中；2. hasMore标志为true。
                    if (!loading && hasMore) {
                        loadData();
                    }
                } else {
                    new Handler().postDelayed(new NetworkErrorToast(), 500);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 停止滚动时上报可见视频
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !videoList.isEmpty()) {
                    reportVisibleVideos();
                }
            }
        });

        // a() handles a pull: it is ignored while a load runs, otherwise it resets page, endId,
        // hasMore and positionCounter to their first-page values and reloads; b() is left empty.
        pullLayout.setOnPullListener(new SmartPullableLayout.c() {
            @Override
            public void a() {
                if(loading) return;
                page = 1;
                endId = "";
                hasMore = true;
                positionCounter = 1;
                loadData();
            }

            @Override
            public void b() {
            }
        });
        // Pull-up is off; further pages come from onBottom instead.
        pullLayout.setPullUpEnabled(false);

        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {

            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // 移出的是当前播放的视图时释放播放器
                MediaWrapperView mediaWrapperView = (MediaWrapperView) view.findViewById(R.id.media_wrapper_view);
                // Rows without a player view, or with an empty id, are skipped.
                if (mediaWrapperView == null || TextUtils.isEmpty(mediaWrapperView.getUniqueId())) {
                    return;
                }
                // Stops playback only when the detached row is the one PlayerManager is playing
                // and that player is not full screen, so a full-screen player keeps running after
                // its row scrolls away.
                if (PlayerManager.getInstance().getCurrentView() != null
                        && TextUtils.equals(mediaWrapperView.getUniqueId(), PlayerManager.getInstance().getCurrentView().getUniqueId())
                        && !PlayerManager.getInstance().getCurrentView().isFullScreen()) {
                    PlayerManager.stop();
                    Log.e("MediaWrapperView", "onChildViewDetachedFromWindow: ");
                }
            }
        });
    }

    private void initAdapter() {
        adapter = new BHomeDanceAdapter(getHostActivity(),null);
        adapter.setPageSource(source);
        adapter.setChannelName(clientModule);
        // Two vertical columns. getVisibleRange casts the layout manager to this type and reads
        // two spans from it.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // With no item animator, replaced or appended rows appear without change animations.
        recyclerView.setItemAnimator(null);
        // 2 dp of padding left and right and 4 dp on top, converted to pixels for this screen; the
        // bottom stays 0.
        int horizontalPadding = ScreenUtils2.dip2px(getHostActivity(), 2);
        int verticalPadding = ScreenUtils2.dip2px(getHostActivity(), 4);
        recyclerView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, 0);
        // The first page loads here, right after the views are set up.
        if (NetWorkHelper.isNetworkAvailable(getActivity().getApplicationContext())) {
            loadData();
        } else {
            new Handler().postDelayed(new NetworkErrorToast(), 500);
        }
    }

    protected void loadData() {
        // Set before the request and cleared in both callbacks.
        loading = true;
        RpcCallback<List<VideoAttentionModel>> callback = new RpcCallback<List<VideoAttentionModel>>() {
            @Override
            public void onSuccess(List<VideoAttentionModel> data, RpcResponse.RequestInfo info) throws Exception {
                // convertToRequestData returns null for a missing or empty list, and onDataLoaded
                // treats that as the end of the data.
                onDataLoaded(convertToRequestData(data, info));
                loading = false;
                // onDataLoaded increments page only when data arrives, so 2 here means the first
                // page just loaded, which ends the pull-to-refresh and schedules an exposure
                // report. 1 means the first page came back empty, which only ends the refresh.
                if(page == 2) {
                    new Handler().postDelayed(new ReportDisplayTask(BMoreVideoListFragment.this), 500);
                    pullLayout.b();
                } else if(page == 1) {
                    pullLayout.b();
                }
            }

            @Override
            public void onFailure(String reason, int status) throws Exception {
                ToastUtils.getInstance().showToast(reason);
                loading = false;
                // Only a failure on the first page calls pullLayout.b(). page stays the same, so
                // the next bottom reach requests it again.
                if(page == 1) {
                    pullLayout.b();
                }
            }

        };
        // The page number is sent as text together with endId from the previous page; on the first
        // page endId is empty.
        RpcClient2.getInstance().request(this, RpcClient2.getApi().loadHomeDanceMore(action, page + "", endId, ""), callback);
    }

    private Videoinfo.VideoinfoRequestData convertToRequestData(List<VideoAttentionModel> data, RpcResponse.RequestInfo info) {
        // Returns null unless both a non-empty list and request info are present. Otherwise it
        // copies the page size, end id and message from info and converts each model to a
        // Videoinfo in order.
        Videoinfo.VideoinfoRequestData body = null;
        if (data != null && !data.isEmpty() && info != null) {
            body = new Videoinfo.VideoinfoRequestData();
            body.datas = new ArrayList<Videoinfo>();
            body.pagesize = info.getPageSize();
            body.endid = info.getEndId();
            body.msg = info.getMsg();
            for (VideoAttentionModel videoAttentionModel : data) {
                body.datas.add(com.bokecc.dance.models.VideoAttentionModel.convertFromNet(videoAttentionModel).convertVideoInfo());
            }
        }
        return body;
    }

    protected void onDataLoaded(Videoinfo.VideoinfoRequestData data) {
        if (data != null && data.datas != null) {
            // 更新endId, 以便下次分页
            this.endId = data.endid;

            // The first page replaces videoList and hands it to the adapter; later pages are
            // stamped and appended to the adapter only.
            if (page == 1) {
                videoList.clear();
                // 页码+位置记录
                videoList.addAll(fillPageInfo(data.datas));
                if (adapter != null) {
                    adapter.setVideoList(videoList);
                }
            } else {
                if (adapter != null) {
                    adapter.appendVideoList(fillPageInfo(data.datas));
                }
            }
            page++;
            // A short page ends paging: with a pagesize of 20, a page of 12 sets hasMore to false,
            // while a full page of 20 leaves it true.
            if (data.datas.size() < data.pagesize) {
                hasMore = false;
            }
        } else {
            // Null data, from an empty list or a missing request info, also ends paging.
            hasMore = false;
        }
        // When no end id came back, this falls back to the id of the last item in videoList.
        if (TextUtils.isEmpty(endId) && videoList != null && videoList.size() > 0) {
            endId = videoList.get(videoList.size() - 1).id;
        }
    }

    /**
     * 对每个视频记录页码+位置
     *
     * @param list
     * @return 列表
     */
    private ArrayList<Videoinfo> fillPageInfo(ArrayList<Videoinfo> list) {
        // Changes and returns the same list. The page stamped is the one just loaded, because
        // onDataLoaded increments page only afterwards.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).page = "" + page;
                list.get(i).position = "" + positionCounter++;
            }
        }
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Player state follows the fragment through static PlayerManager calls: resumed here and
        // paused in onPause.
        PlayerManager.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        PlayerManager.pause();
    }

    /**
     * True only when PlayerManager has a current view and that view reports it is playing.
     */
    public boolean isVideoPlaying() {
        return PlayerManager.getInstance().getCurrentView() != null && PlayerManager.getInstance().getCurrentView().isPlaying();
    }


    /**
     * Posted with a 500 ms delay. It holds the fragment through a WeakReference, so a pending post
     * does not keep it alive, and it does nothing once the fragment is gone.
     */
    private static class ReportDisplayTask implements Runnable {
        WeakReference<BMoreVideoListFragment> fragmentRef;

        ReportDisplayTask(BMoreVideoListFragment fragment) {
            fragmentRef = new WeakReference<BMoreVideoListFragment>(fragment);
        }

        @Override
        public void run() {
            BMoreVideoListFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.reportVisibleVideos();
            }
        }
    }

    private void reportVisibleVideos() {
        // Skips the report when the fragment is detached or its views do not exist yet, since the
        // delayed task can run late.
        if(!isAdded() || recyclerView == null) return;
        try {
            int[] array = getVisibleRange(recyclerView);
            LogUtils.debug("BMoreVideoListFragment", "sendVideoDisplay array---" + array.toString());
            // Subtracts one from both ends and clamps at 0: the range {3, 11} from getVisibleRange
            // becomes 2 to 10, and {0, 1} becomes 0 to 0.
            int startExposurePosition = array[0] - 1;
            int lastExposurePosition = array[1] - 1;
            startExposurePosition = startExposurePosition >= 0 ? startExposurePosition : 0;
            lastExposurePosition = lastExposurePosition >= 0 ? lastExposurePosition : 0;
            LogUtils.debug("BMoreVideoListFragment", "sendVideoDisplay start---" + startExposurePosition + " ,last " + lastExposurePosition);
            // The tracker is built and not kept; the report relies on its constructor alone.
            new ExposureTracker(startExposurePosition,lastExposurePosition,source, null,videoList,null,false);
        } catch (Exception e) {
            // Any failure, such as the layout manager cast, is printed and the report is skipped.
            e.printStackTrace();
        }
    }

    private int[] getVisibleRange(RecyclerView recyclerView) {
        // Returns {first, last + 1}, using the smaller first-visible position of the two columns
        // and the larger last-visible one. First {4, 3} and last {9, 10} give {3, 11}. An entry
        // stays 0 when fewer than two spans come back.
        int[] array = new int[]{0, 0};
        int[] firstVisibleItems = ((StaggeredGridLayoutManager) this.recyclerView.getLayoutManager()).findFirstVisibleItemPositions(null);
        LogUtils.info("BMoreVideoListFragment", "onScrollStateChanged:firstVisibleItems  firstVisibleItems[0]--" + firstVisibleItems[0] + " firstVisibleItems[1] " + firstVisibleItems[1]);
        int[] lastVisibleItems = ((StaggeredGridLayoutManager) this.recyclerView.getLayoutManager()).findLastVisibleItemPositions(null);
        LogUtils.info("BMoreVideoListFragment", "onScrollStateChanged:lastVisibleItems  lastVisibleItems[0]--" + lastVisibleItems[0] + " lastVisibleItems[1] " + lastVisibleItems[1]);
        if (firstVisibleItems.length > 1) {
            if (firstVisibleItems[0] > firstVisibleItems[1]) {
                array[0] = firstVisibleItems[1];
            } else {
                array[0] = firstVisibleItems[0];
            }
        }
        if (lastVisibleItems.length > 1) {
            if (lastVisibleItems[0] > lastVisibleItems[1]) {
                array[1] = lastVisibleItems[0] + 1;
            } else {
                array[1] = lastVisibleItems[1] + 1;
            }
        }
        return array;
    }

    /**
     * Lets the host pass follow results on to the adapter; does nothing before the adapter exists.
     */
    public void forwardActivityResult(int requestCode, Intent data) {
        if(adapter != null) adapter.onFollowResult(requestCode, data);
    }

    /**
     * Uses the application context, so the toast does not depend on this fragment still being
     * attached when the 500 ms delay ends.
     */
    private static class NetworkErrorToast implements Runnable {
        @Override
        public void run() {
            ToastUtils.getInstance().showToast(GlobalApplication.getAppContext().getApplicationContext(), "网络连接失败!请检查网络是否打开");
        }
    }
}
