package com.bokecc.dance.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bokecc.basic.dialog.ConfirmDialog;
import com.bokecc.basic.dialog.DialogUtils;
import com.bokecc.basic.permission.PermissionHelper;
import com.bokecc.basic.rpc.ApiCallback;
import com.bokecc.basic.rpc.RequestParams;
import com.bokecc.basic.rpc.RpcCallback;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.RpcResponse;
import com.bokecc.basic.share.ShareHelper;
import com.bokecc.basic.utils.AccountManager;
import com.bokecc.basic.utils.EventUtils;
import com.bokecc.basic.utils.FileUtils;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.LoginUtil;
import com.bokecc.basic.utils.PrefUtils;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.dance.sdk.ScreenUtils;
import com.bokecc.basic.utils.TimeUtils2;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.WeakHandler;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.PhotoActivity;
import com.bokecc.dance.activity.UserProfileActivity;
import com.bokecc.dance.adapter.SpacingDecoration;
import com.bokecc.dance.adapter.VideoProfileAdapter;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.interfacepack.TabSwitcher;
import com.bokecc.dance.models.VideoUserProfile;
import com.bokecc.dance.sdk.UploadManager;
import com.bokecc.dance.sdk.UploadTask;
import com.bokecc.dance.requests.FollowTask;
import com.bokecc.dance.report.PageReport;
import com.bokecc.dance.views.CircleImageView;
import com.bokecc.dance.views.LevelView;
import com.bokecc.dance.views.pulltozoomview.PullToZoomAdapter;
import com.bokecc.dance.views.pulltozoomview.PullToZoomBase;
import com.bokecc.dance.views.pulltozoomview.PullToZoomRecyclerViewEx;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.ActiveModel;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.Profileinfo;
import com.ixdatia.datasdk.model.RecommendFollowModel;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;

/**
 * 我的个人页
 */

public class MineSpaceFragment extends BaseFragment implements TabSwitcher {

    /**
     * Id strings compared against VideoUserProfile.getId(). updateListAdapter does not insert the
     * uploading row when the second item already carries one of the first two ids, and
     * replaceUploadingPlaceholder rewrites the first id to the second once an upload finishes.
     */
    public static String UPLOADING_PLACEHOLDER_ID = "-1";
    public static String UPLOAD_PLACEHOLDER_ID = "-2";
    public static String RECOMMEND_PLACEHOLDER_ID = "-3";

    private static final String TAG = MineSpaceFragment.class.getSimpleName();
    private Activity mActivity;
    private View mRootView;
    private LevelView mLevelView;
    private TextView mTvFollowers;
    private VideoProfileAdapter<VideoUserProfile> mAdapter;

    private CircleImageView mCivAvatar;

    private TextView mTvFollowing;
    private RelativeLayout mRlFollowContainer;
    private LinearLayout mLlFollow;
    private ImageView mIvToggle;
    private LinearLayout mFollowLayout;

    private ImageView mIvGoodMetal;
    private ImageView mIvMetal;
    private ConfirmDialog mMedalDialog;

    private TextView mTvProfileFollow;
    private ImageView mIvProfileLevel;
    private View mLayoutBigLevel;
    private ImageView mIvZoom;
    private View mZoomView;
    private View mHeaderView;
    /**
     * 头像的头饰效果
     */
    private ImageView mIvAvatarMask;
    private StaggeredGridLayoutManager mLayoutManager;
    private PullToZoomRecyclerViewEx mListView;
    /**
     * Row that updateListAdapter inserts at index 1 of the video list while it is non-null and the
     * page belongs to the logged-in user; replaceUploadingPlaceholder sets it back to null, after
     * which no further insertions happen.
     */
    private VideoUserProfile mUploadingProfile;
    private boolean isUploadInitialized;
    /**
     * True while the upload progress header has been requested; RefreshHandler checks it so that
     * repeated poll messages call showUploadHeader only once until hideUploadHeader clears it.
     */
    private boolean isProgressShowing;
    /**
     * True only when an account is logged in and mUid, as a decimal string, equals that account's
     * user id. It gates the edit button, medal hints, the upload guide and the upload header.
     */
    private boolean isSelf;
    /**
     * Starts from the intent's "isupdate" extra, is set by RefreshHandler while an upload is being
     * polled, and is cleared by PollTask when there is nothing to poll and by resetLoadingState.
     * loadProfile and showEmptyState read it to decide between the upload guide, the likes tab and
     * the empty text.
     */
    private boolean mNeedRefresh;
    /**
     * Numeric copy of the profile's fans_num, kept so onFollowChanged can adjust the displayed
     * count locally without another profile request; it is never decremented below zero.
     */
    private int fansCount;
    /**
     * Upload id taken from the last "video.upload" broadcast. PollTask only asks RefreshHandler
     * for the progress header while it is non-null, and UploadStatusReceiver clears it on status
     * 200 and after handling status 500.
     */
    private String mUploadId;
    /**
     * Follow state for a visitor's view of someone else's page; set from is_follow in
     * updateProfileUi and flipped by onFollowChanged, and it chooses both the follow button action
     * and the grey or coloured toggle icons.
     */
    private boolean isFollowed;
    /**
     * 唯一标识的用户Id
     */
    private int mUid;
    private String mSearchKey;

    private ImageView mIvChangeCover;
    private RelativeLayout mRlHeaderTitle;
    private RelativeLayout mRlHeaderTitle1;
    private ImageView mIvReturn;
    private ImageView mIvReturn1;
    private ImageView mIvSearch;
    private ImageView mIvSearch1;
    private PullToZoomAdapter.HeaderHolderConfig mHeaderAdapter;
    private TextView mTvUserName;
    private TextView mTvUserName1;
    private ImageView mIvLine;
    private ImageView mIvProfileMask;
    public ShareHelper mShareHelper;
    /**
     * Format string whose single %s is filled with the profile name by onShareClick.
     */
    private final String mShareTextTemplate = "好友[%s]的空间视频太精彩，千万不能错过！";
    /**
     * 跳转该页面的页面id
     */
    private String mPid = "0";
    /**
     * 当前的tab是视频还是喜欢
     */
    private int mTabType = 0;
    private Profileinfo mProfileInfo;
    /**
     * 从哪个页面跳转该页面
     */
    private int mFromKey = -1;
    /**
     * 视频列表最后一项的id
     */
    private int mVideoLastId = 0;
    /**
     * 喜欢列表最后一项的id
     */
    private int mLikeLastId = 0;
    /**
     * 视频列表是否全部加载完成
     */
    private boolean mNoMoreVideos = false;
    /**
     * 喜欢列表是否全部加载完成
     */
    private boolean mNoMoreLikes = false;
    /**
     * 局部刷新视频列表页
     */
    private int mVideoPageIndex = 0;
    /**
     * 是否正在加载视频列表数据
     */
    private boolean mIsLoadingVideos = false;
    /**
     * 是否正在加载喜欢列表数据
     */
    private boolean mIsLoadingLikes = false;

    /**
     * 喜欢列表的序列表，从1开始
     */
    private int mLikePosition = 1;
    /**
     * 视频列表的序列表，从1开始
     */
    private int mVideoPosition = 1;

    /**
     * Page numbers stamped onto each new item by assignPageAndPosition; they start at 1, rise as
     * pages load and are reset to 1 for the active tab by refreshList.
     */
    private int mVideoPage = 1;
    private int mLikePage = 1;

    /**
     * Backing lists for the two tabs. They survive tab switches so switchTab can redisplay a tab
     * without refetching, and the same list objects are handed to the adapter by setData, so
     * changes to them are what the adapter renders.
     */
    private List<VideoUserProfile> mVideoList = new ArrayList<>();
    private List<VideoUserProfile> mLikeList = new ArrayList<>();
    /**
     * Ensures the SpacingDecoration is added at most once per fragment instance even if initViews
     * runs again.
     */
    private boolean mIsHeaderItemAdded = false;

    /**
     * RefreshHandler holds the fragment through WeakHandler; PollTask sends it message 0 from the
     * timer thread and handleMessage runs on the looper of the thread that constructed the
     * fragment.
     */
    private Handler mRefreshHandler = new RefreshHandler(this);
    private ServiceConnection mServiceConnection;
    private UploadStatusReceiver mUploadStatusReceiver;
    private UploadErrorReceiver mUploadErrorReceiver;
    /**
     * Task list from UploadManager that PollTask checks with isEmpty every second.
     * registerUploadReceivers sets it before the timer is scheduled and substitutes an empty list
     * if that step throws while it is still null.
     */
    private List<UploadTask> mUploadTasks;
    private boolean isFirstShow = true;
    /**
     * Prevents overlapping profile requests; both the success and failure callbacks clear it, and
     * an offline attempt never sets it.
     */
    private boolean isLoadingProfile = false;
    private boolean isFromSplash;
    private String mVid = "";
    /**
     * 分享图片
     */
    private String mSharePic = "";
    /**
     * 分享备用图片
     */
    private String mBackupPath = "";
    /**
     * Set when a search result comes back; while true, switchTab reloads the videos tab instead of
     * reusing the cached list.
     */
    private boolean isSearching = false;
    private Timer mTimer = new Timer();
    /**
     * Guards mTimer.schedule, because scheduling the same TimerTask twice throws
     * IllegalStateException and startUploadPolling runs on every onCreateView.
     */
    private boolean isTimerStarted = false;

    public MineSpaceFragment() {
    }

    /**
     * The attached activity is kept in mActivity and used by nearly every method, including
     * network callbacks, for intents, resources, toasts and broadcasts.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtils.log(TAG, "onCreateView");
        mRootView = inflater.inflate(R.layout.fragment_user_profile, container, false);
        ButterKnife.bind(this, mRootView);

        loadInitialIfEmpty();

        startUploadPolling();

        return mRootView;
    }

    private void initViews() {
        // Reads uid as an int extra first; when the extra was stored as a string, getIntExtra
        // returns the default 0 and the string fallback below parses it instead.
        try {
            mUid = mActivity.getIntent().getIntExtra("uid", 0);
        } catch (Exception e){
        }

        // parseSchemeIntent runs after the int extra is read, so a uid query parameter on a
        // matching scheme URI overrides it; the string fallback only runs if mUid is still 0 after
        // that.
        isFromScheme = false;
        parseSchemeIntent();
        mPid = mActivity.getIntent().getStringExtra("pid");
        mFromKey = mActivity.getIntent().getIntExtra("fromkey", -1);
        // String fallback: an extra "uid" of "123" gives mUid 123, while a missing or non-numeric
        // value throws, is printed and leaves mUid at 0.
        if (mUid == 0) {
            try {
                mUid = Integer.valueOf((String) mActivity.getIntent().getExtras().get("uid"));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Comparison is done on strings, so mUid 0 only counts as self if the account id is
        // literally "0".
        isSelf = AccountManager.isLogin() && ("" + mUid).equals(AccountManager.getUserId());
        mNeedRefresh = mActivity.getIntent().getBooleanExtra("isupdate", false);

        EventUtils.onEvent(mActivity.getApplicationContext(), "EVENT_PROFILE_SPACE_NUM_NEW", "2");
        EventUtils.onEvent(mActivity.getApplicationContext(), "EVENT_PROFILE_SPACE_NUM_FOUR_FIVE_NEW");

        Log.e(TAG, "mSuid : " + mUid + "mPid  : " + mPid);
        isFromSplash = mActivity.getIntent().getBooleanExtra("KEY_PARAM_IS_FROM_SPLASH", false);

        // bindHeaderTitleViews has to run before the setAlpha call because mRlHeaderTitle is null
        // until then. The collapsed title bar starts fully transparent and the scroll listener
        // below cross-fades it with the expanded one.
        handleNotificationIntent();
        bindHeaderTitleViews();
        mRlHeaderTitle.setAlpha(0);
        mListView = (PullToZoomRecyclerViewEx) mRootView.findViewById(R.id.user_video_listview);
        ((RecyclerView) mListView.getPullRootView()).setItemAnimator(null);
        mListView.setVisibility(View.VISIBLE);
        // Inflated header wrapped as a ViewHolder at position 0 of a HeaderHolderConfig;
        // attachHeaderAdapter adds it to the adapter after the adapter has been set on the list.
        View fixedHeader = LayoutInflater.from(mActivity).inflate(R.layout.layout_header_user_profile, null);
        mHeaderAdapter = new PullToZoomAdapter.HeaderHolderConfig(0, new RecyclerView.ViewHolder(fixedHeader) {

            @Override
            public String toString() {
                return super.toString();
            }
        });

        ((RecyclerView) mListView.getPullRootView()).addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                Log.d(TAG, "loading old data");
                if (mTabType == 0) {
                    if (!mNoMoreVideos) {
                        fetchVideos(false);
                    }
                } else if (!mNoMoreLikes) {
                    fetchLikes(false);
                }
            }
        });
        ((RecyclerView) mListView.getPullRootView()).setOnScrollListener(new RecyclerView.OnScrollListener() {

            // Accumulates signed dy values, so it tracks the offset from the top as long as every
            // scroll passes through this listener.
            private int totalDy = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalDy += dy;
                // Fade factor over a 400 px scroll: at 0 px the expanded bar and mask are fully
                // opaque, at 200 px v is 0.5 and both bars are half visible, and at 400 px the
                // collapsed bar and divider line reach alpha 1.
                float v = totalDy / 400.0f;
                mRlHeaderTitle1.setAlpha(1 - v);
                mIvProfileMask.setAlpha(1 - v);
                mRlHeaderTitle.setAlpha(v);
                mIvLine.setAlpha(v);
            }
        });
        mListView.setOnPullZoomListener(new PullToZoomBase.OnPullZoomListener() {
            @Override
            public void onPullZooming(int state) {
            }

            // Releasing a zoom pull reloads the active tab from its first page through
            // refreshList.
            @Override
            public void onPullZoomEnd() {
                refreshList();
            }
        });

        // Two spans with orientation 1, which is StaggeredGridLayoutManager.VERTICAL, giving a
        // two-column vertically scrolling grid.
        mLayoutManager = new StaggeredGridLayoutManager(2, 1);
        mListView.setHideHeader(false);
        mListView.setZoomEnabled(true);
        mListView.setParallax(false);
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
        // The header is sized to 15/16 of the screen width; a 1080 px wide screen gives (int) (15
        // * 67.5) = 1012 px.
        int mScreenWidth = localDisplayMetrics.widthPixels;

        AbsListView.LayoutParams localObject = new AbsListView.LayoutParams(mScreenWidth,
                (int) (15.0f * (mScreenWidth / 16.0f)));

        mListView.setHeaderLayoutParams(localObject);
        // The adapter gets the uid and this fragment as its TabSwitcher, so tab controls inside
        // the list call back into switchTab; it starts on the videos tab.
        mAdapter = new VideoProfileAdapter<>(mActivity);
        mAdapter.setUid(mUid);
        mAdapter.setTabSwitcher(this);
        mAdapter.setLikeTab(false);

        // Header and zoom views are looked up before loadProfile so the asynchronous profile
        // callback finds them set, and click listeners are bound before the list adapter is
        // attached.
        bindHeaderViews();
        bindZoomView();
        loadProfile();
        bindClickListeners();
        loadRecommendFollows();
        mListView.setAdapterAndLayoutManager(mAdapter, mLayoutManager);

        // 4 dp converted to pixels, e.g. 12 px at density 3, used for the spacing config stored
        // under key 1 of the decoration's SparseArray.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        SparseArray<SpacingDecoration.SpacingConfig> spacingConfigs = new SparseArray<>();
        spacingConfigs.put(1, new SpacingDecoration.SpacingConfig(px, px, true, true));
        if (!mIsHeaderItemAdded) {
            ((RecyclerView) mListView.getPullRootView()).addItemDecoration(new SpacingDecoration(spacingConfigs, true));
            mIsHeaderItemAdded = true;
        }
        // The first video page is only requested when the network is up; offline, the list stays
        // empty and loadProfile shows the network toast instead.
        if (NetWorkHelper.isNetworkAvailable(mActivity.getApplicationContext())) {
            fetchVideos(true);
        }
        // Header attachment and initial icons come last; initHeaderIcons also hides the medal
        // hint, which updateMedalBubbles shows again once a profile arrives.
        attachHeaderAdapter();
        initHeaderIcons();
    }

    /**
     * 初始化头部Icon：返回
     */
    private void initHeaderIcons() {
        // Each title bar gets its own back icon, since the expanded bar sits on the cover image
        // while the collapsed one sits on a plain background.
        mIvReturn1.setImageResource(R.drawable.icon_space_return1);
        mIvReturn.setImageResource(R.drawable.icon_space_return2);
        hideMedalHint();
        mIvReturn.setVisibility(View.VISIBLE);
        mIvReturn1.setVisibility(View.VISIBLE);
    }

    /**
     * Called only with mProfileInfo set: switchTab checks it for null first and the loadProfile
     * callback assigns it just before calling this.
     */
    private void updateMedalBubbles() {

        // "2" shows the medal icon and hides the hint. Any other non-empty value shows a hint
        // bubble to the owner only, and it is claimable only for "1". Both medals share
        // mRlMedalHintContainer. The goods block runs last and hides the container only when no
        // event hint is showing.
        if (!TextUtils.isEmpty(mProfileInfo.medal_event_bubble)) {// 空间弹窗状态
            if ("2".equals(mProfileInfo.medal_event_bubble)) {
                hideMedalHint();
                mIvMetal.setVisibility(View.VISIBLE);
            } else {
                mIvMetal.setVisibility(View.GONE);
                if (isSelf) {
                    EventUtils.onEvent(mActivity, "EVENT_SPACE_MEDAL_SHOW");
                    showEventMedalHint("1".equals(mProfileInfo.medal_event_bubble));
                } else {
                    hideMedalHint();
                }
            }
        } else {
            hideMedalHint();
            mIvMetal.setVisibility(View.GONE);
        }

        // eventHintShown repeats the condition under which the block above called
        // showEventMedalHint, so the goods block below does not hide a showing event hint. When
        // both bubbles need showing, showGoodsMedalHint runs second and overwrites the shared
        // container's background, texts and click listener.
        boolean eventHintShown = isSelf && !TextUtils.isEmpty(mProfileInfo.medal_event_bubble)
                && !"2".equals(mProfileInfo.medal_event_bubble);
        if (!TextUtils.isEmpty(mProfileInfo.medal_goods_bubble)) {
            if ("2".equals(mProfileInfo.medal_goods_bubble)) {
                if (!eventHintShown) {
                    hideMedalHint();
                }
                mIvGoodMetal.setVisibility(View.VISIBLE);
            } else {
                mIvGoodMetal.setVisibility(View.GONE);
                if (isSelf) {
                    EventUtils.onEvent(mActivity, "EVENT_SPACE_GOOD_MEDAL_SHOW");
                    showGoodsMedalHint("1".equals(mProfileInfo.medal_goods_bubble));
                } else {
                    hideMedalHint();
                }
            }
        } else {
            if (!eventHintShown) {
                hideMedalHint();
            }
            mIvGoodMetal.setVisibility(View.GONE);
        }
    }

    private void showMedalHint() {
        mRlMedalHintContainer.setVisibility(View.VISIBLE);
    }

    private void hideMedalHint() {
        mRlMedalHintContainer.setVisibility(View.GONE);
    }

    /**
     * canDraw is true only when medal_event_bubble is "1"; the dialog is constructed with its
     * inverse and marked claimable to match.
     */
    private void showEventMedalHint(final boolean canDraw) {
        // 绑定点击事件
        mRlMedalHintContainer.setBackgroundResource(R.drawable.bg_medal_yellow);
        showMedalHint();
        // A new ConfirmDialog replaces mMedalDialog on each call, and drawEventMedal later shows
        // whichever instance is current.
        mMedalDialog = new ConfirmDialog(mActivity, !canDraw);
        mMedalDialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                // -1 is DialogInterface.BUTTON_POSITIVE; confirming hides the hint, shows the
                // medal icon and sets the bubble to "2" locally, so a later updateMedalBubbles
                // keeps the icon without another profile request.
                if (paramInt == -1) {
                    hideMedalHint();
                    mIvMetal.setVisibility(View.VISIBLE);
                    mProfileInfo.medal_event_bubble = "2";
                }
            }
        });
        if (canDraw) {
            mTvHintDispose.setText("领取勋章");
            mMedalHintTip.setText("开启第一个小视频\n获舞趣勋章");
            mMedalDialog.setClaimable(true);
        } else {
            mMedalHintTip.setText("开启第一个小视频\n获舞趣勋章");
            mTvHintDispose.setText("如何获得");
            mMedalDialog.setClaimable(false);
        }
        // When the medal is claimable and a task id exists, the tap goes to the server through
        // drawEventMedal, which shows the dialog on success; otherwise the dialog is shown
        // directly as an explanation.
        mRlMedalHintContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canDraw && mProfileInfo != null && !ImageUrlUtils.isBlank(mProfileInfo.medal_event_taskid)) {
                    drawEventMedal();
                } else {
                    mMedalDialog.show();
                }
            }
        });
    }

    /**
     * Unlike the event hint, this hint builds no dialog; a tap does nothing unless the medal is
     * claimable and medal_goods_taskid is not blank.
     */
    private void showGoodsMedalHint(final boolean canDraw) {
        // 绑定点击事件
        mRlMedalHintContainer.setBackgroundResource(R.drawable.shape_ff8888_r4);
        showMedalHint();
        if (canDraw) {
            mMedalHintTip.setText("恭喜完成目标");
            mTvHintDispose.setText("立即领取");
        } else {
            mMedalHintTip.setText("您有一个勋章待领取");
            mTvHintDispose.setText("如何领取");
        }
        mRlMedalHintContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canDraw && mProfileInfo != null && !ImageUrlUtils.isBlank(mProfileInfo.medal_goods_taskid)) {
                    drawGoodsMedal();
                }
            }
        });
    }

    /**
     * Posts the event task id to drawMedal. A server error message hides the hint, a transport
     * failure only shows a toast and leaves the hint for another try, and success shows the
     * dialog, whose positive button then updates the local state.
     */
    private void drawEventMedal() {
        ApiClient.getInstance(RequestParams.getHost()).getBasicService().drawMedal(mProfileInfo.medal_event_taskid).enqueue(new ApiCallback<ActiveModel>() {
            @Override
            public void onErrorMessage(String str) {
                super.onErrorMessage(str);
                ToastUtils.getInstance().showToast(getContext(), str);
                hideMedalHint();
            }

            @Override
            public void onSuccess(Call<BaseModel<ActiveModel>> paramCall, BaseModel<ActiveModel> paramObject) {
                mMedalDialog.show();
                EventUtils.onEvent(mActivity, "EVENT_SPACE_MEDAL_DRAW");
            }

            @Override
            public void onFailure(Call<BaseModel<ActiveModel>> paramCall, Throwable paramThrowable) {
                ToastUtils.getInstance().showToast(getContext(), "领取失败");
            }
        });
    }

    /**
     * Same request for the goods task id, but success updates the state directly: the hint is
     * hidden, the goods icon shown and medal_goods_bubble set to "2" so updateMedalBubbles keeps
     * that state.
     */
    private void drawGoodsMedal() {
        ApiClient.getInstance(RequestParams.getHost()).getBasicService().drawMedal(mProfileInfo.medal_goods_taskid).enqueue(new ApiCallback<ActiveModel>() {
            @Override
            public void onErrorMessage(String str) {
                super.onErrorMessage(str);
                ToastUtils.getInstance().showToast(getContext(), str);
                hideMedalHint();
            }

            @Override
            public void onSuccess(Call<BaseModel<ActiveModel>> paramCall, BaseModel<ActiveModel> paramObject) {
                EventUtils.onEvent(mActivity, "EVENT_SPACE_MEDAL_DRAW");
                hideMedalHint();
                mIvGoodMetal.setVisibility(View.VISIBLE);
                mProfileInfo.medal_goods_bubble = "2";
            }

            @Override
            public void onFailure(Call<BaseModel<ActiveModel>> paramCall, Throwable paramThrowable) {
                ToastUtils.getInstance().showToast(getContext(), "领取失败");
            }
        });
    }

    /**
     * These views live in the root layout outside the list; the plain and "1"-suffixed pairs are
     * the collapsed and expanded title bars that the scroll listener cross-fades.
     */
    private void bindHeaderTitleViews() {

        mRlHeaderTitle = (RelativeLayout) mRootView.findViewById(R.id.profile_header_title);
        mRlHeaderTitle1 = (RelativeLayout) mRootView.findViewById(R.id.profile_header_title1);
        mIvReturn = (ImageView) mRootView.findViewById(R.id.iv_return);
        mIvReturn1 = (ImageView) mRootView.findViewById(R.id.iv_return1);
        mIvSearch = (ImageView) mRootView.findViewById(R.id.iv_search);
        mIvSearch1 = (ImageView) mRootView.findViewById(R.id.iv_search1);
        mTvUserName = (TextView) mRootView.findViewById(com.evdaro.dance.R.id.tv_user_name);
        mTvUserName1 = (TextView) mRootView.findViewById(R.id.tv_user_name1);
        mIvLine = (ImageView) mRootView.findViewById(R.id.iv_line);
        mIvProfileMask = (ImageView) mRootView.findViewById(R.id.iv_profile_mask);
    }

    /**
     * Only acts when the "notification" extra is true: it calls the global push click callback if
     * one is set, sends an addNotification record with the webview type, job id and current time,
     * and reports the page view. The record request passes no callback, so its result is not
     * handled.
     */
    private void handleNotificationIntent() {
        boolean isFromNotification = mActivity.getIntent().getBooleanExtra("notification", false);
        String webviewType = mActivity.getIntent().getStringExtra("EXTRA_WEBVIEW_TYPE");
        String job_id = mActivity.getIntent().getStringExtra("job_id");
        if (isFromNotification) {
            if (GlobalApplication.iPushClickOrDismiss != null) {
                GlobalApplication.iPushClickOrDismiss.onClick();
            }
            Map<String, Object> map = new HashMap<>();
            map.put("vid", "");
            map.put("tag", "1");
            map.put("type", webviewType);
            map.put("job_id", job_id);
            map.put("time", TimeUtils2.getCurrentTime());
            RpcClient2.getInstance().request(this, RpcClient2.getApi().addNotification(map), null);

            new PageReport(IntentUtils.getPageName(null, UserProfileActivity.class.getSimpleName()), "推送页", "").report(mActivity);
        }
    }

    /**
     * The zoom view's image is the cover that updateProfileUi fills from space_pic; handing it to
     * the list lets the list scale it while pulling.
     */
    private void bindZoomView() {
        mZoomView = mListView.getZoomView();
        mIvZoom = (ImageView) mZoomView.findViewById(R.id.iv_zoom);
        mListView.setIv_zoom(mIvZoom);
    }

    /**
     * Header views are looked up inside the list's header view rather than the root; LevelView
     * wraps the big-level layout and renders the level number set in updateProfileUi.
     */
    private void bindHeaderViews() {
        mHeaderView = mListView.getHeaderView();
        mIvAvatarMask = (ImageView) mHeaderView.findViewById(R.id.iv_avatar_mask);
        mCivAvatar = (CircleImageView) mHeaderView.findViewById(com.evdaro.dance.R.id.avatar);
        mIvProfileLevel = (ImageView) mHeaderView.findViewById(R.id.iv_profile_level);
        mTvFollowers = (TextView) mHeaderView.findViewById(R.id.followers);
        mTvFollowing = (TextView) mHeaderView.findViewById(R.id.following);
        mLlFollow = (LinearLayout) mHeaderView.findViewById(R.id.ll_follow);
        mRlFollowContainer = (RelativeLayout) mHeaderView.findViewById(R.id.rl_follow_container);
        mTvProfileFollow = (TextView) mHeaderView.findViewById(R.id.tv_profile_follow);
        mIvToggle = (ImageView) mHeaderView.findViewById(R.id.iv_toggle);
        mFollowLayout = (LinearLayout) mHeaderView.findViewById(R.id.follow_layout);
        mLayoutBigLevel = mHeaderView.findViewById(R.id.layout_big_level);
        mLevelView = new LevelView(mActivity, mLayoutBigLevel);
        mIvChangeCover = (ImageView) mHeaderView.findViewById(R.id.iv_change_cover);
        mIvMetal = (ImageView) mHeaderView.findViewById(R.id.iv_metal);
        mIvGoodMetal = (ImageView) mHeaderView.findViewById(R.id.iv_good_metal);
    }

    /**
     * 刷新列表
     */
    private void refreshList() {
        // Resets the search key, both position counters and only the active tab's cursor and page
        // number, then reloads that tab through switchTab with isRefresh true.
        Log.d(TAG, "开始刷新-->" + mTabType);

        mSearchKey = "";
        mLikePosition = 1;
        mVideoPosition = 1;

        if (mTabType == 0) {
            mVideoLastId = 0;
            mVideoPage = 1;
        } else {
            mLikeLastId = 0;
            mLikePage = 1;
        }
        switchTab(mTabType, true);
    }

    /**
     * 用户每次相应数据之后更新个人信息
     */
    private void updateProfileUi() {
        // The adapter is given the self flag and profile first so the rows it renders match the
        // header.
        mAdapter.setSelf(isSelf);
        mAdapter.setProfileInfo(mProfileInfo);
        // Avatar loads at 200x200 with the round default as placeholder and error image; without
        // avatar_big the default is set directly.
        if (mProfileInfo != null && !TextUtils.isEmpty(mProfileInfo.avatar_big)) {
            ImageLoader.loadImage(ImageUrlUtils.getImageUrl(mProfileInfo.avatar_big),
                    mCivAvatar, R.drawable.default_round_head,
                    R.drawable.default_round_head, 200, 200);
        } else {
            mCivAvatar.setImageResource(R.drawable.default_round_head);
        }
        if (mProfileInfo != null && !TextUtils.isEmpty(mProfileInfo.space_pic)) {
            ImageLoader.loadImageWithSize(ImageUrlUtils.getImageUrl(mProfileInfo.space_pic), mIvZoom, 640, 640);
        }
        if (mProfileInfo != null) {
            // mTvFollowers shows follow_num and mTvFollowing shows fans_num, and the click
            // handlers in bindClickListeners open the matching lists.
            mTvFollowers.setText("关注  " + ImageUrlUtils.formatCount(mProfileInfo.follow_num));
            mTvFollowing.setText("粉丝  " + ImageUrlUtils.formatCount(mProfileInfo.fans_num));
        }
        // A non-numeric or null fans_num throws NumberFormatException and sets fansCount to 0, so
        // follow and unfollow then count from zero.
        try {
            if (mProfileInfo != null) {
                fansCount = Integer.valueOf(mProfileInfo.fans_num);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            fansCount = 0;
        }
        // level_teach 0 shows the big LevelView and 3 shows the small badge; both keep the follow
        // layout visible. Any other value switches to the small badge and hides the follow layout
        // for visitors.
        if (mProfileInfo != null) {
            if (mProfileInfo.level_teach == 0 || mProfileInfo.level_teach ==
                    3) {
                if (mProfileInfo.level_teach == 3) {
                    mLayoutBigLevel.setVisibility(View.GONE);
                    mIvProfileLevel.setVisibility(View.VISIBLE);
                    mIvProfileLevel.setImageResource(R.drawable.kjdaren3);
                } else {
                    mLayoutBigLevel.setVisibility(View.VISIBLE);
                    mIvProfileLevel.setVisibility(View.GONE);
                }
                mFollowLayout.setVisibility(View.VISIBLE);
            } else {
                // A missing or non-numeric account id leaves uid at 0, so the page is treated as
                // someone else's.
                int uid = 0;
                try {
                    uid = Integer.parseInt(AccountManager.getUserId());
                } catch (Exception e) {
                }
                if (!AccountManager.isLogin() || (mProfileInfo.id != uid)) {
                    // Measuring with UNSPECIFIED gives the follow button's natural height before
                    // layout. The bottom margin then centres it in a 78 dp band: at density 3 that
                    // is 234 / 2 = 117 px, and a 90 px button gives 117 - 45 = 72 px.
                    int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    mLlFollow.measure(w, h);
                    int followHeight = mLlFollow.getMeasuredHeight();

                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mRlFollowContainer.getLayoutParams();
                    lp.setMargins(ScreenUtils2.dip2px(mActivity, 20), ScreenUtils2.dip2px(mActivity, 35), 0, ScreenUtils2.dip2px(mActivity, 78) / 2 - followHeight / 2);
                    mRlFollowContainer.setLayoutParams(lp);

                    mFollowLayout.setVisibility(View.GONE);
                } else {
                    mFollowLayout.setVisibility(View.VISIBLE);
                }
                // Badge image per level_teach value 1, 3, 4, 5 or 6; any other value keeps
                // whatever image the view already had.
                if (mProfileInfo.level_teach == 1) {
                    mIvProfileLevel.setImageResource(R.drawable.kjrenzheng);
                } else if (mProfileInfo.level_teach == 3) {
                    mIvProfileLevel.setImageResource(R.drawable.kjdaren3);
                } else if (mProfileInfo.level_teach == 4) {
                    mIvProfileLevel.setImageResource(R.drawable.kjdaren4);
                } else if (mProfileInfo.level_teach == 5) {
                    mIvProfileLevel.setImageResource(R.drawable.kjdaren5);
                } else if (mProfileInfo.level_teach == 6) {
                    mIvProfileLevel.setImageResource(R.drawable.kjdaren6);
                }
                mLayoutBigLevel.setVisibility(View.GONE);
                mIvProfileLevel.setVisibility(View.VISIBLE);
            }
            mRlFollowContainer.setVisibility(View.VISIBLE);

            updateHeadEffect();
            // The level string is parsed to an int; a non-numeric level shows 0 and an empty level
            // leaves the view unchanged.
            if (!TextUtils.isEmpty(mProfileInfo.level)) {
                try {
                    mLevelView.setLevel(Integer.valueOf(mProfileInfo.level));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    mLevelView.setLevel(0);
                }
            }

            // keyword wins over name for both title texts; when both are empty the previous text
            // stays.
            if (!TextUtils.isEmpty(mProfileInfo.keyword)) {
                mTvUserName.setText(mProfileInfo.keyword);
                mTvUserName1.setText(mProfileInfo.keyword);
            } else if (!TextUtils.isEmpty(mProfileInfo.name)){
                mTvUserName.setText(mProfileInfo.name);
                mTvUserName1.setText(mProfileInfo.name);
            }

            // The owner sees an edit-profile button with no toggle. Visitors see follow or
            // unfollow depending on is_follow being exactly "1", and the toggle arrow is shown and
            // coloured by updateToggleIcon.
            if (isSelf) {
                mTvProfileFollow.setText("修改个人资料");
                mIvToggle.setVisibility(View.GONE);
                mLlFollow.setBackgroundResource(R.drawable.shape_gradient_r100);
                mTvProfileFollow.setTextColor(0xFFFFFFFF);
                Drawable drawable = mActivity.getResources().getDrawable(R.drawable.btn_follow);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

                mTvProfileFollow.setCompoundDrawables(drawable, null, null, null);
                setupDefaultFollowUi();
            } else {
                if (!TextUtils.isEmpty(mProfileInfo.is_follow) && mProfileInfo.is_follow.equals("1")) {
                    mTvProfileFollow.setText(getResources().getString(R.string.unfollow));
                    mLlFollow.setBackgroundResource(R.drawable.shape_solid_fff5f5f5_r3);
                    mTvProfileFollow.setTextColor(0xFFCCCCCC);
                    ScreenUtils2.setDrawableLeft(mTvProfileFollow,
                            R.drawable.btn_follow_pre, mActivity.getApplicationContext());
                    isFollowed = true;
                    updateToggleIcon();
                } else {
                    mTvProfileFollow.setText(getResources().getString(R.string.follow));
                    mLlFollow.setBackgroundResource(R.drawable.shape_gradient_r100);
                    mTvProfileFollow.setTextColor(0xFFFFFFFF);
                    ScreenUtils2.setDrawableLeft(mTvProfileFollow,
                            R.drawable.btn_follow, mActivity.getApplicationContext());
                    isFollowed = false;
                    updateToggleIcon();
                }
                mIvToggle.setVisibility(View.VISIBLE);
            }

            // y is a one-element array so the posted Runnable can read a value that is adjusted
            // after it is declared.
            final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mIvZoom.getLayoutParams();
            final int[] y = {ScreenUtils2.dip2px(mActivity, 80)};

            // The cover's bottom margin starts at 80 dp, loses 22 dp without a team name and 44 dp
            // more without both province and city. At density 2 that is 160 px, or 160 - 44 - 88 =
            // 28 px when all three are missing.
            int textHeight = ScreenUtils2.dip2px(mActivity, 22);
            // 团队长
            if (TextUtils.isEmpty(mProfileInfo.team_name)) {
                y[0] = y[0] - textHeight;
            }

            if (TextUtils.isEmpty(mProfileInfo.province) && TextUtils.isEmpty(mProfileInfo.city)) {
                y[0] = y[0] - 2 * textHeight;
            }

            lp.bottomMargin = y[0];
            mIvZoom.setLayoutParams(lp);
            // The margin and header size are applied again after the header's next layout pass,
            // with the header set to the same 15/16 width ratio used in initViews.
            mListView.getHeaderView().post(new Runnable() {
                @Override
                public void run() {
                    lp.bottomMargin = y[0];
                    mIvZoom.setLayoutParams(lp);
                    mListView.setHeaderViewSize(ScreenUtils.getScreenWidth(mActivity), (ScreenUtils.getScreenWidth(mActivity) * 15 / 16));
                }
            });

            // The toggle listener is replaced on each profile update; it flips the recommend panel
            // and then refreshes the arrow icon to match the new tag.
            mIvToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleRecommendPanel();
                    updateToggleIcon();
                }
            });
        }
    }

    private void setupDefaultFollowUi() {
    }

    private void updateHeadEffect() {
        // The choice between GIF and static loading depends only on a case-sensitive ".gif"
        // suffix; an empty URL hides the mask.
        if (!TextUtils.isEmpty(mProfileInfo.head_effect_url)) {
            mIvAvatarMask.setVisibility(View.VISIBLE);
            if (mProfileInfo.head_effect_url.endsWith(".gif")) {
                ImageLoader.loadGif(mProfileInfo.head_effect_url, mIvAvatarMask);
            } else {
                ImageLoader.loadImage(mProfileInfo.head_effect_url, mIvAvatarMask);
            }
        } else {
            mIvAvatarMask.setVisibility(View.GONE);
        }
    }

    private void toggleRecommendPanel() {
        // The open state lives in the view's tag; the initial null tag counts as closed, so the
        // first tap opens the panel and logs the show event.
        if ("open".equals(mIvToggle.getTag())) {
            mAdapter.setRecommendOpen(false);
            mIvToggle.setTag("close");
        } else {
            mAdapter.setRecommendOpen(true);
            mIvToggle.setTag("open");
            EventUtils.onEvent(mActivity, "EVENT_PROFILE_SPACE_RECOMMEND_PANEL_SHOW");
        }
        mAdapter.notifyDataSetChanged();
    }

    private void updateToggleIcon() {
        // Grey arrows are used once following, coloured ones otherwise, and the arrow points up
        // while the tag is "open".
        if (isFollowed) {
            if ("open".equals(mIvToggle.getTag())) {
                mIvToggle.setImageResource(R.drawable.icon_upward_grey);
            } else {
                mIvToggle.setImageResource(R.drawable.icon_downward_grey);
            }
        } else {
            if ("open".equals(mIvToggle.getTag())) {
                mIvToggle.setImageResource(R.drawable.icon_upward);
            } else {
                mIvToggle.setImageResource(R.drawable.icon_downward);
            }
        }

    }

    /**
     * 绑定点击事件
     */
    private void bindClickListeners() {
        // Empty click listeners still make the title bars clickable, so taps on them are consumed
        // instead of reaching the list underneath.
        mRlHeaderTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mRlHeaderTitle1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        mIvReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
        mIvReturn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
        mLlFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!TextUtils.isEmpty("" + mUid)) {
                    // The button is disabled for one second to absorb double taps that would
                    // otherwise send two follow requests.
                    v.setEnabled(false);
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            v.setEnabled(true);
                        }
                    }, 1000);
                    if (isSelf) {
                        IntentUtils.startEditProfile(MineSpaceFragment.this, mProfileInfo.flower_num);
                    } else {
                        // Unfollowing asks for confirmation first; following is sent at once and
                        // opens the recommend panel. The tag is set to "close" so that
                        // toggleRecommendPanel flips it to "open" and logs the show event. Counts
                        // and button text only change in onFollowChanged after the request
                        // succeeds.
                        if (isFollowed) {
                            DialogUtils.createDialog(mActivity, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    EventUtils.onEvent(mActivity.getApplicationContext(), "EVENT_PROFILE_SPACE_UNFOLLOW_FOUR_FIVE");
                                    followOrUnfollow("unfollow_user");
                                }
                            },
                                    null,
                                    "",
                                    "取消关注“" + mProfileInfo.name + "”",
                                    "确定",
                                    "取消");
                        } else {
                            EventUtils.onEvent(mActivity.getApplicationContext(), "EVENT_PROFILE_SPACE_FOLLOW_FOUR_FIVE");
                            followOrUnfollow("follow_user");
                            mAdapter.setRecommendOpen(true);
                            mAdapter.notifyDataSetChanged();
                            mIvToggle.setTag("close");
                            toggleRecommendPanel();
                            updateToggleIcon();
                        }
                    }
                }
            }
        });
        mTvFollowers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The follow count check compares the raw string with "0", while the fan check
                // below uses the parsed fansCount; a profile id of 0 opens neither list.
                if (mProfileInfo != null && "0".equals(mProfileInfo.follow_num)) {
                    ToastUtils.getInstance().showToast(mActivity.getApplicationContext(), "暂无关注人");
                } else if (mProfileInfo != null && mProfileInfo.id != 0) {
                    IntentUtils.startFollowList(mActivity, false, "" + mProfileInfo.id);
                }
            }
        });
        mTvFollowing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mProfileInfo != null && fansCount == 0) {
                    ToastUtils.getInstance().showToast(mActivity.getApplicationContext(), "暂无粉丝");
                } else if (mProfileInfo != null && mProfileInfo.id != 0) {
                    IntentUtils.startFollowList(mActivity, true, "" + mProfileInfo.id);
                }
            }
        });
        mIvSearch1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClick();
            }
        });
        mIvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClick();
            }
        });
        //如果是自己的编辑页面可以保存背景图片
        if (String.valueOf(mUid).equals(AccountManager.getUserId())) {
            mIvChangeCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AccountManager.isLogin()) {
                        try {
                            if (TextUtils.isEmpty(PrefUtils.getBindPhone(mActivity.getApplicationContext()))) {
                                ToastUtils.getInstance().showToast(mActivity, getResources().getString(R.string.txt_bandphone1, "修改背景"));
                                IntentUtils.startBindPhone(mActivity, false, -1);
                                return;
                            } else if (mUid != Integer.valueOf(AccountManager.getUserId())) {
                                return;
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        // On API 23 and later the photo permission may have to be requested first;
                        // isAwaitingAvatarPermission lets onRequestPermissionsResult open the
                        // picker once it is granted.
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (!PermissionHelper.hasPhotoPermission(mActivity.getApplicationContext())) {
                                isAwaitingAvatarPermission = true;
                                PermissionHelper.requestPhotoPermission(mActivity);
                            } else {
                                openImagePicker(R.string.prof_modify_avatar);
                            }
                        } else {
                            openImagePicker(R.string.prof_modify_avatar);
                        }
                    }
                }
            });
        }
        mCivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before the profile loads reads a null mProfileInfo, and the resulting
                // exception is caught and printed.
                try {
                    if (!TextUtils.isEmpty(mProfileInfo.avatar_big)) {
                        PhotoActivity.launch((BaseActivity) mActivity, mCivAvatar, ImageUrlUtils.getImageUrl(mProfileInfo.avatar_big));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mIvMetal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The earned-medal icon shows a fresh non-claimable dialog, replacing any dialog
                // built by showEventMedalHint.
                mMedalDialog = new ConfirmDialog(mActivity, false);
                mMedalDialog.setClaimable(false);
                mMedalDialog.show();
            }
        });
    }

    private void onBackClick() {
        finishPage();
    }

    private void onShareClick() {
        // Sharing requires login and a loaded profile; the share carries the avatar image, a space
        // URL built from the profile id and the template text filled with the profile name.
        if (!AccountManager.isLogin()) {
            ToastUtils.getInstance().showToast(mActivity, "请先登录,才可以分享哦");
            IntentUtils.startLogin(mActivity);
        } else {
            if (mProfileInfo == null) {
                ToastUtils.getInstance().showToast("不能分享");
                return;
            }
            ActivityNavigator.startShare(mActivity, ImageUrlUtils.getImageUrl(mProfileInfo.avatar_big), ImageUrlUtils.getSpaceShareUrl("" + mProfileInfo.id),
                    "舞趣,咱百姓的舞台", "", String.format(mShareTextTemplate, mProfileInfo.name), "分享", 2, "2");
        }
    }

    public void openImagePicker(int pickerTitle) {
        // Without an SD card a toast is shown and nothing opens; if createImageFile returns null
        // the picker is silently skipped.
        if (!FileUtils.isSdCardAvailable()) {
            ToastUtils.getInstance().showToast(mActivity.getApplicationContext(), R.string.sdcard_not_available_image);
            return;
        }
        File file = FileUtils.createImageFile();
        if (file != null) {
            DialogUtils.showPhotoPicker(mActivity, file, pickerTitle);
        }
    }

    @Override
    public void switchTab(int pos, boolean isRefresh) {
        // Calls before the fragment is added or before initViews created the adapter are ignored,
        // and mTabType is left unchanged.
        if(!isAdded() || mAdapter == null)
            return;

        mTabType = pos;
        if (mTabType == 0) {
            mAdapter.setLikeTab(false);
            // The videos tab is reloaded when its cache is empty, on an explicit refresh or while
            // a search is active; otherwise the cached list is shown again and the medal bubbles
            // are re-evaluated.
            if (mVideoList == null || mVideoList.size() == 0 || isRefresh || isSearching) {
                loadVideoTab(true);
            } else {
                mAdapter.setData(mVideoList);
                updateListAdapter(mVideoList, 1);
            }
            if (mProfileInfo != null) {
                updateMedalBubbles();
            }
        } else if (mTabType == 1) {
            mAdapter.setLikeTab(true);
            // The likes tab uses the same rule without the search case, and always hides the medal
            // hint because medals belong to the videos tab.
            if (mLikeList == null || mLikeList.size() == 0 || isRefresh) {
                loadLikeTab(true);
            } else {
                mAdapter.setData(mLikeList);
                updateListAdapter(mLikeList, 1);
            }
            hideMedalHint();
        }
    }

    @Override
    public int getCurrentTab() {
        return mTabType;
    }

    private void loadProfile() {
        // A request already in flight makes this call a no-op, so rapid triggers from activity
        // results and upload events collapse into one request.
        if (isLoadingProfile) {
            return;
        }

        if (NetWorkHelper.isNetworkAvailable(mActivity.getApplicationContext())) {
            isLoadingProfile = true;
            RpcClient2.getInstance().request(this, RpcClient2.getApi().getSpaceUserByUid("" + mUid),
                    new RpcCallback<Profileinfo>() {
                        @Override
                        public void onSuccess(Profileinfo profileinfo, RpcResponse.RequestInfo request) throws Exception {
                            isLoadingProfile = false;
                            // A null body or a finishing activity drops the response without
                            // touching the UI.
                            if(profileinfo == null || mActivity.isFinishing())
                                return;
                            try {
                                mProfileInfo = profileinfo;
                                updateProfileUi();
                                updateMedalBubbles();
                                // With zero videos, a visitor not flagged for refresh is moved to
                                // the likes tab and the owner gets the upload guide from
                                // showEmptyState(0). A null or non-numeric video_num throws, is
                                // caught below and skips this tab logic, but the header has
                                // already been updated.
                                if (mTabType == 0) {
                                    if (Integer.parseInt(profileinfo.video_num) == 0) {
                                        if (!mNeedRefresh && !isSelf) {
                                            mTabType = 1;
                                            mAdapter.setLikeTab(true);
                                            loadLikeTab(true);
                                        } else {
                                            if (isSelf) {
                                                showEmptyState(0);
                                            }
                                        }
                                    } else {
                                        // A non-zero pid is recorded, and the videos tab is
                                        // fetched only if no video has been loaded yet, avoiding a
                                        // duplicate of initViews' first fetch.
                                        if (profileinfo.pid != 0) {
                                            Log.d(TAG, "pid " + profileinfo.pid);
                                            mPid = "" + profileinfo.pid;
                                            mTabType = 0;
                                            if (mVideoList == null || mVideoList.size() == 0) {
                                                loadVideoTab(true);
                                            }
                                        }
                                    }
                                } else if (mTabType == 1) {
                                    loadLikeTab(true);
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(String msg, int code) throws Exception {
                            isLoadingProfile = false;
                            ToastUtils.getInstance().showToast(mActivity.getApplicationContext(), msg);
                        }
                    });
        } else {
            // Offline, the toast is delayed by 500 ms and the video list is cleared, so the next
            // loadInitialIfEmpty check sees it empty.
            mRefreshHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.getInstance().showToast(mActivity.getApplicationContext(), "网络连接失败!请检查网络是否打开");
                    mVideoList.clear();
                }
            }, 500);
        }
    }

    private boolean isFromScheme;

    private String mShareType = "0";

    private void parseSchemeIntent() {
        // Only an intent whose scheme equals the app's scheme string is parsed. Its uid query
        // parameter replaces mUid when numeric, its type parameter becomes mShareType and may be
        // null, and isFromScheme is set only for ACTION_VIEW.
        String mScheme = mActivity.getIntent().getScheme();
        String mNetScheme = getResources().getString(R.string.tangdouscheme);
        if (!TextUtils.isEmpty(mScheme) && mScheme.equals(mNetScheme)) {
            Uri u = mActivity.getIntent().getData();
            if (u != null) {
                String uid = u.getQueryParameter("uid");
                mShareType = u.getQueryParameter("type");
                if (!TextUtils.isEmpty(uid)) {
                    if (Intent.ACTION_VIEW.equals(mActivity.getIntent().getAction())) {
                        isFromScheme = true;
                    }
                    try {
                        mUid = Integer.valueOf(uid);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Tapping the share panel itself hides it.
     */
    @OnClick(R.id.shareToFriend)
    public void onViewClicked() {
        mShareToFriend.setVisibility(View.GONE);
    }

    /**
     * Handles the poll messages: each one marks the page for refresh and shows the upload header
     * unless it is already showing.
     */
    private class RefreshHandler extends WeakHandler<MineSpaceFragment> {

        public RefreshHandler(MineSpaceFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MineSpaceFragment profile = getOwner();
            if (profile != null) {
                profile.mNeedRefresh = true;
                if (!isProgressShowing) {
                    profile.showUploadHeader();
                }
            }
        }
    }

    private void loadVideoTab(boolean isRefresh) {
        // Offline, a toast appears after 500 ms and no request is made, so the tab keeps whatever
        // it showed before.
        if (NetWorkHelper.isNetworkAvailable(mActivity.getApplicationContext())) {
            fetchVideos(isRefresh);
        } else {
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.getInstance().showToast(mActivity.getApplicationContext(), "网络连接失败!请检查网络是否打开");
                }
            }, 500);
        }
    }

    private void loadLikeTab(boolean isRefresh) {
        if (NetWorkHelper.isNetworkAvailable(mActivity.getApplicationContext())) {
            fetchLikes(isRefresh);
        } else {
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.getInstance().showToast(mActivity.getApplicationContext(), "网络连接失败!请检查网络是否打开");
                }
            }, 500);
        }
    }

    /**
     * 关注状态改变
     */
    private void followOrUnfollow(final String action) {
        // Nothing happens without a loaded profile or with an empty action.
        if (mProfileInfo == null || TextUtils.isEmpty(action)) {
            return;
        }
        if (NetWorkHelper.isNetworkAvailable(mActivity.getApplicationContext())) {
            // checkLogin runs the callback once a login exists. A new FollowTask targets mUid, any
            // action other than "follow_user" unfollows, and a failure leaves the UI unchanged.
            LoginUtil.checkLogin(mActivity, new LoginUtil.LoginCallback() {
                @Override
                public void onLoginSuccess() {
                    mFollowHelper = new FollowTask(new FollowTask.FollowTaskCallback() {
                        @Override
                        public void onSuccess() {
                            // The success callback can arrive after the fragment is detached, so
                            // the UI update is skipped then.
                            if (isAdded()) {
                                onFollowChanged();
                            }
                        }

                        @Override
                        public void onFailure() {
                        }
                    }, mActivity, "" + mUid, "");
                    if (action.equals("follow_user")) {
                        mFollowHelper.follow();
                    } else {
                        mFollowHelper.unfollow();
                    }
                }
            });
        } else {
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.getInstance().showToast(mActivity.getApplicationContext(), "网络连接失败!请检查网络是否打开");
                }
            }, 500);
        }
    }

    private FollowTask mFollowHelper;

    public void onFollowChanged() {
        // isFollowed still holds the state before the request. Following raises fansCount, e.g. 99
        // to 100 formatted through formatCount, sets activity result 1830 and sends the follow
        // broadcast with the uid; unfollowing lowers it without going below 0 and uses result 1831
        // and the unfollow broadcast.
        if (!isFollowed) {
            try {
                fansCount++;
                mTvFollowing.setText("粉丝  " + ImageUrlUtils.formatCount(fansCount + ""));
            } catch (Exception e) {
                try{
                    e.printStackTrace();
                    mTvFollowing.setText("粉丝  1");
                }catch(Exception e1){
                    e1.printStackTrace();
                }
            }
            ToastUtils.getInstance().showToast(mActivity.getApplicationContext(), "关注成功");
            mTvProfileFollow.setText(getResources().getString(R.string.unfollow));
            mLlFollow.setBackgroundResource(R.drawable.shape_solid_fff5f5f5_r3);
            mTvProfileFollow.setTextColor(0xFFCCCCCC);
            ScreenUtils2.setDrawableLeft(mTvProfileFollow,
                    R.drawable.btn_follow_pre, mActivity.getApplicationContext());
            isFollowed = true;
            // The global flag and the broadcasts let other screens pick up the new follow state
            // without a callback to this fragment.
            GlobalApplication.isfollow = true;

            Intent intent = new Intent();
            intent.putExtra("uid", "" + mUid);
            mActivity.setResult(1830, intent);
            Intent local = new Intent("com.bokecc.dance.profile.follow");
            local.putExtra("uid", "" + mUid);
            mActivity.sendBroadcast(local);
            updateToggleIcon();
        } else {
            try {
                fansCount--;
                if (fansCount < 0) {
                    fansCount = 0;
                }
                mTvFollowing.setText("粉丝  " + ImageUrlUtils.formatCount(fansCount + ""));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                mTvFollowing.setText("粉丝  0");
            }
            ToastUtils.getInstance().showToast(mActivity.getApplicationContext(), "取消关注成功");
            isFollowed = false;
            GlobalApplication.isfollow = false;
            mTvProfileFollow.setText(getResources().getString(R.string.follow));
            mLlFollow.setBackgroundResource(R.drawable.shape_gradient_r100);
            mTvProfileFollow.setTextColor(0xFFFFFFFF);
            ScreenUtils2.setDrawableLeft(mTvProfileFollow,
                    R.drawable.btn_follow, mActivity.getApplicationContext());
            Intent intent = new Intent();
            intent.putExtra("uid", "" + mUid);
            mActivity.setResult(1831, intent);
            Intent local = new Intent("com.bokecc.dance.profile.unfollow");
            local.putExtra("uid", "" + mUid);
            mActivity.sendBroadcast(local);
            updateToggleIcon();
        }
        try {
            // Every follow change also sends the home refresh broadcast, after either branch.
            Intent intent = new Intent("com.bokecc.dance.refreshhome");
            mActivity.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showEmptyState(int tab) {
        // Message per tab, with a generic default for any other value.
        String message = "没有视频哦";
        if (tab == 0) {
            message = "没有发布作品哦";
        } else if (tab == 1) {
            message = "没有喜欢的作品哦";
        }
        // The owner's empty videos tab shows the upload guide instead of an empty message, unless
        // a refresh is pending.
        if (isSelf && tab == 0 && !mNeedRefresh) {
            mAdapter.setEmptyView(false, "");
            mAdapter.setShowUploadGuide(true);
            mAdapter.notifyDataSetChanged();
        } else {
            // While a refresh is pending and likes exist, the empty view is suppressed.
            if (mNeedRefresh && mLikeList.size() > 0) {
                mAdapter.setEmptyView(false, "");
            } else {
                mAdapter.setEmptyView(true, message);
            }
            mAdapter.setShowUploadGuide(false);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void resetLoadingState() {
        // Called when a list with rows is shown: it clears the pending-refresh flag and removes
        // both the empty view and the upload guide.
        mNeedRefresh = false;
        if (mAdapter != null) {
            mAdapter.setEmptyView(false, "");
            mAdapter.setShowUploadGuide(false);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void finishPage() {
        // Pages opened from a notification, a scheme link with type "0" or the splash screen open
        // the main screen before finishing; any other entry simply finishes.
        boolean isFromNotification = mActivity.getIntent().getBooleanExtra("notification", false);
        if (isFromNotification) {
            ActivityNavigator.openMainFromScheme(mActivity, false);
        } else if (isFromScheme && !TextUtils.isEmpty(mShareType) && mShareType.equals("0")) {
            ActivityNavigator.openMainFromScheme(mActivity, isFromScheme);
        } else if (isFromSplash) {
            ActivityNavigator.openMainFromScheme(mActivity, true);
        }
        mLikeLastId = 0;
        mVideoLastId = 0;
        mActivity.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Share results are forwarded first so the share helper sees every result.
        if (mShareHelper != null) {
            mShareHelper.onActivityResult(requestCode, resultCode, data);
        }

        // Request codes are checked before result codes, so a 204 or 207 result with data takes
        // precedence over a result code of 1832, 1830 or 1831.
        if (requestCode == 204 && data != null) {
            //from search intent
            mSearchKey = data.getStringExtra("searchkey");
            // A search result stores the key and sets isSearching, which makes switchTab reload
            // the videos tab; fetchVideos sends the key once and then clears it.
            mTabType = -1;
            isSearching = true;
            this.switchTab(0, true);
        } else if (requestCode == 207 && data != null) {
            loadProfile();
        } else if (resultCode == 1832) {
            refreshList();
        } else if (resultCode == 1830) {
            // For results 1830 and 1831 coming from a page about the same uid, the profile is
            // reloaded and the same result code is passed up to this activity's caller.
            if (data != null && data.getStringExtra("uid").equals("" + mUid)) {
                loadProfile();
                Intent intent = new Intent();
                intent.putExtra("uid", "" + mUid);
                mActivity.setResult(1830, intent);
            }
        } else if (resultCode == 1831) {
            if (data != null && data.getStringExtra("uid").equals("" + mUid)) {
                loadProfile();
                Intent intent = new Intent();
                intent.putExtra("uid", "" + mUid);
                mActivity.setResult(1831, intent);
            }
        } else {
            // Remaining results reload the profile for request codes 226 and 237, and only this
            // branch calls super.
            if (requestCode == 226 || requestCode == 237) {
                loadProfile();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private boolean isAwaitingAvatarPermission;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The first grant result decides, whatever the request code, and the picker opens only if
        // the cover click asked for the permission.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && isAwaitingAvatarPermission) {
            openImagePicker(R.string.prof_modify_bg);
        }
    }

    private void initUploadState() {
    }

    private void startUploadPolling() {
        // Runs on every onCreateView: receivers are registered only while their fields are null,
        // and the poll task is scheduled once with no delay and a 1000 ms period.
        initUploadState();
        registerUploadReceivers();
        if (!isTimerStarted) {
            mTimer.schedule(mPollTask, 0, 1000);
            isTimerStarted = true;
        }
    }

    private void registerUploadReceivers() {
        // The task list is read before registration so PollTask has a list once the timer starts;
        // the receivers listen for the "video.upload" and "video.upload.error" actions.
        try {
            mUploadTasks = UploadManager.getUploadTasks();
            if (mUploadStatusReceiver == null) {
                mUploadStatusReceiver = new UploadStatusReceiver();
                mActivity.registerReceiver(mUploadStatusReceiver, new IntentFilter("video.upload"));
            }
            if (mUploadErrorReceiver == null) {
                mUploadErrorReceiver = new UploadErrorReceiver();
                mActivity.registerReceiver(mUploadErrorReceiver, new IntentFilter("video.upload.error"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mUploadTasks == null) {
                mUploadTasks = new ArrayList<>();
            }
        }
    }

    private void refreshUploadTasks() {
        mUploadTasks = UploadManager.getUploadTasks();
    }

    /**
     * 取消正在上传header
     */
    public void hideUploadHeader() {
        // Without an adapter, i.e. before initViews, both calls leave isProgressShowing untouched.
        if (mAdapter != null) {
            mAdapter.setUploadHeaderVisible(false);
            isProgressShowing = false;
        }
    }

    public void showUploadHeader() {
        LogUtils.log("upload_tag", "showProgressHeader ");
        if (mAdapter != null) {
            // isProgressShowing becomes true even for visitors, but the adapter shows the header
            // only when isSelf is true.
            isProgressShowing = true;
            mAdapter.setUploadHeaderVisible(isSelf);
        }
    }

    public void updateUploadProgress(int progress) {
        LogUtils.log("upload_tag", "updateProgress : " + progress);
        // Each progress update redraws the whole list.
        if (mAdapter != null) {
            mAdapter.setUploadProgress(progress);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void resetAfterUpload() {
        // Hides the progress header and reloads the videos tab from its first page.
        hideUploadHeader();
        switchTab(0, true);
    }

    @SuppressLint("HandlerLeak")
    private void showShareDialog(String shareUrl, final String picUrl,
                                 final String title, final String vid, String content, String backupPath) {
        // A new ShareHelper is built on each call and kept in mShareHelper so onActivityResult can
        // forward share results to it.
        mShareView = mRootView.findViewById(R.id.shareToFriend);
        mShareHelper = new ShareHelper(mActivity, mShareView, 1, "9");
        mShareHelper.setShareType("0");
        mShareHelper.setShareInfo(content, shareUrl, title, vid);
        mShareHelper.setBackupPath(backupPath);
        mShareHelper.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick: -----");
                if (mShareView != null) {
                    mShareView.setVisibility(View.GONE);
                }
            }
        });
        // The share thumbnail is loaded asynchronously at 100x100 and passed on only if a helper
        // still exists when it arrives.
        ImageLoader.loadBitmap(ImageUrlUtils.getImageUrl(picUrl), 100, 100, new ImageLoader.BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bmp) {
                if (mShareHelper != null) {
                    mShareHelper.setShareBitmap(bmp, ImageUrlUtils.getImageUrl(picUrl));
                }
            }
        });
        // The panel hides itself 10 seconds after being shown.
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (mShareToFriend != null) {
                    mShareToFriend.setVisibility(View.GONE);
                }
            }
        };
        mHandler.sendEmptyMessageDelayed(1, 10000);
    }

    /**
     * These fields are filled by ButterKnife.bind in onCreateView and belong to the share panel
     * and the medal hint.
     */
    @BindView(R.id.tvDownload)
    ImageView mTvShareDownload;
    @BindView(R.id.tvQQZone)
    ImageView mTvQQZone;
    @BindView(R.id.tvShareqq)
    ImageView mTvShareqq;
    @BindView(R.id.tvShareWeixinQuan)
    ImageView mTvShareWeixinQuan;
    @BindView(R.id.tvShareWeixin)
    ImageView mTvShareWeixin;
    @BindView(R.id.iv_picture)
    ImageView mIvPicture;
    @BindView(R.id.shareToFriend)
    View mShareToFriend;
    @BindView(R.id.iv_share_close)
    ImageView mIvShareClose;
    @BindView(R.id.tv_medal_hint_tip)
    TextView mMedalHintTip;
    @BindView(R.id.rl_medal_hint_container)
    RelativeLayout mRlMedalHintContainer;
    @BindView(R.id.tv_medal_hint_dispose)
    TextView mTvHintDispose;
    private View mShareView;

    private void updateUploadProgressComplete() {
        updateUploadProgress(100);
    }

    private void replaceUploadingPlaceholder() {
        // For the owner only, every uploading placeholder in the video list is rewritten to the
        // upload placeholder id, which stops updateListAdapter from inserting the uploading row
        // again.
        if (isSelf) {
            mUploadingProfile = null;
            for (VideoUserProfile profile : mVideoList) {
                if (UPLOADING_PLACEHOLDER_ID.equals(profile.getId())) {
                    profile.setId(UPLOAD_PLACEHOLDER_ID);
                }
            }
            updateListAdapter(mVideoList, 1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.log(TAG, "onDestroy");
        // Unregistering is wrapped in a try because unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        if (mServiceConnection != null) {
            getHostActivity().unbindService(mServiceConnection);
        }
        try {
            if (mUploadStatusReceiver != null) {
                this.getHostActivity().unregisterReceiver(mUploadStatusReceiver);
            }
            if (mUploadErrorReceiver != null) {
                this.getHostActivity().unregisterReceiver(mUploadErrorReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cancelling the timer ends its thread and cancelling the task stops any pending run.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mPollTask != null) {
            mPollTask.cancel();
        }
    }


    /**
     * 上传成功后刷新状态
     */
    private class UploadStatusReceiver extends BroadcastReceiver {
        /**
         * Reads the latest task list and upload id on each broadcast; an intent without an id
         * keeps the previous one, which the 400 and 500 branches use.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isUploadInitialized) {
                initUploadState();
            }
            refreshUploadTasks();

            String uploadId = intent.getStringExtra("uploadId");
            if (uploadId != null) {
                mUploadId = uploadId;
            }

            int uploadStatus = intent.getIntExtra("status", -1);
            LogUtils.log("upload_tag", "uploadStatus :" + uploadStatus);
            // Status 200 clears the id, so PollTask stops requesting the progress header.
            if (uploadStatus == 200) {
                mUploadId = null;
            }

            // Status 400 completes the bar at 100, hides the header and, on the videos tab with a
            // known task video, rewrites the placeholder; five seconds later the videos tab is
            // reloaded.
            if (uploadStatus == 400){
                UploadTask task = UploadManager.getUploadTask(mUploadId);
                // 替换uploadingview为一般upload view
                updateUploadProgressComplete();
                hideUploadHeader();
                if (mTabType == 0 && task != null && task.getVideo() != null) {
                    replaceUploadingPlaceholder();
                }

                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetAfterUpload();
                    }
                }, 5000);
            } else if (uploadStatus == 500) {
                // Status 500 may open the share panel: this needs a picture, a video id and a
                // share flag of "1". A missing title or content, or the literal text "null", falls
                // back to string resources.
                mSharePic = intent.getStringExtra("pic");
                mVid = intent.getStringExtra("vid");
                String shareTitle = intent.getStringExtra("share_title");
                String shareContent = intent.getStringExtra("share_content");
                mBackupPath = intent.getStringExtra("backuppath");
                String flag = PrefUtils.getShareFlag(mActivity.getApplicationContext());
                LogUtils.debug(TAG, "--Uploader.FINISH_REFRESH-- pic " + mSharePic
                        + "--vid---" + mVid + "--flag--" + flag);
                if (!TextUtils.isEmpty(mSharePic) && !TextUtils.isEmpty(mVid)
                        && !TextUtils.isEmpty(flag) && "1".equals(flag)) {
                    // 分享dialog
                    if (TextUtils.isEmpty(shareContent) || shareContent.equals("null")) {
                        shareContent = mActivity.getString(R.string.share_content_tiny_video);
                    }
                    if (TextUtils.isEmpty(shareTitle) || shareTitle.equals("null")) {
                        shareTitle = mActivity.getResources().getString(R.string.sharetitle_tiny_video, AccountManager.getName());
                    }
                    mShareToFriend.setVisibility(View.VISIBLE);
                    showShareDialog(ImageUrlUtils.getVideoShareUrl(mVid),
                            mSharePic, shareTitle, mVid, shareContent, mBackupPath);

                    ImageLoader.loadImage(mActivity.getApplicationContext(),
                            ImageUrlUtils.getImageUrl(mSharePic), mIvPicture);
                }

                // Then the videos tab and profile are reloaded and the finished task is removed
                // from UploadManager.
                resetAfterUpload();
                loadProfile();

                if (!TextUtils.isEmpty(mUploadId)) {
                    UploadManager.removeUploadTask(mUploadId);
                    mUploadId = null;
                }
            }
        }
    }


    /**
     * 上传失败提示
     */
    private class UploadErrorReceiver extends BroadcastReceiver {
        /**
         * Errors are counted; once the count exceeds MAX_UPLOAD_RETRY (the 11th error) the user
         * gets a toast and a retry dialog, where retry resets the count and cancel hides the
         * progress header.
         */
        @Override
        public void onReceive(Context context, final Intent intent) {
            Log.d(TAG, "上传出错--重试:" + mUploadRetryCount);
            if (mUploadRetryCount > MAX_UPLOAD_RETRY) {
                ToastUtils.getInstance().showToast(mActivity, "上传失败，请重试");
                //如果上选视频失败,询问用户是否重试
                DialogUtils.createDialog(mActivity, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mUploadRetryCount = 0;
                                if (intent == null) {
                                }
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                hideUploadHeader();
                            }
                        },
                        "",
                        "上传失败，是否重试",
                        "重试", "取消");
            } else if (intent != null) {
                mUploadRetryCount++;
                mRefreshHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 2000);
            }
        }
    }

    /**
     * 有上传任务时每秒通知刷新上传进度头
     */
    private static class PollTask extends TimerTask {
        /**
         * Static and holding the fragment weakly, so the timer thread does not keep a destroyed
         * fragment alive.
         */
        WeakReference<MineSpaceFragment> mFragmentRef;

        public PollTask(MineSpaceFragment fragment) {
            mFragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void run() {

            // Runs on the Timer thread each second. With no tasks or no upload id it clears
            // mNeedRefresh; otherwise it sends message 0 to mRefreshHandler so the header update
            // runs on the handler's looper.
            MineSpaceFragment fragment = mFragmentRef.get();
            if (fragment != null) {
                if (fragment.mUploadTasks.isEmpty() || fragment.mUploadId == null) {
                    fragment.mNeedRefresh = false;
                } else {
                    fragment.mRefreshHandler.sendEmptyMessage(0);
                }
            }
        }
    }

    private PollTask mPollTask = new PollTask(this);
    private String mDefaultKey = "null";
    private String mDefaultCount = "0";
    private String mDefaultId = "-1";
    private String mDefaultPage = "0";
    /**
     * 最近一次请求的时间戳
     */
    long mLastRequestTime;

    private int mUploadRetryCount = 0;
    private final int MAX_UPLOAD_RETRY = 10;

    /**
     * 懒加载
     */
    @Override
    public void lazyLoad() {
        // Only logs; the data loading happens from onCreateView through loadInitialIfEmpty.
        LogUtils.log(TAG, "lazyLoad");
    }

    private void fetchVideos(final boolean isRefresh) {
        mLastRequestTime = System.currentTimeMillis();
        if (mIsLoadingVideos) {
            return;
        }

        // A refresh restarts from page index 0 and last id 0 and clears the no-more flag; the old
        // rows stay until the response arrives.
        if (isRefresh) {
            mNoMoreVideos = false;
            mVideoPageIndex = 0;
            mVideoLastId = 0;
        }
        mIsLoadingVideos = true;
        // The request sends the uid, the last-id cursor, the page index and the search key.
        ApiClient.getInstance(RpcClient.getHost()).getBasicService().getUserSpaceVideos(mUid, mVideoLastId, mVideoPageIndex, mSearchKey).enqueue(new ApiCallback<List<com.ixdatia.datasdk.model.VideoUserProfile>>() {
            @Override
            public void onSuccess(Call<BaseModel<List<com.ixdatia.datasdk.model.VideoUserProfile>>> call, BaseModel<List<com.ixdatia.datasdk.model.VideoUserProfile>> model) {
                if (mAdapter == null) {
                    return;
                }
                if (isRefresh) {
                    mVideoList.clear();
                }
                // This is the adapter's count before the new data is set, and it is logged with the
                // list. A refresh uses 1, the position after header 0.
                int startCount = mAdapter.getItemCount();

                if (isRefresh) {
                    startCount = 1;
                }
                if (model.getDatas() != null) {
                    List<VideoUserProfile> list = new ArrayList<>();
                    for (com.ixdatia.datasdk.model.VideoUserProfile model1 : model.getDatas()) {
                        VideoUserProfile profile = VideoUserProfile.convertFromNet(model1);
                        list.add(profile);
                    }
                    // assignPageAndPosition stamps page and position on the new items before they
                    // are appended.
                    mVideoList.addAll(assignPageAndPosition(list));
                    if (mVideoList.size() > 0) {
                        // The cursor becomes the last item's id; a non-numeric id is printed and
                        // the previous cursor is kept.
                        if (!TextUtils.isEmpty(mVideoList.get(mVideoList.size() - 1).getId())) {
                            try {
                                mVideoLastId = Integer.parseInt(mVideoList.get(mVideoList.size() - 1).getId());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Page index and page number advance whenever the combined list is
                        // non-empty.
                        mVideoPageIndex++;
                        mVideoPage++;
                    }
                    // A full page means more may follow: with a page size of 20, 20 items keep
                    // loading enabled while 12 items set mNoMoreVideos.
                    if (model.getDatas().size() >= model.getPagesize()) {
                        mNoMoreVideos = false;
                    } else {
                        mNoMoreVideos = true;
                    }
                }
                // The search key is cleared after the response, so only the request right after a
                // search carries it.
                mSearchKey = "";
                updateListAdapter(mVideoList, startCount);
                mIsLoadingVideos = false;
            }

            @Override
            public void onFailure(Call<BaseModel<List<com.ixdatia.datasdk.model.VideoUserProfile>>> call, Throwable throwable) {
                if (isAdded()) {
                    ToastUtils.getInstance().showToast(getString(R.string.load_fail), 0);
                }
                // On failure the cursors stay as they were, so the next bottom scroll repeats the
                // same page.
                mIsLoadingVideos = false;
            }

            @Override
            public void onErrorMessage(String str) {
                super.onErrorMessage(str);
                mIsLoadingVideos = false;
                if (isAdded()) {
                    ToastUtils.getInstance().showToast(mActivity, str);
                }
            }
        });
    }

    private void fetchLikes(final boolean isRefresh) {
        // The likes request uses only the last-id cursor, and a refresh resets it to 0 and clears
        // the no-more flag.
        if (mIsLoadingLikes) {
            return;
        }
        if (isRefresh) {
            mNoMoreLikes = false;
            mLikeLastId = 0;
        }
        mIsLoadingLikes = true;
        ApiClient.getInstance(RpcClient.getHost()).getBasicService().getUserLikeVideos(mUid, mLikeLastId).enqueue(new ApiCallback<List<com.ixdatia.datasdk.model.VideoUserProfile>>() {
            @Override
            public void onSuccess(Call<BaseModel<List<com.ixdatia.datasdk.model.VideoUserProfile>>> call, BaseModel<List<com.ixdatia.datasdk.model.VideoUserProfile>> model) {
                if (mAdapter == null) {
                    return;
                }
                if (isRefresh) {
                    mLikeList.clear();
                }
                if (model != null && model.getDatas() != null && model.getDatas().size() != 0) {
                    int startCount = mAdapter.getItemCount();
                    if (isRefresh) {
                        startCount = 1;
                    }
                    List<VideoUserProfile> list = new ArrayList<>();
                    for (com.ixdatia.datasdk.model.VideoUserProfile userProfile : model.getDatas()) {
                        VideoUserProfile videoUserProfile = VideoUserProfile.convertFromNet(userProfile);
                        list.add(videoUserProfile);
                    }

                    // The page number advances only when the last item has a non-empty id, which
                    // also becomes the next cursor.
                    mLikeList.addAll(assignPageAndPosition(list));
                    if (mLikeList.size() > 0) {
                        if (!TextUtils.isEmpty(mLikeList.get(mLikeList.size() - 1).getId())) {
                            mLikeLastId = Integer.parseInt(mLikeList.get(mLikeList.size() - 1).getId());
                            mLikePage++;
                        }
                    }
                    if (model.getDatas().size() >= model.getPagesize()) {
                        mNoMoreLikes = false;
                    } else {
                        mNoMoreLikes = true;
                    }
                    updateListAdapter(mLikeList, startCount);
                    mIsLoadingLikes = false;

                } else {
                    // An empty response leaves loading enabled and still pushes the list, so a
                    // refresh that came back empty shows the empty state.
                    mNoMoreLikes = false;
                    mIsLoadingLikes = false;
                    updateListAdapter(mLikeList, mAdapter.getItemCount());
                }
            }

            @Override
            public void onFailure(Call<BaseModel<List<com.ixdatia.datasdk.model.VideoUserProfile>>> call, Throwable throwable) {
                if (isAdded()) {
                    ToastUtils.getInstance().showToast(getString(R.string.load_fail), 0);
                }
                mIsLoadingLikes = false;
            }

            @Override
            public void onErrorMessage(String str) {
                super.onErrorMessage(str);
                mIsLoadingLikes = false;
                if (isAdded()) {
                    ToastUtils.getInstance().showToast(mActivity, str);
                }
            }
        });
    }


    private void updateListAdapter(final List<VideoUserProfile> list, final int startCount) {
        // On the videos tab the second item, or the only item, is checked; if it is not a
        // placeholder and an owner upload row exists, that row is inserted at index 1. For example
        // [a, b, c] becomes [a, U, b, c], and the caller's list itself is modified.
        if (list != null && list.size() > 0) {
            if (mTabType == 0) {
                VideoUserProfile profile1 = list.get(0);
                if (list.size() > 1) {
                    profile1 = list.get(1);
                }
                if (!UPLOADING_PLACEHOLDER_ID.equals(profile1.getId()) &&
                        !UPLOAD_PLACEHOLDER_ID.equals(profile1.getId()) && mUploadingProfile != null && isSelf) {
                    list.add(1, mUploadingProfile);
                }
            }
        }
        // The adapter update is deferred by 100 ms: an empty list shows the tab's empty state, any
        // other list clears the loading state, and the page source label follows the tab at run
        // time.
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (list != null && list.size() == 0) {
                    showEmptyState(mTabType);
                } else {
                    resetLoadingState();
                }
                if (mTabType == 0) {
                    mAdapter.setPageSource("空间页", "视频");
                } else {
                    mAdapter.setPageSource("空间页", "喜欢");
                }
                mAdapter.setData(list);
                LogUtils.debug(TAG, "run: startcount--" + startCount + "--list.size--" + list.size());
                // A full refresh is used when the uploading placeholder may have shifted rows or
                // the list is empty. Otherwise rows may have been added or removed, so a full
                // refresh is used as well.
                if (mUploadingProfile != null && isSelf) {

                    mAdapter.notifyDataSetChanged();
                } else if (list.size() == 0) {
                    mAdapter.notifyDataSetChanged();
                } else {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }, 100);
    }

    /**
     * 设置列表条目的页码和序列
     */
    private List<VideoUserProfile> assignPageAndPosition(List<VideoUserProfile> list) {
        // Reads mTabType when the response is handled. Example: video page 2 with counter 21 and
        // three items stamps positions 21, 22 and 23 and leaves the counter at 24.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (mTabType == 1) {
                    list.get(i).page = "" + mLikePage;
                    list.get(i).position = "" + mLikePosition;
                    mLikePosition++;
                } else {
                    list.get(i).page = "" + mVideoPage;
                    list.get(i).position = "" + mVideoPosition;
                    mVideoPosition++;
                }
            }
        }
        return list;
    }

    private void attachHeaderAdapter() {
        // Removing first keeps a rerun of initViews from adding the header a second time.
        mAdapter.removeHeader(mHeaderAdapter);
        mAdapter.addHeader(mHeaderAdapter);
    }

    private void loadRecommendFollows() {
        // Loads the recommended accounts for this uid into the adapter's recommend panel; failures
        // are only logged.
        ApiClient.getInstance(RpcClient.getHost()).getBasicService().getUserProfileRecommend(0, "" + mUid).enqueue(new ApiCallback<List<RecommendFollowModel>>() {
            @Override
            public void onSuccess(Call<BaseModel<List<RecommendFollowModel>>> call, BaseModel<List<RecommendFollowModel>> model) {
                if (model != null) {
                    List<RecommendFollowModel> list = model.getDatas();
                    if (list != null) {
                        mAdapter.setRecommendFollows(list);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseModel<List<RecommendFollowModel>>> call, Throwable throwable) {
                Log.d("concurrent_thread_fail", "fail ");
            }

            @Override
            public void onErrorMessage(String str) {
                super.onErrorMessage(str);
                Log.d("concurrent_thread", "error " + str);
            }
        });
    }

    public static MineSpaceFragment newInstance() {
        MineSpaceFragment instance = new MineSpaceFragment();
        return instance;
    }

    /**
     * initViews runs while no videos are loaded, and again whenever the view has been recreated.
     */
    private void loadInitialIfEmpty() {
        // A recreated view inflates a new list, so mListView no longer matches the list found in
        // mRootView and initViews rebinds everything.
        if (mVideoList == null || mVideoList.size() == 0
                || mListView != mRootView.findViewById(R.id.user_video_listview)) {
            initViews();
        }
    }
}
