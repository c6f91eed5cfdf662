/*
 * Shows the signed-in user's followed-content feed as a two-column grid, and switches to a list of
 * recommended accounts when the user is signed out or the feed's first page comes back empty.
 * onCreateView builds the views and adapters, then initData either shows the cached first page and
 * requests the feed, or requests recommendations. requestAttentionList pages through the feed with
 * pageIndex and endId, appending to videoList and videoInfoList, and on a refresh whose response
 * is marked random it also calls requestRecommend. Follows and unfollows go through FollowTask,
 * and their success handlers update the recommendation entries and reload the feed from its first
 * page. A login broadcast sets skipNextRefresh, which makes the next recommendation response that
 * has data be ignored.
 */
package com.bokecc.dance.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.bokecc.basic.dialog.DialogUtils;
import com.bokecc.basic.rpc.ApiCallback;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.utils.AccountManager;
import com.bokecc.basic.utils.CacheUtils;
import com.bokecc.basic.utils.EventUtils;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.LoginUtil;
import com.bokecc.basic.utils.PrefUtils;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.TimeUtils2;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.adapter.AttentionListAdapter;
import com.bokecc.dance.adapter.VideoAttentionAdapter;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.task.ExposureTracker;
import com.bokecc.dance.task.FollowTask;
import com.bokecc.dance.models.VideoAttentionModel;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.views.CircleImageView;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.smartpull.SmartPullableLayout;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.RecommendFollowModel;
import com.zhy.a.a.a_2;
import com.zhy.a.a.c;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import retrofit2.Call;

public class MyAttentionFragment extends BaseFragment {
    // TAG
    private static final String LOG_TAG = MyAttentionFragment.class.getSimpleName();
    // 关注流列表
    private RecyclerView attentionRecyclerView;
    /**
     * Its pull listener starts a refresh. Pull-up is turned off once noMore is set and turned back
     * on by refresh and by the follow and unfollow handlers.
     */
    private SmartPullableLayout pullableLayout;
    // 请求结果
    private List<VideoAttentionModel> videoList = new ArrayList<>();
    /**
     * Kept in step with videoList: loadCachedVideos and requestAttentionList append to and clear
     * both together, so index i names the same item in each. This is the list passed to
     * ExposureTracker.
     */
    private ArrayList<Videoinfo> videoInfoList = new ArrayList<>();
    /**
     * One list object shared by recommendAdapter (given in its constructor) and attentionAdapter
     * (through setRecommendList), so both show the same entries and checked flags.
     * requestRecommend clears and refills it in place rather than replacing it.
     */
    private ArrayList<RecommendFollowModel> recommendList = new ArrayList<>();
    private a_2<RecommendFollowModel> recommendAdapter;
    /**
     * Limits the EVENT_ATTENTION_SHOW report to the first successful feed response after initData;
     * initData sets it to true and each attached success sets it back to false.
     */
    private boolean firstLoad = true;

    /**
     * Resets the flags and paging, then chooses a path by login state. Signed in: show cached
     * items, then request the first page if the network is up. Signed out: show the recommendation
     * layout, hide the feed and fetch recommendations. Runs from onCreateView and again 100 ms
     * after lazyLoad.
     */
    private void initData() {
        firstLoad = true;
        firstRecommend = true;
        if (AccountManager.isLogin()) {
            checkedFlag = false;
            this.noMore = false;
            pageIndex = 0;
            // "0" is the cursor value sent for the first page; later pages send the endid returned
            // by the previous response.
            endId = "0";
            // The cache is shown before the request so there is content while the network call
            // runs; loadCachedVideos does nothing if videoList already has items.
            loadCachedVideos();
            // When offline, only the cached items are shown and no request is made, so loading
            // stays false.
            if (NetWorkHelper.isNetworkAvailable(GlobalApplication.getAppContext())) {
                requestAttentionList(true, false);
            }
        } else {
            LogUtils.d(LOG_TAG, "StatUtils.EVENT_ATTENTION_SHOW 2");
            // The second argument tells the show cases apart: "2" here for signed out, "1" for a
            // feed with data and "3" for an empty first page, both in requestAttentionList.
            EventUtils.onEvent(GlobalApplication.getAppContext(), "EVENT_ATTENTION_SHOW", "2");
            if (recommendLayout != null) {
                recommendLayout.setVisibility(View.VISIBLE);
            }
            if (attentionRecyclerView != null) {
                attentionRecyclerView.setVisibility(View.GONE);
            }
            requestRecommend();
        }
    }

    // 分页
    private int pageIndex;
    private String endId;
    // 标志位
    private boolean loading = false;
    /**
     * Set when a page returns fewer items than its page size, or none, and checked by onBottom
     * before asking for another page.
     */
    private boolean noMore = false;
    private boolean checkedFlag;
    // 推荐列表展示
    private Set<Integer> followTypes;
    private View actionBarProgress;//加载圈
    private View progressBar;//加载圈
    /**
     * True until requestRecommend first handles a response while attached; setRecommendListener
     * runs before it is cleared, so the EVENT_ATTENTION_HUNPAI check can still see it as true for
     * that first response.
     */
    private boolean firstRecommend = true;
    private boolean hasData = true;
    private PullToRefreshListView followListView;
    /**
     * Stored in onAttach, which runs before onCreateView, because initViews builds both adapters
     * with it. The pull listener also casts it to MainActivity.
     */
    private Activity activity;
    private LayoutInflater layoutInflater;

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
    }

    /**
     * Captures the host activity and its inflater; everything built in initViews depends on this
     * having run first.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        layoutInflater = activity.getLayoutInflater();
    }

    public void setCheckedFlag(boolean checkedFlag) {
        this.checkedFlag = checkedFlag;
    }

    public static MyAttentionFragment newInstance() {
        MyAttentionFragment fragment = new MyAttentionFragment();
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

    /**
     * The order matters: initViews creates titleView, recommendLayout and attentionAdapter, which
     * setTitle and initData then use.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attention, container, false);
        ButterKnife.bind(view);
        initViews(view);
        setTitle();
        initData();
        return view;
    }

    //改变actionBarProgress的visible属性
    private void toggleProgressBar() {
        //避免第一次尚未初始化actionBarProgress的情况
        if (actionBarProgress != null) {
            if (attentionRecyclerView != null && attentionRecyclerView.getVisibility() != View.VISIBLE)
                actionBarProgress.setVisibility(View.VISIBLE);
            else actionBarProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Reports the follow-tab event and schedules initData 100 ms later on a Handler bound to the
     * calling thread's looper, dropping any exception it throws. The lines after the post run at
     * once, before initData. The last check sets showRecommendDialog when the stored date differs
     * from today.
     */
    @Override
    protected void lazyLoad() {
        toggleProgressBar();
        Log.d(LOG_TAG, "lazy load");
        EventUtils.onEvent(GlobalApplication.getAppContext(), "EVENT_XB_HOME_FOLLOW");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    initData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 100);
        // The cached feed is loaded here only while no recommendations are held; loadCachedVideos
        // adds its own check that videoList is empty.
        if (AccountManager.isLogin()) {
            if (recommendList.size() == 0) {
                loadCachedVideos();
            }
        } else {
            if (recommendLayout != null) {
                recommendLayout.setVisibility(View.VISIBLE);
            }
            if (attentionRecyclerView != null) {
                attentionRecyclerView.setVisibility(View.GONE);
            }
        }
        //是否显示推荐列表dialog
        if (!PrefUtils.getRecommendDialogDate(GlobalApplication.getAppContext()).equals(TimeUtils2.getToday())) {
            showRecommendDialog = true;
        }
    }

    /**
     * Only logs the first grant result; nothing else depends on the permission outcome.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (grantResults.length > 0) {
            int value = grantResults[0];
            Log.e(LOG_TAG, value + "  =");
        }
    }

    /**
     * Reads the JSON that requestAttentionList stores for the first page and parses it with a Gson
     * TypeToken into a list of VideoAttentionModel. It adds to both lists and notifies the adapter
     * from position 0. It is skipped when videoList already has items, when the cache string is
     * empty, or before the adapter exists. A cached "[]" adds nothing but still makes the list
     * visible.
     */
    private void loadCachedVideos() {
        if (videoList != null && videoList.size() == 0) {
            String cacheJson = CacheUtils.get("CACHE_KEY_ATTENTION");
            LogUtils.d(LOG_TAG, "responseJson : " + cacheJson);
            if (!TextUtils.isEmpty(cacheJson) && attentionAdapter != null) {
                List<VideoAttentionModel> cachedList = new Gson().fromJson(cacheJson, new com.google.gson.reflect.TypeToken<List<VideoAttentionModel>>() {
                }.getType());
                for (int i = 0; i < cachedList.size(); i++) {
                    VideoAttentionModel bean = cachedList.get(i);
                    videoList.add(bean);
                    videoInfoList.add(bean.convertVideoInfo());
                }
                attentionAdapter.setData(videoList);
                attentionAdapter.notifyRangeChanged(0, videoList.size());
                attentionRecyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    private TextView backView, titleView;
    private ImageView addButton;
    private RelativeLayout recommendLayout;
    private TextView followAllView;//关注列表dialog
    /**
     * Registers the login receiver, looks up the views, and sets up the add-follow button, the
     * two-column grid and its adapter, the scroll listener and the pull listener.
     * registerLoginReceiver calls getActivity(), so this must run while the fragment is attached.
     */
    private void initViews(View view) {
        registerLoginReceiver();
        progressBar = view.findViewById(R.id.progressBar1);
        actionBarProgress = view.findViewById(R.id.pb_loading_action_bar);
        backView = (TextView) view.findViewById(com.evdaro.dance.R.id.tv_back);
        backView.setVisibility(View.GONE);
        addButton = (ImageView) view.findViewById(com.evdaro.dance.R.id.ivfinish);
        addButton.setVisibility(View.VISIBLE);
        addButton.setImageResource(R.drawable.btn_follow_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.toAddFollow(activity);

                EventUtils.onEvent(getAppContextForEvent(), "EVENT_ATTENTION_ADD");
                LogUtils.d(LOG_TAG, "StatUtils.EVENT_ATTENTION_ADD");
            }
        });
        recommendLayout = (RelativeLayout) view.findViewById(R.id.rl_recommend_follow);
        titleView = (TextView) view.findViewById(com.ixdatia.libijk.R.id.title);
        pullableLayout = (SmartPullableLayout) view.findViewById(R.id.srl_container);
        attentionRecyclerView = (RecyclerView) view.findViewById(R.id.rcv_attention);
        initRecommendList(view);
        // Two spans, and orientation 1, which is StaggeredGridLayoutManager.VERTICAL.
        layoutManager = new StaggeredGridLayoutManager(2, 1);
        attentionRecyclerView.setLayoutManager(layoutManager);
        attentionAdapter = new AttentionListAdapter<>(activity);
        attentionAdapter.setHeaderEnabled(true);
        attentionAdapter.setTabTitles("关注", "关注流");
        // The position indexes videoList directly. Every item type except 2 reports
        // EVENT_ATTENTION_CONTENT; for example, a type 3 item and a type 1 item both report it,
        // and a type 2 item reports nothing.
        attentionAdapter.setOnItemClickListener(new VideoAttentionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                VideoAttentionModel item = videoList.get(position);
                if (item.getItem_type() == 3) {
                    EventUtils.onEvent(getAppContextForEvent(), "EVENT_ATTENTION_CONTENT");
                    LogUtils.i(LOG_TAG, "StatUtils.EVENT_ATTENTION_CONTENT");
                } else if (item.getItem_type() != 2) {
                    EventUtils.onEvent(getAppContextForEvent(), "EVENT_ATTENTION_CONTENT");
                    LogUtils.i(LOG_TAG, "StatUtils.EVENT_ATTENTION_CONTENT");
                }
            }
        });
        attentionRecyclerView.setAdapter(attentionAdapter);
        // With no item animator, the range notifications from notifyRangeChanged redraw items
        // without change animations.
        attentionRecyclerView.setItemAnimator(null);
        attentionRecyclerView.a(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                // Both flags must be clear: this keeps a second page request from overlapping one
                // that is still loading, and stops requests after the last page.
                if (!loading && !noMore) {
                    requestAttentionList(false, false);
                }
            }

            @Override
            public void a(RecyclerView recyclerView, int state) {
                super.a(recyclerView, state);
                // A state of 0 is RecyclerView's SCROLL_STATE_IDLE value, so exposure is reported
                // when a scroll comes to rest.
                if (state == 0) reportScrollExposure(recyclerView);
            }
        });
        pullableLayout.setOnPullListener(new SmartPullableLayout.c() {
            @Override
            public void a() {
                // The cast requires the host to be MainActivity; any other host throws
                // ClassCastException on pull.
                if (((MainActivity) activity).tv_follow_new.getVisibility() == View.VISIBLE)
                    ((MainActivity) activity).tv_follow_new.setVisibility(View.GONE);
                if (NetWorkHelper.isNetworkAvailable(GlobalApplication.getAppContext())) {
                    // Passing false leaves the scroll position alone before the refresh request.
                    refresh(false);
                } else {
                    if (isAdded()) {
                        ToastUtils.getInstance().show(getResources().getString(R.string.NoSignalException));
                        // When offline, this makes the same pullableLayout call that the request
                        // callbacks make when they finish, since no request will do it.
                        pullableLayout.b();
                    }
                }
            }

            @Override
            public void b() {

            }
        });
    }

    /**
     * Not reset by initData, so the delayed exposure report it guards runs once per fragment
     * instance.
     */
    private boolean firstCacheWrite = true;
    private StaggeredGridLayoutManager layoutManager;
    /**
     * Takes two per-span position arrays from the layout manager. The first position is the
     * smaller of the first array's two entries; the last is the larger of the second array's two
     * entries plus one. Example: arrays [4, 5] and [9, 8] give 4 and 10. Arrays with fewer than
     * two entries leave a value at 0. Creating the ExposureTracker is the whole report; the object
     * is not kept.
     */
    public void reportScrollExposure(RecyclerView recyclerView) {
        int[] startPositions = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).a((int[]) null);
        int[] endPositions = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).b((int[]) null);
        int firstVisibleItemPosition = 0;
        if (startPositions.length > 1) {
            if (startPositions[0] > startPositions[1]) {
                firstVisibleItemPosition = startPositions[1];
            } else {
                firstVisibleItemPosition = startPositions[0];
            }
        }

        int lastVisibleItemPosition = 0;
        if (endPositions.length > 1) {
            if (endPositions[0] > endPositions[1]) {
                lastVisibleItemPosition = endPositions[0] + 1;
            } else {
                lastVisibleItemPosition = endPositions[1] + 1;
            }
        }

        new ExposureTracker(firstVisibleItemPosition, lastVisibleItemPosition,
            "关注", "关注流", videoInfoList, null, false);
    }

    /**
     * Installs the tap handler for recommendations shown in the feed header. A followed entry asks
     * for confirmation before unfollowing. An unfollowed entry is followed on its own, with
     * followTypes cleared. The tapped entry is kept in currentRecommend because onUnfollowSuccess
     * updates it. Does nothing without a context.
     */
    private void setRecommendListener() {
        if (getContext() != null) {
            attentionAdapter.setOnRecommendClickListener(new AttentionListAdapter.OnRecommendClickListener() {
                @Override
                public void onRecommendClick( RecommendFollowModel item,  VideoAttentionAdapter.ViewHolder holder) {
                    currentRecommend = item;
                    if (item.isHasFollow()) {
                        EventUtils.onEvent(getContext(), "EVENT_ATTENTION_RECOMMEND_FOLLOW", item.getType() + "");
                        showUnfollowDialog(item);
                    } else {
                        followUserIds = item.getUserid();
                        followTypes = null;
                        submitFollow();
                        EventUtils.onEvent(getContext(), "EVENT_ATTENTION_HUNPAI_CLICK");
                    }
                }
            });
            // EVENT_ATTENTION_HUNPAI is reported only on the first recommendation response, and
            // only when the full-screen recommendation layout is hidden, that is, when the feed is
            // showing.
            if (firstRecommend && recommendLayout.getVisibility() == View.GONE) {
                EventUtils.onEvent(getContext(), "EVENT_ATTENTION_HUNPAI");
            }
        }
    }

    /**
     * Posts the list's a(0) call 200 ms later on the view's queue. Does nothing before initViews
     * has set the list.
     */
    public void scrollToTop() {
        if (attentionRecyclerView != null) {
            attentionRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    attentionRecyclerView.a(0);
                }
            }, 200);
        }
    }

    /**
     * Returns paging to the first page, with cursor "0" and pageIndex 0, and turns pull-up back
     * on. It then requests with isRefresh true, so the response replaces the lists instead of
     * appending. isRecycler only decides whether the list's a(0) call is made first;
     * pull-to-refresh passes false.
     */
    public void refresh(boolean isRecycler) {
        noMore = false;
        pullableLayout.setPullUpEnabled(true);
        endId = "0";
        pageIndex = 0;
        if (isRecycler && attentionRecyclerView != null) attentionRecyclerView.a(0);
        requestAttentionList(true, false);
    }

    private String recommendApiParam;
    private TextView infoTV;
    private boolean followPending = false;
    /**
     * Last header entry tapped in setRecommendListener; onUnfollowSuccess dereferences it, so an
     * unfollow must come from such a tap.
     */
    private RecommendFollowModel currentRecommend;

    /**
     * Set by LoginReceiver and consumed by the next requestRecommend success that has data, which
     * then returns without replacing recommendList or clearing firstRecommend.
     */
    private boolean skipNextRefresh = false;
    /**
     * Sets up the full-screen recommendation list: row taps toggle an entry's checked flag, the
     * follow-all button follows the checked entries, and the row adapter binds recommendList.
     */
    private void initRecommendList(View view) {
        followListView = (PullToRefreshListView) view.findViewById(R.id.listView_follow);
        followListView.setMode(PullToRefreshBase.Mode.DISABLED);
        followListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is one higher than the recommendList index, so position 1 maps
                // to entry 0.
                RecommendFollowModel bean = recommendList.get(position - 1);
                // Flips the checked flag, then the notify redraws the check icons from those
                // flags.
                if (bean.isUiChecked()) bean.setUiChecked(false);
                else bean.setUiChecked(true);
                recommendAdapter.notifyDataSetChanged();
            }
        });
        infoTV = (TextView) view.findViewById(R.id.tv_info);
        followAllView = (TextView) view.findViewById(R.id.tv_follow_all);
        followAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.GONE);
                StringBuilder sb = new StringBuilder();
                Set<Integer> types = new HashSet<>();
                int checkCount = 0;
                // Joins the checked user ids with commas and collects their distinct types.
                // Example: checked users "11" and "22", both of type 1, give "11,22," (trimmed
                // below to "11,22") and the type set {1}.
                for (RecommendFollowModel bean : recommendList) {
                    if (bean.isUiChecked()) {
                        checkCount++;
                        sb.append(bean.getUserid()).append(",");
                        types.add(bean.getType());
                    }
                }
                // Reports EVENT_ATTENTION_CANCEL once when at least one recommendation was
                // unchecked.
                if (checkCount < recommendList.size()) {
                    LogUtils.i(LOG_TAG, "有点取消");
                    EventUtils.onEvent(GlobalApplication.getAppContext(), "EVENT_ATTENTION_CANCEL");
                }
                String followId = sb.toString();
                if (followId.endsWith(",")) {
                    followId = followId.substring(0, followId.length() - 1);
                }
                // With nothing checked, no request is made; otherwise the ids and types are stored
                // in the fields that submitFollow and onFollowSuccess read.
                if (followId.length() == 0) {
                    ToastUtils.getInstance().show(activity, "至少选择一个要关注的好友");
                } else {
                    followUserIds = followId;
                    followTypes = types;
                    submitFollow();
                }
            }
        });
        infoTV.setVisibility(View.INVISIBLE);
        followAllView.setVisibility(View.INVISIBLE);
        // Binds each row. The check icon comes from the isUiChecked flag of the recommendList
        // entry at the same position, and the name and description come from the bound item. The
        // avatar and the name area both open the user's home page with the user id and 20.
        recommendAdapter = new a_2<RecommendFollowModel>(activity, R.layout.item_recommend_attention, recommendList) {
            @Override
            protected void a(c holder, RecommendFollowModel bean, int position) {
                final RecommendFollowModel item = recommendList.get(position);
                holder.a(R.id.line_bottom).setVisibility(View.GONE);
                //选中/未选中图标
                ImageView imageView = (ImageView) holder.a(R.id.iv_check);
                if (item.isUiChecked())
                    imageView.setImageResource(R.drawable.icon_xuanzhong);
                else imageView.setImageResource(R.drawable.icon_weixuanzhong);

                holder.a(R.id.tvName, ImageUrlUtils.filterTitle(bean.getTitle()));
                holder.a(R.id.tv_follow_des, bean.getContent());
                CircleImageView avatarImageView = (CircleImageView) holder.a(com.evdaro.dance.R.id.avatar);
                // An empty avatar value gets the default round head; a loaded avatar also uses it
                // as the placeholder and the error image.
                if (!TextUtils.isEmpty(bean.getAvatar())) {
                    ImageLoader.load(ImageUrlUtils.getAvatarUrl(bean.getAvatar()), avatarImageView, R.drawable.default_round_head, R.drawable.default_round_head);
                } else {
                    avatarImageView.setImageResource(R.drawable.default_round_head);
                }
                avatarImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventUtils.onEvent(getAppContextForEvent(), "EVENT_ATTENTION_RECOMMEND_AVATAR");
                        LogUtils.d(LOG_TAG, "StatUtils.EVENT_ATTENTION_RECOMMEND_AVATAR");
                        IntentUtils.toUserHome((Activity) f, bean.getUserid(), 20);
                    }
                });
                holder.a(R.id.rl_name_content, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventUtils.onEvent(getAppContextForEvent(), "EVENT_ATTENTION_RECOMMEND_AVATAR");
                        LogUtils.d(LOG_TAG, "StatUtils.EVENT_ATTENTION_RECOMMEND_AVATAR");
                        IntentUtils.toUserHome((Activity) f, bean.getUserid(), 20);
                    }
                });
            }
        };
        followListView.setAdapter(recommendAdapter);
    }

    /**
     * Set in lazyLoad when the saved date is not today. requestRecommend clears it after recording
     * today's date, so its event fires at most once per day.
     */
    private boolean showRecommendDialog;
    private AttentionListAdapter<VideoAttentionModel> attentionAdapter;
    /**
     * Fetches one page of the followed feed for the current pageIndex and endId. isRefresh
     * replaces videoList and videoInfoList instead of appending to them. ifFollowOrIsRandom is
     * true when the call comes from the follow or unfollow handlers, and it stops a random refresh
     * from fetching recommendations again.
     */
    private void requestAttentionList(final boolean isRefresh, final boolean ifFollowOrIsRandom) {
        toggleProgressBar();
        loading = true;
        ApiClient.getInstance(RpcClient.getContext()).getBasicService().getMoreFavList("follow", pageIndex, endId, 0).enqueue(new ApiCallback<List<com.ixdatia.datasdk.model.VideoAttentionModel>>() {
            @Override
            public void onSuccess(Call<BaseModel<List<com.ixdatia.datasdk.model.VideoAttentionModel>>> call,
                                  BaseModel<List<com.ixdatia.datasdk.model.VideoAttentionModel>> model) {
                // Views are touched only while the fragment is attached; a response that arrives
                // after detach changes nothing.
                if (isAdded()) {
                    if (actionBarProgress.getVisibility() == View.VISIBLE) actionBarProgress.setVisibility(View.GONE);
                    if (isRefresh) {
                        attentionRecyclerView.a(0);
                        videoList.clear();
                        videoInfoList.clear();
                    }

                    Boolean isRandom = false;
                    if (model != null) {
                        Object paramObj = model.getParam();
                        if(paramObj != null) {
                            // The response's param object is turned into JSON with fastjson and
                            // its is_random field is read; Boolean.TRUE.equals turns a missing or
                            // null value into false.
                            isRandom = Boolean.TRUE.equals(JSON.parseObject(JSON.toJSON(paramObj).toString()).getBoolean("is_random"));
                        }
                    }

                    // For a first page not marked random, this drops the adapter's item 0 and
                    // shows the info text and the follow-all button.
                    if (!isRandom && pageIndex == 0) {
                        attentionAdapter.removeItem(attentionAdapter.getItem(0));
                        recommendAdapter.notifyDataSetChanged();
                        infoTV.setVisibility(View.VISIBLE);
                        followAllView.setVisibility(View.VISIBLE);
                    }

                    if (model != null && model.getDatas() != null && model.getDatas().size() > 0) {
                        // A page shorter than the page size is the last one. Example: page size 10
                        // with 7 items sets noMore and disables pull-up; 10 items leaves more to
                        // load.
                        noMore = !(model.getDatas().size() >= model.getPagesize());
                        if (noMore) pullableLayout.setPullUpEnabled(false);
                        hasData = true;
                        // Only the first page is written to the cache, and loadCachedVideos shows
                        // it the next time the screen starts.
                        if (pageIndex == 0) {
                            //如果是刷新，缓存第一页请求结果以便下次初始化时呈现
                            CacheUtils.put(new Gson().toJson(model.getDatas()), "CACHE_KEY_ATTENTION");
                            // The first cache write schedules an extra exposure report 500 ms
                            // later, once the new items have been laid out.
                            if (firstCacheWrite) {
                                firstCacheWrite = false;
                                //第一次缓存成功时再报一次(缓存在数据设置后所以有特殊上报)
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        reportScrollExposure(attentionRecyclerView);
                                    }
                                }, 500);
                            }
                        }
                        if (firstLoad) {
                            LogUtils.d(LOG_TAG, "StatUtils.EVENT_ATTENTION_SHOW  1");
                            EventUtils.onEvent(getAppContextForEvent(), "EVENT_ATTENTION_SHOW", "1");
                        }
                        // The adapter's item count before appending is where notifyRange starts
                        // when the request is not a refresh.
                        int start = attentionAdapter.getDataCount();
                        //构建数据集
                        for (int i = 0; i < model.getDatas().size(); i++) {
                            com.ixdatia.datasdk.model.VideoAttentionModel bean = model.getDatas().get(i);
                            // Converts each network model twice: one copy goes into videoList and
                            // a second copy is turned into the Videoinfo for videoInfoList.
                            videoList.add(VideoAttentionModel.convertFromNet(bean));
                            videoInfoList.add(VideoAttentionModel.convertFromNet(bean).convertVideoInfo());
                        }
                        endId = model.getEndid();
                        attentionAdapter.setData(videoList);
                        notifyRange(isRefresh, start);
                        // pageIndex advances only for pages that returned data, so an empty page
                        // leaves the next request on the same index.
                        pageIndex++;
                        recommendLayout.setVisibility(View.GONE);
                        attentionRecyclerView.setVisibility(View.VISIBLE);
                    } else {
                        noMore = true;
                        pullableLayout.setPullUpEnabled(false);
                        // An empty first page caches an empty list, clears any items shown in the
                        // adapter, and switches to the recommendation layout. An empty later page
                        // only ends paging.
                        if (pageIndex == 0) {
                            CacheUtils.put(new Gson().toJson(new ArrayList<>()), "CACHE_KEY_ATTENTION");
                        }
                        if (firstLoad) {
                            LogUtils.d(LOG_TAG, "StatUtils.EVENT_ATTENTION_SHOW  3");
                            EventUtils.onEvent(getAppContextForEvent(), "EVENT_ATTENTION_SHOW", "3");
                        }
                        if (pageIndex == 0) {
                            hasData = false;
                            if (videoList != null && videoList.size() > 0) {
                                attentionAdapter.clearData();
                                notifyRange(isRefresh, 0);
                            }
                            recommendLayout.setVisibility(View.VISIBLE);
                            attentionRecyclerView.setVisibility(View.GONE);
                        }
                    }
                    // Example: a pull refresh (isRefresh true, ifFollowOrIsRandom false) that
                    // returns is_random true also loads recommendations; the same response reached
                    // through onFollowSuccess does not.
                    if (isRefresh && isRandom && ifFollowOrIsRandom == false) {
                        requestRecommend();
                    }
                    // Reached on every attached success, with or without data, so a later page
                    // request is allowed again.
                    loading = false;
                    firstLoad = false;
                    pullableLayout.b();
                }
            }

            // A refresh notifies from 0; an append notifies from the old count. Example: 20 items
            // plus 10 new ones passes start 20 and size 30.
            private void notifyRange(boolean isRefresh, int oldCount) {
                int start = isRefresh ? 0 : oldCount;
                attentionAdapter.notifyRangeChanged(start, videoList.size());
            }

            // Unlike onSuccess and onError, this runs without an isAdded check.
            @Override
            public void onFailure(String data) {
                super.onFailure(data);
                if (actionBarProgress.getVisibility() == View.VISIBLE) {
                    actionBarProgress.setVisibility(View.GONE);
                }
                loading = false;
                pullableLayout.b();
            }

            @Override
            public void onError(Call<BaseModel<List<com.ixdatia.datasdk.model.VideoAttentionModel>>> call, Throwable t) {
                if (isAdded()) {
                    if (actionBarProgress.getVisibility() == View.VISIBLE) {
                        actionBarProgress.setVisibility(View.GONE);
                    }
                    // Shows the message that ScreenUtils2 derives from the throwable, using
                    // home_select_failed as its fallback.
                    ToastUtils.getInstance().show(activity, ScreenUtils2.getErrorMessage(activity, t, R.string.home_select_failed));
                    loading = false;
                    pullableLayout.b();
                }
            }
        });
    }

    /**
     * Needs titleView, so it runs after initViews.
     */
    private void setTitle() {
        titleView.setText(getString(R.string.home_follow));
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches recommended accounts. When the response has data and no login skip is pending, it
     * replaces recommendList with the new entries and shows the full-screen list and the feed
     * header. When the response is empty, it drops the adapter's item 0. Any attached success
     * except the login skip clears firstRecommend.
     */
    private void requestRecommend() {
        toggleProgressBar();
        ApiClient.getInstance(RpcClient.getContext()).getBasicService().getAttentionRecommend(recommendApiParam).enqueue(new ApiCallback<List<RecommendFollowModel>>() {
            @Override
            public void onSuccess(Call<BaseModel<List<RecommendFollowModel>>> call, BaseModel<List<RecommendFollowModel>> model) {
                if (isAdded()) {
                    actionBarProgress.setVisibility(View.GONE);
                    if (followListView != null) followListView.j();
                    if (model != null && model.getDatas() != null && model.getDatas().size() > 0) {
                        Log.d(LOG_TAG, "http loadRecommendsApi get");
                        // Returns before firstRecommend is cleared, so the first response that is
                        // actually used still counts as the first.
                        if (skipNextRefresh) {
                            skipNextRefresh = false;
                            return;
                        }
                        recommendList.clear();
                        for (RecommendFollowModel bean : model.getDatas()) {
                            // Every fetched entry starts checked, so follow-all follows everyone
                            // unless the user unchecks some.
                            bean.setUiChecked(true);//每次获取都选中
                            recommendList.add(bean);
                        }
                        infoTV.setVisibility(View.VISIBLE);
                        followAllView.setVisibility(View.VISIBLE);
                        recommendAdapter.notifyDataSetChanged();
                        // The feed header gets the same list object, so follow state set on these
                        // entries later shows in both lists.
                        attentionAdapter.setRecommendList(recommendList);
                        attentionAdapter.showRecommendHeader();
                        setRecommendListener();
                        if (showRecommendDialog) {
                            LogUtils.i(LOG_TAG, "EVENT_ATTENTION_RECOMMEND_DIALOG_SHOW");
                            EventUtils.onEvent(getContext(), "EVENT_ATTENTION_RECOMMEND_DIALOG_SHOW");
                            String today = TimeUtils2.getToday();
                            // Saving today's date here stops lazyLoad from setting
                            // showRecommendDialog again until the next day.
                            PrefUtils.setRecommendDialogDate(GlobalApplication.getAppContext(), today);
                            showRecommendDialog = false;
                        }
                    } else {
                        attentionAdapter.removeItem(attentionAdapter.getItem(0));
                        attentionAdapter.refreshView();
                    }
                    firstRecommend = false;
                }
            }

            @Override
            public void onError(Call<BaseModel<List<RecommendFollowModel>>> call, Throwable t) {
                if (isAdded()) {
                    if (followListView != null) followListView.j();
                    actionBarProgress.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Asks for confirmation, then after the login check unfollows the entry's user with
     * FollowTask. Success runs onUnfollowSuccess, and both outcomes reset followUserIds to an
     * empty string.
     */
    private void showUnfollowDialog(final RecommendFollowModel bean) {
        progressBar.setVisibility(View.GONE);
        //取消关注
        DialogUtils.showConfirmDialog(activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LoginUtil.checkLogin(activity, new LoginUtil.LoginCallback() {
                    @Override
                    public void onLoginSuccess() {
                    followTask = new FollowTask(new FollowTask.FollowTaskCallback() {

                        @Override
                        public void onSuccess() {
                            MyAttentionFragment.this.onUnfollowSuccess();
                            followUserIds = "";
                        }

                        @Override
                        public void onFailure() {
                            followUserIds = "";
                        }
                    }, activity, bean.getUserid(), "");

                    followTask.unfollow();
                    }
                });
            }
        }, null, "", "取消关注“" + bean.getTitle() + "”", "确定", "取消");
    }

    /**
     * Undoes registerLoginReceiver; it is skipped if the activity is already gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loginReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(loginReceiver);
        }
    }

    /**
     * Reacts only to the "com.bokecc.dance.login" action, by setting skipNextRefresh; other
     * actions are ignored.
     */
    private class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.bokecc.dance.login":
                    Log.d(LOG_TAG, "receiver login");
                    skipNextRefresh = true;
                    break;

                default:
                    break;
            }
        }
    }

    LoginReceiver loginReceiver;
    /**
     * The null check means a second initViews on the same instance does not register a second
     * receiver; getActivity() must be non-null here.
     */
    private void registerLoginReceiver() {
        if (loginReceiver != null) return;
        loginReceiver = new LoginReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bokecc.dance.login");
        getActivity().registerReceiver(loginReceiver, intentFilter);
    }

    /**
     * Follows the comma-separated ids in followUserIds after LoginUtil's login check, so the
     * caller must set followUserIds, and followTypes, before calling. On success onFollowSuccess
     * runs, and the ids are cleared only afterwards, because onFollowSuccess reads them; on
     * failure they are cleared without any update.
     */
    public void submitFollow() {
        if (actionBarProgress.getVisibility() == View.VISIBLE) {
            actionBarProgress.setVisibility(View.GONE);
        }
        LoginUtil.checkLogin(activity, new LoginUtil.LoginCallback() {
            @Override
            public void onLoginSuccess() {
            followTask = new FollowTask(new FollowTask.FollowTaskCallback() {

                @Override
                public void onSuccess() {
                    MyAttentionFragment.this.onFollowSuccess();
                    followUserIds = "";
                }

                @Override
                public void onFailure() {
                    followUserIds = "";
                }
            }, activity, followUserIds, "");
            followTask.follow();
            }
        });
    }

    /**
     * Marks the matching recommendations as checked and followed, reports one
     * EVENT_ATTENTION_RECOMMEND_FOLLOW per collected type, and reloads the feed from its first
     * page with ifFollowOrIsRandom true so recommendations are not fetched again. Example: "11,22"
     * splits into ["11", "22"], and only entries with those ids change. A null id string skips the
     * updates and the reload.
     */
    public void onFollowSuccess() {
        followPending = true;
        if (followUserIds != null) {
            List<String> followUserList = Arrays.asList(followUserIds.split(","));
            for (RecommendFollowModel item : recommendList) {
                if (followUserList.contains(item.getUserid())) {
                    item.setUiChecked(true);
                    item.setHasFollow(true);
                }
            }
            if (followTypes != null) {
                Iterator<Integer> it = followTypes.iterator();
                while (it.hasNext()) {
                    int type = it.next();
                    LogUtils.i(LOG_TAG, "EVENT_ATTENTION_RECOMMEND_FOLLOW");
                    EventUtils.onEvent(getAppContextForEvent(), "EVENT_ATTENTION_RECOMMEND_FOLLOW", type + "");
                }
            }
            attentionAdapter.setRecommendList(recommendList);
            attentionAdapter.refreshView();
            noMore = false;
            pullableLayout.setPullUpEnabled(true);
            pageIndex = 0;
            endId = "";
            requestAttentionList(true, true);
        }
        recommendAdapter.notifyDataSetChanged();
        attentionAdapter.refreshView();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Marks currentRecommend as not followed, redraws both lists, and reloads the feed from its
     * first page in the same way onFollowSuccess does.
     */
    public void onUnfollowSuccess() {
        progressBar.setVisibility(View.GONE);
        currentRecommend.setHasFollow(false);
        recommendAdapter.notifyDataSetChanged();
        attentionAdapter.refreshView();
        noMore = false;
        pullableLayout.setPullUpEnabled(true);
        pageIndex = 0;
        endId = "";
        requestAttentionList(true, true);
    }


    private FollowTask followTask;
    /**
     * The comma-separated user ids for the pending follow, set by the follow-all button or a
     * single header tap, and reset to an empty string once the FollowTask reports either outcome.
     */
    private String followUserIds;
}
