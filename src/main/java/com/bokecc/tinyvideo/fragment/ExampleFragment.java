/*
 * Shows a two-column staggered grid of short videos linked to one music item (`itemId`). It can
 * also show a header strip of user avatars with hot/new sort tabs, and offers buttons that open
 * video recording. `onCreateView` copies settings from `tinyMp3Item`, builds the views in
 * `initViews`, and then calls `refresh`, which starts the first video page and the header people
 * request. `loadVideos` pages through results using `pageIndex`, guarded by `loading` and
 * `noMoreData`; a sequence number makes sure only the newest request's response changes the lists.
 * Visible grid positions go to `ExposureTracker`, drawn from `videoInfoList`, which is kept
 * index-aligned with `videoList`.
 */
package com.bokecc.tinyvideo.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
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
import com.bokecc.basic.utils.CameraUtils;
import com.bokecc.basic.utils.EventUtils;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.PrefUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.fragment.BaseFragment;
import com.bokecc.dance.models.ActiveModel;
import com.bokecc.dance.models.VideoMp3TinyVideoModel;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.requests.ExposureTracker;
import com.bokecc.dance.views.pulltozoomview.PullToZoomAdapter;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.bokecc.tinyvideo.adapter.TinyVideoAdapter;
import com.bokecc.tinyvideo.model.TinyVideoHeaderModel;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;
import com.ixdatia.datasdk.model.UserBaseModel;
import com.ixdatia.datasdk.model.VideoMp3TinyVideoBaseModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Paging state lives in fields shared by the scroll listener, the tab click handlers and the
 * network callbacks. The public fields (`tinyMp3Item`, `active`, `sourceId`, `sourceType`,
 * `extraTag`) must be set by the creator before the view is created, because `onCreateView` and
 * `initViews` read them.
 */
public class ExampleFragment extends BaseFragment {
    private static final String TAG = ExampleFragment.class.getSimpleName();
    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
    }

    /**
     * Caches the activity and its inflater; the activity is later handed to the video adapter and
     * to the record buttons' toasts.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        inflater = activity.getLayoutInflater();
    }

    private LayoutInflater inflater;
    private RecyclerView recyclerView;
    private Activity activity;
    private TinyVideoAdapter<VideoMp3TinyVideoModel> videoAdapter;
    private LinearLayout llEmptyView;
    private ProgressBar progressBar;
    private TextView paisheButton;
    private TextView hotView;
    private TextView newView;
    /**
     * Set to true when a page request starts, and cleared only by the callbacks of the newest
     * request.
     */
    private boolean loading = false;
    /**
     * Becomes true when a page returns fewer items than the server page size; only `refresh`
     * resets it.
     */
    private boolean noMoreData = false;
    /**
     * `videoList` and `videoInfoList` get one entry per video in the same order, so an index in
     * one matches the other; `videoInfoList` feeds the exposure reports.
     */
    private List<VideoMp3TinyVideoModel> videoList = new ArrayList<>();
    private ArrayList<Videoinfo> videoInfoList = new ArrayList<>();
    /**
     * True at start and after switching to a different tab; the first non-empty page 1 that
     * follows schedules one exposure report and clears it.
     */
    private boolean shouldScrollToTop = true;
    /**
     * Page numbers start at 1; the counter moves forward only after a non-empty page arrives.
     */
    private int pageIndex = 1;
    private FrameLayout flHeader;
    private StaggeredGridLayoutManager layoutManager;
    /**
     * `"1"` selects the hot tab and `"2"` the new tab, as `updateTabStyle` shows; the value is
     * sent as the order argument of each video request.
     */
    private String orderType = "1";
    /**
     * Each `loadVideos` call takes the next value. Example: a refresh starts request 3 while
     * request 2 is still pending; when request 2 answers, 2 != 3, so its data and its `loading`
     * reset are ignored.
     */
    private int videoRequestSeq = 0;

    public static ExampleFragment newInstance() {
        ExampleFragment fragment=new ExampleFragment();
        return fragment;
    }

    /**
     * `onCreateView` copies its id, name, from-type and show-type; `loadPeopleInfo` later
     * overwrites its name, mp3 url and genre from the server.
     */
    public TinyMp3ItemModel tinyMp3Item;
    private TextView tvBack;
    private ImageView ivBack;
    private TextView titleView;
    public ActiveModel.Active active;
    private String fromType;
    /**
     * Sent as both id arguments of the video and people requests.
     */
    public String itemId = "0";
    public String itemName = "";
    public String sourceId;
    public String sourceType;
    public String extraTag = "";
    /**
     * API names passed as the first argument of the service calls; `loadVideos` picks between the
     * lite video and small video names by `showType`.
     */
    private String liteVideoApi = "get_mp3_lite_video";
    private String litePeopleApi = "get_lite_mp3_people";
    private String themeApi = "choice_theme";
    private String playlistPeopleApi = "get_lite_playlist_people";
    private String smallVideoApi = "choice_small_video";
    /**
     * `"2"` uses the music background, builds the header and loads people info; `"6"` uses the
     * small video API, another background and no header.
     */
    private String showType = "2";
    private ImageView backgroundView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Nothing happens here; the first load is started by `onCreateView` through `refresh`.
     */
    @Override
    protected void lazyLoad() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is returned to the fragment manager, which attaches it, so it is not attached
        // to `container` here.
        View originView = inflater.inflate(R.layout.fragment_example, container, /*attachToRoot*/false);
        ButterKnife.bind(this, originView);
        // These values must be copied before `initViews`, which reads `showType` and `fromType`.
        if (tinyMp3Item != null) {
            itemId = tinyMp3Item.getId();
            itemName = tinyMp3Item.getName();
            fromType = tinyMp3Item.getFromType();
            showType = tinyMp3Item.getShowType();
        }
        initViews(originView);
        // The grid is new, so there is nothing to scroll back.
        refresh(false);
        return originView;
    }

    /**
     * The view ids come from other R classes. The title gets a suffix when the item's genre is the
     * accompany-lyric type. The text back button triggers the activity's back handling, and the
     * image back button is hidden.
     */
    private void initTitleBar(View view) {
        tvBack = (TextView) view.findViewById(com.evdaro.dance.R.id.tv_back);
        ivBack = (ImageView) view.findViewById(com.evdaro.dance.R.id.ivback);
        titleView = (TextView) view.findViewById(com.ixdatia.libijk.R.id.title);
        if (!TextUtils.isEmpty(itemName)) {
            if (tinyMp3Item.getGenre() == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC) {
                titleView.setText(itemName + "(K歌版)");
            } else {
                titleView.setText(itemName);
            }
        }
        titleView.setVisibility(View.VISIBLE);
        tvBack.setVisibility(View.VISIBLE);
        ivBack.setVisibility(View.GONE);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
    }

    /**
     * Order matters: the adapter must exist before `initHeader`, since that method registers the
     * header with `videoAdapter`.
     */
    private void initViews(View view) {
        initTitleBar(view);
        backgroundView = (ImageView) view.findViewById(R.id.iv_background);
        if ("2".equals(showType)) {
            backgroundView.setImageResource(R.drawable.yinyuebeijing);
        } else if ("6".equals(showType)) {
            backgroundView.setImageResource(R.drawable.icon_feature_beijing);
        }
        llEmptyView = (LinearLayout) view.findViewById(R.id.ll_empty_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        paisheButton = (TextView) view.findViewById(R.id.tv_paishe);
        recyclerView = (RecyclerView) view.findViewById(R.id.rcv_attention);
        // Two vertical spans; `requestVisibleItems` relies on this manager type when it casts.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        videoAdapter = new TinyVideoAdapter<>(activity);
        videoAdapter.setMp3Mode(true);
        videoAdapter.setFromType(fromType);
        videoAdapter.setSource(sourceId, sourceType);
        recyclerView.setAdapter(videoAdapter);
        // With no item animator, the range refreshes from `refreshRange` redraw items without
        // change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onLoadMore() {
                super.onLoadMore();
                // The loading flag stops a second page request while one is in flight. Every
                // callback path of the latest request clears it again.
                if (!loading && !noMoreData) {
                    loadVideos(false, orderType);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Exposure is reported only when scrolling settles, not on every scroll step.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    requestVisibleItems(recyclerView);
                }
            }
        });
        paisheButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A recording screen opens only if a camera is available; otherwise a toast is
                // shown. For `showType` `"2"` the fourth argument is `true`, and `active` is
                // passed in both branches.
                if (getActivity() != null) {
                    if (CameraUtils.isCameraAvailable()) {
                        EventUtils.onEvent(getActivity(), "EVENT_TINY_VIDEO_MP3_TO_PAISHE", "1");
                        if ("2".equals(showType)) {
                            IntentUtils.startTinyVideoRecord(getActivity(), tinyMp3Item, PrefUtils.getCameraConfig(GlobalApplication.getAppContext()), true, active);
                        } else {
                            IntentUtils.startTinyVideoRecord(getActivity(), tinyMp3Item, PrefUtils.getCameraConfig(GlobalApplication.getAppContext()), false, active);
                        }
                    } else {
                        ToastUtils.getInstance().showToast(activity, "当前设备不支持拍小视频");
                    }
                }
            }
        });
        llEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty view also opens recording, but it logs event value `"2"` instead of
                // `"1"` and uses the overload without `active`.
                if (getActivity() != null) {
                    if (CameraUtils.isCameraAvailable()) {
                        EventUtils.onEvent(getActivity(), "EVENT_TINY_VIDEO_MP3_TO_PAISHE", "2");
                        IntentUtils.startTinyVideoRecord(getActivity(), tinyMp3Item, PrefUtils.getCameraConfig(GlobalApplication.getAppContext()), true);
                    } else {
                        ToastUtils.getInstance().showToast(activity, "当前设备不支持拍小视频");
                    }
                }
            }
        });
        // For `showType` `"6"` no header is built, so `hotView`, `newView` and `peopleView` stay
        // null; `loadPeopleInfo` touches `peopleView` only when `showType` is `"2"`.
        if (!"6".equals(showType)) {
            initHeader(recyclerView);
        }
    }

    /**
     * Takes the smaller first-visible position of the two spans and the larger last-visible
     * position plus one, then lowers each nonzero value by one. Example: first `{3,2}` and last
     * `{9,10}` give first 2 and last 11, then 1 and 10. Arrays with one span give 0 and 0. The
     * tracker object is not kept; only its construction happens here.
     */
    public void requestVisibleItems(RecyclerView recyclerView) {
        int first;
        int[] firstVisibleItems = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPositions((int[]) null);
        int[] lastVisibleItems = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPositions((int[]) null);
        if (firstVisibleItems.length > 1) {
            if (firstVisibleItems[0] > firstVisibleItems[1]) {
                first = firstVisibleItems[1];
            } else {
                first = firstVisibleItems[0];
            }
        } else {
            first = 0;
        }
        int last;
        if (lastVisibleItems.length > 1) {
            if (lastVisibleItems[0] > lastVisibleItems[1]) {
                last = lastVisibleItems[0] + 1;
            } else {
                last = lastVisibleItems[1] + 1;
            }
        } else {
            last = 0;
        }
        if (first > 0) first -= 1;
        if (last > 0) last -= 1;
        new ExposureTracker(first, last, sourceId, sourceType, videoInfoList, null, false, extraTag);
    }

    public void refresh(boolean scrollUp) {
        // Resets paging so the next request asks for page 1 again.
        noMoreData = false;
        pageIndex = 1;
        if (scrollUp && recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
        // When offline, no request is sent and `loading` is left as it was.
        if (!NetWorkHelper.isNetworkAvailable(GlobalApplication.getAppContext())) {
            ToastUtils.getInstance().showToast("请检查网络是否连接");
        } else {
            // The video and people requests run side by side; the people request reads `pageIndex`
            // after it has been reset to 1.
            loadVideos(true, orderType);
            loadPeopleInfo();
        }
    }

    private void loadVideos(final boolean isRefresh, final String order) {
        loading = true;
        // Captured in the callback, so each response can tell whether it still belongs to the
        // newest request.
        final int seq = ++videoRequestSeq;
        String api = liteVideoApi;
        if ("2".equals(showType)) {
            api = liteVideoApi;
        } else if ("6".equals(showType)) {
            api = smallVideoApi;
        }
        // `pageIndex` is read when the request is sent; the callback increments it only after data
        // arrives.
        ApiClient.getInstance(RpcClient.getHost()).getBasicService().getMp3LiteVideo(api, itemId, itemId, pageIndex, order)
                .enqueue(new ApiCallback<List<VideoMp3TinyVideoBaseModel>>() {

            @Override
            public void onSuccess(Call<BaseModel<List<VideoMp3TinyVideoBaseModel>>> call, BaseModel<List<VideoMp3TinyVideoBaseModel>> model) {
                if (seq != videoRequestSeq) {
                    return;
                }
                loading = false;
                // Old items stay on screen until the refresh answers, and then both parallel lists
                // are emptied together.
                if (isRefresh) {
                    if (recyclerView != null) {
                        recyclerView.scrollToPosition(0);
                    }
                    videoList.clear();
                    videoInfoList.clear();
                }
                if (model != null && model.getDatas() != null && model.getDatas().size() > 0) {
                    llEmptyView.setVisibility(View.GONE);
                    // The item count is taken before new videos are added, so an append refreshes
                    // only from the old end onward.
                    int startcount = videoAdapter.getItemCount();
                    for (int i = 0; i < model.getDatas().size(); i++) {
                        VideoMp3TinyVideoBaseModel videoBaseModel = model.getDatas().get(i);
                        videoList.add(VideoMp3TinyVideoModel.convertFromNet(videoBaseModel));
                        // Each item is converted twice, once per list, so the two lists grow in
                        // step.
                        videoInfoList.add(VideoMp3TinyVideoModel.convertFromNet(videoBaseModel).convertVideoInfo());
                    }
                    if (videoAdapter != null) {
                        videoAdapter.setData(videoList);
                        notifyPaging(isRefresh, startcount);
                    }
                    // Example: with a page size of 20, a page of 12 ends paging, while a full page
                    // of 20 lets the next scroll request page `pageIndex` + 1.
                    noMoreData = model.getDatas().size() < model.getPagesize();
                    // The exposure report runs once, 500 ms later, instead of immediately.
                    if (pageIndex == 1 && shouldScrollToTop) {
                        shouldScrollToTop = false;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                requestVisibleItems(recyclerView);
                            }
                        }, 500);

                    }
                    pageIndex++;
                } else if (pageIndex == 1) {
                    if (isRefresh && videoAdapter != null) {
                        videoAdapter.setData(videoList);
                        videoAdapter.refreshRange(1, videoList.size());
                    }
                    llEmptyView.setVisibility(View.VISIBLE);
                }
            }

            // A refresh redraws from position 1; an append starts at the old count. Example: with
            // startcount 21 and 40 videos, the range 21 to 40 is refreshed.
            private void notifyPaging(boolean isRefresh, int startcount) {
                int start = 0;
                if (isRefresh) {
                    start = 1;
                } else {
                    start = startcount;
                }
                LogUtils.debug(TAG,"run: startcount--" + start + "--list.size--" + videoList.size());
                videoAdapter.refreshRange(start, videoList.size());
            }

            // Clears `loading` only for the newest request; a stale failure leaves the newer
            // request's flag in place.
            @Override
            public void onError(String msg) {
                super.onError(msg);
                if (seq == videoRequestSeq) {
                    loading = false;
                }
            }

            // The toast appears only while the fragment is attached, since `getString` needs it.
            // The failure event is sent inside a try block. `loading` is cleared only for the
            // newest request.
            @Override
            public void onError(Call<BaseModel<List<VideoMp3TinyVideoBaseModel>>> call, Throwable e) {
                if (isAdded()) {
                    ToastUtils.getInstance().showToast(getString(R.string.load_fail), Toast.LENGTH_SHORT);
                }
                try {
                    EventUtils.onEvent(GlobalApplication.getAppContext(), "EVENT_RECOMMEND_DATA_FAIL", e.getMessage());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                if (seq == videoRequestSeq) {
                    loading = false;
                }
            }
        });
    }

    /**
     * Inflates the header, wraps it in a FrameLayout and registers it as the adapter's header with
     * config value 0, then wires up the two sort tabs and the people count text.
     */
    private void initHeader(RecyclerView rvHeader) {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header, rvHeader, false);
        initHeaderView(headerView);
        flHeader = new FrameLayout(getContext());
        flHeader.addView(headerView);
        PullToZoomAdapter.HeaderHolderConfig headerHolderConfig = new PullToZoomAdapter.HeaderHolderConfig(0, new RecyclerView.ViewHolder(flHeader) {
            @Override
            public String toString() {
                return super.toString();
            }
        });
        videoAdapter.addHeader(headerHolderConfig);
        hotView = (TextView) headerView.findViewById(R.id.tv_hot);
        newView = (TextView) headerView.findViewById(R.id.tv_new);
        hotView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a real tab change asks for a new exposure report; tapping the current tab
                // still reloads page 1 and scrolls to the top.
                if (!("1".equals(orderType))) {
                    shouldScrollToTop = true;
                }
                orderType = "1";
                // The adapter gets the new order before the reload starts.
                videoAdapter.setOrderType(orderType);

                refresh(true);

                updateTabStyle();
            }
        });
        // Mirror of the hot tab, for order `"2"`.
        newView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!("2".equals(orderType))) {
                    shouldScrollToTop = true;
                }
                orderType = "2";
                videoAdapter.setOrderType(orderType);

                refresh(true);

                updateTabStyle();
            }
        });
        peopleView = (TextView) headerView.findViewById(R.id.tv_people);
    }

    /**
     * The selected tab gets 14dp white text and the other gets 12dp `white_50`. dp is converted to
     * px and truncated; for example, at density 3, 14dp becomes 42px.
     */
    private void updateTabStyle() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int hotTextSize;
        int hotColor;
        int newTextSize;
        int newcolor;
        if ("1".equals(orderType)) {
            hotTextSize = 14;
            hotColor = R.color.white;
            newTextSize = 12;
            newcolor = R.color.white_50;
        } else {
            hotTextSize = 12;
            hotColor = R.color.white_50;
            newTextSize = 14;
            newcolor = R.color.white;
        }
        hotView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, hotTextSize, dm)));
        hotView.setTextColor(getContext().getResources().getColor(hotColor));
        newView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, newTextSize, dm)));
        newView.setTextColor(getContext().getResources().getColor(newcolor));
    }

    /**
     * The same list instance is handed to `headerAdapter`, so clearing and refilling it followed
     * by `notifyDataSetChanged` updates the strip.
     */
    private ArrayList<TinyVideoHeaderModel.HeaderItem> headerItems;
    private PeopleAdapter headerAdapter;
    private TextView peopleView;

    private void initHeaderView(View headerView) {
        headerItems = new ArrayList<>();
        RecyclerView rvHeader = (RecyclerView) headerView.findViewById(R.id.rec_header_view);
        headerAdapter = new PeopleAdapter(headerItems);
        rvHeader.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rvHeader.setAdapter(headerAdapter);
    }

    /**
     * Runs only for `showType` `"2"`. On a non-empty user list, it updates `tinyMp3Item`, the
     * title (only when no item name was known), the people text and the avatar items.
     */
    private void loadPeopleInfo() {
        String api = litePeopleApi;
        if ("2".equals(showType)) {
            api = litePeopleApi;
        }
        if ("2".equals(showType)) {
            ApiClient.getInstance(RpcClient.getHost()).getBasicService().getMp3LitePeople(api, itemId, itemId, pageIndex)
                    .enqueue(new ApiCallback<UserBaseModel>() {

                @Override
                public void onSuccess(Call<BaseModel<UserBaseModel>> call, BaseModel<UserBaseModel> model) {
                    if (model != null && model.getDatas() != null && model.getDatas().getUsers() != null &&
                            model.getDatas().getUsers().size() > 0) {
                        String lite_mp3_people = model.getDatas().lite_mp3_people;
                        String lite_mp3_name = model.getDatas().lite_mp3_name;
                        tinyMp3Item.setName(model.getDatas().lite_mp3_name);
                        tinyMp3Item.setMp3url(model.getDatas().lite_mp3_url);
                        String genre = model.getDatas().getLite_genre();
                        if (!TextUtils.isEmpty(genre)) {
                            int litegenre = 0;
                            try {
                                // A genre that is not a number falls back to 0, and that 0 is
                                // still stored.
                                litegenre = Integer.valueOf(genre);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            tinyMp3Item.setGenre(litegenre);
                        }
                        if (!TextUtils.isEmpty(lite_mp3_name)) {
                            if (TextUtils.isEmpty(itemName)) {
                                if (tinyMp3Item.getGenre() == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC) {
                                    titleView.setText(lite_mp3_name + "(K歌版)");
                                } else {
                                    titleView.setText(lite_mp3_name);
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(lite_mp3_people)) {
                            peopleView.setText(lite_mp3_people);
                        }
                        // Replaces the header items instead of appending, so repeated refreshes
                        // don't duplicate avatars.
                        headerItems.clear();
                        TinyVideoHeaderModel videoHeaderModel = TinyVideoHeaderModel.from(model.getDatas());
                        headerItems.addAll(videoHeaderModel.getItems());
                        headerAdapter.notifyDataSetChanged();
                    }
                }

                // Only the base handling runs for this error form; header data is left unchanged.
                @Override
                public void onError(String msg) {
                    super.onError(msg);
                }

                // Shows a toast while attached and reports the failure event; the header keeps its
                // previous items.
                @Override
                public void onError(Call<BaseModel<UserBaseModel>> call, Throwable e) {
                    if (isAdded()) {
                        ToastUtils.getInstance().showToast(getString(R.string.load_fail), Toast.LENGTH_SHORT);
                    }
                    try {
                        EventUtils.onEvent(GlobalApplication.getAppContext(), "EVENT_RECOMMEND_DATA_FAIL", e.getMessage());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Adapter for the horizontal avatar strip; it reads the list it was given directly, so changes
     * made by `loadPeopleInfo` show after a notify.
     */
    public class PeopleAdapter extends RecyclerView.Adapter {
        ArrayList<TinyVideoHeaderModel.HeaderItem> items = new ArrayList<>();
        public PeopleAdapter(ArrayList<TinyVideoHeaderModel.HeaderItem> items) {
            this.items = items;
        }


        /**
         * The item layout is inflated without a parent, so it is not attached here; the
         * RecyclerView attaches it.
         */
        public PeopleViewHolder createPeopleHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(parent.getContext(), R.layout.vertical_menu, null);
            PeopleViewHolder holder = new PeopleViewHolder(view);

            return holder;
        }

        public class PeopleViewHolder extends RecyclerView.ViewHolder {
            ImageView avatarView;

            public PeopleViewHolder(View itemView) {
                super(itemView);
                avatarView = (ImageView) itemView.findViewById(R.id.imageview);
            }
        }

        /**
         * A null item or an empty avatar url shows the default head image, and an empty user id
         * leaves the avatar not clickable.
         */
        public void bindPerson(final PeopleViewHolder holder, int position) {
            Log.i(TAG, "onBindViewHolder: ");
            TinyVideoHeaderModel.HeaderItem item = null;
            if (items.get(position) != null && items.get(position) != null) {
                item = items.get(position);
            }
            String avatarUrl = null;
            String userId = null;
            if (item != null) {
                avatarUrl = item.getAvatar();
                userId = item.getUserId();
            }
            // An empty avatar url shows the default head image.
            if (!TextUtils.isEmpty(avatarUrl)) {
                ImageLoader.loadCircleImage(ImageUrlUtils.getImageUrl(avatarUrl), holder.avatarView, R.drawable.default_round_head,  R.drawable.default_round_head);
            } else {
                holder.avatarView.setImageResource(R.drawable.default_round_head);
            }
            if (!TextUtils.isEmpty(userId)) {
                // The user id is kept in a tag keyed by the view id and read back at click time.
                // An empty id clears the tag and listener from the previous bind.
                holder.avatarView.setTag(holder.avatarView.getId(), userId);
                holder.avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() != null) {
                            if (v.getTag(holder.avatarView.getId()) != null) {
                                String userId = v.getTag(holder.avatarView.getId()).toString();
                                ActivityNavigator.openUserProfileFrom(getActivity(), userId, 23);
                            }
                        }
                    }
                });
            } else {
                holder.avatarView.setTag(holder.avatarView.getId(), null);
                holder.avatarView.setOnClickListener(null);
            }
        }

        /**
         * The count reflects the shared `headerItems` list at the time of the call.
         */
        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * All view types use the same avatar holder.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createPeopleHolder(viewGroup, i);
        }

        /**
         * Every holder comes from `createPeopleHolder`, so the cast always matches.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindPerson((PeopleViewHolder) holder, position);
        }
    }

}
