/*
 * Abstract pull-to-refresh list that only starts background loads; the TaskCallback methods that
 * run the request and take its result are left to subclasses. Nothing loads when the view is
 * created; a pull or a return from the background calls startTask. startTask waits 300 ms, then
 * resets page and items and runs a BaseAsyncTask with this fragment as the callback. taskPending
 * covers that 300 ms wait and task covers the run, so overlapping calls are ignored until
 * onLoadComplete clears task.
 */
package com.bokecc.dance.interfacepack;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.bokecc.basic.utils.AppUtil;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.update.TaskExecutor;
import com.bokecc.dance.views.ScrollTabHolderFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public abstract class BaseSpaceVideoListFragment<T> extends ScrollTabHolderFragment
	implements AbsListView.OnScrollListener, TaskCallback, PullToRefreshBase.OnRefreshListener {

	protected PullToRefreshListView listView;
	protected LayoutInflater inflater;
	protected View rootView;
	protected BaseAsyncTask task;
	protected boolean refreshing;
	
	
	/**
	 * Cleared at the start of each task run, before the request is sent, so it is empty until the
	 * subclass fills it.
	 */
	protected ArrayList<T> items=new ArrayList<T>();
	protected int page = 1;
	protected boolean initialized = true;
	private final Object lock = new Object();
	/**
	 * True between scheduling the delayed start and its run.
	 */
	private boolean taskPending;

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
		// Unlike BaseListFragment, no load is scheduled here; the first load needs a pull or an
		// onResume after a background stop.
		initViews();
		initData();
		return rootView;
	}

	private void initCommonView(LayoutInflater inflater) {
		Log.i("BaseSpaceVideoListFragment", "initCommon");
		rootView = (View) inflater.inflate(R.layout.common_view, null);
		listView = (PullToRefreshListView) rootView
				.findViewById(R.id.listView);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!initialized ) {
			loadDataDelayed();
			initialized = true;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (!AppUtil.isAppInForeground()) {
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
				try {
					if (listView != null) {
						startTask();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			
		}, 200);
	}

	/**
	 * 初始化视图完毕
	 */
	protected void onLoadComplete() {
		// startTask stays blocked until this clears task.
		Log.i("BaseSpaceVideoListFragment", "initViewComplete");
		if (null != listView) {
			listView.onRefreshComplete();
		}
		if(null!=task){
			task = null;
		}
	}

	String emptyHint="暂时还没有视频哦";

		
	private void startTask() {
		if(null==task && !taskPending){
			try {
				if (getActivity()==null){
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (getActivity()!=null&&NetWorkHelper.isNetworkAvailable(getActivity()
						.getApplicationContext())) {
					//延迟展示
					taskPending = true;
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// Cleared first, so a new start can be scheduled even if the fragment
							// has since been detached; page and items are still reset in that
							// case.
							taskPending = false;
							page = 1;
							refreshing = true;
							items.clear();
							if (getActivity()==null){
								return;
							}
								task = new BaseAsyncTask(getActivity()
										.getApplicationContext(), BaseSpaceVideoListFragment.this);
								Log.e("BaseSpaceVideoListFragment",
										"BaseSpaceVideoListFragment  onPullDownToRefresh  mBaseTask "
												+ task.toString());
								TaskExecutor.executeTask(task, new String[]{""});
							
						}

						
					}, 300);
				} else {
					// When offline, nothing is scheduled beyond this toast, which ends the pull
					// indicator 500 ms later.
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
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		startTask();
	}

	
	protected abstract int getLayoutId();

	protected abstract void initViews();

	protected abstract void initData();
}
