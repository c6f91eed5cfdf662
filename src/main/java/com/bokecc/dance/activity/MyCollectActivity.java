/*
 * Paged list of the user's collected videos with an edit mode for removing them. loadCollects
 * fetches a page at a time; pageIndex, hasMore and loading control paging, whether from a refresh
 * or from scrolling near the end. addCollects groups entries by day by leaving watchdate set only
 * on the first entry of each day. In edit mode the header button and per-item selection fill
 * selectedList. deleteSelected removes those videos on a worker thread and then triggers a full
 * refresh through the handler. A single item can also be uncollected through a confirm dialog.
 */
package com.bokecc.dance.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bokecc.basic.dialog.DialogUtils;
import com.bokecc.basic.rpc.ApiManager;
import com.bokecc.basic.rpc.ResultListener;
import com.bokecc.basic.rpc.PageCallback.PageInfo;
import com.bokecc.basic.utils.AccountManager;
import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.DateUtil;
import com.bokecc.basic.utils.TimeUtils2;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.WatchHistoryAdapter;
import com.bokecc.dance.app.BaseActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdatia.datasdk.model.Videoinfo;

import java.util.ArrayList;

/**
 * 收藏
 */
public class MyCollectActivity extends BaseActivity implements
        AbsListView.OnScrollListener, WatchHistoryAdapter.OnSelectListener {

    /**
     * Set while a page request is in flight; it keeps startRefresh, scroll loading and
     * loadCollects from starting a second request.
     */
    private boolean loading = false;
	/**下方加载更多页面*/
	private View loadMoreView;
	private ProgressBar loadMoreProgress;
	private TextView loadMoreText;
	private PullToRefreshListView listView;
	private WatchHistoryAdapter adapter;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place so the adapter
     * keeps the same reference.
     */
    private ArrayList<Videoinfo> collectList = new ArrayList<>();
    /**
     * Videos chosen for bulk delete; read by the worker thread in deleteSelected and cleared by
     * the handler after it finishes.
     */
    private ArrayList<Videoinfo> selectedList = new ArrayList<>();
    private View emptyView;
    private ImageView backIcon;
    private TextView titleView;
    private TextView cancelButton;
    private TextView backText;
    private ImageView deleteIcon;
    private LinearLayout deleteLayout;
    private TextView selectAllButton;
    private TextView deleteButton;
    private View watchView;
    /**
     * Count shown on the delete button; only selectAll, deselectAll and resetSelection change it
     * here.
     */
    private int selectedCount;
    private boolean allSelected;
    private ProgressDialog deleteDialog;
    /**
     * Runs on the main thread. Message 0 comes from the delete worker: it closes the progress
     * dialog, clears the selection and reloads from page 1 so the list matches the server.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                if (deleteDialog != null && deleteDialog.isShowing())
                    deleteDialog.dismiss();
                selectedList.clear();
                startRefresh(true);
                break;
            default:
                break;
            }
        }
    };

    /**
     * Next page to request, starting at 1; it goes up only after a non-empty page and goes back to
     * 1 in startRefresh.
     */
    private int pageIndex = 1;
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collects);
        initViews();
        initListView();
        // First load passes false, so the empty view and selection state are not touched here.
        loadCollects(false);

    }

	/**
	 * 初始化页面参数
	 */
    private void initViews() {
        backText = (TextView) findViewById(R.id.tv_back);
        backIcon = (ImageView) findViewById(R.id.ivback);
        titleView = (TextView) findViewById(R.id.title);
        cancelButton = (TextView) findViewById(R.id.tvfinish);
        // The screen starts out of edit mode: cancel, delete bar and delete icon are hidden and
        // the back text is shown.
        cancelButton.setVisibility(View.GONE);
        watchView = findViewById(R.id.v_watch);
        deleteLayout = (LinearLayout) findViewById(R.id.ll_delete);
        deleteLayout.setVisibility(View.GONE);
        selectAllButton = (TextView) findViewById(R.id.tv_all_select);
        deleteButton = (TextView) findViewById(R.id.tv_delete);
        deleteButton.setText("取消收藏（0）");

        backText.setVisibility(View.VISIBLE);
        backIcon.setVisibility(View.GONE);

        titleView.setText("我的收藏");
        titleView.setVisibility(View.VISIBLE);
        deleteIcon = (ImageView) findViewById(R.id.ivfinish);
        deleteIcon.setImageResource(R.drawable.ic_home_delete);
        deleteIcon.setVisibility(View.GONE);
        cancelButton.setText("取消");
        Drawable drawable = getResources().getDrawable(R.drawable.ic_space_back_b);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        cancelButton.setCompoundDrawables(drawable, null, null, null);

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel leaves edit mode and clears every item's selection flag, selectedList and
                // the count on the delete button.
                exitEditMode();
                deselectAll();
                resetSelection();
            }
        });

        deleteIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Edit mode cannot be entered while the list is empty.
                if (collectList.size() == 0) return;
                enterEditMode();
            }
        });

        backText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

        selectAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles between marking every item and clearing every item, then refreshes the
                // count label and the rows.
                if (allSelected) {
                    deselectAll();
                } else {
                    selectAll();
                }
                updateDeleteCount();
                adapter.notifyDataSetChanged();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // deleteSelected only starts the worker, so edit mode closes right away while the
                // progress dialog stays until the handler gets message 0.
                deleteSelected();
                exitEditMode();
            }

        });

    }

    private void selectAll() {
        // Marks each loaded item with selecttype 1 and adds them all to selectedList; only items
        // already loaded are included.
        selectedCount = collectList.size();
        for (int i = 0; i < collectList.size(); i++) {
            collectList.get(i).selecttype = 1;
        }
        selectAllButton.setText("取消全选");
        allSelected = true;
        selectedList.addAll(collectList);
    }

    private void deselectAll() {
        selectedCount = 0;
        for (int i = 0; i < collectList.size(); i++) {
            collectList.get(i).selecttype = 0;
        }
        selectAllButton.setText("全选");
        allSelected = false;
        selectedList.clear();
    }

    /**
     * 进入编辑状态
     */
    private void enterEditMode() {
        // Clears the adapter's own selection before the list shows checkboxes and the delete bar.
        adapter.clearSelection();
        cancelButton.setVisibility(View.VISIBLE);
        deleteIcon.setVisibility(View.GONE);
        backText.setVisibility(View.GONE);
        deleteLayout.setVisibility(View.VISIBLE);
        watchView.setVisibility(View.VISIBLE);
        adapter.setSelectMode(true);
        adapter.setItemMargin(10);
        adapter.notifyDataSetChanged();
    }

    private void exitEditMode() {
        deleteIcon.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        backText.setVisibility(View.VISIBLE);
        deleteLayout.setVisibility(View.GONE);
        watchView.setVisibility(View.GONE);
        adapter.setSelectMode(false);
        adapter.setItemMargin(10);
        adapter.notifyDataSetChanged();
    }

	/**记录删除个数*/
	private void updateDeleteCount() {
		deleteButton.setText("取消收藏（" + selectedCount + "）");
	}

	/**
	 * 初始化列表
	 */
    private void initListView() {
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        initLoadMoreView();
        adapter = new WatchHistoryAdapter(collectList, this, true);
        adapter.setOnSelectListener(this);
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
				// Outside edit mode a tap plays the video if it has a non-empty title; in edit
				// mode it asks to uncollect it.
				if (!adapter.isSelectMode()) {
                    Videoinfo video = (Videoinfo) parent.getItemAtPosition(position);
                    if (video != null && !TextUtils.isEmpty(video.title))
						ActivityNavigator.playVideo(MyCollectActivity.this, video);
				} else {
                    // 展示取消收藏的UI
					showUnCollectDialog(position - 1);
				}
            }

        });
        emptyView = getLayoutInflater().inflate(R.layout.empty_watchhistory_view, listView, false);
        showEmptyView();
    }

    /**
     * Ignored while a load is running. It resets paging to page 1; when offline it waits 500 ms,
     * shows a toast, shows the empty view only if the adapter has no rows and ends any refresh
     * animation.
     */
    public void startRefresh(final boolean showL) {
        if (!loading) {
            pageIndex = 1;
            hasMore = true;
            if (NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
                loadCollects(showL);
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run()
                    {
                        final ToastUtils toast = ToastUtils.getInstance();
                        toast.showToast(getApplicationContext(), "网络连接失败!请检查网络是否打开");
                        if (adapter.getCount() == 0) {
							emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.INVISIBLE);
						}
                        if (listView != null) {
							listView.onRefreshComplete();
                        }

                    }
                }, 500);
			}
        }
    }

	/**
	 * 页面滑动监听
	 *
	 * @param view
	 * @param scrollState
	 */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page once the last visible row is within five of the list's row count.
        // Example: with 25 rows, reaching row 20 starts a load if hasMore is true and no request
        // is running.
        if (((ListView) listView.getRefreshableView()).getLastVisiblePosition() >= ((ListView) listView.getRefreshableView()).getCount() - 5) {
            if (NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
                if (hasMore && !loading) {
					showLoadMore();
					loadCollects(false);
                }
            } else {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        final ToastUtils toast = ToastUtils.getInstance();
                        toast.showToast(getApplicationContext(), "网络连接失败!请检查网络是否打开");
                    }
                }, 500);
            }
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

	/**
	 * 初始化加载更多控件
	 */
    private void initLoadMoreView() {
        // The footer is added without being selectable and stays hidden until a scroll-triggered
        // load shows it.
        loadMoreView = getLayoutInflater().inflate(R.layout.com_loadmore, null);
		loadMoreText = (TextView) loadMoreView.findViewById(R.id.tvLoadingMore);
        loadMoreProgress = (ProgressBar) loadMoreView.findViewById(R.id.progressBar1);
        ((ListView) listView.getRefreshableView()).addFooterView(loadMoreView, null, false);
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

	/**
	 * 获取收藏列表，调用接口
	 * @param showLoading 是否刷新空页面和选择状态
	 */
    private void loadCollects(final Boolean showLoading) {
        // The result comes back through the ResultListener; loading is cleared on both success and
        // error, so a failed page can be asked for again.
        if (!loading) {
            loading = true;
            ApiManager.getInstance().request(ApiManager.getBasicService2().getCollectList(pageIndex + ""),
                    new ResultListener<ArrayList<Videoinfo>>() {
                @Override
                public void onSuccess(ArrayList<Videoinfo> data, PageInfo pageInfo) throws Exception {
                    super.onSuccess(data, pageInfo);
                    loading = false;
                    if (collectList == null) {
                        collectList = new ArrayList<>();
                    }
                    if (data == null) {
						// A null result on the first page shows the empty view; on a later page it
						// ends paging.
						if (pageIndex == 1) {
							showEmptyView();
							emptyView.setVisibility(View.VISIBLE);
						} else {
							hasMore = false;
							hideLoadMore();
						}
					} else {
						{
                            if (data != null && data.size() > 0) {
								// Page 1 replaces the list and later pages append, so a refresh
								// from startRefresh replaces the list instead of adding to it.
								if (pageIndex == 1) {
									collectList.clear();
                                    addCollects(data);
								} else {
                                    addCollects(data);
								}
								adapter.notifyDataSetChanged();
								pageIndex++;
                                // A page shorter than the server's page size is the last one.
                                // Example: page size 20 and 12 items returned means hasMore
                                // becomes false and the footer is hidden.
                                if (data.size() < pageInfo.getPagesize()) {
									hasMore = false;
									hideLoadMore();
								}
							} else {// 数据为空的情况
								if (pageIndex == 1) {
									collectList.clear();
									adapter.notifyDataSetChanged();
									showEmptyView();
									emptyView.setVisibility(View.VISIBLE);
								} else {
									hasMore = false;
									hideLoadMore();
								}
							}
							// Only refreshes started with showLoading true set the empty view from
							// the final list size and leave edit mode through resetSelection.
							if (showLoading) {
								if (collectList.size() > 0) {
									emptyView.setVisibility(View.GONE);
								} else {
									emptyView.setVisibility(View.VISIBLE);
								}
								resetSelection();
							}
						}

					}
                }

                @Override
                public void onError(String msg, int code) throws Exception {
                    super.onError(msg, code);
                    loading = false;
                }
            });

        }
    }

    // 添加收藏并按日期分组，同一天只显示第一条的日期
    private void addCollects(ArrayList<Videoinfo> addVideos) {
        // Each item's watchdate holds its favtime formatted as a day, or "" when the item before
        // it falls on the same day. Example: items on days X, X, Y get X, "", Y. The first item of
        // a new page is compared with the favtime of the last item already in the list, so a day
        // that spans two pages gets only one header.
        if (addVideos.size() > 0) {
            for (int i = 0; i < addVideos.size(); i++) {
                Videoinfo oldVideo = null;
                Videoinfo newVideo = addVideos.get(i);
                newVideo.watchdate = DateUtil.formatDate(TimeUtils2.parseTime(newVideo.favtime) / 1000);
                if (i == 0) {
                    if (collectList.size() > 0 && newVideo.watchdate.equals(DateUtil.formatDate(TimeUtils2.parseTime(collectList.get(collectList.size() - 1).favtime) / 1000))) {
                        newVideo.watchdate = "";
                    }
                } else {
                    oldVideo = addVideos.get(i - 1);
                    oldVideo.tempdate = DateUtil.formatDate(TimeUtils2.parseTime(oldVideo.favtime) / 1000);
                    if (newVideo.watchdate.equals(oldVideo.tempdate)) {
                        newVideo.watchdate = "";
                    } else {
                        newVideo.watchdate = DateUtil.formatDate(TimeUtils2.parseTime(newVideo.favtime) / 1000);
                    }
                }

                collectList.add(newVideo);
            }
        }
    }

    //删除
    private void deleteSelected() {
        // The progress dialog stays open until the handler receives message 0.
        deleteDialog = ProgressDialog.show(MyCollectActivity.this, "",
                "删除中,请稍候");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread because each server call blocks through execute(). Each
                // video is removed from local prefs and uncollected on the server; one failed call
                // is printed and the loop goes on, and message 0 is sent after all of them.
                for (int i = 0; i < selectedList.size(); i++) {
                    Videoinfo video = selectedList.get(i);
                    if (null != video) {
                        AppPrefs.removeVideo(Videoinfo.tojsonString(video));
                        // The refresh below reloads the list from the server, so each video is
                        // uncollected there too.
                        try {
                            ApiManager.getBasicService2().unCollectList(video.vid, AccountManager.getUserId()).execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                handler.sendEmptyMessage(0);
            }
        }).start();

    }

    /**
     * Leaves edit mode and resets the count and the select-all label, but unlike deselectAll it
     * does not clear item flags or selectedList.
     */
    private void resetSelection() {
        selectedCount = 0;
        updateDeleteCount();
        deleteLayout.setVisibility(View.GONE);
        allSelected = false;
        selectAllButton.setText("全选");
        adapter.setSelectMode(false);
        adapter.notifyDataSetChanged();
    }

    /**
     * Sets the view as the list's empty view, fills in its text and hides it; callers make it
     * visible when the list is really empty.
     */
    private void showEmptyView() {
		listView.setEmptyView(emptyView);
        ((TextView) emptyView.findViewById(R.id.tvrotate)).setText("暂无收藏的视频哦");
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onSelect(int position) {
        showUnCollectDialog(position);
    }

    private void showUnCollectDialog(final int p) {
        // currentVideo holds the item picked for the dialog; unCollect removes that object, and p
        // is used only to move its day header.
        currentVideo = collectList.get(p);
        DialogUtils.createDialog(currentActivity,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        unCollect(p);
                    }
                },
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, "", "确定要取消收藏吗?", "确定", "取消");
    }

    private Videoinfo currentVideo;

    private void unCollect(final int p) {
        // After the server call succeeds, the per-user pref key (vid plus user id) is dropped if
        // present, and the item is removed locally without reloading.
        ApiManager.getInstance().request(ApiManager.getBasicService2().unCollectList(currentVideo.vid, AccountManager.getUserId()), new ResultListener<Object>() {
            @Override
            public void onSuccess(Object data, PageInfo pageInfo) {
                final ToastUtils toast = ToastUtils.getInstance();
                toast.showToast(getApplicationContext(), "取消收藏成功");
                if (AppPrefs.contains(getApplicationContext(), currentVideo.vid + AccountManager.getUserId())) {
                    AppPrefs.remove(getApplicationContext(), currentVideo.vid + AccountManager.getUserId());
                }
                // Keeps day grouping: if the removed item showed the date and the next one was
                // blank (same day), the date moves to the next item. Example: p with X and p+1
                // with "" leaves p+1 showing X.
                if (!TextUtils.isEmpty(currentVideo.watchdate)) {
                    if (collectList.size() > p + 1
                            && TextUtils.isEmpty(collectList.get(p + 1).watchdate))
                        collectList.get(p + 1).watchdate = currentVideo.watchdate;
                }
                collectList.remove(currentVideo);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops pending handler messages so a delete that finishes after the screen closes
            // does not refresh its views.
            handler.removeCallbacksAndMessages(null);
        }

    }

}
