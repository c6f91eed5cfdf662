/*
 * Shows a paged list of dance songs for the "type" given in the launching intent, using the
 * intent's "title" or a default title. A pull, or the start of the activity, runs onRefresh, which
 * sets page to 1 and calls loadSongs. Scrolling near the end calls loadSongs for the next page.
 * Both paths send type and the current page through buildParams, and the loading flag keeps one
 * request in flight. The callback fills the DanceSongAdapter and ends paging on an empty reply, a
 * short reply or a failure.
 */
package com.bokecc.dance.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bokecc.basic.rpc.RpcCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.RpcResponse;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.DanceSongAdapter;
import com.bokecc.dance.app.BaseActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdatia.datasdk.model.DanceSong;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DanceSongActivity extends BaseActivity implements
		AbsListView.OnScrollListener, PullToRefreshBase.OnRefreshListener {
	private TextView tvBack, titleText, tvFinish;
	private ImageView ivBack, ivFinish;
	private String type, title;
	private PullToRefreshListView listView;
	private View footerView, emptyView;
	private TextView loadingMoreText;
	private ProgressBar progressBar;
	/**
	 * onRefresh sets this to 1 before sending. After that, each non-empty reply adds 1.
	 */
	private int page = 0;
	private boolean hasMore = true, loading = false;
	private Context context;
	private DanceSongAdapter songAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dance_song);

		// type goes into every request. If title is empty or missing, the default title stays.
		type = getIntent().getStringExtra("type");
		title = getIntent().getStringExtra("title");

		context = this;
		initTitleBar();
		initListView();
		refresh();
	}

	private void initTitleBar() {
		tvBack = (TextView) findViewById(com.evdaro.dance.R.id.tv_back);
		ivBack = (ImageView) findViewById(com.evdaro.dance.R.id.ivback);
		titleText = (TextView) findViewById(com.ixdatia.libijk.R.id.title);
		tvFinish = (TextView) findViewById(com.evdaro.dance.R.id.tvfinish);
		ivFinish = (ImageView) findViewById(com.evdaro.dance.R.id.ivfinish);

		tvBack.setVisibility(View.VISIBLE);
		ivBack.setVisibility(View.GONE);

		titleText.setText("舞曲");
		if (!TextUtils.isEmpty(title))
			titleText.setText(title);
		titleText.setVisibility(View.VISIBLE);

		tvBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		if (loading) {
			return;
		}
		page = 1;
		hasMore = true;
		if (NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
			loadSongs();
		} else {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					ToastUtils.getInstance().showToast(
							getApplicationContext(),
							"网络连接失败!请检查网络是否打开");
					listView.onRefreshComplete();
					// The empty view is attached only here, so it can appear only after an offline
					// refresh.
					listView.setEmptyView(emptyView);
				}
			}, 500);
		}
	}

	public void refresh() {
		// After 200 ms, the refresh header shows and the first load starts.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.setRefreshing();
				onRefresh(listView);
			}
		}, 200);
	}

	private void initListView() {
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		initFooter();
		try {
			((ListView) listView.getRefreshableView()).addFooterView(footerView);
		} catch (Exception e) {
		}
		songAdapter = new DanceSongAdapter(this,R.layout.item_dance_song,this,
				new ArrayList<DanceSong>());
		listView.setAdapter(songAdapter);
		listView.setOnScrollListener(this);
		listView.setOnRefreshListener(this);
		emptyView = getLayoutInflater().inflate(R.layout.empty_view, listView,
				false);
	}

	// ListView 滑动监听
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// There is no loading check here. While a request is in flight the footer is still shown,
		// but loadSongs drops the second call.
		if (((ListView) listView.getRefreshableView())
				.getLastVisiblePosition() >= ((ListView) listView
				.getRefreshableView()).getCount() - 5) {
			if (NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
				if (hasMore) {
					showFooter();
					loadSongs();
				}
			} else {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						ToastUtils.getInstance().showToast(
								getApplicationContext(),
								"网络连接失败!请检查网络是否打开");
					}
				}, 500);
			}
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/**
	 * Reads type and page when it is called, so the page sent is the field's value at request
	 * time.
	 */
	private Map<String, Object> buildParams() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("page", page);
		return params;
	}

	private void loadSongs() {
		if (loading) {
			return;
		}
		loading = true;
		RpcCallback<ArrayList<DanceSong>> callback = new RpcCallback< ArrayList<DanceSong>>() {
			@Override
			public void onSuccess(ArrayList<DanceSong> rspObj,
					RpcResponse.RequestInfo info) throws Exception{
				loading = false;
				listView.onRefreshComplete();
				// An empty reply ends paging and leaves page as it is. Unlike a full reply, on
				// page 1 it keeps the adapter's old rows.
				if (rspObj == null || rspObj.size() == 0) {
					hasMore = false;
					hideFooter();
					return;
				}
				if (null != rspObj && rspObj.size() > 0) {
					if (page == 1) {
						songAdapter.clearSongs();
						songAdapter.addSongs(rspObj);
					} else {
						songAdapter.addSongs(rspObj);
					}
					page++;
					// A short page means there is nothing more to load
					if (rspObj.size() < info.getPageSize()) {
						hasMore = false;
						hideFooter();
					}
				}
			}

			@Override
			public void onFailure(String message, int code) throws Exception{
				// Failure also ends paging, until the next pull sets hasMore back to true.
				hasMore = false;
				loading = false;
				listView.onRefreshComplete();
				hideFooter();
				ToastUtils.getInstance().showToast(message);
			};
		};

		RpcClient2.getInstance().request(this,
				RpcClient2.getApiService().getDanceSongList(buildParams()), callback);
	}

	private void initFooter() {
		footerView = getLayoutInflater().inflate(R.layout.com_loadmore, null);
		loadingMoreText = (TextView) footerView
				.findViewById(R.id.tvLoadingMore);
		progressBar = (ProgressBar) footerView.findViewById(R.id.progressBar1);
		footerView.setVisibility(View.GONE);
	}

	private void hideFooter() {
		footerView.setVisibility(View.GONE);
	}

	private void showFooter() {
		footerView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		loadingMoreText.setText(R.string.loading_text);
	}

}
