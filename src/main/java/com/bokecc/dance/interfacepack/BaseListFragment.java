/*
 * Abstract pull-to-refresh list that pages through data fetched by a background BaseAsyncTask that
 * calls back into this class. onCreateView runs initViews and initData, then schedules onRefresh
 * 200 ms later. onRefresh resets page and starts a task, and stopping the scroll near the end
 * starts a task for the next page. The task field doubles as the in-flight guard: both entry
 * points do nothing while it is non-null, and onLoadComplete clears it. On the main thread,
 * onTaskResult passes the reply to onDataLoaded, which replaces or appends videoList, advances
 * page and sets the footer and empty view.
 */
package com.bokecc.dance.interfacepack;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bokecc.basic.utils.AppUtil;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.update.TaskExecutor;
import com.bokecc.dance.views.ScrollTabHolderFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public abstract class BaseListFragment<T> extends ScrollTabHolderFragment
	implements AbsListView.OnScrollListener, TaskCallback, PullToRefreshBase.OnRefreshListener {

	protected PullToRefreshListView listView;
	protected LayoutInflater inflater;
	protected View rootView;
	/**
	 * Non-null while a request is running; it blocks both refresh and load-more until
	 * onLoadComplete clears it.
	 */
	protected BaseAsyncTask task;
	protected boolean refreshing;
	protected String requestKey;
	/**
	 * When page equals this value, the next reply replaces videoList instead of being appended.
	 */
	private int initialPage = 1;
	protected ArrayList<T> videoList = new ArrayList<T>();
	protected BaseAdapter adapter;
	/** 加载更多的尾部与空白页，由 setupListView 建好 */
	protected View footerView;
	protected View emptyView;
	protected boolean hasMore = true;
	private TextView footerText;
	private ProgressBar footerProgress;
	protected int page = initialPage;
	/**
	 * Starts true, so the first onResume does not load again on top of the load onCreateView
	 * schedules.
	 */
	protected boolean initialized = true;
	private final Object lock = new Object();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;

		rootView = inflater.inflate(getLayoutId(), container,false);
		listView = (PullToRefreshListView) rootView
				.findViewById(R.id.listView);
		if (rootView == null) {
			initCommonView(inflater);
		}
		initViews();
		initData();
		// The first load goes through onRefresh 200 ms later, the same path as a pull-down.
		loadDataDelayed();
		return rootView;
	}

	private void initCommonView(LayoutInflater inflater) {
		Log.i("BaseListFragment", "initCommon");
		rootView = (View) inflater.inflate(R.layout.common_view, null);
		listView = (PullToRefreshListView) rootView
				.findViewById(R.id.listView);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A reload happens only after onStop has seen the app leave the foreground.
		if (!initialized ) {
			loadDataDelayed();
			initialized = true;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (!AppUtil.isAppInForeground()) {
			// Stopping while the app stays in the foreground leaves this true, so coming back does
			// not reload.
			initialized = false;
		}
	}

	/**
	 * 延迟加载数据
	 */
	protected void loadDataDelayed() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (listView != null) {
					// Calls this class's own onRefresh(), the same path as a pull-down refresh.
					onRefresh(listView);
				}
			}
		}, 200);
	}

	/**
	 * 初始化视图完毕
	 */
	protected void onLoadComplete() {
		Log.i("BaseListFragment", "initViewComplete");
		if (null != listView) {
			listView.onRefreshComplete();
		}
		if(null!=task){
			task = null;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		Log.e("BaseListFragment", "onPullDownToRefresh");
		// A pull while a request is running is ignored; the pull indicator is cleared once that
		// request ends.
		if(null==task){
			if (getActivity()==null){
				return;
			}
			if (NetWorkHelper.isNetworkAvailable(getActivity()
					.getApplicationContext())) {
					// Resetting page makes the coming reply replace the list instead of extending
					// it.
					page = initialPage;
					refreshing = true;
					requestKey = null;
					task = new BaseAsyncTask(getActivity()
							.getApplicationContext(), this);
					TaskExecutor.executeTask(task, new String[]{""});
				
			} else {
				// When offline, the toast and the end of the pull indicator come 500 ms later, and
				// only if the fragment is still attached.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (getActivity()!=null){
							ToastUtils.getInstance().showToast(getActivity()
								.getApplicationContext(),"网络连接失败!请检查网络是否打开");
							onLoadComplete();
						}
					}
				}, 500);
			}
		}
	}
	
	
	/**
	 * 建好加载更多的尾部（先隐藏）与空白页；子类在 initViews 里、setAdapter 之前调用，再自己把
	 * footerView 加到列表。
	 */
	protected void setupListView() {
		footerView = inflater.inflate(R.layout.com_loadmore, null);
		footerText = (TextView) footerView.findViewById(R.id.tvLoadingMore);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.progressBar1);
		footerView.setVisibility(View.GONE);
		emptyView = inflater.inflate(R.layout.empty_view, listView, false);
		emptyView.setVisibility(View.GONE);
	}

	/**
	 * 停下来时已滚到最后一行附近、还有下一页、没有请求在进行，就请求下一页（page 在每页到达后已加一）。
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With 30 rows the request starts once row 28 or later is visible; page was already
		// advanced by the previous reply, so this fetches the next one.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && hasMore && task == null
				&& view.getCount() > 0 && view.getLastVisiblePosition() >= view.getCount() - 2
				&& getActivity() != null) {
			if (NetWorkHelper.isNetworkAvailable(getActivity().getApplicationContext())) {
				if (footerView != null) {
					footerView.setVisibility(View.VISIBLE);
					footerProgress.setVisibility(View.VISIBLE);
					footerText.setText(R.string.loading_text);
				}
				task = new BaseAsyncTask(getActivity().getApplicationContext(), this);
				TaskExecutor.executeTask(task, new String[]{""});
			} else {
				ToastUtils.getInstance().showToast(getActivity().getApplicationContext(), "网络连接失败!请检查网络是否打开");
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public Object runTask(String... params) {
		return requestData();
	}

	/**
	 * 一页到达：下拉刷新得到的页替换列表，其余的接在后面；每页交给 onDataReceived，页码加一。
	 * 不足一页（pagesize）即没有下一页。列表为空时显示 getEmptyText 的空白页。取不到时提示
	 * getLastException 的原因。列表排好后把这一页交给 reportVisibleVideos。
	 */
	@Override
	public void onTaskResult(Object result) {
		refreshing = false;
		// The task is cleared before the reply is checked, so a new request can start even when
		// this reply turns out to be an error.
		onLoadComplete();
		if (getActivity() == null) {
			return;
		}
		if (result == null) {
			showLoadError();
			return;
		}
		onDataLoaded(result);
	}

	/**
	 * 一页回复（requestData 的返回值，非空）到达；默认按 VideoinfoRequestData 处理，其他回复的子类覆盖它。
	 * 第一页（page 仍为起始页）替换列表。
	 */
	protected void onDataLoaded(Object result) {
		// Decided before page is advanced below.
		boolean replace = page == initialPage;
		final ArrayList<T> list;
		int pageSize = 0;
		// Anything other than a VideoinfoRequestData with non-null datas takes the error path, and
		// page is left unchanged.
		if (result instanceof com.bokecc.dance.models.Videoinfo.VideoinfoRequestData
				&& ((com.bokecc.dance.models.Videoinfo.VideoinfoRequestData) result).datas != null) {
			com.bokecc.dance.models.Videoinfo.VideoinfoRequestData data =
					(com.bokecc.dance.models.Videoinfo.VideoinfoRequestData) result;
			// Unchecked cast: T must match the element type of datas.
			list = (ArrayList<T>) data.datas;
			pageSize = data.pagesize;
		} else {
			list = null;
		}
		if (list == null) {
			showLoadError();
			return;
		}
		if (replace) {
			videoList.clear();
		}
		videoList.addAll(list);
		onDataReceived(list);
		page++;
		// With pagesize 20, a page of 20 keeps hasMore true, 15 makes it false, and an empty page
		// always ends paging; a pagesize of 0 makes any non-empty page count as full.
		hasMore = list.size() > 0 && list.size() >= pageSize;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// The footer stays hidden while more pages may come and when the list is empty; only a
		// finished, non-empty list shows the end footer.
		if (hasMore || videoList.isEmpty()) {
			if (footerView != null) {
				footerView.setVisibility(View.GONE);
			}
		} else {
			onNoMoreData();
		}
		if (videoList.isEmpty() && emptyView != null) {
			TextView emptyText = (TextView) emptyView.findViewById(R.id.tvrotate);
			String text = getEmptyText();
			if (emptyText != null) {
				emptyText.setText(text);
			}
			// The empty view is attached only once the list has no items.
			listView.setEmptyView(emptyView);
		}
		// Posted to the list's queue so reporting runs after this call returns, and is skipped if
		// the fragment has been detached by then.
		listView.post(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null) {
					reportVisibleVideos(list);
				}
			}
		});
	}

	/** 没有下一页了：尾部显示“没有更多了” */
	protected void onNoMoreData() {
		if (footerView != null) {
			footerView.setVisibility(View.VISIBLE);
			footerProgress.setVisibility(View.GONE);
			footerText.setText("没有更多了");
		}
	}

	/** 取不到这一页：收起尾部，提示 getLastException 的原因 */
	private void showLoadError() {
		if (footerView != null) {
			footerView.setVisibility(View.GONE);
		}
		Exception error = getLastException();
		// The toast appears only when the subclass reports a cause; otherwise the failure just
		// hides the footer.
		if (error != null) {
			ToastUtils.getInstance().showToast(getActivity().getApplicationContext(),
					ScreenUtils2.getErrorMessage(getActivity().getApplicationContext(), error,
							R.string.home_select_failed));
		}
	}

	@Override
	public void onTaskCancelled(Object result) {
		// Cancelling ends the spinner and clears task but leaves page, videoList and hasMore
		// unchanged.
		refreshing = false;
		onLoadComplete();
	}

	/** 空白页的文字 */
	protected abstract String getEmptyText();

	/** 一页数据到达，已加进 videoList */
	protected abstract void onDataReceived(ArrayList<T> list);

	/** 上报当前露出的条目；list 为刚到达的一页 */
	protected abstract void reportVisibleVideos(ArrayList<T> list);

	/** 最近一次请求失败的原因，没有时为 null */
	protected abstract Exception getLastException();

	/** 在后台请求第 page 页，返回 VideoinfoRequestData；失败时返回 null */
	protected abstract Object requestData();

	/**
	 * The layout must contain a PullToRefreshListView with id listView.
	 */
	protected abstract int getLayoutId();

	/**
	 * Called after listView is found and before initData.
	 */
	protected abstract void initViews();

	protected abstract void initData();
}
