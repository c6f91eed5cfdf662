/*
 * Shows one theme's page: a two-column staggered grid of short videos under a header that has
 * "hot" and "new" sort tabs. The grid is filled page by page from a remote list call, and each
 * list response also starts a second call that fills the title, background, description,
 * participant count and share button. onCreateView builds the title bar, grid, listeners and
 * header, then calls refresh, which resets paging and has requestPage fetch page 1. Reaching the
 * end of the grid fetches the next page, and each idle scroll reports the visible range to
 * ExposureTracker. The public fields are read during view creation, requests and clicks, so
 * callers set them before the view is created.
 */
package com.bokecc.tinyvideo.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.bokecc.basic.rpc.ApiCallback;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.utils.PrefUtils;
import com.bokecc.basic.utils.EventUtils;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.CameraUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.requests.ExposureTracker;
import com.bokecc.dance.fragment.BaseFragment;
import com.bokecc.dance.models.ActiveModel;
import com.bokecc.dance.models.VideoMp3TinyVideoModel;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.views.pulltozoomview.PullToZoomAdapter;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.bokecc.tinyvideo.adapter.TinyVideoAdapter;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;
import com.ixdatia.datasdk.model.VideoMp3TinyVideoBaseModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class ActiveFragment extends BaseFragment {

    private Activity activity;
    private LayoutInflater layoutInflater;
    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private TinyVideoAdapter<VideoMp3TinyVideoModel> adapter;
    /**
     * Supplies fromType at view creation, picks the event label on the record button, and is
     * handed to the recorder.
     */
    public TinyMp3ItemModel tinyMp3Item;
    /**
     * Passed with themeType to the adapter and to every ExposureTracker report.
     */
    public String themeId;
    public String themeType;
    /**
     * Its pid selects which list and header info are fetched, and a null value sends a null pid;
     * loadActiveInfo creates it when null and overwrites id and name, and the record button passes
     * it on.
     */
    public ActiveModel.Active active;
    private FrameLayout headerContainer;

    private LinearLayout emptyView;
    private ImageView backIcon;
    private TextView titleView;
    private ImageView shareButton;
    private ImageView paisheButton;
    private ImageView backgroundView;
    private ProgressBar progressBar;

    private TextView headerText;
    private TextView hotTab;
    private TextView newTab;
    private TextView peopleCount;

    private String fromType;

    /**
     * Set true when a request starts and false when the latest one finishes; onLoadMore does
     * nothing while it is true.
     */
    private boolean isLoading = false;
    /**
     * Set once a page returns fewer items than the server page size; refresh clears it.
     */
    private boolean isLastPage = false;
    /**
     * Incremented for every request; a callback whose captured number no longer matches drops its
     * result, so a slow response for the old sort cannot land after a tab switch.
     */
    private int requestSeq = 0;
    /**
     * Backs the adapter; videoInfoList is appended in the same loop, so index i refers to the same
     * video in both lists.
     */
    private List<VideoMp3TinyVideoModel> videoList = new ArrayList<>();
    private ArrayList<Videoinfo> videoInfoList = new ArrayList<>();

    /**
     * One-shot flag: the first non-empty page 1 schedules an exposure report and clears it, and
     * switching to a different sort tab sets it again.
     */
    private boolean shouldScrollOnLoad = true;

    /**
     * One-based number of the next page to request; it only advances after a non-empty response.
     */
    private int page = 1;
    /**
     * "1" is the hot tab and "2" the new tab, matching the click handlers and updateTabStyles.
     */
    private String sortType = "1";

    private static final String TAG = ActiveFragment.class.getSimpleName();

    public String source = "";

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        layoutInflater = activity.getLayoutInflater();
    }

    public static ActiveFragment newInstance() {
        ActiveFragment fragment = new ActiveFragment();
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
        // Views are bound here before initViews looks them up, and the header is built inside
        // initViews, so the header views exist before the first request.
        View rootView = inflater.inflate(R.layout.fragment_active, container, false);
        ButterKnife.bind(this, rootView);

        if (tinyMp3Item != null) {
            fromType = tinyMp3Item.getFromType();
        }

        initViews(rootView);

        // Starts the first load without forcing a scroll to the top.
        refresh(false);

        return rootView;
    }

    private TextView backText;

    private void initTitleBar(View rootView) {
        backText = (TextView) rootView.findViewById(com.evdaro.dance.R.id.tv_back);
        backIcon = (ImageView) rootView.findViewById(com.evdaro.dance.R.id.ivback);
        titleView = (TextView) rootView.findViewById(com.ixdatia.libijk.R.id.title);
        shareButton = (ImageView) rootView.findViewById(com.evdaro.dance.R.id.ivfinish);

        // The text back button is shown and the icon hidden; the click is ignored once the
        // fragment has no activity.
        titleView.setVisibility(View.VISIBLE);
        backText.setVisibility(View.VISIBLE);
        backIcon.setVisibility(View.GONE);

        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
    }

    @Override
    protected void lazyLoad() {

    }

    private void initViews(View rootView) {

        initTitleBar(rootView);

        backgroundView = (ImageView) rootView.findViewById(R.id.iv_background);
        backgroundView.setImageResource(R.drawable.icon_feature_beijing);
        emptyView = (LinearLayout) rootView.findViewById(R.id.ll_empty_view);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        paisheButton = (ImageView) rootView.findViewById(R.id.iv_paishe);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rcv_attention);
        // Two vertical columns; loadItemsInRange relies on this span count when reading the
        // visible positions.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TinyVideoAdapter<>(activity);
        // With a header, adapter position 0 is the header and video i sits at adapter position i +
        // 1, which is why refreshRange starts at 1 and loadItemsInRange subtracts 1.
        adapter.setHasHeader(true);
        adapter.setThemeInfo(themeId, themeType);
        recyclerView.setAdapter(adapter);
        // Without an item animator, refreshRange changes are drawn in place with no animation.
        recyclerView.setItemAnimator(null);

        recyclerView.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onLoadMore() {
                super.onLoadMore();
                // Ignored while a page is in flight or after the last page, so each scroll to the
                // end starts at most one request.
                if (!isLoading && !isLastPage) {
                    requestPage(false, sortType);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Exposure is reported only when scrolling stops, not on every scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    loadItemsInRange(recyclerView);
                }
            }
        });

        paisheButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }

                if (!CameraUtils.isCameraAvailable()) {
                    ToastUtils.getInstance().showToast(activity, "当前设备不支持拍小视频");
                    return;
                }

                // The event label depends on where the page was opened from: message featured
                // theme 3, recommended featured theme 4, push 5, anything else 1.
                if ("FROM_TYPE_MESSAGE_FEATURED_THEME".equals(tinyMp3Item.getFromType())) {
                    EventUtils.onEvent(getActivity(), "EVENT_TINY_VIDEO_ACTIVE_TO_PAISHE", "3");
                } else if ("FROM_TYPE_RECOMMEND_FEATURED_THEME".equals(tinyMp3Item.getFromType())) {
                    EventUtils.onEvent(getActivity(), "EVENT_TINY_VIDEO_ACTIVE_TO_PAISHE", "4");
                } else if ("FROM_TYPE_PUSH".equals(tinyMp3Item.getFromType())) {
                    EventUtils.onEvent(getActivity(), "EVENT_TINY_VIDEO_ACTIVE_TO_PAISHE", "5");
                } else {
                    EventUtils.onEvent(getActivity(), "EVENT_TINY_VIDEO_ACTIVE_TO_PAISHE", "1");
                }

                IntentUtils.startTinyVideoRecord(getActivity(), tinyMp3Item, PrefUtils.getCameraConfig(GlobalApplication.getAppContext()), false, active);
            }
        });

        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }

                if (!CameraUtils.isCameraAvailable()) {
                    ToastUtils.getInstance().showToast(activity, "当前设备不支持拍小视频");
                    return;
                }

                // The empty-view path always uses label 2, passes true instead of false, and does
                // not pass the active theme.
                EventUtils.onEvent(getActivity(), "EVENT_TINY_VIDEO_ACTIVE_TO_PAISHE", "2");

                IntentUtils.startTinyVideoRecord(getActivity(), tinyMp3Item, PrefUtils.getCameraConfig(GlobalApplication.getAppContext()), true);
            }
        });

        initHeader(recyclerView);
    }

    /**
     * Takes the smaller of the two columns' first visible positions and the larger of their last
     * visible positions plus one, then subtracts one from each if positive. For example, first [1,
     * 2] and last [5, 6] give 1 and 7, which become 0 and 6. If the arrays have fewer than two
     * entries, both values stay 0.
     */
    public void loadItemsInRange(RecyclerView recyclerView) {
        int firstVisibleItemPosition = 0;
        int lastVisibleItemPosition = 0;
        int[] manager = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPositions(null);
        int[] manager1 = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPositions(null);
        if (manager.length > 1) {
            if (manager[0] > manager[1]) {
                firstVisibleItemPosition = manager[1];
            } else {
                firstVisibleItemPosition = manager[0];
            }
        }
        if (manager1.length > 1) {
            if (manager1[0] > manager1[1]) {
                lastVisibleItemPosition = manager1[0] + 1;
            } else {
                lastVisibleItemPosition = manager1[1] + 1;
            }
        }
        firstVisibleItemPosition = firstVisibleItemPosition > 0 ? firstVisibleItemPosition - 1 : firstVisibleItemPosition;
        lastVisibleItemPosition = lastVisibleItemPosition > 0 ? lastVisibleItemPosition - 1 : lastVisibleItemPosition;

        // Built only for its effect; the object is not kept.
        new ExposureTracker(
                firstVisibleItemPosition,
                lastVisibleItemPosition,
                themeId,
                themeType,
                videoInfoList,
                null,
                false, source);
    }

    /**
     * Paging is reset before the network check, so with no network a toast is shown, nothing is
     * fetched, and the next successful request starts at page 1.
     */
    public void refresh(boolean forceTop) {
        isLastPage = false;
        page = 1;
        if (forceTop && recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }

        if (!NetWorkHelper.isNetworkAvailable(GlobalApplication.getAppContext())) {
            ToastUtils.getInstance().showToast("请检查网络是否连接");
            return;
        }

        requestPage(true, sortType);
    }

    /**
     * clearList means the response replaces the list instead of appending to it; the sortType
     * parameter shadows the field with the same value at every call site.
     */
    private void requestPage(final boolean clearList, String sortType) {
        isLoading = true;
        final int seq = ++requestSeq;
        ApiClient.getInstance(RpcClient.getBaseUrl()).getBasicService().getThemeLiteVideo(active == null ? null : active.pid, page, sortType).enqueue(new ApiCallback<List<VideoMp3TinyVideoBaseModel>>() {
            @Override
            public void onSuccess(Call<BaseModel<List<VideoMp3TinyVideoBaseModel>>> call, BaseModel<List<VideoMp3TinyVideoBaseModel>> model) {
                // Stale responses return before isLoading is touched, because the newer request
                // still owns it.
                if (seq != requestSeq) {
                    return;
                }
                isLoading = false;

                // The header info is fetched again on every response, success or failure.
                loadActiveInfo();

                // Both lists are cleared only once the new page has arrived, so the old items stay
                // visible while the request is running.
                if (clearList) {
                    if (recyclerView != null) {
                        recyclerView.scrollToPosition(0);
                    }
                    videoList.clear();
                    videoInfoList.clear();
                }

                if (model != null && model.getDatas() != null && model.getDatas().size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    // Read before appending and includes the header, so it is the adapter position
                    // of the first new item.
                    final int startCount = adapter.getItemCount();
                    for (int i = 0; i < model.getDatas().size(); i++) {
                        VideoMp3TinyVideoBaseModel mp3TinyVideo = model.getDatas().get(i);
                        videoList.add(VideoMp3TinyVideoModel.convertFromNet(mp3TinyVideo));
                        // convertFromNet runs a second time here to build the Videoinfo for the
                        // parallel exposure list.
                        videoInfoList.add(VideoMp3TinyVideoModel.convertFromNet(mp3TinyVideo).convertVideoInfo());
                    }

                    if (adapter != null) {
                        adapter.setData(videoList);
                        showCount(clearList, startCount);
                    }

                    // For example, a page size of 20 with 13 items returned marks the last page;
                    // exactly 20 items allows another request, which may come back empty.
                    isLastPage = model.getDatas().size() < model.getPagesize();

                    // Only the first page after an open or a sort change schedules an exposure
                    // report, posted 500 ms later, because no scroll has happened yet to trigger
                    // one.
                    if (page == 1 && shouldScrollOnLoad) {
                        shouldScrollOnLoad = false;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadItemsInRange(recyclerView);
                            }
                        }, 500);
                    }

                    page++;
                } else {
                    // An empty response on a refresh still pushes the now-empty list so old items
                    // disappear; refreshRange is called with 1 and 0.
                    if (clearList && adapter != null) {
                        adapter.setData(videoList);
                        adapter.refreshRange(1, videoList.size());
                    }
                    // Later empty pages leave the existing list shown, and page is not advanced.
                    if (page == 1) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }

            // On a refresh the range starts at 1, the first item after the header; otherwise it
            // starts at the previous item count. For example, a header plus 20 items gives
            // startCount 21, so after a second page of 20 it refreshes from 21 to 40.
            private void showCount(boolean clearList, final int startCount) {
                int count = startCount;
                if (clearList) {
                    count = 1;
                }
                LogUtils.debug(TAG, "run: startcount--" + count + "--list.size--" + videoList.size());
                adapter.refreshRange(count, videoList.size());
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                loadActiveInfo();
                // Only the latest request may clear the flag, as on the success path.
                if (seq == requestSeq) {
                    isLoading = false;
                }
            }

            @Override
            public void onFailure(Call<BaseModel<List<VideoMp3TinyVideoBaseModel>>> call, Throwable t) {
                loadActiveInfo();
                // getString needs the fragment attached, so the toast is skipped after detach.
                if (isAdded()) {
                    ToastUtils.getInstance().showToast(getString(R.string.load_fail), Toast.LENGTH_SHORT);
                }
                if (seq == requestSeq) {
                    isLoading = false;
                }
            }
        });
    }

    private void initHeader(RecyclerView recyclerView) {
        // The inflated header is wrapped in a FrameLayout that becomes the header holder's item
        // view; the header's own child views are still looked up from the inflated layout.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.active_header, recyclerView, false);
        headerContainer = new FrameLayout(getContext());
        headerContainer.addView(header);

        PullToZoomAdapter.HeaderHolderConfig holderConfig = new PullToZoomAdapter.HeaderHolderConfig<>(0, new RecyclerView.ViewHolder(headerContainer) {
            @Override
            public String toString() {
                return super.toString();
            }
        });
        adapter.addHeader(holderConfig);

        headerText = (TextView) header.findViewById(R.id.tv_header_view);
        hotTab = (TextView) header.findViewById(R.id.tv_hot);
        newTab = (TextView) header.findViewById(R.id.tv_new);
        peopleCount = (TextView) header.findViewById(R.id.tv_people);

        hotTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting the already active tab still refreshes and scrolls to the top but does
                // not re-arm the exposure report.
                if (!"1".equals(sortType)) {
                    shouldScrollOnLoad = true;
                }
                sortType = "1";
                // refresh gives the new request a higher sequence number, so any response still
                // pending for the old sort is dropped.
                refresh(true);
                updateTabStyles();
            }
        });

        newTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"2".equals(sortType)) {
                    shouldScrollOnLoad = true;
                }
                sortType = "2";
                refresh(true);
                updateTabStyles();
            }
        });
    }

    /**
     * The selected tab gets 14dp white text and the other 12dp white_50; dp values are converted
     * to pixels and truncated to int.
     */
    private void updateTabStyles() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        if (sortType.equals("1")) {
            hotTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, dm));
            hotTab.setTextColor(getContext().getResources().getColor(R.color.white));

            newTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm));
            newTab.setTextColor(getContext().getResources().getColor(R.color.white_50));
        } else {
            newTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, dm));
            newTab.setTextColor(getContext().getResources().getColor(R.color.white));

            hotTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm));
            hotTab.setTextColor(getContext().getResources().getColor(R.color.white_50));
        }
    }

    /**
     * Fills the header from the theme info; a failure is ignored, so the header keeps whatever it
     * showed before.
     */
    private void loadActiveInfo() {
        ApiClient.getInstance(RpcClient.getBaseUrl()).getBasicService().getActiveInfo(active == null ? null : active.pid).enqueue(new ApiCallback<com.ixdatia.datasdk.model.ActiveModel>() {
            @Override
            public void onSuccess(Call<BaseModel<com.ixdatia.datasdk.model.ActiveModel>> call, BaseModel<com.ixdatia.datasdk.model.ActiveModel> model) {
                final com.ixdatia.datasdk.model.ActiveModel activeModel = model.getDatas();
                if (activeModel != null) {
                    if (!TextUtils.isEmpty(activeModel.getPic())) {
                        ImageLoader.loadImage(ImageUrlUtils.getImageUrl(activeModel.getPic()), backgroundView);
                    }

                    // Only id and name are written, so pid, which requestPage and this method use,
                    // is left as it was.
                    if (active == null) {
                        active = new ActiveModel.Active();
                    }
                    active.id = activeModel.getId();
                    active.name = activeModel.getTitle();

                    // The title is wrapped in # marks, and the same form appears in the share
                    // text.
                    titleView.setText("#" + activeModel.getTitle() + "#");
                    peopleCount.setText(activeModel.getNum());

                    // 头部描述
                    if (!TextUtils.isEmpty(activeModel.getContent())) {
                        headerText.setVisibility(View.VISIBLE);
                        headerText.setText(activeModel.getContent());
                    } else {
                        headerText.setVisibility(View.GONE);
                    }

                    // The share button is shown only when a share URL exists; the listener reads
                    // the title and URL from this response.
                    if (!TextUtils.isEmpty(activeModel.getShare_url())) {
                        shareButton.setVisibility(View.VISIBLE);
                        shareButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityNavigator.startShare(activity, "", activeModel.getShare_url(), "舞悦,咱百姓的舞台", "", "我在舞悦参加#" + activeModel.getTitle() + "#活动，太精彩了，快来加入吧！", "分享", 2, "8");
                            }
                        });
                    } else {
                        shareButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseModel<com.ixdatia.datasdk.model.ActiveModel>> call, Throwable t) {
            }
        });
    }
}
