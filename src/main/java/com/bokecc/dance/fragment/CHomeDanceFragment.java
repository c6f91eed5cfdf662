/*
 * Shows a dance channel home screen: a search bar, an optional banner-and-navigation header, and a
 * two-column staggered list of section titles and videos. onCreate reads the channel argument and
 * registers a broadcast receiver. onCreateView builds the views and then triggers lazyLoad, which
 * shows cached data and then requests fresh data. parseHomeData flattens the server's index_list
 * into videoList as title rows, each followed by its videos, and resets the per-section paging
 * arrays. Scrolling to the bottom appends pages to the last section, a section's "more" click
 * inserts videos inline, and idle scrolls and delayed runnables send exposure tracking. All of
 * these share videoList, sortPositions, positionCounter, pageCounts and hasMoreFlags.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bokecc.basic.rpc.ApiException;
import com.bokecc.basic.rpc.RpcResponse;
import com.bokecc.basic.rpc.RequestParams;
import com.bokecc.basic.rpc.RpcCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.utils.AccountManager;
import com.bokecc.basic.utils.PrefUtils;
import com.bokecc.basic.utils.EventUtils;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.basic.utils.TimeUtils2;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.CacheUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.CHomeDanceAdapter;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.requests.ExposureTracker;
import com.bokecc.dance.requests.LogoutHandler;
import com.bokecc.dance.interfacepack.DebounceClickListener;
import com.bokecc.dance.models.Recommend;
import com.bokecc.dance.models.Videoinfo;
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
 * 广场舞频道首页 Fragment
 * 包含搜索栏、Banner、版块导航、视频列表等
 */
public class CHomeDanceFragment extends BaseFragment implements CHomeDanceAdapter.OnLoadMoreListener {

  // ==================== 常量 ====================
  /** 默认每页加载数量 */
  private static final int DEFAULT_PAGE_SIZE = 6;
  /** 首次加载延迟刷新时间（ms） */
  private static final long DELAYED_REFRESH_DELAY = 1500L;
  /** Toast 延迟显示时间（ms） */
  private static final long TOAST_DELAY = 500L;
  /** 点击更多加载后发送曝光埋点的延迟（ms） */
  private static final long MORE_EXPOSURE_DELAY = 1000L;

  // ==================== 网络相关 ====================
  private String tag = getClass().getSimpleName();
  /** 频道类型：life_channel / gcw_channel */
  public String channel = "gcw_channel";

  // ==================== 视图状态标志 ====================
  /** 视图是否已创建, 用于懒加载 */
  private boolean viewCreated = false;
  /** 是否已请求数据 */
  private boolean loadRequested = false;

  // ==================== 数据加载状态 ====================
  /** 下拉刷新中 */
  private boolean refreshing = false;
  /** 上滑加载中 */
  private boolean loadingMore = false;
  /** 首次加载 */
  private boolean firstLoad = true;
  /** 是否有更多数据 */
  private boolean hasMore = true;

  // ==================== 数据模型 ====================
  /** 视频列表数据 */
  private ArrayList<Videoinfo> videoList = new ArrayList<>();
  /** 点击“更多”时暂存的数据 */
  private ArrayList<Videoinfo> moreList = new ArrayList<>();
  /** Banner 数据 */
  private ArrayList<Recommend> banners = new ArrayList<>();
  /** 当前操作的 Videoinfo（点击“更多”时设置） */
  private Videoinfo currentInfo;
  /** 页面来源标题（用于曝光埋点） */
  private String channelTitle = "发现广场舞";

  // ==================== 分页参数 ====================
  /** 每个分类的当前页码 */
  private int[] pageCounts = new int[]{};
  /** 每个分类是否还有更多 */
  private boolean[] hasMoreFlags = new boolean[]{};
  /** 当前页大小 */
  private int pageSize = DEFAULT_PAGE_SIZE;
  /** 当前加载的页码 */
  private int pageNumber = 2;
  /** 当前版块内容序号 */
  private int positionCounter = 1;

  // ==================== 分页定位相关 ====================
  /** 最后一个视频的 ID（用于上滑加载） */
  private String lastVideoId = "";
  /** 最后一个版块索引 */
  private String lastIndex;
  /** 最后一个版块标题 */
  private String lastIndexTitle;
  /** 每个 sortindex 下的排序位置 */
  private HashMap<String, Integer> sortPositions = new HashMap<>();

  // ==================== UI 组件 ====================
  private SmartPullableLayout pullLayout;
  private RecyclerView recyclerView;
  private ProgressBar progressBar;
  /**
   * Created in initRecyclerView with this fragment as its OnLoadMoreListener. It receives whole
   * lists through setVideoList and appended pages through appendVideoList.
   */
  private CHomeDanceAdapter danceAdapter;

  // ==================== 搜索栏组件 ====================
  private TextView searchView;

  // ==================== 头部组件 ====================
  private View headerView;
  /**
   * Sized to the screen width with a height of width × bannerRatio. This and the other header
   * views are bound only when initBannerHeader inflates the header, which happens for an empty
   * channel or "gcw_channel".
   */
  private FrameLayout bannerContainer;
  private AutoScrollViewPager bannerPager;
  private CirclePageIndicator bannerIndicator;
  /**
   * Replaced by a new instance each time a network response carries a non-empty banner array.
   */
  private BannerAdapter bannerAdapter;
  /** Banner 宽高比 (1/3) */
  private float bannerRatio = 0.33333334F;

  // ==================== 版块导航按钮 ====================
  /** 达人 */
  private TextView famousView;
  /** 舞曲 */
  private TextView musicView;
  /** 分类 */
  private TextView sortView;
  /** 舞队 */
  private TextView teamView;
  /** 一周热门 */
  private TextView weekHotView;
  /** 教学合集 */
  private TextView teachCollectionView;
  /** 优质课程部分（由 courses_news 控制） */
  private LinearLayout courseLayout;
  /** 优质课程 */
  private TextView excellentCourseView;
  /** 最新视频 */
  private TextView newVideoView;

  // ==================== 其他 ====================
  private LogoutReceiver receiver;
  /**
   * Set from "courses_news" in parseHomeData and read by updateCoursesVisibility. The default of 0
   * keeps the course row hidden.
   */
  private int coursesNews;   // 是否显示优质课程部分 (1=显示)

  // ==================== 工厂方法 ====================

  /**
   * 创建 CHomeDanceFragment 实例
   *
   * @param channel 频道类型（life_channel / gcw_channel）
   * @return CHomeDanceFragment 实例
   */
  public static CHomeDanceFragment newInstance(String channel) {
    // The channel is stored under the "ac" key, which onCreate reads back.
    CHomeDanceFragment fragment = new CHomeDanceFragment();
    Bundle args = new Bundle();
    args.putString("ac", channel);
    fragment.setArguments(args);
    return fragment;
  }

  // ==================== 生命周期 ====================

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // With no arguments, channel keeps its "gcw_channel" default. If arguments exist but lack
    // "ac", getString returns null, so channel becomes null; initBannerHeader treats that like
    // gcw, and loadCacheData then skips the cache.
    if (getArguments() != null) {
      channel = getArguments().getString("ac");
    }

    // register logout broadcast
    receiver = new LogoutReceiver();
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.bokecc.dance.logoutorlogout");
    filter.addAction("com.bokecc.dance.logoutorlogin");
    filter.addAction("com.bokecc.dance.userregister");
    getActivity().registerReceiver(receiver, filter);
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                          ViewGroup container,
                          Bundle savedInstanceState) {
    // The order matters. initBannerHeader must create headerView before initRecyclerView hands it
    // to the adapter, and markViewCreated runs last so that a pending lazyLoad finds every view
    // bound.
    View view = inflater.inflate(R.layout.fragment_dance_home, container, false);
    bindViews(view);
    initBannerHeader(inflater);
    initRecyclerView();
    markViewCreated();
    return view;
  }

  /**
   * 标记视图创建完成
   * 如果之前已经请求过数据，则现在执行数据加载
   */
  private void markViewCreated() {
    // This completes the handshake with lazyLoad. If lazyLoad ran before the view existed,
    // loadRequested is still true. Clearing it here lets lazyLoad's guard pass again, so the load
    // actually happens.
    viewCreated = true;
    if (loadRequested) {
      loadRequested = false;
      lazyLoad();
    }
  }

  // ==================== 懒加载 ====================

  /**
   * 执行数据加载
   * 由外部调用或视图创建后自动调用
   */
  @Override
  protected void lazyLoad() {
    // loadRequested makes repeat calls no-ops. For example, a first call before the view exists
    // sets the flag and loads nothing; markViewCreated then clears it and calls back, and the data
    // loads once with the flag set again.
    if (!loadRequested) {
      loadRequested = true;
      if (viewCreated) {
        // event
        EventUtils.onEvent(GlobalApplication.getAppContext(), "EVENT_XB_HOME_GCW");

        // data
        loadCacheData();
        refreshData();
      }
    }
  }

  // ==================== 视图绑定 ====================

  /**
   * 绑定基础视图组件
   */
  private void bindViews(View view) {
    pullLayout = (SmartPullableLayout) view.findViewById(R.id.pull_layout);
    recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
    progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
    searchView = (TextView) view.findViewById(R.id.tv_search);

    bindSearchListener();
  }

  /**
   * 绑定搜索栏点击事件
   */
  private void bindSearchListener() {
    searchView.setOnClickListener(new DebounceClickListener() {
      @Override
      public void onClick(View v) {
        super.onClick(v);
        // Clicks that arrive after the fragment has detached from its activity are ignored.
        if (getActivity() != null) {
          EventUtils.onEvent(getHostActivity(), "EVENT_XBGCW_HOME_SEARCH");
          ActivityNavigator.openSearch(getHostActivity(), null);
        }
      }
    });
  }

  // ==================== Banner 头部初始化 ====================

  /**
   * 初始化 Banner 头部视图
   * 包含 Banner 轮播、ViewPager 指示器、导航按钮
   *
   * @param inflater Layout 填充器
   */
  private void initBannerHeader(LayoutInflater inflater) {
    // For "life_channel" nothing here runs, so headerView stays null and every banner and
    // navigation field stays null. updateCoursesVisibility and bindHeaderListeners run only inside
    // this branch.
    if (TextUtils.isEmpty(channel) || channel.equals("gcw_channel")) {
      headerView = inflater.inflate(R.layout.banner_scroll_view, null);

      // Banner 尺寸
      bannerContainer = (FrameLayout) headerView.findViewById(R.id.radio_scroll_pager);
      // For example, a 1080 px wide screen gives a banner height of (int)(1080 × 0.33333334) = 360
      // px.
      bannerContainer.getLayoutParams().width = screenWidth;
      bannerContainer.getLayoutParams().height = (int) (screenWidth * bannerRatio);
      // Shifts the banner 2 dp to the left.
      bannerContainer.setTranslationX(-ScreenUtils2.dip2px(getHostActivity(), 2.0F));

      // Banner 组件
      bannerPager = (AutoScrollViewPager) headerView.findViewById(R.id.scroll_pager);
      bannerIndicator = (CirclePageIndicator) headerView.findViewById(R.id.indicator);

      // 版块导航按钮
      musicView = (TextView) headerView.findViewById(R.id.tvHomeMusic);
      famousView = (TextView) headerView.findViewById(R.id.tvHomeFamous);
      sortView = (TextView) headerView.findViewById(R.id.tvHomeSort);
      teamView = (TextView) headerView.findViewById(R.id.tvHomeTeam);
      weekHotView = (TextView) headerView.findViewById(R.id.tv_week_hot);
      teachCollectionView = (TextView) headerView.findViewById(R.id.tv_teach_collection);
      courseLayout = (LinearLayout) headerView.findViewById(R.id.ll_course);
      // This runs while coursesNews is still at its current value. The row is updated again only
      // after a successful network response in requestHomeDanceInfo; a cache parse sets
      // coursesNews but does not refresh visibility.
      updateCoursesVisibility();  // 更新优质课程区域可见性
      excellentCourseView = (TextView) headerView.findViewById(R.id.tv_excellent_courses);
      newVideoView = (TextView) headerView.findViewById(R.id.tv_new_video);

      // 绑定点击事件
      bindHeaderListeners();
    }
  }

  /**
   * 滚动到顶部
   */
  public void scrollToTop() {
    if (recyclerView != null) {
      // The scroll is posted with a 200 ms delay on the list view itself.
      recyclerView.postDelayed(new Runnable() {
        @Override
        public void run() {
          recyclerView.scrollToPosition(0);
        }
      }, 200);
    }
  }

  /**
   * 绑定 Header 导航按钮点击事件
   */
  private void bindHeaderListeners() {
    // 达人
    famousView.setOnClickListener(new DebounceClickListener() {
      @Override
      public void onClick(View view) {
        super.onClick(view);
        if (getActivity() != null) {
          EventUtils.onEvent(getHostActivity(), "EVENT_XBGCW_HOME_DAREN");
          ActivityNavigator.openDanceTeam(getHostActivity());
        }
      }
    });

    // 舞曲
    musicView.setOnClickListener(new DebounceClickListener() {
      @Override
      public void onClick(View view) {
        super.onClick(view);
        if (getActivity() != null) {
          EventUtils.onEvent(getHostActivity(), "EVENT_XBGCW_HOME_WUQU");
          ActivityNavigator.openSong(getHostActivity());
        }
      }
    });

    // 分类
    sortView.setOnClickListener(new DebounceClickListener() {
      @Override
      public void onClick(View view) {
        super.onClick(view);
        if (getActivity() != null) {
          EventUtils.onEvent(getHostActivity(), "EVENT_XBGCW_HOME_FENLEI");
          ActivityNavigator.openSort(getHostActivity());
        }
      }
    });

    // 舞队
    teamView.setOnClickListener(new DebounceClickListener() {
      @Override
      public void onClick(View view) {
        super.onClick(view);

        // Unlike the other buttons, this one logs the event without first checking getActivity. It
        // reaches openTeamPage only for a logged-in user with a network; a logged-in user who is
        // offline gets a toast, and a logged-out user gets nothing further.
        EventUtils.onEvent(getActivity(), "EVENT_XBGCW_HOME_WUDUI");

        if (AccountManager.isLogin()) {
          if (NetWorkHelper.isNetworkAvailable(getHostActivity())) {
            openTeamPage();
          } else {
            ToastUtils.getInstance().showToast("请检查网络连接");
          }
        }
      }
    });

    // 一周热门
    weekHotView.setOnClickListener(new DebounceClickListener() {
      @Override
      public void onClick(View view) {
        super.onClick(view);
        if (getActivity() != null) {
          EventUtils.onEvent(getHostActivity(), "EVENT_XBGCW_HOME_REMEN");
          IntentUtils.startVideoList(getHostActivity(), "gcw_hot", "一周热门", "0",
              1);
        }
      }
    });

    // 教学合集
    teachCollectionView.setOnClickListener(new DebounceClickListener() {
      @Override
      public void onClick(View view) {
        super.onClick(view);
        if (getActivity() != null) {
          EventUtils.onEvent(getHostActivity(), "EVENT_XBGCW_HOME_JIAOCHENG");
          IntentUtils.startTeachCollection(getHostActivity(), "", 0, -1);
        }
      }
    });

    // 优质课程
    excellentCourseView.setOnClickListener(new DebounceClickListener() {
      @Override
      public void onClick(View view) {
        super.onClick(view);
        if (getActivity() != null) {
          EventUtils.onEvent(getHostActivity(), "EVENT_HOME_COURSE");
        }
      }
    });

    // 最新视频
    newVideoView.setOnClickListener(new DebounceClickListener() {
      @Override
      public void onClick(View view) {
        super.onClick(view);
        if (getActivity() != null) {
          EventUtils.onEvent(getHostActivity(), "EVENT_HOME_ZUIXIN");
          IntentUtils.startVideoList(getHostActivity(), "new_list", "最新视频", "0",
              0);
        }
      }
    });
  }

  // ==================== 列表初始化 ====================

  /**
   * 初始化 RecyclerView
   * 使用 StaggeredGridLayoutManager（双列瀑布流）
   */
  private void initRecyclerView() {
    // Passing this fragment as the listener is how onTitleMoreClick gets called. The header view
    // must already exist, because setHeaderView receives whatever initBannerHeader produced,
    // including null.
    danceAdapter = new CHomeDanceAdapter(getHostActivity(), this);
    danceAdapter.setPageSource(channelTitle);
    danceAdapter.setHeaderView(headerView);
    // Two spans with orientation 1, which is StaggeredGridLayoutManager.VERTICAL. getVisibleRange
    // relies on there being two spans.
    StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, 1);

    recyclerView.setLayoutManager(manager);
    recyclerView.setAdapter(danceAdapter);
    // With no item animator, the range insert and item change notified in insertMoreVideos take
    // effect without animation.
    recyclerView.setItemAnimator(null);  // 禁用动画

    // 滚动监听
    recyclerView.addOnScrollListener(new OnRcvScrollListener() {
      @Override
      public void onBottom() {
        super.onBottom();

        // A next page is requested only when the network is up, no page is in flight, the last
        // page was full, and a parse has set lastIndex. loadingMore is set before the call so
        // repeated bottom events do not send duplicate requests; both callbacks of loadNextPage
        // clear it.
        if (NetWorkHelper.isNetworkAvailable(getActivity().getApplicationContext())) {
          // 上滑加载更多
          if (!loadingMore && hasMore && !TextUtils.isEmpty(lastIndex)) {
            loadingMore = true;
            loadNextPage();
          }
        } else {
          new Handler().postDelayed(new NetworkErrorToast(), TOAST_DELAY);
        }
      }

      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // 滚动停止时发送视频曝光埋点
        if (newState == 0 && !videoList.isEmpty()) {
          sendVideoDisplay();
        }
      }
    });

    // 下拉刷新
    pullLayout.setOnPullListener(new SmartPullableLayout.c() {
      @Override
      public void a() {
        // The a() override starts a refresh unless one is already running. Paging is driven by
        // onBottom instead, and pull-up is switched off below.
        if (!refreshing) {
          refreshData();
        }
      }

      @Override
      public void b() {
        // No up-pull
      }
    });
    pullLayout.setPullUpEnabled(false);
  }

  // ==================== 数据加载 ====================

  /**
   * 加载缓存数据
   * 首次展示时先显示缓存，再请求网络刷新
   */
  private void loadCacheData() {
    LogUtils.debug(tag, "addCacheData: ");
    // The cache key follows the channel. Any other channel value reads nothing and leaves the
    // screen empty until the network reply arrives.
    if (!TextUtils.isEmpty(channel)) {
      String cache = null;
      if (channel.equals("life_channel")) {
        cache = CacheUtils.getCache("CACHE_KEY_LIFE_DANCE");
      } else if (channel.equals("gcw_channel")) {
        cache = CacheUtils.getCache("CACHE_KEY_GCW_DANCE");
      }

      // With no cache, the progress bar is shown and the refresh time is recorded. Otherwise the
      // cache is parsed with isShowCache true, so banners are left alone.
      if (TextUtils.isEmpty(cache)) {
        if (progressBar != null) {
          progressBar.setVisibility(View.VISIBLE);
        }
        PrefUtils.setHomeRefreshTime(GlobalApplication.getAppContext(),
            TimeUtils2.getCurrentTime());
      } else {
        parseHomeData(cache, true);
      }
    }
  }

  /**
   * 下拉刷新数据
   */
  private void refreshData() {
    // pageNumber goes back to 2 because the home payload itself fills the first page, so the first
    // bottom load asks for page 2. When offline, no request is made and refreshing is left as it
    // was.
    if (NetWorkHelper.isNetworkAvailable(GlobalApplication.getAppContext())) {
      pageNumber = 2;  // 刷新时重置页码
      hasMore = true;
      refreshing = true;
      requestHomeDanceInfo();
    } else if (pullLayout != null) {
      pullLayout.b();
    }
  }

  // ==================== 版块更多 ====================

  /**
   * 点击版块标题/更多时的回调
   * 实现 OnLoadMoreListener 接口
   *
   * @param position 当前版块在列表中的位置
   */
  @Override
  public void onTitleMoreClick(int position) {
    // 点击条目的position + 1和当前页第一个条目的位置比较
    if (recyclerView != null && position + 1 != getVisibleRange(recyclerView)[0]) {
      currentInfo = videoList.get(position - 1);

      // 统计
      if (TextUtils.equals("每日精选", currentInfo.keyword)) {
        EventUtils.onEvent(getActivity(), "EVENT_XBGCW_HOME_JINGXUAN_MORE");
        LogUtils.debug(tag, "每日精选点击更多");
      }

      // 处理不同展示方式
      if (videoList.get(position).buttom_open == 1) {
        // 类型1：显示更多视频
        if (NetWorkHelper.isNetworkAvailable(getActivity().getApplicationContext())) {
          loadMoreForPosition(position);
        } else {
          new Handler().postDelayed(new NetworkErrorToast(), TOAST_DELAY);
        }
      } else if (videoList.get(position).buttom_open == 2) {
        // 类型2：跳转到列表页
        IntentUtils.startVideoList(getActivity(), currentInfo.mindex,
            currentInfo.keyword, "0", 1);
      }
    }
  }

  // ==================== 可见性更新 ====================

  /**
   * 更新优质课程区域可见性
   * 根据 courses_news 字段控制
   */
  private void updateCoursesVisibility() {
    // courseLayout is null when no header was built. Only a coursesNews of exactly 1 shows the
    // row.
    if (courseLayout != null) {
      if (coursesNews == 1) {
        courseLayout.setVisibility(View.VISIBLE);
      } else {
        courseLayout.setVisibility(View.GONE);
      }
    }
  }

  // ==================== 网络请求 ====================

  /**
   * 请求广场舞首页数据
   */
  private void requestHomeDanceInfo() {
    // The raw body is parsed here by hand. Success needs "code" to be the string "0" and a
    // non-empty "datas". Otherwise the "msg" text is thrown as an ApiException. Every exception,
    // including JSON errors, is routed to onFailure with errcode 0, so the toast and the UI reset
    // happen in one place.
    RpcClient2.getInstance().requestRaw(this, RpcClient2.getApiService().getHomeDanceInfo(),
        new RpcCallback<ResponseBody>() {
          @Override
          public void onSuccess(ResponseBody response, RpcResponse.RequestInfo requestInfo)
              throws Exception {
            try {
              // An OkHttp ResponseBody can be read only once, so the string is kept and re-parsed
              // for each field.
              String s = response.string();
              if (TextUtils.isEmpty(s)) {
                throw new ApiException("未知错误");
              }

              String code = new JSONObject(s).optString("code");
              String datas = new JSONObject(s).optString("datas");
              if (!TextUtils.isEmpty(code) && code.equals("0")
                  && !TextUtils.isEmpty(datas)) {
                // Network data is parsed with isShowCache false, so banners are rebuilt. It is
                // then written to the cache that loadCacheData reads for "gcw_channel".
                parseHomeData(datas, false);

                // 更新优质课程可见性
                updateCoursesVisibility();

                CacheUtils.putCache(datas, "CACHE_KEY_GCW_DANCE");
              } else {
                String message = new JSONObject(s).optString("msg");
                throw new ApiException(message);
              }
            } catch (Exception e) {
              onFailure(e.getMessage(), 0);
            }
          }

          @Override
          public void onFailure(final String message, final int errcode)
              throws Exception {
            ToastUtils.getInstance().showToast(getHostActivity(), message);
            // Clearing refreshing lets the next pull start a new request.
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

  /**
   * 打开舞队页面
   */
  private void openTeamPage() {
    // No-op
  }

  // ==================== 点击更多加载 ====================

  /**
   * 加载某个版块的更多视频
   * 点击“更多”按钮时调用
   *
   * @param position 当前版块在列表中的位置
   */
  private void loadMoreForPosition(final int position) {
    // endId stays null when the section has no end id yet. The request then carries the section
    // index, that section's page counter, endId and open_time.
    String endId = null;
    if (!TextUtils.isEmpty(currentInfo.endid)) {
      endId = currentInfo.endid;
    }

    LogUtils.debug(tag, "loadClickMoreData: endId:" + endId);
    RpcClient2.getInstance()
        .request(this,
            RpcClient2.getApiService().loadHomeDanceMore(currentInfo.mindex,
                pageCounts[currentInfo.index_list_position] + "",
                endId, currentInfo.open_time),
            new RpcCallback<List<VideoAttentionModel>>() {
              @Override
              public void onSuccess(List<VideoAttentionModel> models,
                  RpcResponse.RequestInfo requestInfo) throws Exception {
                // buildRequestData may return null; insertMoreVideos treats that as a failed load.
                insertMoreVideos(buildRequestData(models, requestInfo), position);
              }

              @Override
              public void onFailure(final String message, final int errcode)
                  throws Exception {
                ToastUtils.getInstance().showToast(message);
              }
            });
  }

  // ==================== 上拉加载 ====================

  /**
   * 加载下一页数据
   * 上拉加载时调用
   */
  private void loadNextPage() {
    // Bottom paging always targets the last section, lastIndex, using pageNumber and lastVideoId
    // as the cursor and an empty open_time.
    RpcClient2.getInstance()
        .request(this,
            RpcClient2.getApiService().loadHomeDanceMore(lastIndex, pageNumber + "",
                lastVideoId, ""),
            new RpcCallback<List<VideoAttentionModel>>() {
              @Override
              public void onSuccess(List<VideoAttentionModel> models,
                  RpcResponse.RequestInfo requestInfo) throws Exception {
                appendVideos(buildRequestData(models, requestInfo));
                // loadingMore is cleared only after the append, so onBottom cannot start the next
                // page until this one has been applied.
                loadingMore = false;
              }

              @Override
              public void onFailure(final String message, final int errcode)
                  throws Exception {
                ToastUtils.getInstance().showToast(message);
                loadingMore = false;
              }
            });
  }

  /**
   * 构建请求数据
   *
   * @param data       网络响应数据
   * @param reqInfo    请求信息
   * @return 构建好的 VideoinfoRequestData
   */
  private Videoinfo.VideoinfoRequestData buildRequestData(
      List<VideoAttentionModel> data, RpcResponse.RequestInfo reqInfo) {
    // Returns null when the list is null or empty, or when the request info is missing. Both
    // callers show load_fail in that case. Otherwise the page size, end id and message come from
    // the request info, and each model is converted into a Videoinfo.
    Videoinfo.VideoinfoRequestData result = null;

    if (data != null && !data.isEmpty() && reqInfo != null) {
      result = new Videoinfo.VideoinfoRequestData();
      result.datas = new ArrayList<>();
      result.pagesize = reqInfo.getPageSize();
      result.endid = reqInfo.getEndId();
      result.msg = reqInfo.getMessage();

      for (VideoAttentionModel dataModel : data) {
        // The fully qualified name is needed because the imported VideoAttentionModel is the SDK
        // type; the app's own class converts the SDK model before producing a Videoinfo.
        Videoinfo videoInfo = com.bokecc.dance.models.VideoAttentionModel
            .convertFromNet(dataModel).convertVideoInfo();
        result.datas.add(videoInfo);
      }
    }

    return result;
  }

  /**
   * 插入点击“更多”后的视频数据
   *
   * @param data     新数据
   * @param position 插入位置
   */
  private void insertMoreVideos(Videoinfo.VideoinfoRequestData data, int position) {
    // There are three outcomes: a null result shows load_fail, an empty list shows "没有更多了", and
    // anything else is inserted at position.
    if (data == null || data.datas == null) {
      ToastUtils.getInstance()
          .showToast(getActivity().getApplicationContext(), R.string.load_fail);
    } else if (data.datas.isEmpty()) {
      ToastUtils.getInstance()
          .showToast(getActivity().getApplicationContext(), "没有更多了");
    } else {
      pageSize = data.pagesize;
      currentInfo.endid = data.endid + "";
      moreList.clear();

      // A short page ends paging for this section and shrinks pageSize to the real count. For
      // example, a server page size of 6 with 4 items returned gives hasMoreFlags false and
      // pageSize 4.
      if (data.datas != null && data.datas.size() < pageSize) {
        hasMoreFlags[currentInfo.index_list_position] = false;
        pageSize = data.datas.size();
      }

      moreList.addAll(fillClickData(data.datas));
      // The new videos take indexes position to position + size - 1, shifting later rows down. The
      // row at pageSize + position, the first one after the inserted block on a short page, then
      // gets buttom 1 or 0 depending on whether the section still has more.
      videoList.addAll(position, moreList);

      if (hasMoreFlags[currentInfo.index_list_position]) {
        videoList.get(pageSize + position).buttom = 1;
      } else {
        videoList.get(pageSize + position).buttom = 0;
      }

      // The section's page counter advances so the next "more" click asks for the following page.
      pageCounts[currentInfo.index_list_position]++;

      if (danceAdapter != null) {
        // The +1 converts videoList indexes to adapter positions, matching the minus one that
        // sendVideoDisplay applies. For example, 4 items inserted at position 10 notify the range
        // from 11, then the item at 15.
        danceAdapter.notifyItemRangeInserted(position + 1, data.datas.size());
        int nextShow = pageSize + position;
        if (nextShow < videoList.size()) {
          LogUtils.debug(tag, "notifyItemChanged position :"
              + (data.datas.size() + position) + "，pos:" + position);
          danceAdapter.notifyItemChanged(data.datas.size() + position + 1);
        }

        // Exposure for the inserted rows is sent 1 s later. DelayedRefresh holds the fragment only
        // weakly.
        new Handler().postDelayed(new DelayedRefresh(this),
            MORE_EXPOSURE_DELAY);
      }
    }
  }

  /**
   * 追加上拉加载的视频数据
   *
   * @param data 新数据
   */
  private void appendVideos(Videoinfo.VideoinfoRequestData data) {
    if (data != null && data.datas != null
        && !data.datas.isEmpty()) {
      if (danceAdapter != null) {
        // prepareLoadMore tags the page with the last section's keys and positions before the
        // adapter appends it.
        danceAdapter.appendVideoList(prepareLoadMore(data.datas));
      }
      // pageNumber increases only when a non-empty page arrives, so a failed or empty page is
      // requested again next time.
      pageNumber++;

      if (data.datas.size() < data.pagesize) {
        hasMore = false;
      }

      if (!videoList.isEmpty()) {
        lastVideoId = videoList.get(videoList.size() - 1).id;
      }
    } else {
      ToastUtils.getInstance().showToast(getHostActivity(), R.string.load_fail);
    }
  }

  // ==================== 曝光埋点 ====================

  /**
   * 发送可见视频的曝光埋点
   * 在 RecyclerView 停止滚动时调用
   */
  private void sendVideoDisplay() {
    // A detached fragment or a missing list sends nothing.
    if (!isAdded() || recyclerView == null) {
      return;
    }
    try {
      int[] array = getVisibleRange(recyclerView);
      LogUtils.debug(tag, "sendVideoDisplay array---" + array.toString());
      // getVisibleRange returns adapter positions, which are one ahead of videoList indexes, so
      // one is subtracted and the result is clamped at 0. For example, a range of [0, 8] becomes
      // start 0 and last 7.
      int start = array[0] - 1;
      int last = array[1] - 1;
      if (start < 0) {
        start = 0;
      }
      if (last < 0) {
        last = 0;
      }

      LogUtils.debug(tag, "sendVideoDisplay start---" + start + " ,last " + last);
      new ExposureTracker(start, last, channelTitle, null, videoList,
          null, false);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 获取当前可见范围（仅 StaggeredGridLayoutManager）
   *
   * @param view RecyclerView 实例（实际使用列表字段）
   * @return 长度为 2 的数组 [start, end]
   */
  private int[] getVisibleRange(final RecyclerView view) {
    // The parameter is not used; the method reads the recyclerView field, which must have a
    // StaggeredGridLayoutManager for the cast to succeed.
    int[] firstVisibleItems =
        ((StaggeredGridLayoutManager) recyclerView.getLayoutManager())
            .findFirstVisibleItemPositions((int[]) null);
    LogUtils.info(tag, "onScrollStateChanged:firstVisibleItems  firstVisibleItems[0]--"
        + firstVisibleItems[0] + " firstVisibleItems[1] " + firstVisibleItems[1]);

    int[] lastVisibleItems =
        ((StaggeredGridLayoutManager) recyclerView.getLayoutManager())
            .findLastVisibleItemPositions((int[]) null);
    LogUtils.info(tag, "onScrollStateChanged:lastVisibleItems  lastVisibleItems[0]--"
        + lastVisibleItems[0] + " lastVisibleItems[1] " + lastVisibleItems[1]);

    // The result is the smaller of the spans' first positions and the larger of their last
    // positions plus one. For example, firsts [3, 4] and lasts [9, 10] give [3, 11]. With fewer
    // than two spans, both slots stay 0.
    int[] arr = new int[]{0, 0};
    if (firstVisibleItems.length > 1) {
      if (firstVisibleItems[0] > firstVisibleItems[1]) {
        arr[0] = firstVisibleItems[1];
      } else {
        arr[0] = firstVisibleItems[0];
      }
    }

    if (lastVisibleItems.length > 1) {
      if (lastVisibleItems[0] > lastVisibleItems[1]) {
        arr[1] = lastVisibleItems[0] + 1;
      } else {
        arr[1] = lastVisibleItems[1] + 1;
      }
    }
    return arr;
  }

  // ==================== 数据解析 ====================

  /**
   * 解析首页 JSON 数据
   *
   * @param jsonData    JSON 数据字符串
   * @param isShowCache 是否显示缓存（如果是缓存则不更新 Banner）
   */
  private void parseHomeData(final String jsonData, boolean isShowCache) {
    // courses_news is read before the empty check. An empty or malformed string makes this parse
    // throw, and that is printed and ignored.
    try {
      JSONObject json = new JSONObject(jsonData);
      coursesNews = json.optInt("courses_news");
    } catch (JSONException e) {
      e.printStackTrace();
    }

    // The loading UI is reset before any other work, so the cache path, the network path and early
    // returns all end the spinner.
    if (progressBar != null) {
      progressBar.setVisibility(View.GONE);
    }

    if (pullLayout != null) {
      pullLayout.b();
    }

    if (TextUtils.isEmpty(jsonData)) {
      return;
    }

    // 清空数据
    if (!sortPositions.isEmpty()) {
      sortPositions.clear();
    }

    if (!videoList.isEmpty()) {
      videoList.clear();
    }

    positionCounter = 1;

    try {
      JSONObject jSONObject = new JSONObject(jsonData);
      JSONArray arrayIndexes = jSONObject.optJSONArray("index_list");

      if (arrayIndexes != null && arrayIndexes.length() > 0) {
        // There is one paging slot per index_list entry, addressed by index_list_position, so
        // skipped entries still own a slot.
        hasMoreFlags = new boolean[arrayIndexes.length()];
        pageCounts = new int[arrayIndexes.length()];

        for (int indexLoop = 0; indexLoop < arrayIndexes.length(); indexLoop++) {
          Videoinfo.Indexlist indexlist =
              Videoinfo.Indexlist.fromjson(arrayIndexes.optString(indexLoop));

          // An entry with an empty key, or whose key is missing or JSON null in the root object,
          // gets no title row and no videos. org.json's isNull treats a missing key as null.
          if (TextUtils.isEmpty(indexlist.index)
              || new JSONObject(jsonData).isNull(indexlist.index)) {
            continue;
          }

          JSONArray jSONArray =
              new JSONObject(jsonData).optJSONArray(indexlist.index);
          // Only videos in the "gcw_square" section are marked isBType here.
          boolean isGongChang =
              TextUtils.equals("gcw_square", indexlist.index);

          Videoinfo title = new Videoinfo();
          title.sortindex = indexlist.index;
          title.sorticon = indexlist.icon;
          title.sorttitle = indexlist.title;

          // 使用前一个标题的buttom字段
          if (indexLoop > 0) {
            Videoinfo.Indexlist otherTitle =
                Videoinfo.Indexlist.fromjson(arrayIndexes.optString(indexLoop - 1));
            title.view = otherTitle.view;
            title.buttom = otherTitle.buttom;
            title.buttom_name = otherTitle.buttom_name;
            title.more = otherTitle.more;
            title.buttom_open = otherTitle.buttom_open;
          }

          // 记录最后一个版块的索引和标题
          if (indexLoop == arrayIndexes.length() - 1) {
            lastIndex = indexlist.index;
            lastIndexTitle = indexlist.title;
          }

          videoList.add(title);

          // A title row is added even when its section has no videos.
          if (jSONArray == null || jSONArray.length() <= 0) {
            continue;
          }

          // Each video carries its section's index, title, button settings, end id and slot. That
          // lets any row start a "more" request and lets fillClickData copy these values onto new
          // videos.
          for (int j = 0; j < jSONArray.length(); ++j) {
            Videoinfo videoInfo =
                Videoinfo.fromJson(jSONArray.optString(j));
            videoInfo.keyword = indexlist.title;
            videoInfo.mindex = indexlist.index;
            videoInfo.more = indexlist.more;
            videoInfo.buttom_open = indexlist.buttom_open;
            videoInfo.buttom_name = indexlist.buttom_name;
            videoInfo.endid = indexlist.endid;
            videoInfo.index_list_position = indexLoop;

            if (isGongChang) {
              videoInfo.isBType = true;
            }

            videoList.add(videoInfo);
          }
        }
      }

      if (!videoList.isEmpty()) {
        // The last row's id becomes the cursor for the first bottom page.
        lastVideoId = videoList.get(videoList.size() - 1).id;

        // firstLoad ensures that only the first parse that yields rows while attached schedules an
        // exposure, 1.5 s later.
        if (firstLoad && isAdded()) {
          firstLoad = false;
          new Handler().postDelayed(new DelayedRefresh(this),
              DELAYED_REFRESH_DELAY);
        }
      }

      // 初始化分页标志
      for (int i = 0; i < pageCounts.length; i++) {
        pageCounts[i] = 1;
        hasMoreFlags[i] = true;
      }

      // 处理 Banner（只有非缓存才更新）
      if (!isShowCache) {
        JSONArray arrayBanners = jSONObject.optJSONArray("banner");
        if (arrayBanners != null && arrayBanners.length() > 0) {
          banners.clear();
          for (int j = 0; j < arrayBanners.length(); j++) {
            Recommend banner =
                Recommend.fromJson(arrayBanners.optString(j));
            banners.add(banner);
          }

          if (banners.size() > 0) {
            bannerContainer.setVisibility(View.VISIBLE);
            bannerAdapter = new BannerAdapter();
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
    // refreshing is cleared even when parsing threw part way through, so a later pull can still
    // refresh.
    refreshing = false;

    if (danceAdapter != null) {
      // Positions are assigned before the adapter receives the list.
      danceAdapter.setVideoList(assignPositions(videoList));
    }
  }

  /**
   * 分配每个版块的排序位置
   *
   * @param videoList 视频列表
   * @return 分配好位置的视频列表
   */
  private ArrayList<Videoinfo> assignPositions(ArrayList<Videoinfo> videoList) {
    // Title rows, which have a non-empty sortindex, close the previous section. That section's
    // next free position is stored in sortPositions under its sortindex, and counting restarts at
    // 1. For example, title A, video, video, title B, video gives the videos positions 1, 2 and 1,
    // and stores A→3. The last section is not stored, and positionCounter keeps its count for
    // prepareLoadMore.
    if (videoList == null || videoList.isEmpty()) {
      return videoList;
    }

    String sortIndex;
    int preIndex = 0;

    for (int position = 0; position < videoList.size(); ++position) {
      if (!TextUtils.isEmpty(videoList.get(position).sortindex)) {
        sortIndex = videoList.get(preIndex).sortindex;
        if (positionCounter != 1) {
          sortPositions.put(sortIndex, positionCounter);
        }
        // positionCounter is a field, so after the loop it holds the next position in the last
        // section.
        positionCounter = 1;
        preIndex = position;
      } else {
        videoList.get(position).page = "1";
        videoList.get(position).position = positionCounter++ + "";
      }
    }

    return videoList;
  }

  /**
   * 预处理上拉加载的数据
   *
   * @param videoList 新数据
   * @return 处理后的数据
   */
  private ArrayList<Videoinfo> prepareLoadMore(ArrayList<Videoinfo> videoList) {
    // Every item is assigned to the last section. Items without a sortindex get the current
    // pageNumber, which appendVideos increments afterwards, and positions continue from
    // positionCounter. For example, if the last section ended at 3, the new items get 4, 5 and so
    // on.
    if (videoList == null || videoList.isEmpty()) {
      return videoList;
    }

    String sortIndex;
    int preIndex = 0;

    for (int position = 0; position < videoList.size(); ++position) {
      videoList.get(position).keyword = lastIndexTitle;
      videoList.get(position).mindex = lastIndex;
      if (!TextUtils.isEmpty(videoList.get(position).sortindex)) {
        sortIndex = videoList.get(preIndex).sortindex;
        if (positionCounter != 1) {
          sortPositions.put(sortIndex, positionCounter);
        }
        positionCounter = 1;
        preIndex = position;
      } else {
        videoList.get(position).isBType = true;
        videoList.get(position).page = pageNumber + "";
        videoList.get(position).position = positionCounter++ + "";
      }
    }

    return videoList;
  }

  /**
   * 填充点击“更多”数据的属性
   *
   * @param videoList 新数据
   * @return 填充后的数据
   */
  private ArrayList<Videoinfo> fillClickData(ArrayList<Videoinfo> videoList) {
    // Each inserted video copies currentInfo's section fields. When sortPositions has an entry for
    // currentInfo.lastindex, positions continue from that stored value and the map is advanced per
    // item; for example, a stored 7 gives 7, 8, 9 and leaves 10.
    for (int i = 0; i < videoList.size(); i++) {

      videoList.get(i).mindex = currentInfo.mindex;
      videoList.get(i).buttom_name = currentInfo.buttom_name;
      videoList.get(i).buttom_open = currentInfo.buttom_open;
      videoList.get(i).index_list_position =
          currentInfo.index_list_position;
      videoList.get(i).keyword = currentInfo.keyword;
      videoList.get(i).lastindex = currentInfo.lastindex;
      videoList.get(i).endid = currentInfo.endid;
      videoList.get(i).isBType = currentInfo.isBType;

      if (sortPositions.containsKey(currentInfo.lastindex)) {
        int pos = sortPositions.get(currentInfo.lastindex);
        videoList.get(i).position = pos++ + "";
        videoList.get(i).page = "1";
        try {
          sortPositions.put(currentInfo.lastindex, pos);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      // Only the final inserted video takes currentInfo's view and is flagged islastindex.
      if (i == videoList.size() - 1) {
        videoList.get(i).view = currentInfo.view;
        videoList.get(i).islastindex = true;
      }
    }
    return videoList;
  }

  // ==================== 生命周期清理 ====================

  @Override
  public void onDestroy() {
    super.onDestroy();
    // This pairs with the registration in onCreate on the same activity.
    getActivity().unregisterReceiver(receiver);
  }

  // ==================== 内部类 ====================

  /**
   * 登出广播接收器
   * 监听用户登出/登录/注册事件
   */
  private class LogoutReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      // All three registered actions hand the current activity to LogoutHandler.
      new LogoutHandler().handle(getActivity());
    }
  }

  /**
   * Banner 适配器
   * 处理 Banner 图片展示和点击事件
   */
  private class BannerAdapter extends PagerAdapter {

    @Override
    public int getCount() {
      // The count is read live from the shared banners list, which parseHomeData replaces before
      // it sets a new adapter.
      return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup vg, int position) {
      ImageView iv = new ImageView(vg.getContext());
      iv.setLayoutParams(new ViewGroup.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT));

      final Recommend recommend = banners.get(position);
      iv.setScaleType(ImageView.ScaleType.FIT_XY);
      // The placeholder shows until ImageLoader finishes, and the same drawable is passed for the
      // loading and error cases.
      iv.setImageResource(R.drawable.pic_banner_r1);

      ImageLoader.loadImage(ImageUrlUtils.getImageUrl(recommend.pic), iv,
          R.drawable.pic_banner_r1, R.drawable.pic_banner_r1);

      iv.setOnClickListener(new DebounceClickListener() {
        @Override
        public void onClick(View v) {
          super.onClick(v);

          onBannerClick(recommend);

          EventUtils.onEvent(getHostActivity(),
              "EVENT_GCW_BANNER_CLICK");
        }
      });

      vg.addView(iv);
      return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
      // Returning POSITION_NONE makes ViewPager treat every page as changed and recreate it when
      // the data set changes.
      return POSITION_NONE;
    }

    // ==================== Banner 点击处理 ====================

    /** 页面来源名称 */
    private String sourceName = "广场舞页banner";

    /**
     * 处理 Banner 点击事件
     *
     * @param recommend Banner 配置数据
     */
    private void onBannerClick(Recommend recommend) {
      // Dispatch is on the type string: "1" to "7" each map to an action, and any other value,
      // including null, does nothing.
      if ("1".equals(recommend.type)) {
        IntentUtils.openUrl((Object) getHostActivity(), recommend.url,
            "广场舞页", "banner", false);
      } else if ("2".equals(recommend.type)) {
        // 音乐扎堆
        openMusicBanner(recommend, "音乐扎堆",
            "FROM_TYPE_MESSAGE_FEATURED_BANNER_MP3", "2");
      } else if ("3".equals(recommend.type)) {
        // H5 页面，添加统一追踪参数
        String url = recommend.url;
        try {
          String enSourceName = URLEncoder.encode(sourceName, "utf-8");
          String enClientModule = URLEncoder.encode("H5", "utf-8");
          // The tracking parameters are joined with "&" when the URL already has a query and with
          // "?" otherwise. For example, "page?id=1" becomes "page?id=1&source=…&client_module=…&"
          // followed by the common query.
          if (url.contains("?")) {
            url = url + "&source=" + enSourceName + "&client_module="
                + enClientModule + "&" + RequestParams.getCommonQuery();
          } else {
            url = url + "?source=" + enSourceName + "&client_module="
                + enClientModule + "&" + RequestParams.getCommonQuery();
          }
          ActivityNavigator.openWebView(getActivity(), recommend.title, url, "");
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
      } else if ("4".equals(recommend.type)) {
        IntentUtils.openModule(getActivity(), recommend.url,
            29, true);
      } else if ("5".equals(recommend.type)) {
        // 专题扎堆页
        openFeaturedMp3(recommend, "专题扎堆页",
            "FROM_TYPE_MESSAGE_FEATURED_BANNER_THEME");
      } else if ("6".equals(recommend.type)) {
        // 精选页
        openMusicBanner(recommend, "精选页",
            "FROM_TYPE_MESSAGE_FEATURED_BANNER", "6");
      } else if ("7".equals(recommend.type)) {
        // 无操作
        handleNoAction();
      }
    }

    /**
     * 打开音乐 Banner 详情
     *
     * @param recommend Banner 配置数据
     * @param pageName  页面名称
     * @param fromType  来源类型
     * @param showType  展示类型
     */
    private void openMusicBanner(Recommend recommend, String pageName,
        String fromType, String showType) {
      // The banner's url is used as the item id. showType passes on which banner type was clicked,
      // "2" or "6".
      final TinyMp3ItemModel musicModel = new TinyMp3ItemModel();
      musicModel.setId(recommend.url);
      musicModel.setFromType(fromType);
      musicModel.setName(recommend.title);
      musicModel.setShowType(showType);

      IntentUtils.startTinyMp3Activity(getActivity(), musicModel,
          sourceName, pageName, true);
    }

    /**
     * 打开专题页
     *
     * @param recommend Banner 配置数据
     * @param pageName  页面名称
     * @param fromType  来源类型
     */
    private void openFeaturedMp3(Recommend recommend, String pageName,
        String fromType) {
      // This matches openMusicBanner but sets no show type and opens the theme screen instead.
      final TinyMp3ItemModel musicModel = new TinyMp3ItemModel();
      musicModel.setId(recommend.url);
      musicModel.setFromType(fromType);
      musicModel.setName(recommend.title);

      IntentUtils.startTinyMp3ThemeActivity(getActivity(), musicModel,
          sourceName, pageName, true);
    }

    private void handleNoAction() {
    }
  }

  /**
   * 网络错误 Toast
   */
  private static class NetworkErrorToast implements Runnable {
    @Override
    public void run() {
      // It uses the application context rather than the fragment, so the delayed toast holds no
      // reference to the fragment.
      ToastUtils.getInstance().showToast(
          GlobalApplication.getAppContext().getApplicationContext(),
          "网络连接失败!请检查网络是否打开");
    }
  }

  /**
   * 延迟刷新视频曝光
   * 使用弱引用避免内存泄漏
   */
  private static class DelayedRefresh implements Runnable {
    /**
     * The weak reference lets a destroyed fragment be collected while the delayed message waits;
     * run then does nothing.
     */
    WeakReference<CHomeDanceFragment> fragment;

    DelayedRefresh(CHomeDanceFragment fragment) {
      this.fragment = new WeakReference<>(fragment);
    }

    @Override
    public void run() {
      CHomeDanceFragment target = fragment.get();
      if (target != null) {
        target.sendVideoDisplay();
      }
    }
  }

}
