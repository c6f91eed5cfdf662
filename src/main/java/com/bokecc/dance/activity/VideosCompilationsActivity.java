/*
 * Shows a pull-to-refresh list of tutorial videos that loads page by page from
 * RpcClient.getTutorialVideos, using four filter selections (category, degree, genre, sort) held
 * in the selected* fields. Two FilterView instances, one in the list header and one in a pinned
 * horizontal bar, write the same selected* fields. Each mirrors the other's choice and then calls
 * triggerRefresh to reload page 1. Loads run one at a time through the task field: pull-down,
 * pull-up and scrolling near the end each start a VideosLoadTask only when none is running. A
 * result either replaces videoList (page 1) or appends to it. Filter option lists come from JSON
 * cached in preferences; with no cache, a ParseTask is started with the handler, and its 4097
 * message repeats the check.
 */
package com.bokecc.dance.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.utils.EventUtils;
import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.PrefUtils;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.list.VideoListAdapter;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.requests.ExposureTracker;
import com.bokecc.dance.requests.ParseTask;
import com.bokecc.dance.requests.TaskExecutor;
import com.bokecc.dance.models.ActivcateModel;
import com.bokecc.dance.models.ActivcateModel.TutorialData;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.models.Videoinfo.VideoinfoRequestData;
import com.bokecc.dance.views.FilterView;
import com.bokecc.dance.views.FilterView.FilterListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class VideosCompilationsActivity extends BaseActivity implements
		OnScrollListener, OnRefreshListener2 {
	/**
	 * Backing list shared with the adapter: cleared and refilled on page 1, appended to on later
	 * pages, and read by sendVideoDisplay for exposure tracking.
	 */
	private ArrayList<Videoinfo> videoList = new ArrayList<Videoinfo>();

	/**
	 * Next page to request. startRefresh resets it to 1 and it is incremented after each load that
	 * returns data, so a load sent while it is 3 asks for page 3.
	 */
	private int page = 1;
	/**
	 * Running item counter stamped on each video by assignPageInfo; it starts at 1 and is only
	 * incremented, also across reloads from page 1.
	 */
	private int position = 1;
	/**
	 * Cleared once a page returns fewer items than its pagesize and set back to true by
	 * startRefresh; it gates both pull-up and scroll loading.
	 */
	private boolean hasMore = true;

	private TextView loadMoreText;
	private ProgressBar loadMoreProgress;
	/**
	 * The running load, or null when another load may start; every entry point checks it before
	 * creating a task.
	 */
	private VideosCompilationsActivity.VideosLoadTask task;

	private VideoListAdapter adapter;
	private PullToRefreshListView refreshListView;
	private View loadMoreView;
	private View headerView;
	private View emptyView;
	private View loadingView;
	private String sourceTag = "teach_library";
	/**
	 * Held by onLoadResult while it updates videoList and the paging state.
	 */
	private final Object loadLock = new Object();
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 4097 repeats the cached-filter check and reloads the videos only when all
			// four option lists are now filled.
			case 4097:
				if (!loadCachedFilters()) triggerRefresh();
				break;
			}
		}

		;
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videos_compilations);
		setSwipeEnable(false);
		// Order matters here. initTitleBar sets coverView, which bindListeners uses;
		// setupHeaderFilter inflates headerView, which initListView adds to the list; both filters
		// must exist before loadCachedFilters hands them data.
		initTitleBar();
		setupHeaderFilter();
		initListView();
		bindListeners();
		setupHorizontalFilter();
		// loadCachedFilters returns true when any option list is empty, so the first page is
		// requested here only when all four are filled.
		if (!loadCachedFilters()) {
			triggerRefresh();
		}
	}

	private FilterView headerFilter;

	private void setupHeaderFilter() {
		// The header holds the empty-state view and the in-list filter; its text is set once here
		// and onLoadResult toggles its visibility.
		headerView = getLayoutInflater().inflate(R.layout.view_horizontal, null,
				false);
		emptyView = (View) headerView.findViewById(R.id.empty_view);
		TextView tvrotate = ((TextView) emptyView.findViewById(R.id.tvrotate));
		tvrotate.setText("教程库暂无视频");
		headerFilter = new FilterView(this, headerView);
		headerFilter.setFilterListener(new FilterListener() {
			@Override
			public void onFilterSelected(int position, int selectIndex,
					TutorialData categoryData) {
				// 1 category, 2 degree, 3 genre, 4 sort
				switch (position) {
				case 1:
					selectedCategory = categoryData;
					break;
				case 2:
					selectedDegree = categoryData;
					break;
				case 3:
					selectedGenre = categoryData;
					break;
				case 4:
					selectedSort = categoryData;
					break;
				}
				// Both filters share the selected* fields, so after the label is rebuilt the other
				// FilterView is moved to the same index to stay in step, and then page 1 is
				// reloaded with the new selection.
				updateFilterText();
				horizontalFilter.setSelected(position, selectIndex);
				triggerRefresh();
			}
		});
	}

	private FilterView horizontalFilter;
	private View horizontalView;

	private void setupHorizontalFilter() {
		horizontalView = (View) findViewById(R.id.horizontal_view);
		hideHorizontalFilter();
		horizontalFilter = new FilterView(this, horizontalView);
		horizontalFilter.setFilterListener(new FilterListener() {
			@Override
			public void onFilterSelected(int position, int selectIndex,
					TutorialData categoryData) {
				// 1 category, 2 degree, 3 genre, 4 sort
				switch (position) {
				case 1:
					selectedCategory = categoryData;
					break;
				case 2:
					selectedDegree = categoryData;
					break;
				case 3:
					selectedGenre = categoryData;
					break;
				case 4:
					selectedSort = categoryData;
					break;
				}
				// Mirror of the header listener, but it syncs headerFilter instead.
				updateFilterText();
				headerFilter.setSelected(position, selectIndex);
				triggerRefresh();
			}
		});
	}

	/**
	 * Rebuilt from scratch on each updateFilterText call.
	 */
	private StringBuilder filterTextBuilder;

	/**
	 * Builds the collapsed label from the four selections, skipping any name that is empty or
	 * equals its list's placeholder and joining the rest with " · ". For example, category "A",
	 * the default degree, genre "B" and the default sort give "A · B". The flags record whether a
	 * name was already written, so the separator only goes between names.
	 */
	private void updateFilterText() {
		filterTextBuilder = new StringBuilder();
		boolean categorySet = false;
		boolean degreeSet = false;
		boolean genreSet = false;
		if (selectedCategory != null
				&& !TextUtils.isEmpty(selectedCategory.name)
				&& (!"全部类型".equals(selectedCategory.name))) {
			filterTextBuilder.append(selectedCategory.name);
			categorySet = true;
		}

		if (selectedDegree != null && !TextUtils.isEmpty(selectedDegree.name)
				&& (!"不限难度".equals(selectedDegree.name))) {
			if (categorySet)
				filterTextBuilder.append(" · ");
			filterTextBuilder.append(selectedDegree.name);
			degreeSet = true;
		}

		if (selectedGenre != null && !TextUtils.isEmpty(selectedGenre.name)
				&& (!"不限曲风".equals(selectedGenre.name))) {

			if (categorySet || degreeSet)
				filterTextBuilder.append(" · ");
			filterTextBuilder.append(selectedGenre.name);
			genreSet = true;
		}

		if (selectedSort != null && !TextUtils.isEmpty(selectedSort.name)
				&& (!"默认排序".equals(selectedSort.name))) {
			if (categorySet || degreeSet || genreSet)
				filterTextBuilder.append(" · ");
			filterTextBuilder.append(selectedSort.name);
		}

		// When the four names equal these fixed values, the label is reset to the filter caption.
		if ("全部类型".equals(selectedCategory.name)
				&& "不限曲风".equals(selectedDegree.name)
				&& "不限难度".equals(selectedGenre.name)
				&& "默认排序".equals(selectedSort.name)) {
			filterTextBuilder = new StringBuilder();
			filterTextBuilder.append("筛选");
		}
		// If only placeholders are selected, the builder is still empty here, so the fixed caption
		// is used.
		if (TextUtils.isEmpty(filterTextBuilder.toString())) {
			filterTextBuilder = new StringBuilder();
			filterTextBuilder.append("筛选");
		}
		filterTextView.setText(filterTextBuilder.toString());
	}

	private void hideHorizontalFilter() {
		horizontalView.setVisibility(View.GONE);
	}

	private void showHorizontalFilter() {
		horizontalView.setVisibility(View.VISIBLE);
	}

	/**
	 * The collapsed label bar: onScroll shows it once the first visible item is 2 or more, and
	 * tapping it swaps it for the horizontal filter.
	 */
	private void showFilterLayer() {
		filterLayout.setVisibility(View.VISIBLE);
	}

	private void hideFilterLayer() {
		filterLayout.setVisibility(View.GONE);
	}

	private TextView backView;
	private ImageView backImageView;
	private TextView titleView;
	private ImageView searchButton;

	private View coverView;

	/**
	 * The search icon logs an event and opens search, and the text back button finishes the
	 * activity. coverView is only looked up here and is later read by bindListeners and
	 * onBackPressed.
	 */
	private void initTitleBar() {
		backView = (TextView) findViewById(com.evdaro.dance.R.id.tv_back);
		backImageView = (ImageView) findViewById(com.evdaro.dance.R.id.ivback);
		titleView = (TextView) findViewById(com.ixdatia.libijk.R.id.title);
		coverView = findViewById(R.id.v_cover);
		String title = "教程合集";
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
		searchButton = (ImageView) findViewById(com.evdaro.dance.R.id.ivfinish);
		searchButton.setVisibility(View.VISIBLE);
		searchButton.setImageResource(R.drawable.icon_search_hot);
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EventUtils.onEvent(getApplicationContext(), "EVENT_HOT_SEARCH");
				ActivityNavigator.openSearch(VideosCompilationsActivity.this, null);
			}
		});
		backView.setVisibility(View.VISIBLE);
		backImageView.setVisibility(View.GONE);
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The body is empty and super is not called, so nothing is added to the bundle.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	}

	/**
	 * Goes through the pull-down handler, so the same one-task-at-a-time guard applies. A running
	 * load is cancelled first, so a filter change during a load reloads with the new filter.
	 */
	private void triggerRefresh() {
		if (task != null) {
			task.cancel(true);
			task = null;
		}
		this.onPullDownToRefresh(refreshListView);
		// Shows the pull-down indicator; onRefreshComplete in onLoadResult or in the offline path
		// of startRefresh hides it again.
		refreshListView.setRefreshing();
	}

	/**
	 * 开始刷新
	 */
	public void startRefresh() {
		// While a load is running this does nothing; triggerRefresh cancels it first.
		if (task == null) {
			// Resetting page and hasMore makes the next result replace videoList instead of
			// appending to it.
			page = 1;
			hasMore = true;
			if (NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
				task = new VideosCompilationsActivity.VideosLoadTask();
				TaskExecutor.execute(task, "");
			} else {
				// Offline: the toast and onRefreshComplete run 500 ms later on the main thread,
				// and no task is created.
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						ToastUtils.getInstance()
								.showToast(getApplicationContext(), "网络连接失败!请检查网络是否打开");
						if (refreshListView != null)
							refreshListView.onRefreshComplete();
					}
				}, 500);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// Drops pending messages such as a late 4097, so that no reload can start after the
			// activity is destroyed.
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * The task field holds the current load while it runs and is cleared in onLoadResult and
	 * onLoadCancelled so the next load can start. A load cancelled by triggerRefresh no longer
	 * holds it.
	 */
	public class VideosLoadTask extends
			AsyncTask<String, Void, Videoinfo.VideoinfoRequestData> {
		/**
		 * Set by requestVideos when the call throws; onLoadResult then shows an error toast
		 * instead of updating the list.
		 */
		Exception lastException = null;

		@Override
		protected void onCancelled(VideoinfoRequestData data) {
			// AsyncTask calls this instead of onPostExecute once the task has been cancelled, for
			// example by triggerRefresh.
			onLoadCancelled(data);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(final VideoinfoRequestData result) {
			onLoadResult(result);
		}

		@Override
		protected VideoinfoRequestData doInBackground(String... params) {
			// Runs off the main thread and reads page and the selected* ids as they are at that
			// moment.
			return requestVideos(params);
		}

		/**
		 * Clears task first so the next pull or scroll can load. With data, page 1 replaces
		 * videoList and shows the empty view for zero items, while later pages append. Then page
		 * is incremented, and a page shorter than pagesize, such as 7 items out of 20, clears
		 * hasMore and hides the footer. A null datas list only shows the empty view on page 1.
		 */
		protected void onLoadResult(VideoinfoRequestData result) {
			super.onPostExecute(result);
			task = null;
			refreshListView.onRefreshComplete();
			loadingView.setVisibility(View.GONE);
			// A null result without an error only stops the refresh indicator and leaves the list
			// unchanged; a failed request shows its error.
			if (result != null || lastException != null) {
				synchronized (loadLock) {
					if (lastException == null) {
						if (result.datas != null) {
							if (page == 1) {
								if (result.datas != null
										&& result.datas.size() == 0) {
									emptyView.setVisibility(View.VISIBLE);
								} else {
									emptyView.setVisibility(View.GONE);
								}
								videoList.clear();
								// assignPageInfo runs before the page++ below, so items from the
								// first load are stamped with page 1.
								videoList.addAll(assignPageInfo(result.datas));

							} else {
								videoList.addAll(assignPageInfo(result.datas));
							}
							adapter.setLogParams(true, page, "", sourceTag, "", "hot");
							adapter.notifyDataSetChanged();
							if (page == 1) {
								// Exposure for page 1 is reported 500 ms later from the list's
								// visible range; later pages are reported when scrolling goes
								// idle.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										sendVideoDisplay(refreshListView
												.getRefreshableView());
									}
								}, 500);
							}
							page++;
							if (result.datas != null
									&& result.datas.size() < result.pagesize) {
								hasMore = false;
								hideLoadMore();
							}
						} else {
							if (page == 1) {
								emptyView.setVisibility(View.VISIBLE);
							}
						}
					} else {
						// On error the footer is hidden and the list keeps its content; page is
						// not advanced, so the next load asks for the same page again.
						hideLoadMore();
						ToastUtils.getInstance().showToast(
								getApplicationContext(),
								ScreenUtils2
										.getErrorMessage(getApplicationContext(),
												lastException,
												R.string.home_select_failed));
					}
				}
			}
		}

		@SuppressLint("NewApi")
		protected void onLoadCancelled(VideoinfoRequestData data) {
			super.onCancelled(data);
			// A load cancelled by triggerRefresh leaves the newer task in place.
			if (task == this) {
				task = null;
			}
			// The footer is hidden whichever task was cancelled.
			hideLoadMore();
		}

		/**
		 * Sends the four selected ids, an empty string as the second argument, and the current
		 * page. Returns null when the call throws, with the exception kept in lastException.
		 */
		protected VideoinfoRequestData requestVideos(String... params) {
			VideoinfoRequestData result = null;
			try {

				result = RpcClient.getInstance(getApplicationContext()).getTutorialVideos(
						selectedCategory.id, "",
						selectedGenre.id,
						selectedDegree.id,
						selectedSort.id, page);
			} catch (Exception e) {
				e.printStackTrace();
				lastException = e;
			}
			return result;
		}
	}

	private ArrayList<ActivcateModel.TutorialData> degreeList = new ArrayList<ActivcateModel.TutorialData>();
	private ArrayList<ActivcateModel.TutorialData> categoryList = new ArrayList<ActivcateModel.TutorialData>();
	private ArrayList<ActivcateModel.TutorialData> genreList = new ArrayList<ActivcateModel.TutorialData>();
	private ArrayList<ActivcateModel.TutorialData> sortList = new ArrayList<ActivcateModel.TutorialData>();

	/**
	 * Inserts an id "0" placeholder at index 0 of the caller's list, changing that list, and
	 * copies the result into degreeList; 5 server degrees yield 6 entries.
	 */
	private void fillDegreeList(ArrayList<ActivcateModel.TutorialData> datas) {
		degreeList.clear();
		TutorialData temp = new ActivcateModel().new TutorialData();
		temp.id = "0";
		temp.name = "不限难度";
		temp.type = "1";
		datas.add(0, temp);
		degreeList.addAll(datas);
	}

	/**
	 * Same pattern as fillDegreeList, with the category placeholder first.
	 */
	private void fillCategoryList(ArrayList<ActivcateModel.TutorialData> datas) {
		categoryList.clear();
		TutorialData temp = new ActivcateModel().new TutorialData();
		temp.id = "0";
		temp.name = "全部类型";
		temp.type = "1";
		datas.add(0, temp);
		categoryList.addAll(datas);
	}

	/**
	 * Same pattern as fillDegreeList, with the genre placeholder first.
	 */
	private void fillGenreList(ArrayList<ActivcateModel.TutorialData> datas) {
		genreList.clear();
		TutorialData temp = new ActivcateModel().new TutorialData();
		temp.id = "0";
		temp.name = "不限曲风";
		temp.type = "1";
		datas.add(0, temp);
		genreList.addAll(datas);
	}

	/**
	 * Sort options are fixed rather than taken from the server: the id "0" default comes first,
	 * followed by an id "2" option.
	 */
	private void fillSortList() {
		sortList.clear();
		TutorialData temp = new ActivcateModel().new TutorialData();
		temp.id = "0";
		temp.name = "默认排序";
		temp.type = "1";
		TutorialData temp2 = new ActivcateModel().new TutorialData();
		temp2.id = "2";
		temp2.name = "最多播放";
		temp2.type = "0";
		sortList.add(temp);
		sortList.add(temp2);
	}

	/**
	 * Current selections, read by requestVideos and updateFilterText and replaced wholesale by the
	 * FilterView listeners.
	 */
	private ActivcateModel.TutorialData selectedCategory = new ActivcateModel().new TutorialData();
	private ActivcateModel.TutorialData selectedDegree = new ActivcateModel().new TutorialData();
	private ActivcateModel.TutorialData selectedGenre = new ActivcateModel().new TutorialData();
	private ActivcateModel.TutorialData selectedSort = new ActivcateModel().new TutorialData();

	/**
	 * Rebuilds all four option lists from parsed filter data; data.category, degree and genre must
	 * be non-null because each fill method inserts into them.
	 */
	private void applyFilterData(ActivcateModel.ActivcateResuestData data) {
		fillCategoryList(data.category);
		fillDegreeList(data.degree);
		fillGenreList(data.genre);
		fillSortList();
	}

	private RelativeLayout filterLayout;
	private TextView filterTextView;

	private void initListView() {
		filterLayout = (RelativeLayout) findViewById(R.id.rl_filter);
		filterTextView = (TextView) findViewById(R.id.tv_filter);

		loadingView = findViewById(R.id.loading);
		loadingView.setVisibility(View.VISIBLE);
		refreshListView = (PullToRefreshListView) findViewById(R.id.listView);
		((ListView) refreshListView.getRefreshableView())
				.addHeaderView(headerView);
		initLoadMore();
		try {
			((ListView) refreshListView.getRefreshableView())
					.addFooterView(loadMoreView);
		} catch (Exception e) {
		}
		adapter = new VideoListAdapter(videoList, this);
		adapter.setSourceInfo("搜索", "热门");
		// Log params are set here with the initial page and set again after each load.
		adapter.setLogParams(true, page, "", sourceTag, "", "hot");
		refreshListView.setAdapter(adapter);
		refreshListView.setOnScrollListener(this);
		// Only pull-down is enabled, so further pages are driven by onScrollStateChanged.
		refreshListView.setMode(Mode.PULL_FROM_START);
		refreshListView.setOnRefreshListener(this);
	}

	/**
	 * Returns true when any of the four option lists is still empty. Cached JSON fills both
	 * FilterViews with the same lists; with no cache, a ParseTask is started with the handler and
	 * nothing is filled now. Offline, a toast is posted and the loading view hidden, but the cache
	 * is still read.
	 */
	private boolean loadCachedFilters() {
		boolean needRefresh = false;
		if (!NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					ToastUtils.getInstance().showToast(VideosCompilationsActivity.this,
							"网络连接失败!请检查网络是否打开");
				}
			}, 500);
			if (loadingView != null) {
				loadingView.setVisibility(View.GONE);
			}
		}
		String content = PrefUtils.getTutorialFilterJson(this);
		if (!TextUtils.isEmpty(content)) {
			ActivcateModel data = ActivcateModel.fromJson(content);
			if (data != null) {
				applyFilterData(data.datas);
				headerFilter.setData(degreeList, categoryList, genreList, sortList);
				horizontalFilter
						.setData(degreeList, categoryList, genreList, sortList);
			}
		} else {
			TaskExecutor.execute(new ParseTask(this, handler),
					"VideosTutorialActivity");
		}
		if (categoryList == null || categoryList.size() <= 0
				|| degreeList == null || degreeList.size() <= 0
				|| genreList == null || genreList.size() <= 0
				|| sortList == null || sortList.size() <= 0) {
			needRefresh = true;
		}
		return needRefresh;
	}

	private void bindListeners() {
		// Tapping the collapsed label replaces it with the full horizontal filter; the next
		// onScroll call hides the horizontal filter again.
		filterLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideFilterLayer();
				showHorizontalFilter();
			}
		});
		// An empty click listener makes coverView consume taps, so they do not reach the views
		// beneath it.
		coverView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		((ListView) refreshListView.getRefreshableView())
				.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Returns false so the list still handles its own touches.
						return false;
					}
				});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		startRefresh();
	}

	/**
	 * Shows a toast when hasMore is false; otherwise it loads the next page unless a load is
	 * already running. In both no-load cases, onRefreshComplete is posted to the view instead of
	 * being called directly.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		if (!hasMore) {
			ToastUtils.getInstance().showToast(getApplicationContext(), "已经没有更多视频");
			refreshView.post(new Runnable() {

				@Override
				public void run() {
					refreshListView.onRefreshComplete();
				}
			});
		} else if (task == null) {
			if (NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
				task = new VideosCompilationsActivity.VideosLoadTask();
				TaskExecutor.execute(task, "");
			} else {
				refreshView.post(new Runnable() {

					@Override
					public void run() {
						refreshListView.onRefreshComplete();
					}
				});
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						ToastUtils.getInstance().showToast(getApplicationContext(),
								"网络连接失败!请检查网络是否打开");
					}
				}, 500);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page when the last visible row is within 5 of the end, counting header
		// and footer rows. With 20 videos plus header and footer the count is 22, so reaching
		// position 17 triggers a load.
		if (((ListView) refreshListView.getRefreshableView())
				.getLastVisiblePosition() >= ((ListView) refreshListView
				.getRefreshableView()).getCount() - 5) {
			if (NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
				if (hasMore && task == null) {
					showLoadMore();
					task = new VideosCompilationsActivity.VideosLoadTask();
					TaskExecutor.execute(task, "");
				}
			} else {
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						ToastUtils.getInstance().showToast(getApplicationContext(),
								"网络连接失败!请检查网络是否打开");
					}
				}, 500);
			}
		}
		// Exposure is reported whenever scrolling stops.
		if (scrollState == SCROLL_STATE_IDLE) {
			sendVideoDisplay(view);
		}
	}

	public void sendVideoDisplay(AbsListView view) {
		Log.i("VideosTutorialActivity",
				"onScrollStateChanged: first "
						+ view.getFirstVisiblePosition() + " last "
						+ view.getLastVisiblePosition());
		// Subtracts one, matching the single header row, and clamps at 0: a first visible position
		// of 3 gives 2, and 0 or 1 gives 0. last is not adjusted.
		int first = view.getFirstVisiblePosition() - 1 > 0 ? view
				.getFirstVisiblePosition() - 1 : 0;
		int last = view.getLastVisiblePosition();
		// The tracker is built from the visible range and videoList, and the instance is not kept.
		new ExposureTracker(first, last, "搜索", "热门", videoList, null, true);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Once two or more rows have scrolled off the top, the collapsed label shows; every scroll
		// callback hides the horizontal filter.
		if (firstVisibleItem >= 2) {
			showFilterLayer();
		} else {
			hideFilterLayer();
		}

		hideHorizontalFilter();

	}

	/**
	 * The footer starts hidden. showLoadMore reveals it for a scroll-triggered load, and
	 * hideLoadMore hides it on a short page, an error or a cancel.
	 */
	private void initLoadMore() {
		loadMoreView = getLayoutInflater().inflate(R.layout.com_loadmore, null);
		loadMoreText = (TextView) loadMoreView.findViewById(R.id.tvLoadingMore);
		loadMoreProgress = (ProgressBar) loadMoreView
				.findViewById(R.id.progressBar1);
		loadMoreView.setVisibility(View.GONE);
	}

	private void hideLoadMore() {
		loadMoreView.setVisibility(View.GONE);
	}

	private void showLoadMore() {
		loadMoreView.setVisibility(View.VISIBLE);
		loadMoreProgress.setVisibility(View.VISIBLE);
		loadMoreText.setText(R.string.loading_text);
	}

	@Override
	public void onBackPressed() {
		if (coverView != null && coverView.getVisibility() == View.VISIBLE) {
			// back press is swallowed while the cover view is shown
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Stamps each video in place with the current page and the running position counter. On page 2
	 * with position at 21, three items get positions 21, 22 and 23, and position ends at 24. Null
	 * or empty input is returned unchanged.
	 */
	private ArrayList<Videoinfo> assignPageInfo(ArrayList<Videoinfo> datas) {
		if (datas != null && datas.size() > 0) {
			for (int i = 0; i < datas.size(); i++) {
				datas.get(i).page = "" + page;
				datas.get(i).position = position + "";
				position++;
			}
		}
		return datas;
	}
}
