/*
 * Shows a paged list of feedback messages fetched over RPC in a pull-to-refresh list, and lets a
 * tapped row start a feedback chat. A pull, or the start of the activity, reloads page 1 through
 * startRefresh. Scrolling near the end asks loadFeedbackPage for the next page. The fields page,
 * hasMore and loading are shared by those paths and the RPC callback: loading keeps one request in
 * flight, and page always names the next page to ask for. The adapter holds the same list object
 * as the activity, so changing feedbackList and then calling notifyDataSetChanged redraws the
 * rows.
 */
package com.bokecc.dance.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.rpc.RpcCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.RpcResponse;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.TimeUtils2;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdatia.datasdk.model.Feedbackmessage;

import java.util.ArrayList;

public class DanceFeedbackActivity extends BaseActivity implements
		AbsListView.OnScrollListener, PullToRefreshBase.OnRefreshListener {
	private PullToRefreshListView listView;
	private View footerView, emptyView;
	private TextView loadingMoreText;
	private ProgressBar progressBar;
	private FeedbackAdapter feedbackAdapter;
	private TextView tvBack, tvTitle;
	private ImageView ivBack;

	/**
	 * The adapter's constructor stores this same reference, so any change here must be followed by
	 * notifyDataSetChanged on the main thread.
	 */
	private ArrayList<Feedbackmessage> feedbackList = new ArrayList<Feedbackmessage>();

	/**
	 * Starts at 1 and is set back to 1 on each refresh. Each non-empty reply adds 1, so after two
	 * full pages it is 3.
	 */
	private int page = 1;
	/**
	 * hasMore turns false on an empty reply or a short one, and only startRefresh sets it back to
	 * true. loading is true from the moment a request is sent until its callback runs.
	 */
	private boolean hasMore = true, loading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dance_feedback);
		initTitleBar();
		initListView();
		// Must come after initListView, because the refresh path uses listView, the footer and the
		// adapter.
		beginInitialLoad();
	}

	private void initTitleBar() {
		tvBack = (TextView) findViewById(com.evdaro.dance.R.id.tv_back);
		ivBack = (ImageView) findViewById(com.evdaro.dance.R.id.ivback);
		tvTitle = (TextView) findViewById(com.ixdatia.libijk.R.id.title);
		tvTitle.setText("舞友答疑");
		tvTitle.setVisibility(View.VISIBLE);
		tvBack.setVisibility(View.VISIBLE);
		ivBack.setVisibility(View.GONE);
		tvBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The empty body does not call the base class, so nothing is written into outState.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	private void initListView() {
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		initFooter();
		// If adding the footer throws, the error is ignored and the list works without the
		// loading-more row.
		try {
			((ListView) listView.getRefreshableView()).addFooterView(footerView);
		} catch (Exception e) {
		}

		feedbackAdapter = new FeedbackAdapter(getApplicationContext(),
				feedbackList);
		listView.setAdapter(feedbackAdapter);
		listView.setOnScrollListener(this);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(this);
		emptyView = getLayoutInflater().inflate(
				R.layout.empty_watchhistory_view, listView, false);
		ImageView ivphoto = (ImageView) emptyView.findViewById(R.id.ivphoto);
		try {
			ivphoto.setImageResource(R.drawable.kongbaiye);
		} catch (Exception e) {
			e.printStackTrace();
		}
		initEmptyView();
		// Starts hidden. After setEmptyView, the list decides when to show it from the adapter's
		// count.
		emptyView.setVisibility(View.GONE);
	}

	private void initEmptyView() {
		listView.setEmptyView(emptyView);
		TextView tvrotate = (TextView) emptyView.findViewById(R.id.tvrotate);
		tvrotate.setText("暂无消息");
	}

	/**
	 * The parameter only goes into the request. The callback reads and raises the field page, so
	 * both must hold the same value when this is called.
	 */
	private void loadFeedbackPage(final int page) {
		if (this.loading) {
			return;
		}
		this.loading = true;
		RpcCallback<ArrayList<Feedbackmessage>> callback = new RpcCallback<ArrayList<Feedbackmessage>>() {
			@Override
			public void onSuccess(ArrayList<Feedbackmessage> rspObj,
								  RpcResponse.RequestInfo info) throws Exception {
				loading = false;
				listView.onRefreshComplete();
				// An empty or null reply means there is nothing more to load, so hasMore drops
				// and the footer hides.
				if (null != rspObj && rspObj.size() > 0) {
					// Page 1 means a refresh, so the old rows are replaced. A later page is
					// appended. For example, 20 rows on page 1 replace the list and page becomes
					// 2.
					if (DanceFeedbackActivity.this.page == 1) {
						feedbackList.clear();
						feedbackList.addAll(rspObj);
					} else {
						feedbackList.addAll(rspObj);
					}
					feedbackAdapter.notifyDataSetChanged();
					DanceFeedbackActivity.this.page++;

					// A short page means there is nothing more to load
					if (rspObj.size() < info.getPageSize()) {
						hasMore = false;
						hideFooter();
					}
				} else {
					hasMore = false;
					hideFooter();
					// An empty first page clears the rows left from before, so the empty view can
					// show.
					if (DanceFeedbackActivity.this.page == 1) {
						feedbackList.clear();
						feedbackAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onFailure(String message, int code) throws Exception {
				// Failure leaves page and hasMore as they were. The next scroll near the end asks
				// for the same page again.
				loading = false;
				listView.onRefreshComplete();
				ToastUtils.getInstance().showToast(DanceFeedbackActivity.this,
						message);
				hideFooter();
			}
		};

		RpcClient2.getInstance().request(this,
				RpcClient2.getApiService().getDanceFeedbackMessage(page), callback);
	}

	private void beginInitialLoad() {
		// onRefresh sends the request first. If setRefreshing calls onRefresh again, the loading
		// flag makes that call return at once.
		onRefresh(listView);
		listView.setRefreshing();
	}

	public void startRefresh() {
		if (loading) {
			return;
		}
		// Reset before the network check, so offline paging also starts over from page 1.
		page = 1;
		hasMore = true;
		if (NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
			loadFeedbackPage(page);
		} else {
			// The toast and the end of the refresh animation run 500 ms later, on a Handler bound
			// to the calling (main) thread.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					ToastUtils.getInstance().showToast(
							getApplicationContext(),
							"网络连接失败!请检查网络是否打开");
					if (listView != null) {
						listView.onRefreshComplete();
					}
				}
			}, 500);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		startRefresh();
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Runs on each change of scroll state, not on every scrolled pixel. The count is the inner
		// ListView's, so it includes the footer. For example, with a count of 22 the load starts
		// once the last visible index reaches 17.
		if (((ListView) listView.getRefreshableView())
				.getLastVisiblePosition() >= ((ListView) listView
				.getRefreshableView()).getCount() - 5) {
			if (NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
				if (hasMore) {
					if (!loading) {
						showFooter();
						loadFeedbackPage(page);
					}
				}
			} else {
				// Offline, each change of scroll state near the end queues one more delayed toast.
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

	private void initFooter() {
		// Inflated without a parent, then hidden until showFooter runs.
		footerView = getLayoutInflater().inflate(R.layout.com_loadmore, null);
		loadingMoreText = (TextView) footerView
				.findViewById(R.id.tvLoadingMore);
		progressBar = (ProgressBar) footerView.findViewById(R.id.progressBar1);
		footerView.setVisibility(View.GONE);
	}

	private void hideFooter() {
		footerView.setVisibility(View.GONE);
	}

	/**
	 * Sets the progress bar and text again, so the footer always shows the loading state when it
	 * appears.
	 */
	private void showFooter() {
		footerView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		loadingMoreText.setText(R.string.loading_text);
	}

	class FeedbackAdapter extends BaseAdapter {
		/**
		 * The constructor replaces this empty list with the activity's list.
		 */
		ArrayList<Feedbackmessage> feedbackList = new ArrayList<Feedbackmessage>();
		protected Context context;

		/**
		 * Caches the lookups for one row. It is kept as the row view's tag and reused when the
		 * view is recycled.
		 */
		public class FeedbackViewHolder {
			public TextView name;
			public TextView content;
			public TextView time;
			public TextView newTag;
			public View bottomLine;
			public View divider;
			public ImageView avatar;
			public RelativeLayout layoutFans;

			public FeedbackViewHolder(View v) {
				name = (TextView) v.findViewById(R.id.tvName);
				content = (TextView) v.findViewById(R.id.tvContent);
				time = (TextView) v.findViewById(R.id.tvtime);
				newTag = (TextView) v.findViewById(R.id.tv_new);
				divider = v.findViewById(R.id.line);
				bottomLine = v.findViewById(R.id.line_bottom);
				avatar = (ImageView) v.findViewById(com.evdaro.dance.R.id.avatar);
				layoutFans = (RelativeLayout) v.findViewById(R.id.layout_fans);
			}
		}

		public FeedbackAdapter(Context context,
				ArrayList<Feedbackmessage> feedbackList) {
			this.context = context;
			this.feedbackList = feedbackList;
		}

		@Override
		public int getCount() {
			return feedbackList.size();
		}

		@Override
		public Object getItem(int position) {
			return feedbackList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final Feedbackmessage message = (Feedbackmessage) getItem(position);
			FeedbackViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_dancefeedback, parent, false);

				holder = new FeedbackViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (FeedbackViewHolder) convertView.getTag();
			}
			if (!TextUtils.isEmpty(message.username))
				holder.name.setText(message.username);
			else
				holder.name.setText("");
			// A recycled row still shows the previous avatar, so it is reset first. If avatar is
			// empty, the default image stays.
			holder.avatar.setImageResource(R.drawable.default_round_head);
			if (!TextUtils.isEmpty(message.avatar))
				ImageLoader.loadCircleImage(ImageUrlUtils.getImageUrl(message.avatar),
						holder.avatar, R.drawable.default_round_head,
						R.drawable.default_round_head);
			if (!TextUtils.isEmpty(message.content))
				holder.content.setText(message.content);
			else
				holder.content.setText("");
			if (!TextUtils.isEmpty(message.time)) {
				String date = TimeUtils2.formatDate(TimeUtils2.parseTime(message.time));
				// Each '-' in the formatted date becomes '.', and the formatted time is added
				// after a space.
				date = date.replace("-", ".");
				String time = TimeUtils2.formatTime(message.time);
				holder.time.setText(date + " " + time);
			} else {
				holder.time.setText("");
			}
			// The new-tag shows only when bubble is exactly "1". onActivityResult sets bubble to
			// "0" to hide it.
			if (!TextUtils.isEmpty(message.bubble)
					&& message.bubble.equals("1")) {
				holder.newTag.setVisibility(View.VISIBLE);
			} else {
				holder.newTag.setVisibility(View.GONE);
			}

			// The listener is set again on each bind, so it holds this row's message and position.
			// The page sent is the field's value at click time, which is the next page to load.
			holder.layoutFans.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					IntentUtils.startFeedbackChat(DanceFeedbackActivity.this,
							message.username, message.uid, "" + position, ""
									+ page);
				}
			});

			// Only the row at position 0 hides its bottom line.
			if (position == 0) {
				holder.bottomLine.setVisibility(View.GONE);
			} else {
				holder.bottomLine.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on RESULT_OK with result "1" and a position inside the list. A position that
		// is not a number makes Integer.valueOf throw NumberFormatException.
		if (resultCode == RESULT_OK) {
			Bundle b = data.getExtras();
			String result = b.getString("result");
			if (!TextUtils.isEmpty(result) && result.equals("1")) {
				String position = data.getExtras().getString("position");
				if (!TextUtils.isEmpty(position)) {
					int posi = Integer.valueOf(position);
					if (posi < feedbackList.size()) {
						Feedbackmessage msg = feedbackList.get(posi);
						msg.bubble = "0";
						// The same object, already changed, goes back in at the same index, so the
						// order is kept. Then the rows are redrawn without the new-tag.
						feedbackList.remove(posi);
						feedbackList.add(posi, msg);
						feedbackAdapter.notifyDataSetChanged();
					}
				}

			}
		}
	}

}
