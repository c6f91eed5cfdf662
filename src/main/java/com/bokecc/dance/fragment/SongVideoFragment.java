/*
 * Shows a paged list of dance videos under a shared scrolling header and loads its pages with
 * background tasks. The arguments read in onCreate pick the request. The banner flag sends it to
 * the talent request; otherwise mediaType "1" searches by tag or key and "2" fetches category
 * videos. A load starts from setUserVisibleHint or onActivityCreated and goes through
 * loadDataIfReady, onListReady and requestData, which starts again at page 1; scrolling near the
 * end fetches the next page. Both task types share pageNumber, hasMore, videoList and the ordinal
 * counters, and they null their own task field when done so another request may start.
 */
package com.bokecc.dance.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.list.VideoListAdapter;
import com.bokecc.dance.requests.ExposureTracker;
import com.bokecc.dance.requests.TaskExecutor;
import com.bokecc.dance.models.TalentVideoinfo;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.views.ScrollTabHolderFragment;

import java.util.ArrayList;

public class SongVideoFragment extends ScrollTabHolderFragment implements
		AbsListView.OnScrollListener {
	/**
	 * Both tasks' onPostExecute bodies hold this monitor while they change videoList, the counters
	 * and the paging flags.
	 */
	private final Object lock = new Object();
	private View teamHeaderView;
	private View headerPlaceholderView;
	private LayoutInflater layoutInflater;
	private ListView listView;
	private ArrayList<Videoinfo> videoList = new ArrayList<Videoinfo>();

	private VideoInfoTask videoTask;
	private TalentVideoTask talentTask;
	/**
	 * Next page to ask for. requestData resets it to 1, and it goes up only after a response whose
	 * datas is non-null, so a failed page is asked for again on the next scroll.
	 */
	private int pageNumber = 1;
	/**
	 * Numbers the rows when currentType is not 2. rankCounter numbers them when it is 2; both go
	 * back to 1 whenever page 1 brings data.
	 */
	private int positionCounter = 1;
	private int rankCounter = 1;
	private VideoListAdapter adapter;
	private TextView loadMoreText;
	private ProgressBar loadMoreProgress;
	private View footerView;
	private View emptyView;
	private String mediaType;
	private String pid;
	private String tagKey;
	/**
	 * Only passed to the adapter's log parameters; the search request sends its own literal tag.
	 */
	private String vtag = "vtag_teach";
	private Boolean banner = false;
	private int index = 0;
	/**
	 * Cleared when a page holds fewer items than its pagesize, which stops loading on scroll until
	 * requestData sets it back to true.
	 */
	private boolean hasMore = true;
	private TeamInfoListener teamInfoListener;
	private int currentType;
	/**
	 * Set in onCreate from currentType: 2 gives 1, any other value gives 2. It is sent only with
	 * the category request.
	 */
	private int sourceType = 0;
	private int subType = 0;
	private int subFilter = 0;
	public String key = null;
	/**
	 * Lets setUserVisibleHint load only once, and setFilterParams sets it again so the next time
	 * the tab is shown it loads with the new filters.
	 */
	private boolean needLoad = true;
	private int position;
	private String moduleName;

	/**
	 * Picks the source labels for the adapter and for exposure reports; the default -1 matches no
	 * case, so neither gets labels.
	 */
	private int fromKey = -1;

	@Override
	public void onInflate(Activity activity, AttributeSet attrs,
			Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {

		// Loads only when the tab is shown to the user, attached and visible, its list is showing,
		// and needLoad is still set.
		if (isVisibleToUser && isVisible()
				&& listView.getVisibility() == View.VISIBLE && needLoad) {
			needLoad = false;
			loadDataIfReady();

		}

		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof TeamInfoListener) {
			teamInfoListener = (TeamInfoListener) activity;
		}
		layoutInflater = activity.getLayoutInflater();
	}

	public static Fragment newInstance() {
		SongVideoFragment f = new SongVideoFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments() is used directly, so a bundle with these keys must be set before
		// onCreate; missing int keys read as 0 and missing strings as null.
		mediaType = getArguments().getString("mtype");
		pid = getArguments().getString("pid");
		index = getArguments().getInt("index");
		fromKey = getArguments().getInt("fromkey");
		position = getArguments().getInt("position");
		key = getArguments().getString("key");
		tagKey = getArguments().getString("tagkey");
		banner = getArguments().getBoolean("banner");
		currentType = getArguments().getInt("currenttype");
		moduleName = getArguments().getString("module");

		// Example: currenttype 2 gives sourceType 1, and currenttype 1 gives sourceType 2.
		if (currentType == 2) {
			sourceType = 1;
		} else {
			sourceType = 2;
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		// Handles a tab that is already the visible one when it is created, where
		// setUserVisibleHint did not load.
		if (getUserVisibleHint() && listView.getVisibility() == View.VISIBLE) {
			loadDataIfReady();
		}
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_song_video, container,
				false);

		initViews(v, inflater);
		return v;
	}

	@Override
	protected void onFragmentReady() {

	}

	/**
	 * Nothing is requested unless at least one of pid, tagKey or key is non-empty.
	 */
	private void loadDataIfReady() {
		if (!TextUtils.isEmpty(pid) || !TextUtils.isEmpty(tagKey)
				|| !TextUtils.isEmpty(key)) {
			onListReady(listView);
		}
	}

	/**
	 * Stores the filters and reloads from page 1 at once, through requestData.
	 */
	public void setFilterAndLoad(int subFilter, int subType) {
		this.subFilter = subFilter;
		this.subType = subType;
		loadDataIfReady();
	}

	/**
	 * Stores the filters but does not load; the load happens the next time setUserVisibleHint
	 * finds the tab shown.
	 */
	public void setFilterParams(int subFilter, int subType) {
		this.subFilter = subFilter;
		this.subType = subType;
		needLoad = true;
	}

	/**
	 * Only talentTask is checked here; a running videoTask is cancelled. A request always
	 * restarts at page 1.
	 */
	public void requestData() {
		if (talentTask == null) {
			if (videoTask != null) {
				videoTask.cancel(true);
			}
			pageNumber = 1;
			hasMore = true;

			// With no network nothing is requested, and the toast is posted 500 ms later, only if
			// the fragment is still attached.
			if (NetWorkHelper.isNetworkAvailable(getActivity().getApplicationContext())) {
				// The banner argument decides between the talent request and the video request.
				if (!banner) {
					videoTask = new VideoInfoTask();
					TaskExecutor.execute(videoTask, new String[] { "" });
				} else {
					talentTask = new TalentVideoTask();
					TaskExecutor.execute(talentTask, new String[] { "" });
				}

			} else {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (getActivity() != null) {
							ToastUtils.getInstance().showToast(
									getActivity().getApplicationContext(),
									"网络连接失败!请检查网络是否打开");
						}
					}
				}, 500);
			}

		}
	}

	/**
	 * Inflates both header views but adds neither to the list; the first page that holds data adds
	 * one of them. The footer stays hidden until a further page loads.
	 */
	private void initViews(View view, final LayoutInflater inflater) {
		listView = (ListView) view.findViewById(R.id.listView);
		teamHeaderView = inflater.inflate(
				R.layout.view_header_placeholder_song_header_video, listView,
				false);
		headerPlaceholderView = inflater.inflate(
				R.layout.view_header_placeholder_song_video, listView, false);
		listView.setOnScrollListener(this);
		emptyView = getActivity().getLayoutInflater().inflate(
				R.layout.empty_data_view, listView, false);
		ImageView emptyPhoto = (ImageView) emptyView.findViewById(R.id.ivphoto);
		try {
			emptyPhoto.setImageResource(R.drawable.kongbaiye);
		} catch (Exception e) {
			e.printStackTrace();
		}
		((ViewGroup) listView.getParent()).addView(emptyView);
		emptyView.setVisibility(View.GONE);
		initLoadMore();
		try {
			listView.addFooterView(footerView);
		} catch (Exception e) {

		}

		// The adapter wraps videoList itself, so the tasks change that list and then call
		// notifyDataSetChanged.
		adapter = new VideoListAdapter(videoList, getActivity());

		// fromKey 5 and 6 give the same labels.
		switch (fromKey) {
		case 0:
			adapter.setSourceInfo("搜索", "标签搜");
			break;
		case 3:
			adapter.setSourceInfo("搜索", "分类搜");
			break;
		case 4:
			adapter.setSourceInfo("首页", "首页banner页");
			break;
		case 5:
			adapter.setSourceInfo("搜索", "舞曲搜");
			break;
		case 6:
			adapter.setSourceInfo("搜索", "舞曲搜");
			break;
		default:
			break;
		}

	}

	public interface TeamInfoListener {
		public void teaminfoRefresh(TalentVideoinfo.Infos info);
	}

	@Override
	public void adjustScroll(int scrollHeight) {
		// Keeps the list in line with the shared header by putting row 1, the first row under the
		// header, at scrollHeight from the top. Example: with scrollHeight 0 and first visible row
		// 3, nothing moves.
		if (scrollHeight != 0 || listView.getFirstVisiblePosition() < 1) {
			listView.setSelectionFromTop(1, scrollHeight);
		}
	}

	@Override
	public void onHeaderScroll(boolean fade, int headerHeight, int total) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Load the next page once the list is scrolled near its end
		if (listView.getLastVisiblePosition() >= listView.getCount() - 5) {
			if (getActivity() == null) {
				return;
			}
			if (NetWorkHelper.isNetworkAvailable(getActivity().getApplicationContext())) {
				// Starts a page only when hasMore is set and neither task is running. The count
				// above includes header and footer, so 20 items plus both rows (count 22) start
				// loading once row 17 is visible.
				if (hasMore && talentTask == null && videoTask == null) {
					showLoadMore();
					if (!banner) {
						videoTask = new VideoInfoTask();
						TaskExecutor.execute(videoTask, new String[] { "" });
					} else {
						talentTask = new TalentVideoTask();
						TaskExecutor.execute(talentTask, new String[] { "" });
					}
				}
			} else {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (getActivity() != null) {
							ToastUtils.getInstance().showToast(
									getActivity().getApplicationContext(),
									"网络连接失败!请检查网络是否打开");
						}
					}
				}, 500);

			}
		}
		// Exposure is reported each time scrolling comes to rest, whether or not a page is
		// loading.
		if (scrollState == SCROLL_STATE_IDLE) {
			reportExposure();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// scrollListener is inherited. The tab's position is passed on so the receiver can tell
		// which tab scrolled.
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount, position);
		}
	}

	public void onListReady(final ListView listView) {
		requestData();
	}

	/**
	 * Fetches one page of plain videos for pageNumber and merges it into videoList on the main
	 * thread.
	 */
	public class VideoInfoTask extends AsyncTask<String, Void, Videoinfo.VideoinfoRequestData> {
		Exception error = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Videoinfo.VideoinfoRequestData doInBackground(String... params) {
			Videoinfo.VideoinfoRequestData result = null;

			try {
				// mediaType must not be null. For "1", a non-empty tagKey gives a tag query and
				// otherwise key is searched. Any value other than "1" or "2" leaves result null,
				// and onPostExecute then changes nothing.
				if (mediaType.equals("1")) {
					if (!TextUtils.isEmpty(tagKey)) {
						String tags = tagKey;
						result = RpcClient.getInstance(getActivity()).getVideosByTag(
								tags, currentType + "", pageNumber);
					} else {
						String keys = key;
						Videoinfo.VideoinfoRequestData videoinfoRequestData = RpcClient.getInstance(
								getActivity()).searchVideos(
										keys, "vtag_teach", currentType, pageNumber, "");
						result = videoinfoRequestData;
					}
				} else if (mediaType.equals("2")) {
					Videoinfo.VideoinfoRequestData catVideoinfoRequestData = RpcClient.getInstance(
							getActivity()).getCategoryVideos(
									"space_video", pid, sourceType, subType, subFilter,
									pageNumber, "", tagKey);
					result = catVideoinfoRequestData;
				}
				Log.e("SongVideoFragment", "" + index);

			} catch (Exception e) {
				e.printStackTrace();
				error = e;
				return null;
			}

			return result;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onCancelled(Videoinfo.VideoinfoRequestData result) {
			super.onCancelled(result);
			// Cleared only if it is still the current task, because requestData cancels the old
			// task and assigns a new one before this callback runs.
			if (videoTask == this) {
				videoTask = null;
			}

		}

		@Override
		protected void onPostExecute(Videoinfo.VideoinfoRequestData result) {
			super.onPostExecute(result);
			// Cleared first so a later scroll can start the next page, even when this response
			// brings nothing.
			videoTask = null;
			synchronized (lock) {
				if (error == null) {
					if (result != null && result.datas != null) {
						// Page 1 with items replaces the list and restarts the ordinals. An empty
						// page 1 leaves earlier items and only sets the empty view.
						if (pageNumber == 1) {
							if (result.datas.size() > 0) {
								videoList.clear();
								positionCounter = 1;
								rankCounter = 1;
								videoList.addAll(assignPageInfo(result.datas));
								// The header count check adds the placeholder once across reloads.
								if (listView.getHeaderViewsCount() == 0) {
									listView.addHeaderView(headerPlaceholderView);
								}
								if (currentType == 2) {
									adapter.setRankType(0);
								} else {
									adapter.setRankType(-1);
								}
								// The adapter is set after the header is added, since older
								// ListView versions accept headers only before setAdapter.
								listView.setAdapter(adapter);
								adapter.setLogParams(true, pageNumber, key, vtag, currentType
										+ "", moduleName);
								adapter.notifyDataSetChanged();
							} else {
								if (emptyView != null) {
									listView.setEmptyView(emptyView);
								}

							}
							// The report is delayed so the visible positions it reads belong to
							// the newly laid-out rows.
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									reportExposure();
								}
							}, 500);

						} else {
							videoList.addAll(assignPageInfo(result.datas));
							adapter.setLogParams(true, pageNumber, key, vtag, currentType
									+ "", moduleName);
							adapter.notifyDataSetChanged();
						}
						++pageNumber;
						// Example: pagesize 20 and 12 items returned set hasMore to false; the
						// footer is hidden only when the adapter holds rows.
						if (result.datas.size() < result.pagesize) {
							hasMore = false;

							if (adapter.getCount() > 0) {
								hideLoadMore();
							}
						}
					}
				} else {
					// Shows the message from ScreenUtils2 for the error, with home_select_failed
					// passed as the fallback resource.
					ToastUtils.getInstance().showToast(
							getActivity(),
							ScreenUtils2.getErrorMessage(getActivity(), error,
									R.string.home_select_failed));
				}
			}
		}

	}

	/**
	 * Fetches one page of talent videos for pid, passing index + 1 with the current filters. A
	 * team info block that comes with the first page picks the header.
	 */
	public class TalentVideoTask extends AsyncTask<String, Void, TalentVideoinfo.TalentVideoinfoRequestData> {
		Exception error = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected TalentVideoinfo.TalentVideoinfoRequestData doInBackground(String... params) {
			TalentVideoinfo.TalentVideoinfoRequestData result = null;
			try {
				result = RpcClient.getInstance(getActivity()).getTalentVideos(
						"bypid", pid, index + 1, pageNumber,
						subType, subFilter, null, null);
			} catch (Exception e) {
				e.printStackTrace();
				error = e;
			}
			// After an exception result is still null and error is set, so onPostExecute shows the
			// error toast.
			return result;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onCancelled(TalentVideoinfo.TalentVideoinfoRequestData result) {
			super.onCancelled(result);
			// Cleared without checking which task it is, since requestData never cancels this
			// task.
			talentTask = null;

		}

		@Override
		protected void onPostExecute(TalentVideoinfo.TalentVideoinfoRequestData result) {
			super.onPostExecute(result);
			talentTask = null;
			synchronized (lock) {
				if (error == null) {
					if (result != null && result.datas != null) {
						if (pageNumber == 1) {

							if (result.datas.lists.size() > 0) {
								videoList.clear();
								// As in VideoInfoTask, page 1 here restarts both ordinals at 1.
								positionCounter = 1;
								rankCounter = 1;
								videoList.addAll(assignPageInfo(result.datas.lists));
								// Team header only when the team info comes with a picture
								if (teamInfoListener != null) {
									if (result.datas.info != null
											&& !TextUtils
													.isEmpty(result.datas.info.pic)) {
										teamInfoListener
												.teaminfoRefresh(result.datas.info);

										if (listView.getHeaderViewsCount() == 0) {
											listView.addHeaderView(teamHeaderView);
										}
									} else {
										if (listView.getHeaderViewsCount() == 0) {
											listView.addHeaderView(headerPlaceholderView);
										}
									}

								} else {
									if (listView.getHeaderViewsCount() == 0) {
										listView.addHeaderView(headerPlaceholderView);
									}
								}
								if (currentType == 2) {
									adapter.setRankType(0);
								} else {
									adapter.setRankType(-1);
								}
								adapter.setLogParams(true, pageNumber, key, vtag, currentType
										+ "", moduleName);
								// Log parameters are set before setAdapter here, the reverse of
								// the order in VideoInfoTask.
								listView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
								Handler handler = new Handler();
								handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										reportExposure();
									}
								}, 500);

							} else {
								// An empty first page keeps the old items and only sets the empty
								// view.
								if (emptyView != null) {
									listView.setEmptyView(emptyView);
									adapter.notifyDataSetChanged();
								}

							}

						} else {
							videoList.addAll(assignPageInfo(result.datas.lists));
							adapter.setLogParams(true, pageNumber, key, vtag, currentType
									+ "", moduleName);
							adapter.notifyDataSetChanged();

						}

						++pageNumber;

						// Same end-of-data rule as VideoInfoTask, measured on datas.lists.
						if (result.datas.lists.size() < result.pagesize) {
							hasMore = false;
							if (adapter.getCount() > 0) {
								hideLoadMore();
							}
						}
					}
				} else {
					ToastUtils.getInstance().showToast(
							getActivity(),
							ScreenUtils2.getErrorMessage(getActivity(), error,
									R.string.home_select_failed));
				}
			}
		}
	}

	/**
	 * Inflated with no parent and hidden; showLoadMore and hideLoadMore only switch its
	 * visibility.
	 */
	private void initLoadMore() {

		footerView = getActivity().getLayoutInflater().inflate(
				R.layout.com_loadmore, null);
		loadMoreText = (TextView) footerView.findViewById(R.id.tvLoadingMore);
		loadMoreProgress = (ProgressBar) footerView
				.findViewById(R.id.progressBar1);
		footerView.setVisibility(View.GONE);
	}

	private void hideLoadMore() {
		footerView.setVisibility(View.GONE);
	}

	private void showLoadMore() {
		footerView.setVisibility(View.VISIBLE);
		loadMoreProgress.setVisibility(View.VISIBLE);
		loadMoreText.setText(R.string.loading_text);
	}

	/**
	 * Changes the given items in place, stamping the page being loaded and a running ordinal.
	 * Example: currentType 1, pageNumber 2 and positionCounter 21 give three items page "2" and
	 * positions "21", "22" and "23", leaving the counter at 24.
	 */
	private ArrayList<Videoinfo> assignPageInfo(ArrayList<Videoinfo> result) {
		if (result != null && result.size() > 0) {
			for (int i = 0; i < result.size(); i++) {
				result.get(i).page = "" + pageNumber;
				if (currentType == 2) {
					result.get(i).position = "" + rankCounter;
					rankCounter++;
				} else {
					result.get(i).position = "" + positionCounter;
					positionCounter++;
				}
			}
		}
		return result;

	}

	/**
	 * Reports the rows on screen for fromKey 0, 3, 4, 5 and 6. The first index drops one for the
	 * header row and does not go below 0, so first visible 5 gives 4; the last visible index is
	 * passed as it is. The tracker is built only for its constructor and is not kept.
	 */
	private void reportExposure() {
		if (videoList == null || videoList.size() == 0) {
			return;
		}
		int listStart = 0;
		if (listView.getFirstVisiblePosition() - 1 <= 0) {
			listStart = 0;
		} else {
			listStart = listView.getFirstVisiblePosition() - 1;
		}

		int listLast = listView.getLastVisiblePosition();

		// getLastVisiblePosition returns -1 when no rows are laid out, and then nothing is
		// reported.
		if (listLast != -1) {
			switch (fromKey) {
			case 0:
				new ExposureTracker(listStart, listLast, "搜索", "标签搜",
						videoList, null, false);
				break;
			case 3:
				new ExposureTracker(listStart, listLast, "搜索", "分类搜",
						videoList, null, false);
				break;
			case 4:
				new ExposureTracker(listStart, listLast, "首页", "首页banner页",
						videoList, null, false);
				break;
			case 5:
				new ExposureTracker(listStart, listLast, "搜索", "舞曲搜",
						videoList, null, false);
				break;
			case 6:
				new ExposureTracker(listStart, listLast, "搜索", "舞曲搜",
						videoList, null, false);
				break;
			default:
				break;
			}

		}

	}
}
