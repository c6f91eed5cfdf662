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
import com.ixdatia.datasdk.model.Videoinfo;

import java.util.ArrayList;

/**
 * Pull-to-refresh list base that runs one BaseAsyncTask at a time through TaskCallback.
 */
public abstract class BaseListFragment<T> extends ScrollTabHolderFragment
	implements AbsListView.OnScrollListener, TaskCallback, PullToRefreshBase.OnRefreshListener {

	protected PullToRefreshListView listView;
	protected LayoutInflater inflater;
	protected View rootView;
	protected BaseAsyncTask task;
	protected boolean refreshing;
	protected String requestKey;
	private int initialPage = 1;
	protected ArrayList<Videoinfo> videos=new ArrayList<Videoinfo>();
	protected int page = initialPage;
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
		// The first load starts 200 ms after the view is created.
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
		// The list reloads only after onStop saw the whole app go to the background.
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
			// Clearing task lets the next refresh start a new one.
			task = null;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		Log.e("BaseListFragment", "onPullDownToRefresh");
		// While a task is running, further refresh requests are ignored.
		if(null==task){
			if (getActivity()==null){
				return;
			}
			if (NetWorkHelper.isNetworkAvailable(getActivity()
					.getApplicationContext())) {
					// A refresh always restarts from initialPage and drops requestKey.
					page = initialPage;
					refreshing = true;
					requestKey = null;
					task = new BaseAsyncTask(getActivity()
							.getApplicationContext(), this);
					TaskExecutor.executeTask(task, new String[]{""});
				
			} else {
				// With no network, onLoadComplete still runs after 500 ms, so the pull state ends
				// and task stays clear.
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
	
	
	protected abstract int getLayoutId();

	protected abstract void initViews();

	protected abstract void initData();
}
