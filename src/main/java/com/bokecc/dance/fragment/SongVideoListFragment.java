/*
 * Lists search results for songId in a pull-to-refresh list built on BaseListFragment. initViews
 * adds the footer, wraps the inherited videoList in an adapter and schedules the first load.
 * requestData runs one search for the inherited page, and any caught error stays in lastException
 * for the base class to read.
 */
package com.bokecc.dance.fragment;

import android.widget.AbsListView;
import android.widget.ListView;

import com.bokecc.basic.rpc.ApiException;
import com.bokecc.basic.rpc.RpcException;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.list.VideoListAdapter;
import com.bokecc.dance.interfacepack.BaseListFragment;
import com.bokecc.dance.models.Videoinfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;

public class SongVideoListFragment extends BaseListFragment<Videoinfo> implements
		AbsListView.OnScrollListener, PullToRefreshBase.OnRefreshListener {
	/**
	 * Used as the search keyword, so it must be set before the delayed first load runs.
	 */
	public String songId = null;
	/**
	 * volatile so a value written in requestData is seen by whichever thread calls
	 * getLastException.
	 */
	private volatile Exception lastException = null;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_song_new;
	}

	@Override
	protected void initViews() {
		setupListView();

		((ListView) listView.getRefreshableView()).addFooterView(footerView);

		adapter = new VideoListAdapter(videoList, getActivity());
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);

		// Pull-to-refresh works only from the top; more pages come through scrolling.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(this);
		loadDataDelayed();
	}

	@Override
	protected void initData() {
	}

	@Override
	protected String getEmptyText() {
		return "暂无数据";
	}

	@Override
	protected void onDataReceived(ArrayList<Videoinfo> list) {
	}

	@Override
	protected void reportVisibleVideos(ArrayList<Videoinfo> list) {
	}

	@Override
	protected Exception getLastException() {
		return lastException;
	}

	/**
	 * Always searches with currentType 1. Failures are printed, return null and are kept
	 * for getLastException() so the base class can report them.
	 */
	@Override
	protected Object requestData() {
		// Reset for each request so an error from an earlier page is not reported after a later
		// success.
		lastException = null;
		try {
			// Only these three exception types are caught; any other exception reaches the caller.
			return RpcClient.getInstance(getActivity()).searchVideos(
					songId, "vtag_teach", 1, page, "");
		} catch (ApiException e) {
			e.printStackTrace();
			lastException = e;
		} catch (RpcException e) {
			e.printStackTrace();
			lastException = e;
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			lastException = e;
		}
		return null;
	}

	@Override
	public void adjustScroll(int scrollHeight) {

	}

	@Override
	public void onHeaderScroll(boolean fade, int headerHeight, int total) {

	}

}
