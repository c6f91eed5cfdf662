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

/**
 * Pull-to-refresh list of search results for songId. Paging and result handling are left to
 * BaseListFragment.
 */
public class SongVideoListFragment extends BaseListFragment<Videoinfo> implements
		AbsListView.OnScrollListener, PullToRefreshBase.OnRefreshListener {
	public String songId = null;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_song_new;
	}

	@Override
	protected void initView() {
		initFooterView();

		((ListView) refreshListView.getRefreshableView()).addFooterView(footerView);

		adapter = new VideoListAdapter(dataList, getActivity());
		refreshListView.setAdapter(adapter);
		refreshListView.setOnScrollListener(this);

		// Pull-to-refresh works from the top only. Loading starts as soon as the view is built.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshListView.setOnRefreshListener(this);
		startLoading();
	}

	@Override
	protected void initData() {
	}

	@Override
	protected String getEmptyText() {
		return "暂无数据";
	}

	@Override
	protected void onFirstPageData(ArrayList<Videoinfo> list) {
	}

	@Override
	protected void onNextPageData(ArrayList<Videoinfo> list) {
	}

	@Override
	protected Exception getLastError() {
		return null;
	}

	/**
	 * Always searches with currentType 1. Failures are only printed and return null, and
	 * getLastError() returns null, so no error reaches the base class.
	 */
	@Override
	protected Object requestInBackground() {
		try {
			return RpcClient.getInstance(getActivityContext()).searchVideos(
					songId, "vtag_teach", 1, page, "");
		} catch (ApiException e) {
			e.printStackTrace();
		} catch (RpcException e) {
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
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
