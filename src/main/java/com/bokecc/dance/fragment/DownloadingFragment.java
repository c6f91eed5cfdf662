/*
 * Shows the app's downloads screen and drives the downloads behind it. refreshData merges two
 * sources into allItems, the list the DownloadAdapter draws: DownloadDbManager records for
 * service-driven video downloads, and DownloadManager tasks for other files, including mp3s. A
 * one-second timer posts the service's current title to UiHandler, which copies the bound binder's
 * progress into the matching row. Broadcast receivers for download progress, completion, mp3 stop
 * and network changes trigger refreshes, retries and auto-resume. An edit mode lets rows be
 * selected and deleted on a worker thread. Downloaded mp3s play in a looping MediaPlayer that is
 * paused and resumed around phone calls. The receivers, service binding and phone listener set up
 * in onCreateView are released in onDestroy and stopListenPhoneState.
 */
package com.bokecc.dance.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.dialog.DialogUtils;
import com.bokecc.basic.download.DownloadCallback;
import com.bokecc.basic.download.DownloadState;
import com.bokecc.basic.download.DownloadTask;
import com.bokecc.basic.download.DownloadManager;
import com.bokecc.basic.download.SdkDownloadManager;
import com.bokecc.basic.permission.PermissionHelper;
import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.basic.utils.AppUtil;
import com.bokecc.basic.utils.DownloadFileUtils;
import com.bokecc.basic.utils.FileUtils;
import com.bokecc.basic.utils.StorageUtils;
import com.bokecc.basic.utils.StringUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.WeakHandler;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.DownloadAdapter;
import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.sdk.DownloadDbManager;
import com.bokecc.dance.sdk.DownloadInfo;
import com.bokecc.dance.sdk.DownloadService;
import com.bokecc.sdk.mobile.exception.ErrorCode;
import com.ixdatia.datasdk.model.Videoinfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The adapter reports row taps in edit mode through onItemSelected, for the row's file, and
 * onItemToggled, for the row's downloader task; both positions index allItems.
 */
public class DownloadingFragment extends BaseFragment implements DownloadAdapter.OnItemSelectListener {
    /**
     * 正在下载的任务列表
     */
    private List<DownloadInfo> downloadingTasks = new ArrayList<>();
    /**
     * 已经下载完成的任务列表
     */
    private List<DownloadInfo> finishedTasks = new ArrayList<>();
    /**
     * 所有任务列表
     */
    private List<DownloadInfo> allItems = new ArrayList<>();
    /**
     * 正在下载的任务列表
     */
    private List<DownloadTask> downloadingList;
    /**
     * 已经下载完成的任务列表
     */
    private List<DownloadTask> finishedList;
    /**
     * 下载的Mp3任务列表
     */
    private HashMap<String, DownloadTask> mp3Downloads;
    /**
     * 未下载完成的任务列表
     */
    private HashMap<String, DownloadTask> unfinishedDownloads;
    /**
     * 网络状态改变接收器
     */
    private NetworkConnectChangedReceiver networkReceiver;
    /**
     * Receives the title posted each second by refreshTask. WeakHandler returns the fragment
     * through getOwner, and the handler does nothing once that returns null.
     */
    private UiHandler uiHandler = new UiHandler(this);
    private FragmentActivity activity;
    /**
     * Runs refreshTask on its own background thread. It is cancelled in onDestroy, after which it
     * cannot be used to schedule again.
     */
    private Timer timer = new Timer();
    /**
     * Compared with errorRetryCount in DownloadingReceiver. When the two are equal the counter
     * resets and the user is told, instead of another retry being scheduled.
     */
    private final int retryLimit = 10;
    /**
     * Incremented by each retryDownload run and reset to zero only when it reaches retryLimit.
     * With a limit of 10, the eleventh error in a row shows the message and starts the count
     * again.
     */
    private int errorRetryCount = 0;
    /**
     * 视频下载服务的Binder
     */
    private DownloadService.DownloadBinder downloadBinder;
    private ServiceConnection serviceConnection;
    /**
     * Cleared in onDestroy. DownloadingReceiver rebinds the service only while it is true.
     */
    private boolean bound;
    private ListView listView;
    private DownloadAdapter adapter;
    private View emptyView;
    private ProgressBar romProgressBar;
    private TextView romText;
    private TextView emptyRomText;
    private TextView pathText;
    /**
     * 正在下载的广播接受器
     */
    private DownloadingReceiver downloadingReceiver;
    /**
     * 下载完毕之后的广播接受器
     */
    private DownloadedReceiver downloadedReceiver;
    private PlayerStopReceiver stopReceiver;
    private LinearLayout pathContainer;
    /**
     * Application context used for services, toasts and system services, so these calls do not
     * depend on the activity instance.
     */
    private Context appContext;
    /**
     * Non-null only while an mp3 is loaded. controlMp3 creates, switches and releases it, and the
     * phone listener and several receivers check it before stopping or resuming.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Title of the mp3 loaded in mediaPlayer. When it is empty, controlMp3 builds a new player;
     * otherwise it resumes or switches the existing one.
     */
    private String playingTitle;
    /**
     * Folder passed with the playing title; null means the default download path was used.
     */
    private String playingPath;
    /**
     * Title of the video the download service is working on. It is seeded from the launching
     * intent, the binder, downloading broadcasts and start calls, and a status-200 broadcast
     * clears it. startDownload only pauses or resumes when asked about this title.
     */
    private String currentTitle;
    private PhoneCallListener phoneCallListener;
    /**
     * Sum filled by computeSizes from record size strings and converted task sizes;
     * updateStorageInfo prints it with an M suffix.
     */
    private double totalSize;
    /**
     * Sum of finished video file lengths and finished task sizes. updateStorageInfo divides it
     * against free space to set the storage bar.
     */
    private long usedSize;
    /**
     * Read by the finish button that setEditMode installs; after the user confirms, every task in
     * it is deleted with deleteDownloadTask.
     */
    private HashMap<String, DownloadTask> pendingDeleteFiles;
    /**
     * Read by the same confirmation flow; every record in it is deleted with deleteTask.
     */
    private HashMap<String, DownloadInfo> pendingDeleteTasks;
    public TextView finishTextView;
    private LinearLayout deleteLayout;
    private TextView selectAllView;
    private TextView deleteView;
    /**
     * Number of rows selected for file deletion; kept in step with selectedFiles and added to
     * checkedTaskCount for the delete button label.
     */
    private int checkedFileCount;
    /**
     * Number of rows whose downloader task is selected; kept in step with selectedTasks.
     */
    private int checkedTaskCount;
    /**
     * Rows whose database record and video file deleteSelected will remove. Only rows with a
     * non-empty title are added.
     */
    private List<DownloadInfo> selectedFiles;
    /**
     * Rows whose DownloadManager task deleteSelected will remove. A row with both a title and a
     * downloader can sit in both lists.
     */
    private List<DownloadInfo> selectedTasks;
    /**
     * Tells the select-all button whether its next tap selects or clears; kept in step with its
     * label.
     */
    private boolean allSelected = false;
    /**
     * Extra row that refreshData puts back into allItems on every refresh after the first one.
     */
    private DownloadInfo pendingItem;
    /**
     * False until the first refreshData; that first refresh only sets it and does not insert
     * pendingItem.
     */
    private boolean headerShown;
    private ImageView finishImageView;
    private TextView backTextView;
    private ImageView backImageView;
    private TextView titleView;

    /**
     * The selection lists are created here, before any view exists, because the edit-mode handlers
     * add to and clear them without null checks.
     */
    public DownloadingFragment() {
        selectedFiles = new ArrayList<>();
        selectedTasks = new ArrayList<>();
    }

    /**
     * 实时监测当前下载文件的进度
     */
    private TimerTask refreshTask = new TimerTask() {
        @Override
        public void run() {
            if (downloadBinder != null && !downloadBinder.isIdle()) {
                if (currentTitle == null) {
                    currentTitle = downloadBinder.getTitle();
                }
                if (currentTitle == null || allItems.isEmpty()) {
                    return;
                }
                // The message carries only the title; UiHandler looks up the row and the progress
                // itself.
                Message msg = new Message();
                msg.obj = currentTitle;
                uiHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Setup runs in a fixed order. Receivers and the service binding come first. The delete views
     * are read from the activity's layout, then the header and list are built. refreshData needs
     * the empty view that initListView creates, so data is loaded only after that, and only once
     * storage permission is available.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        appContext = activity.getApplicationContext();
        // Lets the screen open already knowing which title the service is downloading, so progress
        // can show before the first broadcast arrives.
        currentTitle = activity.getIntent().getStringExtra("title");
        // 启动定时更新进度的任务
        try {
            timer.schedule(refreshTask, 0, 1000);
        } catch(Exception e) {
            e.printStackTrace();
        }
        // downloadingReceiver stays non-null after the first pass, so a recreated view does not
        // register the receivers twice or bind the service twice.
        if (downloadingReceiver == null) {
            // 注册正在下载监听
            downloadingReceiver = new DownloadingReceiver();
            activity.registerReceiver(downloadingReceiver, new IntentFilter("com.evdaro.basic.download.service.downloading"));
            // 注册下载完毕监听
            downloadedReceiver = new DownloadedReceiver();
            getActivity().registerReceiver(downloadedReceiver, new IntentFilter("com.evdaro.basic.download.service.downloaded"));
            stopReceiver = new PlayerStopReceiver();
            getActivity().registerReceiver(stopReceiver, new IntentFilter("com.evdaro.basic.download.service.stopmp3"));
            // 注册网络状态变化监听
            registerNetworkReceiver();
            // 绑定Service
            bindDownloadService();
        }
        // These views belong to the hosting activity's layout, not this fragment's, so the
        // activity must already contain ll_delete, tv_all_select and tv_delete.
        initDeleteViews();
        // 初始化主界面
        RelativeLayout parent = new RelativeLayout(appContext);
        initHeader(parent,inflater);
        initListView(parent, inflater);
        // Below API 23 permissions are granted at install. Otherwise loading waits until
        // permission exists, and onRequestPermissionsResult does the same two steps after a grant.
        if (Build.VERSION.SDK_INT < 23 || PermissionHelper.hasPermission(getActivity().getApplicationContext())) {
            refreshData();
            // 启动继续下载任务
            resumeDownloads();
        }

        listenPhoneState();
        return parent;
    }

    /**
     * Called when the fragment becomes visible. It reloads the rows and, on API 23 and above, asks
     * for permission when it is missing; the answer arrives in onRequestPermissionsResult.
     */
    @Override
    protected void lazyLoad() {
        refreshData();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (getActivity() == null || Build.VERSION.SDK_INT >= 23
                && !PermissionHelper.hasPermission(getActivity().getApplicationContext())) {
            PermissionHelper.requestPermission(this);
        }
        DownloadFileUtils.getMp3Path();
    }

    /**
     * Inflates the shared title bar and gives it header_view_id, the anchor the list rules refer
     * to. A failure here is only printed, and the screen is built without a header.
     */
    private void initHeader(RelativeLayout parent, LayoutInflater inflater) {
        try {
            View header = inflater.inflate(R.layout.com_header_sq,null,false);
            header.setId(R.id.header_view_id);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            initHeaderViews(header);
            parent.addView(header,params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the title bar for this screen. The dustbin icon enters delete mode and the cancel
     * text leaves it; the back text closes the activity. setCompoundDrawables draws a drawable
     * only within its bounds, so setBounds is needed first or the arrow would not appear.
     */
    private void initHeaderViews(View header) {
        backTextView = (TextView) header.findViewById(R.id.tv_back);
        backImageView = (ImageView) header.findViewById(R.id.ivback);
        titleView = (TextView) header.findViewById(R.id.title);
        finishTextView = (TextView) header.findViewById(R.id.tvfinish);
        backImageView.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("我的下载");
        finishImageView = (ImageView) header.findViewById(R.id.ivfinish);
        finishImageView.setImageResource(R.drawable.icon_dustbin);
        finishImageView.setVisibility(View.VISIBLE);
        finishTextView.setText("取消");
        Drawable drawable = getResources().getDrawable(R.drawable.ic_space_back_b);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        finishTextView.setCompoundDrawables(drawable,null,null,null);
        finishTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitEditMode();
            }
        });
        finishImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no rows there is nothing to select, so delete mode is not entered.
                if (allItems.size() == 0) {
                    return;
                }
                // 先停正在播放的mp3
                controlMp3(playingTitle, -1, null);
                if (adapter != null) {
                    adapter.clearPlayingPosition();
                }
                showDeleteMode();
            }
        });
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
    }

    /**
     * Leaves delete mode by hiding the bar, clearing every checked flag and selection list, and
     * then resetting the counters and button labels.
     */
    public void exitEditMode() {
        hideDeleteMode();
        deselectAll();
        resetEditState();
    }

    /**
     * Wires the activity's bottom bar. Select-all flips between selectAll and deselectAll on
     * allSelected; the count label and the list are redrawn after either.
     */
    private void initDeleteViews() {
        deleteLayout = (LinearLayout) activity.findViewById(R.id.ll_delete);
        selectAllView = (TextView) activity.findViewById(R.id.tv_all_select);
        deleteView = (TextView) activity.findViewById(R.id.tv_delete);
        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allSelected) {
                    deselectAll();
                } else {
                    selectAll();
                }
                updateDeleteCount();
                adapter.notifyDataSetChanged();
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelected();
            }
        });
    }

    /**
     * With nothing selected, it only leaves edit mode. Otherwise deletions run on a new thread
     * behind a progress dialog. The selected files go first through deleteTask, then the selected
     * tasks through deleteDownloadTask. Each of those posts its own refresh to the UI thread, and
     * a final posted runnable closes the dialog and resets the edit UI.
     */
    private void deleteSelected() {
        if (checkedFileCount + checkedTaskCount == 0) {
            resetEditState();
            hideDeleteMode();
        } else {
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("正在删除请稍候…");
            progressDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // deleteTask also ignores empty titles; the check here skips placeholder rows
                    // before that call.
                    if (selectedFiles != null) {
                        for (int i = 0; i < selectedFiles.size() ; i++) {
                            DownloadInfo info = selectedFiles.get(i);
                            if (!TextUtils.isEmpty(info.getTitle())) {
                                deleteTask(info);
                            }
                        }
                    }
                    if (selectedTasks != null) {
                        for (int i = 0; i < selectedTasks.size(); i++) {
                            DownloadInfo downloadInfo = selectedTasks.get(i);
                            if (downloadInfo.getDownloader() != null) {
                                deleteDownloadTask(downloadInfo.getDownloader());
                            }
                        }
                    }
                    // Both lists are emptied on the worker thread before the UI runnable runs, so
                    // the reset it performs starts from empty selections.
                    selectedFiles.clear();
                    selectedTasks.clear();
                    // Without an activity there is no UI thread to post to, so the dialog and edit
                    // state are left as they are.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                resetEditState();
                                hideDeleteMode();
                                ToastUtils.getInstance().showToast(getActivity(),"删除成功");
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Swaps the dustbin for the cancel text, shows the bottom delete bar and switches the adapter
     * into edit mode so rows show their check boxes.
     */
    private void showDeleteMode() {
        finishTextView.setVisibility(View.VISIBLE);
        finishImageView.setVisibility(View.GONE);
        deleteLayout.setVisibility(View.VISIBLE);
        adapter.setEditMode(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Resets only the counters, labels and adapter mode. The per-row checked flags and the
     * selection lists are cleared by deselectAll, which exitEditMode runs before this.
     */
    private void resetEditState() {
        checkedFileCount = 0;
        checkedTaskCount = 0;
        updateDeleteCount();
        deleteLayout.setVisibility(View.GONE);
        allSelected = false;
        selectAllView.setText("全选");
        adapter.setEditMode(false);
        adapter.notifyDataSetChanged();
    }

    /**
     * The label shows file and task selections together; 2 selected files and 1 selected task read
     * 删除（3）.
     */
    private void updateDeleteCount() {
        int count = checkedFileCount + checkedTaskCount;
        deleteView.setText("删除（" + count + "）");
    }

    /**
     * A row with a non-empty title counts as a file, and a row with a downloader counts as a task,
     * so one row can add two. Example: rows A (title), B (title and downloader) and a placeholder
     * C (empty title, downloader) give 2 files and 2 tasks, total 4, which matches
     * countSelectable.
     */
    private void selectAll() {
        checkedFileCount = 0;
        checkedTaskCount = 0;
        for (int i = 0; i < allItems.size(); i++) {
            if (allItems.get(i) != null) {
                if (!TextUtils.isEmpty(allItems.get(i).getTitle())) {
                    allItems.get(i).checked = 1;
                    selectedFiles.add(allItems.get(i));
                    checkedFileCount++;
                }
                if (allItems.get(i).getDownloader() != null) {
                    allItems.get(i).getDownloader().checked = 1;
                    selectedTasks.add(allItems.get(i));
                    checkedTaskCount++;
                }
            }
        }
        selectAllView.setText("取消全选");
        allSelected = true;
    }


    /**
     * On an empty list it returns right after zeroing the counters, leaving the label, the flag
     * and the lists as they were. Otherwise it clears both kinds of checked flag and both
     * selection lists.
     */
    private void deselectAll() {
        checkedFileCount = 0;
        checkedTaskCount = 0;
        if (allItems == null || allItems.size() == 0) {
            return;
        }
        for (int i = 0; i < allItems.size(); i++) {
            if (allItems.get(i) != null) {
                if (!TextUtils.isEmpty(allItems.get(i).getTitle())) {
                    allItems.get(i).checked = 0;
                }
                if (allItems.get(i).getDownloader() != null) {
                    allItems.get(i).getDownloader().checked = 0;
                }
            }
        }
        selectAllView.setText("全选");
        allSelected = false;
        selectedFiles.clear();
        selectedTasks.clear();
    }

    /**
     * Reverses showDeleteMode: the dustbin comes back, the cancel text and the delete bar hide,
     * and the adapter leaves edit mode.
     */
    private void hideDeleteMode() {
        finishImageView.setVisibility(View.VISIBLE);
        finishTextView.setVisibility(View.GONE);
        deleteLayout.setVisibility(View.GONE);
        adapter.setEditMode(false);
        adapter.notifyDataSetChanged();
    }

    /**
     * Resumes only the first row, only on Wi-Fi, and only after two seconds, by which time the
     * service binding from onCreateView may have connected. Any exception, such as from a binder
     * that has not connected yet, is printed and the resume is skipped. The Handler posts to the
     * thread that calls this method.
     */
    private void resumeDownloads() {
        // 启动继续下载任务
        try {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (allItems.size() > 0) {
                            if (NetWorkHelper.isNetworkAvailable(appContext) && NetWorkHelper.isWifi(appContext)) {
                                DownloadInfo downloadInfo = allItems.get(0);
                                // For a row whose status is neither 300 nor 100, the service is
                                // started only when the status is 200 and the service is idle.
                                // Rows with status 300 or 100 go through startDownload, which
                                // starts or resumes depending on the service state.
                                if (downloadInfo.getStatus() != 300 &&
                                        downloadInfo.getStatus() != 100) {
                                    if (downloadInfo.getStatus() == 200
                                            && downloadBinder.isIdle()) {
                                        Intent startIntent = new Intent(appContext, DownloadService.class);
                                        startIntent.putExtra("title", downloadInfo.getTitle());
                                        startIntent.putExtra("videourl", downloadInfo.getVideoUrl());
                                        startIntent.putExtra("userid", downloadInfo.getUserId());
                                        startIntent.putExtra("userkey", downloadInfo.getUserKey());
                                        if (TextUtils.isEmpty(downloadInfo.getUserId())) {
                                            startIntent.putExtra("iscc", false);
                                            startIntent.putExtra("downloadurl", downloadInfo.getVideoUrl());
                                        }
                                        activity.startService(startIntent);
                                        currentTitle = downloadInfo.getTitle();
                                    }
                                } else {
                                    startDownload(downloadInfo.getTitle(), downloadInfo.getVideoUrl(),
                                            downloadInfo.getUserId(), downloadInfo.getUserKey());
                                }
                                // A row can also carry a DownloadManager task. Initialized, failed
                                // and paused tasks are started through toggleTask. A task marked
                                // DOWNLOADING is started again only when the manager has no
                                // RUNNING AsyncTask for it, since toggleTask would otherwise pause
                                // a live download.
                                DownloadTask downloader = downloadInfo.getDownloader();
                                if (downloader != null && downloader.getState() != null) {
                                    if (downloader.getState() == DownloadState.INITIALIZE
                                            || downloader.getState() == DownloadState.FAILED || downloader.getState() == DownloadState.PAUSE) {
                                        toggleTask(downloader);
                                    } else if (downloader.getState() == DownloadState.DOWNLOADING) {
                                        DownloadManager manager = DownloadManager.getInstance(appContext);
                                        AsyncTask asyncTask = manager.getAsyncTask(downloader);
                                        if (asyncTask == null || asyncTask.getStatus() != AsyncTask.Status.RUNNING) {
                                            toggleTask(downloader);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call creates a new ServiceConnection, and BIND_AUTO_CREATE starts the service if
     * needed. The binder field is set on connect. Disconnection is only logged, so the field keeps
     * the last binder.
     */
    private void bindDownloadService() {
        Intent intent = new Intent(appContext, DownloadService.class);
        serviceConnection = new ServiceConnection() {

            // 服务被断开时调用该方法
            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i("service disconnected", "" + name);
            }

            // 服务链接后调用该方法
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                downloadBinder = (DownloadService.DownloadBinder) service;
            }
        };
        if (activity != null) {
            activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Builds the list with a header row for the storage bar and the download path. The ListView
     * counts that header in its positions, which onContextItemSelected subtracts. allItems is
     * replaced here with the list handed to the adapter. The empty view uses the same layout
     * params below the title bar and starts hidden.
     */
    private void initListView(RelativeLayout parent, LayoutInflater inflater) {
        try {
            parent.setBackgroundColor(Color.parseColor("#F5F5F5"));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.BELOW,R.id.header_view_id);
            listView = new ListView(appContext);
            listView.setDivider(null);
            // A fully transparent drawable as selector, so rows show no press highlight.
            listView.setSelector(new ColorDrawable(0));
            View listHeaderView = inflater.inflate(R.layout.downlaoding_fragment_top,listView, false);
            pathContainer = (LinearLayout) listHeaderView.findViewById(R.id.ll_down_path_container);
            romProgressBar = (ProgressBar) listHeaderView.findViewById(R.id.skbarRom);
            romText = (TextView) listHeaderView.findViewById(R.id.tvRom);
            pathText = (TextView) listHeaderView.findViewById(R.id.tvPath);
            pathText.setText(getActivity().getResources().getString(R.string.path, DownloadFileUtils.getDownloadPath()));
            listView.addHeaderView(listHeaderView);
            romProgressBar.setEnabled(false);
            parent.addView(listView, params);
            allItems = new ArrayList<>();
            adapter = new DownloadAdapter(activity, allItems,this);
            // 设置条目选择监听
            adapter.setItemListener(this);
            listView.setAdapter(adapter);
            // Only records the first visible row; nothing in this class reads it.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                int firstVisible = 0;

                // 滚动状态改变时调用
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                // 正在滚动时调用
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    firstVisible = firstVisibleItem;
                }
            });
            // The dustbin follows whether the adapter has rows, but only outside edit mode. In
            // edit mode the cancel text is visible and must stay in place of the icon.
            adapter.setEmptyStateListener(new DownloadAdapter.OnEmptyStateListener() {

                @Override
                public void onEmptyStateChanged(boolean isEmpty) {
                    if (finishTextView.getVisibility() != View.VISIBLE) {
                        finishImageView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                    }
                }
            });
            emptyView = inflater.inflate(R.layout.empty_downloading_view,listView, false);
            TextView tvEmptyPath = (TextView) emptyView.findViewById(R.id.tvEmptyPath);
            tvEmptyPath.setText(getActivity().getResources().getString(R.string.path, DownloadFileUtils.getDownloadPath()));
            emptyRomText = (TextView) emptyView.findViewById(R.id.tvEmptyRom);
            parent.addView(emptyView, params);
            emptyView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*** 下面是逻辑代码 **/
    public void refreshData() {
        try {
            if (allItems == null) {
                allItems = new ArrayList<>();
            } else {
                allItems.clear();
            }
            // 检查旧版本数据库中未下载完毕任务
            if (!hasUnfinishedDownloads()) {
                clearInvalidDownloads();
            }
            // 下载的视屏
            loadUnfinishedDownloads();
            // 下载的Mp3
            loadMp3Downloads();
            // 检查sdk数据库中的下载记录
            if (!hasSdkTasks()) {
                clearSdkTasks();
                // 兼容，复制老版本数据记录
                DownloadDbManager.loadAll();
            }
            loadDownloadingTasks();
            loadFinishedTasks();

            // The pending row is put back only from the second refresh on.
            if(!headerShown) {
                headerShown = true;
            } else {
                insertPendingItem();
            }
            // Hidden even when there are no rows; the adapter's empty-state callback only switches
            // the dustbin icon.
            emptyView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        refreshPathInfo();
    }

    /**
     * True when DownloadManager.getTasks returns a non-empty list; null and empty both count as
     * none.
     */
    private boolean hasUnfinishedDownloads() {
        List<DownloadTask> downloads = DownloadManager.getInstance(getActivity()).getTasks();
        return downloads != null && downloads.size() > 0;
    }

    /**
     * Passes every task from DownloadManager.getOldTasks to restoreTask; a null or empty result
     * does nothing.
     */
    private void clearInvalidDownloads() {
        List<DownloadTask> invalidDownloads = DownloadManager.getInstance(getActivity()).getOldTasks();
        if (invalidDownloads != null && invalidDownloads.size() > 0) {
            for (int i=0; i<invalidDownloads.size(); i++) {
                DownloadManager.getInstance(getActivity()).restoreTask(invalidDownloads.get(i));
            }
        }
    }

    /**
     * Every refresh attaches a new DownloadListener to each non-finished task, so callbacks always
     * reach this fragment instance. Tasks are keyed by title, so when two share a title the later
     * one wins.
     */
    private void loadUnfinishedDownloads() {
        downloadingList = DownloadManager.getInstance(getActivity()).getDownloadingTasks();
        unfinishedDownloads = new HashMap<>();
        for (DownloadTask task : downloadingList) {
            if (!task.getState().equals(DownloadState.FINISHED)) {
                Log.d("DownloadingFragment","add listener");
                bindDownloadListener(task);
                unfinishedDownloads.put(task.getTitle() , task);
            }
        }
    }

    /**
     * Picks finished tasks saved as .mp3 outside any folder path containing /videoheader or
     * /tinyvideo. A file song.mp3 in a tinyvideo folder is skipped; the same file in the download
     * folder is kept.
     */
    private void loadMp3Downloads() {
        finishedList = DownloadManager.getInstance(getActivity()).getFinishedTasks();
        mp3Downloads = new HashMap<>();
        for (DownloadTask task : finishedList) {
            if (!task.getSaveDir().contains("/videoheader")
                    && !task.getSaveDir().contains("/tinyvideo")
                    && task.getFileName().endsWith(".mp3")) {
                mp3Downloads.put(task.getTitle(), task);
            }
        }
    }

    /**
     * True when SdkDownloadManager.getTasks returns a non-empty list.
     */
    private boolean hasSdkTasks() {
        List<DownloadInfo> tasks = SdkDownloadManager.getInstance(getActivity()).getTasks();
        return tasks != null && tasks.size() > 0;
    }

    /**
     * Passes every record from the SDK manager's getOldTasks to its restoreTask; a null or empty
     * result does nothing.
     */
    private void clearSdkTasks() {
        List<DownloadInfo> invalidTasks = SdkDownloadManager.getInstance(getActivity()).getOldTasks();
        if (invalidTasks != null && invalidTasks.size() > 0) {
            for (int i=0; i<invalidTasks.size(); i++) {
                SdkDownloadManager.getInstance(getActivity()).restoreTask(invalidTasks.get(i));
            }
        }
    }

    /**
     * Every database record whose status is not 400 becomes a downloading row. A non-finished task
     * with the same title is attached first; an mp3 task with that title is attached afterwards
     * and replaces it. Matched entries leave the maps, so each task joins at most one record.
     */
    private void loadDownloadingTasks() {
        downloadingTasks = new ArrayList<>();
        List<DownloadInfo> downloadInfoList = DownloadDbManager.getAll();
        for (DownloadInfo downloadInfo : downloadInfoList) {
            if (downloadInfo.getStatus() != 400) {
                if (unfinishedDownloads.size() > 0
                        && unfinishedDownloads.containsKey(downloadInfo.getTitle())) {
                    downloadInfo.setDownloader(unfinishedDownloads.get(downloadInfo.getTitle()));
                    unfinishedDownloads.remove(downloadInfo.getTitle());
                }
                if (mp3Downloads.size() > 0
                        && mp3Downloads.containsKey(downloadInfo.getTitle())) {
                    downloadInfo.setDownloader(mp3Downloads.get(downloadInfo.getTitle()));
                    mp3Downloads.remove(downloadInfo.getTitle());
                }
                downloadingTasks.add(downloadInfo);
            }
        }
        // Each task left over becomes a placeholder row with an empty title and status 100, so it
        // can only be selected as a task. HashMap iteration order is unspecified, so these rows
        // have no fixed order between refreshes.
        if (unfinishedDownloads.size() > 0) {
            for (String title : unfinishedDownloads.keySet()) {
                DownloadInfo info = new DownloadInfo(null, "", 0, null, 100,
                        new Date(), 0, null, null, null,
                        "0M", null, DownloadFileUtils.getDownloadPath());
                info.setDownloader(unfinishedDownloads.get(title));
                downloadingTasks.add(info);
            }
            unfinishedDownloads.clear();
        }
        if (downloadingTasks.size() > 0) {
            allItems.addAll(downloadingTasks);
        }
    }

    /**
     * Status-400 records become finished rows. Their downloader is reset to null first, so a task
     * attached in an earlier refresh does not linger, and then any mp3 task with the same title is
     * attached.
     */
    private void loadFinishedTasks() {
        finishedTasks = new ArrayList<>();
        List<DownloadInfo> downloadInfoList = DownloadDbManager.getAll();
        for (DownloadInfo downloadInfo : downloadInfoList) {
            if (downloadInfo.getStatus() == 400) {
                downloadInfo.setDownloader((DownloadTask) null);
                if (mp3Downloads.size() > 0 && mp3Downloads.containsKey(downloadInfo.getTitle())) {
                    downloadInfo.setDownloader(mp3Downloads.get(downloadInfo.getTitle()));
                    mp3Downloads.remove(downloadInfo.getTitle());
                }
                finishedTasks.add(downloadInfo);
            }
        }
        // Reverses the order DownloadDbManager.getAll returned. Leftover mp3 rows are appended
        // after this, so they always stay at the end.
        if (finishedTasks.size() > 0) {
            Collections.reverse(finishedTasks);
        }
        if (mp3Downloads.size() > 0) {
            for (String title : mp3Downloads.keySet()) {
                DownloadInfo info = new DownloadInfo(null, "", 0, null, 100,
                        new Date(), 0, null, null, null,
                        "0M", null, DownloadFileUtils.getDownloadPath());
                info.setDownloader(mp3Downloads.get(title));
                finishedTasks.add(info);
            }
        }
        if (finishedTasks.size() > 0) {
            allItems.addAll(finishedTasks);
        }
    }

    /**
     * A second edit flow driven by the finish text. Turning it on clears the pending maps and
     * replaces the text's click listener, the one that called exitEditMode, with a confirmation
     * dialog. Turning it off makes the text INVISIBLE and removes the listener, so the text does
     * nothing until initHeaderViews or this method sets one again.
     */
    public void setEditMode(boolean on) {
        adapter.notifyDataSetChanged();
        if (on) {
            finishTextView.setVisibility(View.VISIBLE);
            if (pendingDeleteTasks != null) {
                pendingDeleteFiles.clear();
            }
            if (pendingDeleteTasks != null) {
                pendingDeleteTasks.clear();
            }
            finishTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Pending files take priority. Their confirmation also deletes any pending
                    // records; the second branch only runs when there are no pending files.
                    if (pendingDeleteFiles != null && pendingDeleteFiles.size() > 0) {
                        DialogUtils.createDialog(getActivity(), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                for (Map.Entry entry : pendingDeleteFiles.entrySet()) {
                                    DownloadTask val = (DownloadTask) entry.getValue();
                                    deleteDownloadTask(val);
                                }
                                pendingDeleteFiles.clear();
                                if (pendingDeleteTasks != null && pendingDeleteTasks.size() > 0) {
                                    for (Map.Entry entry : pendingDeleteTasks.entrySet()) {
                                        DownloadInfo val = (DownloadInfo) entry.getValue();
                                        deleteTask(val);
                                    }
                                    pendingDeleteTasks.clear();
                                }
                            }
                        }, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }, "提示", "确定要删除该视频吗？", "确定", "取消");

                    } else if (pendingDeleteTasks != null && pendingDeleteTasks.size() > 0) {
                        DialogUtils.createDialog(getActivity(), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                for (Map.Entry entry : pendingDeleteTasks.entrySet()) {
                                    DownloadInfo val = (DownloadInfo) entry.getValue();
                                    deleteTask(val);
                                }
                                pendingDeleteTasks.clear();
                            }
                        }, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }, "提示", "确定要删除该视频吗？", "确定", "取消");

                    }
                }
            });
        } else {
            finishTextView.setVisibility(View.INVISIBLE);
            finishTextView.setOnClickListener(null);
        }
    }

    /**
     * 重新开始下载任务
     */
    public void restartTask(final DownloadInfo info) {
        if (info == null || TextUtils.isEmpty(info.getTitle())) {
            return;
        }
        DownloadDbManager.remove(info.getTitle());
        // 删除视屏文件
        DownloadFileUtils.deleteVideoFile(info.getTitle(), info.getVideoPath());
        File file = DownloadFileUtils.getVideoFile(info.getTitle());
        // The old record and file are already gone at this point, so a failure here leaves the
        // title with no record at all.
        if (file == null) {
            ToastUtils.getInstance().showToast(appContext, "创建文件失败");
            return;
        }
        com.bokecc.sdk.mobile.a.b request = new com.bokecc.sdk.mobile.a.b(info.getVideoUrl(), info.getUserId(),
                info.getUserKey(), false, info.getVideoUrl());
        request.a(file);
        request.a(info.getDefinition());
        // The new record keeps the id, title, definition, user id and key, picture and URL, and
        // takes status 100, progress 0 and the current download path.
        SdkDownloadManager.getInstance(appContext).enqueue(new DownloadInfo(info.getVideoId(), info.getTitle(), 0, null,
                100, new Date(), info.getDefinition(), info.getUserId(), info.getUserKey(), info.getPic(),
                "0M", info.getVideoUrl(), DownloadFileUtils.getDownloadPath()));
        refreshData();
        adapter.notifyDataSetChanged();
        // 启动继续下载任务
        try {
            // 检查网络
            if (!NetWorkHelper.isNetworkAvailable(appContext)) {
                DialogUtils.createDialog(activity, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, null, "提示", "请确认你的网络是否连接？", "知道了", "");
                return;
            }
            // 手机网络
            if (!NetWorkHelper.isWifi(appContext)) {
                DialogUtils.createDialog(activity, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startDownload(info.getTitle(), info.getVideoUrl(), info.getUserId(), info.getUserKey());
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, "网络提示", "提示：非WIFI模式会耗费手机流量，建议您在WIFI模式下载",
                        "继续下载", "取消");
            } else {
                startDownload(info.getTitle(), info.getVideoUrl(), info.getUserId(), info.getUserKey());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始下载视屏
     */
    public void startDownload(String title, String url, String userId, String userKey) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        if (DeviceInfo.debugEnabled) {
            ToastUtils.getInstance().showToast(appContext, userKey);
        }
        try {
            if (downloadBinder.isIdle()) {
                // 如果当前没有下载任务，则启动一个
                Intent startIntent = new Intent(appContext, DownloadService.class);
                startIntent.putExtra("title", title);
                startIntent.putExtra("videourl", url);
                startIntent.putExtra("userid", userId);
                startIntent.putExtra("userkey", userKey);
                if (TextUtils.isEmpty(userId)) {
                    startIntent.putExtra("iscc", false);
                    startIntent.putExtra("downloadurl", url);
                }
                activity.startService(startIntent);
                currentTitle = title;
            } else {
                if (title.equals(currentTitle)) {
                    switch (downloadBinder.getStatus()) {
                        case 200:
                            // 暂停下载
                            downloadBinder.pause();
                            break;
                        case 300:
                            // 继续下载
                            downloadBinder.updateDownload(false, url);
                            break;
                        default:
                            break;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除任务
     */
    public void deleteTask(DownloadInfo info) {
        if (info == null || TextUtils.isEmpty(info.getTitle())) {
            return;
        }
        try {
            String title = info.getTitle();
            String savePath = info.getVideoPath();
            int status = info.getStatus();
            // 如果有在下载则先停止
            if (!downloadBinder.isIdle() && title.equals(currentTitle)) {
                downloadBinder.stop();
            }
            // 删除sdk库任务记录
            SdkDownloadManager.getInstance(getActivity()).deleteTask(title);
            // 删除结束下载记录
            DownloadDbManager.remove(title);
            // 删除本地文件
            DownloadFileUtils.deleteVideoFile(title, savePath);

            if (mediaPlayer != null) {
                // 删除时先停正在播放的mp3
                controlMp3("stop", -1, null);
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DownloadingFragment.this.refreshData();
                    adapter.notifyDataSetChanged();
                    DownloadingFragment.this.listView.invalidate();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces a DownloadManager task with a fresh copy that has the same URL, file name and title
     * and no saved progress, then refreshes the list. With no network only a notice is shown. On
     * mobile data, cancel calls DownloadManager.pause on the task passed in, and continue does
     * nothing more.
     */
    public void reDownloadTask(final DownloadTask task) {
        if (task == null) {
            return;
        }

        DownloadManager.getInstance(appContext).removeTask(task);
        DownloadManager.getInstance(appContext).deleteRecord(task);
        DownloadTask clone = new DownloadTask(task.getUrl(), null, task.getFileName(), task.getTitle(), null, null, null);
        DownloadManager.getInstance(appContext).addTask(clone, false);

        refreshData();
        adapter.notifyDataSetChanged();
        listView.invalidate();

        // 启动继续下载任务
        try {
            // 检查网络
            if (!NetWorkHelper.isNetworkAvailable(appContext)) {
                DialogUtils.createDialog(activity, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, null, "提示", "请确认你的网络是否连接？", "知道了", "");
                return;
            }
            // 手机网络
            if (!NetWorkHelper.isWifi(appContext)) {
                DialogUtils.createDialog(activity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DownloadManager.getInstance(appContext).pause(task);
                    }
                },
                        "网络提示", "提示：非WIFI模式会耗费手机流量，建议您在WIFI模式下载", "继续下载", "取消");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 暂停继续当前任务
     */
    public void toggleTask(final DownloadTask task) {
        if (task == null) {
            return;
        }
        try {
            DownloadState state = task.getState();
            switch (state) {
                case INITIALIZE:
                    DownloadManager.getInstance(appContext).startTask(task, false);
                    break;
                case DOWNLOADING:
                    Log.i("DownloadingFragment","DOWNLOADING pause " + task.getFileName());
                    DownloadManager manager = DownloadManager.getInstance(appContext);
                    AsyncTask asyncTask = manager.getAsyncTask(task);
                    if (asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                        DownloadManager.getInstance(appContext).pause(task);
                    } else {
                        DownloadManager.getInstance(appContext).startTask(task, false);
                    }
                    break;
                case FAILED:
                    Log.i("DownloadingFragment","FAILED continue " + task.getFileName());
                    DownloadManager.getInstance(appContext).startTask(task, false);
                    break;
                case PAUSE:
                    // 继续下载
                    Log.i("DownloadingFragment","PAUSE continue " + task.getFileName());
                    DownloadManager.getInstance(appContext).startTask(task, false);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除任务
     */
    public void deleteDownloadTask(DownloadTask task) {
        if (task == null) {
            return;
        }
        try {
            DownloadManager.getInstance(appContext).removeTask(task);
            if (DownloadDbManager.contains(task.getTitle())) {
                // 删除新版数据库数据
                DownloadInfo info = DownloadDbManager.get(task.getTitle());
                info.setDownloader((DownloadTask) null);
                DownloadDbManager.update(info);
            }

            if (mediaPlayer != null) {
                // 删除时先停正在播放的mp3
                controlMp3("stop", -1, null);
            }

            // 删除本地文件
            String filePath = task.getSaveDir() + File.separator + task.getFileName();
            Log.d("DownloadingFragment",filePath);
            FileUtils.deleteFile(filePath);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DownloadingFragment.this.refreshData();
                    adapter.notifyDataSetChanged();
                    DownloadingFragment.this.listView.invalidate();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles only menu items in group 20000000; any other item returns false. ListView positions
     * include the header row, so the header count is subtracted: position 3 with one header
     * becomes adapter item 2.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        if (menuItem.getGroupId() != 20000000) {
            return false;
        }
        ContextMenuInfo contextMenuInfo = menuItem.getMenuInfo();
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
        int position = info.position - listView.getHeaderViewsCount();

        deleteTask((DownloadInfo) adapter.getItem(position));

        return getUserVisibleHint();
    }

    /**
     * Releases what onCreateView set up: the service binding, the timer and its task, the three
     * download receivers, the network receiver and the phone listener.
     */
    @Override
    public void onDestroy() {
        activity.unbindService(serviceConnection);
        refreshTask.cancel();
        timer.cancel();
        bound = false;

        activity.unregisterReceiver(downloadingReceiver);
        activity.unregisterReceiver(downloadedReceiver);
        activity.unregisterReceiver(stopReceiver);
        // 注销网络变化接收器
        unregisterNetworkReceiver();
        stopListenPhoneState();
        super.onDestroy();
    }

    /**
     * After one second, restarts the first downloading row through startDownload and counts the
     * attempt. The row is read when the runnable runs, not when the error arrived. Nothing happens
     * if the list is empty by then.
     */
    private void retryDownload(final int errorCode) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    if (downloadingTasks.isEmpty()) {
                        return;
                    }
                    Log.i("DownloadingFragment", "ErrorCode to restart--->" + errorCode + " -- " + errorRetryCount);
                    currentTitle = downloadingTasks.get(0).getTitle();
                    startDownload(downloadingTasks.get(0).getTitle(), downloadingTasks.get(0).getVideoUrl(),
                            downloadingTasks.get(0).getUserId(), downloadingTasks.get(0).getUserKey());
                    errorRetryCount++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    /**
     * Points the manager's callbacks for this task at a new DownloadListener, replacing any
     * earlier listener for that task.
     */
    public void bindDownloadListener(DownloadTask task) {
        try {
            DownloadManager manager = DownloadManager.getInstance(getActivity());
            manager.setListener(task, new DownloadListener(task));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Stops the mp3 when the view goes away, since the player outlives the list that shows it. If
     * playingTitle is empty, controlMp3 returns early, and the assignment below still drops the
     * reference.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mediaPlayer != null) {
            controlMp3(playingTitle, -1, playingPath);
            mediaPlayer = null;
            if (adapter != null) {
                adapter.clearPlayingPosition();
            }
        }
    }

    /**
     * Redraws the rows and the storage and path text, which can change while the screen is in the
     * background.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            listView.invalidate();
        }
        refreshPathInfo();
    }

    /**
     * Operate -1 stops and releases the player, 0 pauses it, and any other value plays. With
     * nothing loaded, a new looping player prepares path/title.mp3, or the download path when path
     * is empty, so ("song", 1, null) plays <downloadPath>/song.mp3. The same title resumes, and a
     * different title resets the player and loads the new file. A failure releases everything and
     * clears the adapter's playing mark.
     */
    public void controlMp3(String title, int operate, String path) {
        Log.i("DownloadingFragment", "title----" + title + "---type---" + operate);
        if (TextUtils.isEmpty(title)) {
            return;
        }
        try {
            if (operate == -1) {
                // 停止并释放播放器
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    playingTitle = null;
                    playingPath = null;
                }
            } else if (operate == 0) {
                // 暂停语音
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
            } else {
                // 继续播放语音
                try {
                    if (TextUtils.isEmpty(playingTitle)) {
                        warnIfVolumeZero();
                        playingTitle = title;
                        playingPath = path;
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setLooping(true);
                        if (!TextUtils.isEmpty(path)) {
                            mediaPlayer.setDataSource(path + "/" + title + ".mp3");
                        } else {
                            mediaPlayer.setDataSource(DownloadFileUtils.getDownloadPath() + "/" + title + ".mp3");
                        }
                        // prepare is synchronous, so start can run right after it.
                        mediaPlayer.prepare();
                    } else if (playingTitle.equals(title)) {
                        // 是在当前页面语音，但是是暂停状态
                        if (mediaPlayer != null) {
                            mediaPlayer.start();
                        }
                    } else if (mediaPlayer != null) {
                        // 换个文件，继续语音
                        warnIfVolumeZero();
                        playingTitle = title;
                        playingPath = path;
                        mediaPlayer.reset();
                        if (!TextUtils.isEmpty(path)) {
                            mediaPlayer.setDataSource(path + "/" + title + ".mp3");
                        } else {
                            mediaPlayer.setDataSource(DownloadFileUtils.getDownloadPath() + "/" + title + ".mp3");
                        }
                        mediaPlayer.prepare();
                    }

                    // Every play path ends here; for a same-title resume this calls start a second
                    // time on the running player.
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                    }
                } catch (Exception e) {
                    // 播放失败时释放播放器，继续刷新列表
                    e.printStackTrace();
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    playingTitle = null;
                    playingPath = null;
                    adapter.clearPlayingPosition();
                }
            }
            // Redraws the rows after any operation so the play and pause icons match the player.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the music stream volume, the one the player uses. At zero, a hint is toasted one
     * second later.
     */
    private void warnIfVolumeZero() {
        AudioManager audio = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        int volumen = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (volumen == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.getInstance().showToast(appContext, "调大音量才能听到声音哦~");
                }
            }, 1000);
        }
    }

    /**
     * 网络状态变化监听器，用于判断网络是否正常
     */
    public class NetworkConnectChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // 当有wifi连接改变时调用
                Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (null != parcelableExtra)
                {
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    NetworkInfo.State state = networkInfo.getState();
                    if (state == NetworkInfo.State.CONNECTED) {
                        // 连上wifi后继续下载
                        resumeDownloads();
                    }
                }
            }
        }
    }

    /**
     * Holds the row index and progress from the last update across messages. That way progress
     * that has not changed since the last tick causes no database write and no redraw.
     */
    private static class UiHandler extends WeakHandler<DownloadingFragment> {

        private int lastIndex = -1;
        private int lastProgress = 0;

        public UiHandler(DownloadingFragment tFragment) {
            super(tFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            DownloadingFragment fragment = getOwner();
            if (fragment == null) {
                return;
            }
            String currentTitle = (String) msg.obj;
            if (currentTitle != null && !fragment.downloadingTasks.isEmpty()) {
                // 定位正在下载的任务
                // The row is searched for again on every message. If no row matches, lastIndex
                // stays -1.
                lastIndex = -1;
                findTaskPosition(currentTitle, fragment);
                // Progress 0 or a title with no row leaves the list untouched.
                int currentProgress = fragment.downloadBinder.getProgress();
                if (currentProgress > 0 && lastIndex != -1) {
                    if (lastProgress == currentProgress) {
                        return;
                    }
                    lastProgress = currentProgress;
                    // findTaskPosition returns an index from indexOf, so the value stays below the
                    // list size; the step back only covers an index equal to the size.
                    if (lastIndex == fragment.downloadingTasks.size()) {
                        lastIndex -= 1;
                    }
                    if (lastIndex < fragment.downloadingTasks.size()) {
                        // The row is taken out and put back at the same index after its progress
                        // is set. It is also in allItems, so the adapter shows the new value. Each
                        // change is saved with DownloadDbManager.update.
                        DownloadInfo task = fragment.downloadingTasks.remove(lastIndex);
                        task.setProgress(fragment.downloadBinder.getProgress());
                        task.setProgressText(fragment.downloadBinder.getProgressText());
                        // 更新进度到数据库
                        DownloadDbManager.update(task);
                        fragment.downloadingTasks.add(lastIndex, task);
                        fragment.adapter.notifyDataSetChanged();
                        fragment.listView.invalidate();
                    }
                }
                super.handleMessage(msg);
            }
        }

        /**
         * Sets lastIndex to the first row whose title equals the given one and stops there.
         * Placeholder rows have an empty title and do not match a real title.
         */
        private void findTaskPosition(String title, DownloadingFragment fragment) {
            if (fragment == null) {
                return;
            }
            Iterator<DownloadInfo> iterator = fragment.downloadingTasks.iterator();
            while(iterator.hasNext()) {
                DownloadInfo task = iterator.next();
                if(task.getTitle().equals(title)) {
                    lastIndex = fragment.downloadingTasks.indexOf(task);
                    return;
                }
            }
        }

    }

    /**
     * 下载状态变化的回调
     */
    class DownloadListener implements DownloadCallback {

        private DownloadTask task;

        public DownloadListener(DownloadTask task) {
            super();
            this.task = task;
        }

        /**
         * Marks the task complete, with downloaded length equal to total and progress 100. It then
         * runs a full refreshData rather than a redraw, so the task leaves the unfinished rows and
         * moves to the finished and mp3 rows.
         */
        @Override
        public void onDownloadFinish(String filePath) {
            Log.d("DownloadingFragment","onDownloadFinish");
            try {
                task.setState(DownloadState.FINISHED);
                task.setDownloadedLength(task.getTotalLength());
                task.setProgress(100);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshData();
                        try {
                            adapter.notifyDataSetChanged();
                            listView.invalidate();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDownloadInit() {
            if (task != null) {
                task.setState(DownloadState.INITIALIZE);
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                            listView.invalidate();
                        }
                    });
                }
            }
        }

        @Override
        public void onDownloadPause() {
            Log.d("DownloadingFragment","onDownloadPause");
            if (task != null) {
                task.setState(DownloadState.PAUSE);
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                            listView.invalidate();
                        }
                    });
                }
            }
        }

        @Override
        public void onDownloadStop() {
            Log.d("DownloadingFragment","onDownloadStop");
            if (task != null) {
                // A stop is shown the same way as a pause, so toggleTask treats the task as
                // resumable.
                task.setState(DownloadState.PAUSE);
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                            listView.invalidate();
                        }
                    });
                }
            }
        }

        @Override
        public void onDownloadFail() {
            Log.d("DownloadingFragment","onDownloadFail");
            if (task != null) {
                task.setState(DownloadState.FAILED);
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                            listView.invalidate();
                        }
                    });
                }
            }
        }

        /**
         * Progress is 100*received/total in long arithmetic, cut to an int. For example, 3,000,000
         * of 12,000,000 bytes gives 25. A total of 0 throws ArithmeticException, which is caught,
         * and then no redraw is posted.
         */
        @Override
        public void onDownloadUpdate(final long received, final long total, long speed) {
            try {
                task.setState(DownloadState.DOWNLOADING);
                task.setDownloadedLength(received);
                task.setTotalLength(total);
                task.setProgress((int) (100 * received / total));
                task.setSpeed((int) speed);
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                            listView.invalidate();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops playback one second after the stop broadcast, then clears the adapter's playing mark
     * and redraws. Nothing is scheduled when no player exists when the broadcast arrives.
     */
    private class PlayerStopReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (mediaPlayer != null) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            controlMp3("stop", -1, null);
                            mediaPlayer = null;
                            if (adapter != null) {
                                adapter.clearPlayingPosition();
                                adapter.notifyDataSetChanged();
                            }
                            if (listView != null) {
                                listView.invalidate();
                            }
                        }
                    }, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On completion it reloads all rows and recomputes the storage figures, since a finished file
     * changes both.
     */
    private class DownloadedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshData();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (listView != null) {
                listView.invalidate();
            }

            refreshPathInfo();
        }
    }

    /**
     * 正在下载的广播接受器
     */
    private class DownloadingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            try {
                if (bound) {
                    bindDownloadService();
                }
                if (intent.getStringExtra("title") != null) {
                    currentTitle = intent.getStringExtra("title");
                }
                int status = intent.getIntExtra("status", -1);
                if (status == 200) {
                    currentTitle = null;
                }

                refreshData();
                adapter.notifyDataSetChanged();
                listView.invalidate();

                // When no downloading rows remain, handling falls through to the error checks
                // below.
                if (status == 400) {
                    try {
                        DownloadDbManager.loadAll();
                    } catch (Exception e) {
                        // 忽略数据库刷新异常
                    }
                    if (!downloadingTasks.isEmpty()) {
                        currentTitle = downloadingTasks.get(0).getTitle();
                        Intent startIntent = new Intent(context, DownloadService.class);
                        String videoUrl =  downloadingTasks.get(0).getVideoUrl();
                        String userId =  downloadingTasks.get(0).getUserId();
                        String userKey =  downloadingTasks.get(0).getUserKey();
                        startIntent.putExtra("title", currentTitle);
                        startIntent.putExtra("videourl", videoUrl);
                        startIntent.putExtra("userid", userId);
                        startIntent.putExtra("userkey", userKey);
                        Log.d("DownloadingFragment", "onReceive: " + "userid " + userId + " videourl " + videoUrl);
                        if (TextUtils.isEmpty(userId)) {
                            startIntent.putExtra("iscc", false);
                            startIntent.putExtra("downloadurl", videoUrl);
                        }
                        activity.startService(startIntent);
                        return;
                    }
                }
                // errorMessage and errorProgress are read but not used by any branch.
                int errorCode = intent.getIntExtra("errorCode", -1);
                String errorMsg = intent.getStringExtra("errorMessage");
                int errorProgress = intent.getIntExtra("errorProgress", -1);
                // Network and process failures are retried until errorRetryCount equals
                // retryLimit; at that point the counter resets and a toast is shown.
                if (errorCode == ErrorCode.NETWORK_ERROR.Value()) {
                    // 网络异常重试
                    Log.i("DownloadingFragment", "ErrorCode--->" + errorCode);
                    if (errorRetryCount == retryLimit) {
                        Log.i("DownloadingFragment", "ErrorCode--网络异常，请检查 111->" + errorCode);
                        errorRetryCount = 0;
                        ToastUtils.getInstance().showToast(context, "网络异常，请检查");
                    } else {
                        retryDownload(errorCode);
                    }
                } else if (errorCode == ErrorCode.PROCESS_FAIL.Value()) {
                    // 下载过程中失败异常重试
                    if (errorRetryCount == retryLimit) {
                        Log.i("DownloadingFragment", "ErrorCode--网络异常，请检查 222->" + errorCode);
                        errorRetryCount = 0;
                        ToastUtils.getInstance().showToast(context, "网络异常，请检查");
                    } else {
                        retryDownload(errorCode);
                    }
                } else if (errorCode == ErrorCode.INVALID_REQUEST.Value()) {
                    ToastUtils.getInstance().showToast(context, "下载失败，请检查帐户信息");
                } else if (errorCode == ErrorCode.IO_ERROR.Value()) {
                    // 文件读写错误
                    if (errorRetryCount == retryLimit) {
                        errorRetryCount = 0;
                        DialogUtils.createDialog(getHostActivity(),new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (downloadingTasks != null && downloadingTasks.size() > 0) {
                                    Videoinfo videoinfo = new Videoinfo();
                                    videoinfo.vid = downloadingTasks.get(0).getVideoId();
                                    videoinfo.siteid = downloadingTasks.get(0).getUserKey();
                                    videoinfo.title = downloadingTasks.get(0).getTitle();
                                    videoinfo.pic = downloadingTasks.get(0).getPic();
                                    ActivityNavigator.playVideo(getActivity(), videoinfo);
                                    if (!TextUtils.isEmpty(downloadingTasks.get(0).getTitle())) {
                                        deleteTask(downloadingTasks.get(0));
                                    }
                                } else {
                                    ToastUtils.getInstance().showToast(getActivity(), "请删除后重新去播放页下载");
                                }
                            }
                        }, null, "", "文件下载失败，是否要重新下载", "确定", "取消");

                    } else {
                        retryDownload(errorCode);
                    }
                } else if (errorCode == ErrorCode.STATE_ERROR.Value()) {
                    if (errorRetryCount == retryLimit) {
                        errorRetryCount = 0;
                        DialogUtils.createDialog(getHostActivity(),new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (downloadingTasks != null && downloadingTasks.size() > 0) {
                                    Videoinfo videoinfo = new Videoinfo();
                                    videoinfo.vid = downloadingTasks.get(0).getVideoId();
                                    videoinfo.siteid = downloadingTasks.get(0).getUserKey();
                                    videoinfo.title = downloadingTasks.get(0).getTitle();
                                    videoinfo.pic = downloadingTasks.get(0).getPic();
                                    ActivityNavigator.playVideo(getActivity(), videoinfo);
                                    if (!TextUtils.isEmpty(downloadingTasks.get(0).getTitle())) {
                                        deleteTask(downloadingTasks.get(0));
                                    }
                                } else {
                                    ToastUtils.getInstance().showToast(getActivity(), "请删除后重新去播放页下载");
                                }
                            }
                        }, null, "", "文件下载失败，是否要重新下载", "确定", "取消");
                    } else {
                        retryDownload(errorCode);
                    }
                }
            } catch (Exception e) {
                // 忽略广播处理中的异常
            }
        }
    }

    /**
     * Reports whether the screen is on, and false when the system call fails.
     */
    private boolean isScreenOn2() {
        boolean screenState = false;
        try {
            PowerManager pm = (PowerManager) appContext
                    .getSystemService(Context.POWER_SERVICE);
            screenState = pm.isScreenOn();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenState;
    }

    /**
     * Stops playback when the app has left the foreground while the screen is on. With the screen
     * off the condition is false, so playback continues.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (!AppUtil.isAppInForeground() && isScreenOn2()) {
            controlMp3(playingTitle, -1, null);
        }
    }

    /**
     * 来电接听监听
     */
    class PhoneCallListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            Log.i("DownloadingFragment", "[Listener]电话号码:" + incomingNumber);

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.i("DownloadingFragment", "[Listener]电话挂断:" + incomingNumber);
                    if (mediaPlayer != null && !TextUtils.isEmpty(playingTitle)) {
                        controlMp3(playingTitle, 1, playingPath);
                    }
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.i("DownloadingFragment", "[Listener]通话中:" + incomingNumber);
                    break;

                case TelephonyManager.CALL_STATE_RINGING:
                    Log.i("DownloadingFragment", "[Listener]等待接电话:" + incomingNumber);
                    if (mediaPlayer != null && !TextUtils.isEmpty(playingTitle)) {
                        controlMp3(playingTitle, 0, playingPath);
                    }
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

    /**
     * Registers once per fragment. A non-null listener means registration was already tried, and
     * stopListenPhoneState does not reset it.
     */
    public void listenPhoneState() {
        if (phoneCallListener != null) return;
        try {
            phoneCallListener = new PhoneCallListener();
            TelephonyManager tm = (TelephonyManager) GlobalApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the telephony service for LISTEN_NONE, which ends the callbacks but keeps the listener
     * object.
     */
    public void stopListenPhoneState() {
        try {
            if (phoneCallListener != null) {
                TelephonyManager tm = (TelephonyManager) GlobalApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
                tm.listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 改变路径时刷新空间占用信息
     */
    public void refreshPathInfo() {
        try {
            computeSizes();
            updateStorageInfo(totalSize, usedSize);
            TextView tvEmptyPath = (TextView) emptyView.findViewById(R.id.tvEmptyPath);
            tvEmptyPath.setText(getActivity().getResources().getString(R.string.path, DownloadFileUtils.getDownloadPath()));
            pathText.setText(getActivity().getResources().getString(R.string.path, DownloadFileUtils.getDownloadPath()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 路径改变时刷新ROM占用信息
     */
    private void updateStorageInfo(double t, long p) {
        try {
            Log.i("DownloadingFragment", "Path--->" + DownloadFileUtils.getDownloadPath());
            String percent = StringUtils.formatDecimal(t) + "M";
            long freeSize = StorageUtils.getAvailableSize(DownloadFileUtils.getDownloadPath());
            romProgressBar.setMax(100);
            if (p + freeSize != 0) {
                romProgressBar.setProgress((int) (100 * p / (p + freeSize)));
            } else {
                romProgressBar.setProgress(100);
            }
            StorageUtils.checkStorageSpace(getActivity(), 10485760L);
            String sizeContent = StorageUtils.formatSize(freeSize);
            if (romText != null) {
                romText.setText("占用空间" + percent + ",可用空间" + sizeContent);
            }
            if (emptyRomText != null) {
                emptyRomText.setText("占用空间0M,可用空间" + sizeContent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (romProgressBar != null) {
                romProgressBar.setProgress(0);
            }
            if (romText != null) {
                romText.setText("占用空间0M,可用空间0M");
            }
            if (emptyRomText != null) {
                emptyRomText.setText("占用空间0M,可用空间0M");
            }
        }
    }

    /**
     * 计算总空间和使用空间
     */
    private void computeSizes() {
        totalSize = 0;
        usedSize = 0;
        List<DownloadInfo> allDownloadTasks = DownloadDbManager.getAll();
        for (DownloadInfo info : allDownloadTasks) {
            if (info.getStatus() == 400) {
                String folder = info.getVideoPath();
                String savePath = "";
                if (TextUtils.isEmpty(folder)) {
                    savePath = DownloadFileUtils.getDownloadPath() + "/".concat(info.getTitle()) + ".mp4";
                } else {
                    savePath = folder + "/".concat(info.getTitle()) + ".mp4";
                }
                // 计算已完成视屏占用空间
                try {
                    usedSize += DownloadFileUtils.getFileLength(new File(savePath));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 计算总空间大小
                String fileSize = info.getVideoSize();
                // A size that fails to parse throws out of the whole method, and refreshPathInfo's
                // catch then skips the storage update.
                if (!TextUtils.isEmpty(fileSize)
                        && !TextUtils.isEmpty(fileSize)) {
                    if (!fileSize.equals("0M")) {
                        String sizeS = StringUtils.stripSizeUnit(fileSize);

                        totalSize += Double.parseDouble(sizeS);
                    } else {
                        try {
                            totalSize += DownloadFileUtils.getFileSize(savePath, 3);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        List<DownloadTask> finishedList = DownloadManager.getInstance(getActivity()).getFinishedTasks();
        for (DownloadTask t : finishedList) {
            totalSize += DownloadFileUtils.convertSize(t.getSize(), 3);
            usedSize += t.getSize();
        }
    }

    /**
     * 注销网络接收器
     */
    private void unregisterNetworkReceiver() {
        getActivity().unregisterReceiver(networkReceiver);
    }

    /**
     * 注册网络接收器
     */
    private void registerNetworkReceiver() {
        networkReceiver = new NetworkConnectChangedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);// 监听wifi是开关变化的状态
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);// 监听wifi连接状态广播,是否连接了一个有效路由
        getActivity().registerReceiver(networkReceiver, filter);
    }

    /**
     * Only the first result is checked. A grant triggers the same loading and resume that
     * onCreateView skipped.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i("DownloadingFragment","Activity-onRequestPermissionsResult() PermissionsManager.notifyPermissionsChange()");
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                refreshData();
                // 启动继续下载任务
                resumeDownloads();
        }
    }

    /**
     * Counts selectable units the same way selectAll does: one for a non-empty title and one for a
     * downloader, so a row can count twice. Toggles compare their totals with this to update the
     * select-all label.
     */
    private int countSelectable() {
        int filesCount = 0;
        int tasksCount = 0;
        for (int i = 0; i < allItems.size(); i++) {
            if (allItems.get(i) != null && !TextUtils.isEmpty(allItems.get(i).getTitle())) {
                filesCount++;
            }
            if (allItems.get(i) != null && allItems.get(i).getDownloader() != null) {
                tasksCount++;
            }
        }
        return filesCount + tasksCount;
    }

    /**
     * File taps from the adapter; the position indexes allItems.
     */
    @Override
    public void onItemSelected(int position) {
        toggleFileSelection(position);
    }

    /**
     * Task taps from the adapter; the position indexes allItems.
     */
    @Override
    public void onItemToggled(int position) {
        toggleTaskSelection(position);
    }

    /**
     * Flips the row's own checked flag, adds it to or removes it from selectedFiles, and moves the
     * count by one. Positions past the end are ignored: with 3 rows, position 3 fails the size-1
     * check. Select-all reads as active once every selectable unit is checked.
     */
    private void toggleFileSelection(int position) {
        if (allItems == null || allItems.size() - 1 < position || allItems.get(position) == null) {
            return;
        }
        if (allItems.get(position).checked == 0) {
            allItems.get(position).checked = 1;
            selectedFiles.add(allItems.get(position));
            checkedFileCount++;
        } else {
            allItems.get(position).checked = 0;
            selectedFiles.remove(allItems.get(position));
            checkedFileCount--;
        }
        if (checkedFileCount + checkedTaskCount == countSelectable()) {
            selectAllView.setText("取消全选");
            allSelected = true;
        } else {
            selectAllView.setText("全选");
            allSelected = false;
        }
        updateDeleteCount();
        adapter.notifyDataSetChanged();
    }

    /**
     * Works the same way, but on the downloader's checked flag, which is separate from the row's.
     * Rows without a downloader are ignored.
     */
    private void toggleTaskSelection(int position) {
        if (allItems == null || allItems.size() - 1 < position || allItems.get(position) == null || allItems.get(position).getDownloader() == null) {
            return;
        }
        if (allItems.get(position).getDownloader().checked == 0) {
            allItems.get(position).getDownloader().checked = 1;
            selectedTasks.add(allItems.get(position));
            checkedTaskCount++;
        } else {
            allItems.get(position).getDownloader().checked = 0;
            selectedTasks.remove(allItems.get(position));
            checkedTaskCount--;
        }
        if (checkedFileCount + checkedTaskCount == countSelectable()) {
            selectAllView.setText("取消全选");
            allSelected = true;
        } else {
            selectAllView.setText("全选");
            allSelected = false;
        }
        updateDeleteCount();
        adapter.notifyDataSetChanged();
    }

    /**
     * The pending row goes second when rows exist, so [A, B] becomes [A, P, B]; in an empty list
     * it becomes the only row.
     */
    private void insertPendingItem() {
        if (pendingItem != null) {
            if (allItems.size() > 0) {
                allItems.add(1, pendingItem);
                adapter.notifyDataSetChanged();
            } else {
                allItems.add(0, pendingItem);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
