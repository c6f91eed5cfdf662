/*
 * Lists the locally stored watch history and lets the user select and delete entries. onCreate
 * builds the title bar and list, then HistoryLoadTask parses the stored records off the main
 * thread into Videoinfo items. Each item gets a date label only where the day changes. The dustbin
 * icon enters edit mode, where taps toggle selection, tracked by hand in each item's selecttype,
 * selectedList, selectedCount and allSelected. Deleting removes the chosen records on a worker
 * thread, then the handler reloads the list with refresh set, which updates the empty view and
 * resets edit state.
 */
package com.bokecc.dance.activity;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.DateUtil;
import com.bokecc.basic.utils.TimeUtils2;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.WatchHistoryAdapter;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.update.TaskExecutor;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdatia.datasdk.model.Videoinfo;

import java.util.ArrayList;
import java.util.List;

public class WatchHistoryActivity extends BaseActivity implements WatchHistoryAdapter.OnSelectListener {
    private PullToRefreshListView listView;
    private WatchHistoryAdapter adapter;
    private TextView titleView;
    private TextView backView;
    private ImageView backImage;
    private TextView finishView;
    private ImageView finishImage;
    private LinearLayout deleteLayout;
    private TextView selectAllView;
    private TextView deleteView;
    private ProgressDialog progressDialog;
    /**
     * This backing list is shared with the adapter. It is cleared and refilled in place, so the
     * adapter keeps seeing the same object.
     */
    private ArrayList<Videoinfo> historyList = new ArrayList<>();
    /**
     * Holds the items chosen for deletion. The delete thread iterates it, and the handler clears
     * it afterwards.
     */
    private ArrayList<Videoinfo> selectedList = new ArrayList<Videoinfo>();
    private View watchView;
    private View emptyView;
    /**
     * Counted separately from selectedList and compared with historyList size to pick the
     * select-all label.
     */
    private int selectedCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_history);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        handleNotification();
        initListView();
        // The first load passes refresh false, so the empty view and edit state are left alone.
        TaskExecutor.executeTask(new HistoryLoadTask(false), "");
    }

    private void handleNotification() {
        backView = (TextView) findViewById(R.id.tv_back);
        backImage = (ImageView) findViewById(R.id.ivback);
        titleView = (TextView) findViewById(R.id.title);
        finishView = (TextView) findViewById(R.id.tvfinish);
        watchView = findViewById(R.id.v_watch);
        deleteLayout = (LinearLayout) findViewById(R.id.ll_delete);
        deleteLayout.setVisibility(View.GONE);
        selectAllView = (TextView) findViewById(R.id.tv_all_select);
        deleteView = (TextView) findViewById(R.id.tv_delete);
        deleteView.setText("删除（0）");
        backView.setVisibility(View.VISIBLE);
        backImage.setVisibility(View.GONE);
        titleView.setText("观看历史");
        titleView.setVisibility(View.VISIBLE);
        finishImage = (ImageView) findViewById(R.id.ivfinish);
        finishImage.setImageResource(R.drawable.icon_dustbin);
        finishImage.setVisibility(View.VISIBLE);
        finishView.setText("取消");
        Drawable drawable_back = getResources().getDrawable(R.drawable.ic_space_back_b);
        drawable_back.setBounds(0, 0, drawable_back.getMinimumWidth(), drawable_back.getMinimumHeight());
        finishView.setCompoundDrawables(drawable_back, null, null, null);
        // Cancel leaves edit mode, clears every selection, and resets the delete bar and its
        // count.
        finishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitEditMode();
                deselectAll();
                resetEditState();
            }
        });
        finishImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode is offered only when there is at least one history item.
                if (historyList.size() != 0)
                    enterEditMode();
            }
        });
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches between selecting every item and clearing every item, then refreshes
                // the count and the list.
                if (allSelected) {
                    deselectAll();
                } else {
                    recordSession();
                }
                updateDeleteCount();
                adapter.notifyDataSetChanged();
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // exitEditMode runs right away while deletion continues in the background. The
                // list reloads later through the handler.
                deleteSelected();
                exitEditMode();
            }
        });
    }

    /**
     * Marks every item selected, sets the count to the list size and copies the whole list into
     * selectedList. For example, with 5 items the delete label shows 5 once updateDeleteCount
     * runs.
     */
    private void recordSession() {
        selectedCount = historyList.size();
        for (int i = 0; i < historyList.size(); i++) {
            historyList.get(i).selecttype = 1;
        }
        selectAllView.setText("取消全选");
        allSelected = true;
        selectedList.clear();
        selectedList.addAll(historyList);
    }

    /**
     * This reverses the select-all step: it clears every mark, the count and selectedList. Callers
     * refresh the label and the adapter.
     */
    private void deselectAll() {
        selectedCount = 0;
        for (int i = 0; i < historyList.size(); i++) {
            historyList.get(i).selecttype = 0;
        }
        selectAllView.setText("全选");
        allSelected = false;
        selectedList.clear();
    }

    /**
     * Clears the adapter's own selection and swaps the dustbin and back controls for the cancel
     * text. It then shows the delete bar and puts the adapter in select mode.
     */
    private void enterEditMode() {
        adapter.clearSelection();
        finishView.setVisibility(View.VISIBLE);
        finishImage.setVisibility(View.GONE);
        backView.setVisibility(View.GONE);
        deleteLayout.setVisibility(View.VISIBLE);
        watchView.setVisibility(View.VISIBLE);
        adapter.setSelectMode(true);
        adapter.setItemMargin(10);
        adapter.notifyDataSetChanged();
    }

    /**
     * Restores the normal title bar and leaves select mode. It does not clear selections, so
     * callers that need that also call deselectAll or resetEditState.
     */
    private void exitEditMode() {
        finishImage.setVisibility(View.VISIBLE);
        finishView.setVisibility(View.GONE);
        backView.setVisibility(View.VISIBLE);
        deleteLayout.setVisibility(View.GONE);
        watchView.setVisibility(View.GONE);
        adapter.setSelectMode(false);
        adapter.setItemMargin(10);
        adapter.notifyDataSetChanged();
    }

    /**
     * The handler is created during activity setup, so it runs on that thread. The delete thread
     * posts message 0 here to touch the dialog and start the reload.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if ((progressDialog != null) && (progressDialog.isShowing()))
                        progressDialog.dismiss();
                    // Selections are dropped before reloading, because the reload builds new
                    // Videoinfo objects from storage.
                    selectedList.clear();
                    TaskExecutor.executeTask(new HistoryLoadTask(true), "");
                    break;
                default:
                    break;
            }
        }
    };

    private void updateDeleteCount() {
        deleteView.setText("删除（" + selectedCount + "）");
    }

    private class HistoryLoadTask extends AsyncTask<String, Object, ArrayList<Videoinfo>> {
        private boolean refresh;

        public HistoryLoadTask(boolean refresh) {
            this.refresh = refresh;
        }

        @Override
        protected ArrayList<Videoinfo> doInBackground(String... params) {
            return loadHistory();
        }

        @Override
        protected void onPostExecute(ArrayList<Videoinfo> result) {
            super.onPostExecute(result);
            if (historyList == null) {
                historyList = new ArrayList<>();
            } else {
                historyList.clear();
            }
            historyList.addAll(result);
            adapter.notifyDataSetChanged();
            if (refresh) {
                if (historyList.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
                resetEditState();
            }
        }
    }

    private void initListView() {
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        // The adapter is given historyList itself, so later clear and addAll calls appear after
        // notifyDataSetChanged.
        adapter = new WatchHistoryAdapter(historyList, this, false);
        adapter.setOnSelectListener(this);
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Outside select mode, a tap plays the video if it has a title. In select mode,
                // the tap toggles that entry.
                if (!adapter.isSelectMode()) {
                    Videoinfo item = (Videoinfo) parent.getItemAtPosition(position);
                    if (item != null && !TextUtils.isEmpty(item.title)) {
                        ActivityNavigator.playVideo(WatchHistoryActivity.this, item);
                    }
                } else {
                    // The code treats the list position as one past the historyList index, so
                    // position 1 toggles index 0.
                    toggleSelect(position - 1);
                }
            }
        });
        // The view is inflated with the list as parent but not attached. initEmptyView then
        // registers it with the list.
        emptyView = getLayoutInflater().inflate(R.layout.empty_watchhistory_view, listView, false);
        initEmptyView();
    }

    private ArrayList<Videoinfo> loadHistory() {
        ArrayList<Videoinfo> historyList = new ArrayList<>();
        // Reloads AppPrefs.recentPaths from storage, then copies its entries so the loop works on
        // a snapshot.
        AppPrefs.loadRecentPaths(GlobalApplication.getAppContext());
        List<String> versionList = new ArrayList<>();
        versionList.addAll(AppPrefs.recentPaths);

        if (versionList.size() > 0) {
            // Each stored entry is a JSON record parsed with Videoinfo.fromJson. An entry keeps
            // its formatted date only when it differs from the previous entry's date; otherwise
            // watchdate is emptied. So dates D1, D1, D2 give the labels D1, "", D2.
            for (int i = 0; i < versionList.size(); i++) {
                // With 31 stored entries the first one is skipped
                if (versionList.size() == 31) {
                    if (i != 0) {
                        Videoinfo videoinfo = Videoinfo.fromJson(versionList.get(i));
                        videoinfo.watchdate = DateUtil.formatDate(TimeUtils2.parseTime(videoinfo.watchtime) / 1000);
                        // With 31 entries, index 0 is dropped, so index 1 is the first shown item
                        // and always keeps its date.
                        if (i == 1) {
                            videoinfo.watchdate = DateUtil.formatDate(TimeUtils2.parseTime(videoinfo.watchtime) / 1000);
                        } else {
                            Videoinfo videoinfoModel2 = Videoinfo.fromJson(versionList.get(i - 1));
                            videoinfoModel2.tempdate = DateUtil.formatDate(TimeUtils2.parseTime(videoinfoModel2.watchtime) / 1000);
                            // The previous entry is parsed again from JSON. tempdate holds its
                            // formatted date only for this comparison.
                            if (videoinfo.watchdate.equals(videoinfoModel2.tempdate)) {
                                videoinfo.watchdate = "";
                            } else {
                                videoinfo.watchdate = DateUtil.formatDate(TimeUtils2.parseTime(videoinfo.watchtime) / 1000);
                            }
                        }
                        Log.e("WatchHistoryActivity", "videoinfo.watchdate : " + videoinfo.watchdate);
                        historyList.add(videoinfo);
                    }
                } else {
                    Videoinfo videoinfo = Videoinfo.fromJson(versionList.get(i));
                    videoinfo.watchdate = DateUtil.formatDate(TimeUtils2.parseTime(videoinfo.watchtime) / 1000);
                    if (i == 0) {
                        videoinfo.watchdate = DateUtil.formatDate(TimeUtils2.parseTime(videoinfo.watchtime) / 1000);
                    } else {
                        Videoinfo videoinfoModel2 = Videoinfo.fromJson(versionList.get(i - 1));
                        videoinfoModel2.tempdate = DateUtil.formatDate(TimeUtils2.parseTime(videoinfoModel2.watchtime) / 1000);
                        if (videoinfo.watchdate.equals(videoinfoModel2.tempdate)) {
                            videoinfo.watchdate = "";
                        } else {
                            videoinfo.watchdate = DateUtil.formatDate(TimeUtils2.parseTime(videoinfo.watchtime) / 1000);
                        }
                    }
                    Log.e("WatchHistoryActivity", "videoinfo.watchdate : " + videoinfo.watchdate);
                    historyList.add(videoinfo);
                }
            }
        }
        return historyList;
    }

    private void deleteSelected() {
        // The modal dialog stays up while the thread below removes records, and the handler
        // dismisses it.
        progressDialog = ProgressDialog.show(this, "", "删除中,请稍候");
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < selectedList.size(); i++) {
                    Videoinfo videoinfo = selectedList.get(i);
                    if (videoinfo != null) {
                        // Each selected item is serialized back to JSON and removed from the
                        // stored history by that string.
                        AppPrefs.removeVideoHistory(Videoinfo.tojsonString(videoinfo));
                    }
                }
                // Message 0 hands the rest of the work to the handler's thread, where the dialog
                // is dismissed and the list reloaded.
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * Zeroes the count and its label, hides the delete bar, clears the select-all flag and leaves
     * select mode. Item marks and selectedList are left as they are.
     */
    private void resetEditState() {
        selectedCount = 0;
        updateDeleteCount();
        deleteLayout.setVisibility(View.GONE);
        allSelected = false;
        selectAllView.setText("全选");
        adapter.setSelectMode(false);
        adapter.notifyDataSetChanged();
    }

    private void initEmptyView() {
        listView.setEmptyView(emptyView);
        ((TextView) emptyView.findViewById(R.id.tvrotate)).setText("暂无观看记录哦");
        emptyView.setVisibility(View.GONE);
    }

    /**
     * This is true once every item is selected. It decides whether the select-all click selects
     * everything or clears everything.
     */
    private boolean allSelected = false;

    /**
     * Callback from the adapter. Its position is used as a historyList index with no offset.
     */
    @Override
    public void onSelect(int position) {
        toggleSelect(position);
    }

    /**
     * Flips one item's selecttype, adds it to or removes it from selectedList, and moves the count
     * by one. When the count reaches the list size, the label switches to deselect-all; selecting
     * the third of 3 items, for example, sets allSelected true.
     */
    private void toggleSelect(int position) {
        if (historyList.get(position).selecttype == 0) {
            historyList.get(position).selecttype = 1;
            selectedList.add(historyList.get(position));
            selectedCount++;
        } else {
            historyList.get(position).selecttype = 0;
            selectedList.remove(historyList.get(position));
            selectedCount--;
        }

        if (selectedCount == historyList.size()) {
            selectAllView.setText("取消全选");
            allSelected = true;
        } else {
            selectAllView.setText("全选");
            allSelected = false;
        }
        updateDeleteCount();
        adapter.notifyDataSetChanged();
    }
}
