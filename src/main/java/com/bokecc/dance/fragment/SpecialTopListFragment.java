/*
 * Lists talent videos for specialId and category in a pull-to-refresh list built on
 * BaseListFragment. initViews sets the adapter to show type 0 with title and schedules the first
 * load. requestData fetches one page, and onDataLoaded merges that response into videoList and
 * advances paging itself.
 */
package com.bokecc.dance.fragment;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.bokecc.basic.rpc.ApiException;
import com.bokecc.basic.rpc.RpcException;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.list.VideoListAdapter;
import com.bokecc.dance.interfacepack.BaseListFragment;
import com.bokecc.dance.models.TalentVideoinfo;
import com.bokecc.dance.models.Videoinfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;

public class SpecialTopListFragment extends BaseListFragment<Videoinfo> implements
		AbsListView.OnScrollListener, PullToRefreshBase.OnRefreshListener {
	/**
	 * These public fields must be set before initViews runs, because title is read there and the
	 * other two are read when requests are built.
	 */
	public String specialId = null;
	public String category = null;
	public String title = null;
	private Exception lastException;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_song_new;
	}

	@Override
	protected void initViews() {
		setupListView();
		((ListView) listView.getRefreshableView()).addFooterView(footerView);

		adapter = new VideoListAdapter(videoList, getActivity());
		((VideoListAdapter) adapter).setShowType(0);
		((VideoListAdapter) adapter).setTitle(title);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);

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

	@Override
	protected Object requestData() {
		try {
			// Sends specialId and category with 0 for the remaining numeric arguments and empty
			// strings for the last two.
			return RpcClient.getInstance(getActivity()).getTalentVideos(
					specialId, category, 0, page, 0, 0, "", "");
		} catch (ApiException e) {
			lastException = e;
			e.printStackTrace();
		} catch (RpcException e) {
			lastException = e;
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			lastException = e;
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onDataLoaded(Object data) {
		// The object handed in is expected to be the talent response returned by requestData.
		TalentVideoinfo.TalentVideoinfoRequestData req = (TalentVideoinfo.TalentVideoinfoRequestData) data;
		if (req.datas != null && req.datas.lists != null) {
			// Page 1 replaces the list and later pages append to it.
			if(page==1){
				videoList.clear();
				videoList.addAll(req.datas.lists);
			}else{
				videoList.addAll(req.datas.lists);
			}
			
			if(adapter!=null)
				adapter.notifyDataSetChanged();
			// The page goes up only when lists came back, so the next request repeats a page that
			// brought none.
			page++;
			
			// Example: pagesize 20 and 15 items end the paging and call onNoMoreData.
			if (req.datas.lists.size() < req.pagesize) {
				hasMore = false;
				onNoMoreData();
			}
			
		} else if(page == 1){
			// The empty view is shown only when the first page has no lists; a later page without
			// lists changes nothing.
			emptyView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void adjustScroll(int scrollHeight) {

	}

	@Override
	public void onHeaderScroll(boolean fade, int headerHeight, int total) {

	}

}
