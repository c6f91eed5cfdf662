/*
 * Runs the download, favorite and share actions of a player screen for one Videoinfo. Construction
 * registers a receiver, binds DownloadService and rebuilds the static tasks map from the download
 * database, and unbindServices undoes the binding and registration. A download goes from
 * startDownload through checkAndDownload (login, network, Wi-Fi and permission gates) to
 * downloadIfNeeded, which starts the MP3 path (downloadWithMp3Info, then downloadMp3 on
 * DownloadManager) and the video path (downloadVideo through DownloadService, DownloadDbManager
 * and SdkDownloadManager). downloadVideo reads the URL from setPlayUrl and does nothing while none
 * is set. Favorite and share requests go through ApiManager and report back by toast,
 * FavoriteListener or a share screen.
 */
package com.bokecc.dance.player.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bokecc.basic.dialog.DialogUtils;
import com.bokecc.basic.download.DownloadTask;
import com.bokecc.basic.download.DownloadManager;
import com.bokecc.basic.download.SdkDownloadManager;
import com.bokecc.basic.permission.PermissionHelper;
import com.bokecc.basic.rpc.ApiManager;
import com.bokecc.basic.rpc.PageCallback;
import com.bokecc.basic.rpc.ResultListener;
import com.bokecc.basic.social.ThirdPartyLogin;
import com.bokecc.basic.social.WeixinLogin;
import com.bokecc.basic.utils.AccountManager;
import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.basic.utils.DateUtil;
import com.bokecc.basic.utils.TimeUtils2;
import com.bokecc.basic.utils.DownloadFileUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.StorageUtils;
import com.bokecc.basic.utils.StringUtils;
import com.bokecc.basic.utils.ImageUrlUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.Constants2;
import com.bokecc.dance.player.event.Range;
import com.bokecc.dance.sdk.DownloadConstants;
import com.bokecc.dance.sdk.DownloadDbManager;
import com.bokecc.dance.sdk.DownloadInfo;
import com.bokecc.dance.sdk.DownloadService;
import com.bokecc.sdk.mobile.a.b;
import com.ixdatia.datasdk.model.Mp3Rank;
import com.ixdatia.datasdk.model.PlayUrl;
import com.ixdatia.datasdk.model.Videoinfo;
import com.ixdatia.datasdk.model.WXShareModel;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PlayerDownloadController {

    /**
     * Static, so every controller instance shares it. It is keyed by download title:
     * restoreDownloads fills it at construction and downloadVideo adds to it. A later put for the
     * same title replaces the earlier entry.
     */
    public static HashMap<String, b> tasks = new HashMap<String, b>();
    /**
     * Binding is asynchronous, so binder stays null until onServiceConnected runs. The cast sits
     * inside a try, so a binder of another type leaves the field as it was. Disconnection only
     * logs and does not clear binder.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            Log.i("service disconnected", name + "");
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                binder = (DownloadService.DownloadBinder) service;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Read by downloadVideo. A null binder (service not yet connected) is treated like an idle
     * one, and the service is started.
     */
    private DownloadService.DownloadBinder binder;
    private DownloadReceiver receiver;
    private b task;
    private Intent intent;
    private ThirdPartyLogin loginHandler;

    public static final String TAG = PlayerDownloadController.class.getSimpleName();
    private Activity activity;

    private FavoriteListener favoriteListener;

    private boolean isSelfVideo;
    private boolean isPermissionWait = false;

    /**
     * Set while an MP3 info request is in flight. Further downloadWithMp3Info calls that carry a
     * vid are dropped, not queued, until the success or error callback clears it.
     */
    private boolean isFetchMp3 = false;
    /**
     * These three fields keep the values from the last successful Mp3Rank response. A null
     * response or an error leaves them unchanged, so downloadMp3 may use values from an earlier
     * video, or null if no fetch has ever succeeded.
     */
    private String mp3Id = null;
    private String mp3Name = null;
    private String mp3Team = null;

    public PlayerDownloadController(Activity activity) {
        this.activity = activity;
        bindDownloadService();
    }

    public void setFavoriteListener(FavoriteListener favoriteListener) {
        this.favoriteListener = favoriteListener;
    }

    /**
     * Supplies the download URL, cdn_source and definition for downloadVideo.
     */
    private PlayUrl playUrl;

    public void setPlayUrl(PlayUrl playUrl) {
        this.playUrl = playUrl;
    }

    public void startDownload(Videoinfo video, boolean isSelfVideo, Handler playHandler) {
        // Posted before any check, so the event fires even when the storage check or a null video
        // then ends the call.
        postPlayEvent(4, 0);

        // When checkStorageSpace returns true, the call stops with a low-space toast. This happens
        // before the video is checked for null.
        if (StorageUtils.checkStorageSpace(activity, 157286400L)) {
            Toast.makeText(activity, "剩余磁盘空间不足，请删除整理空间后重新下载", Toast.LENGTH_SHORT).show();
            return;
        }

        if (video == null) return;

        // 自己上传的视频按自有视频处理
        if (isOwnVideo(video)) {
            this.isSelfVideo = true;
        } else {
            // The caller's flag applies only when the video's uid differs from the logged-in user
            // id.
            this.isSelfVideo = isSelfVideo;
        }

        checkAndDownload(video, playHandler);
    }

    /**
     * The gates run in this order: login, network, Wi-Fi, then runtime permission. Each failing
     * gate ends the call without downloading. A logged-out user gets a WeChat login, and its
     * result comes back through onActivityResult. With no network, an information dialog with a
     * no-op button is shown. On mobile data, a confirm dialog asks first: "continue" runs the same
     * permission check as the Wi-Fi branch, and "cancel" does nothing.
     */
    public void checkAndDownload(final Videoinfo video, final Handler playHandler) {
        if (video == null) return;
        if (!AccountManager.isLogin()) {
            ToastUtils.getInstance().showToast("请先登录");
            // Kept in a field so onActivityResult can pass the login result on to this handler.
            loginHandler = new WeixinLogin(activity, playHandler);
            loginHandler.share(true);
        } else if (!NetWorkHelper.isNetworkAvailable(activity)) {
            DialogUtils.createDialog(activity, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }, null, "提示", "请确认你的网络是否连接？", "知道了", "");
        } else if (!NetWorkHelper.isWifi(activity)) {
            DialogUtils.createDialog(activity, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // On API 23 and later, the permission is checked at run time. Without
                            // it, a request is made and this tap ends without starting a download.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (!PermissionHelper.hasPermission(activity)) {
                                    isPermissionWait = false;
                                    PermissionHelper.requestPermission(activity);

                                } else {
                                    downloadIfNeeded(video);
                                }
                            } else {
                                downloadIfNeeded(video);
                            }
                        }
                    }, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, "网络提示", "提示：非WIFI模式会耗费手机流量，建议您在WIFI模式下载", "继续下载", "取消");
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!PermissionHelper.hasPermission(activity)) {
                    isPermissionWait = false;
                    PermissionHelper.requestPermission(activity);
                } else {
                    downloadIfNeeded(video);
                }
            } else {
                downloadIfNeeded(video);
            }
        }
    }

    /**
     * Tasks are keyed by urlToKey(mp3url). If that key is already active, nothing new is queued.
     * Otherwise any leftover task under the key is canceled and removed, and a fresh task is
     * added. The "downloaded" broadcast is sent whenever mp3url is present, whether or not a task
     * was added. An empty mp3url only shows the missing-music toast.
     */
    public void downloadMp3(Videoinfo video) {
        if (video == null) return;
        if (!TextUtils.isEmpty(video.mp3url)) {
            if (!DownloadManager.getInstance(activity).isActive(StringUtils.urlToKey(video.mp3url))) {
                DownloadTask downloadTaskInfo2 = DownloadManager.getInstance(activity).getTask(StringUtils.urlToKey(video.mp3url));
                if (downloadTaskInfo2 != null) {
                    DownloadManager.getInstance(activity).cancelTask(downloadTaskInfo2);
                    DownloadManager.getInstance(activity).removeTask(downloadTaskInfo2);
                }
                // The title becomes a file name, so each "/" is turned into "_": a title
                // "Step/Jazz" is saved as "Step_Jazz.mp3".
                String fileName = video.title.replace("/", "_");
                DownloadTask downloadTaskInfo = new DownloadTask(
                        StringUtils.urlToKey(video.mp3url), null, fileName + ".mp3", fileName,
                        null, TimeUtils2.getCurrentTime(), mp3Team,
                        mp3Name, mp3Id, null, TimeUtils2.getCurrentTime());
                DownloadManager.getInstance(activity).addTask(downloadTaskInfo, false);
            }
            Intent tent = new Intent("com.evdaro.basic.download.service.downloaded");
            activity.sendBroadcast(tent);
        } else {
            ToastUtils.getInstance().showToast(activity, "舞曲暂时缺失，会尽快为您补全哦～");
        }
    }

    /**
     * Skips the download when a database record exists for the name and its media file is present.
     * If the file is missing, the stale record is dropped and the download proceeds. It needs a
     * resolvable save file and a non-empty playUrl.url. It then either notifies a busy service or
     * starts it, registers a task in tasks, and writes a DownloadInfo record and queues it on
     * SdkDownloadManager.
     */
    public void downloadVideo(Videoinfo videoinfo) {
        if (null != videoinfo) {
            try {
                /*
                 * 已在下载列表中且本地文件完好时不再重复下载
                 */
                String videoName = videoinfo.title.replace("/", "_");
                if (DownloadDbManager.contains(videoName)) {
                    DownloadInfo downloadTaskInfo = DownloadDbManager.get(videoName);
                    if (!DownloadFileUtils.isMediaFileMissing(downloadTaskInfo.getVideoPath(), videoName, 0)) {
                        return;
                    }
                    DownloadDbManager.remove(videoName);
                }
                File saveFile = DownloadFileUtils.getVideoFile(videoName);
                if (null == saveFile) {
                    ToastUtils.getInstance().showToast(activity, "创建文件失败");
                    return;
                }
                if (playUrl == null) return;
                String downloadUrl = playUrl.url;
                if (TextUtils.isEmpty(downloadUrl)) {
                    ToastUtils.getInstance().showToast(activity, "下载失败，请重新点击下载");
                    return;
                }

                // A binder that is not idle means the service is already working, so only a
                // "downloading" broadcast goes out. Otherwise the service is started with the
                // title, URL and an iscc flag of false.
                if (binder != null && !binder.isIdle()) {
                    Intent downloading = new Intent("com.evdaro.basic.download.service.downloading");
                    activity.sendBroadcast(downloading);
                } else {
                    Intent service = new Intent(activity, DownloadService.class);
                    service.putExtra("title", videoName);
                    service.putExtra("iscc", false);
                    service.putExtra("downloadurl", downloadUrl);
                    activity.startService(service);
                }


                // The third argument is the keyMap entry for the video's site id, or an empty
                // string when the map has no entry for it.
                task = new b(videoinfo.videourl, videoinfo.siteid, DownloadConstants.keyMap.containsKey
                        (videoinfo.siteid) ? DownloadConstants.keyMap.get(videoinfo.siteid).toString() : "", false, downloadUrl);
                task.a(saveFile);
                PlayerDownloadController.tasks.put(videoName, task);

                String cdn_source = playUrl.cdn_source;
                int seq = -1;
                // An empty define keeps seq at -1, and a define of "2" gives 2. A non-numeric
                // define throws here, and the outer catch then ends the call before the record is
                // stored.
                if (!TextUtils.isEmpty(playUrl.define)) {
                    seq = Integer.valueOf(playUrl.define);
                }
                // This record is what the contains check above and restoreDownloads read back on
                // later runs. It is added to the database before being queued.
                DownloadInfo item = new DownloadInfo(videoinfo.vid, videoName, 0, null, 100, new Date(), seq, "", cdn_source, videoinfo.pic, "0M", downloadUrl, DownloadFileUtils.getDownloadPath());
                Log.d(TAG, "cdn_source 000 :" + cdn_source);
                DownloadDbManager.addIfAbsent(item);
                SdkDownloadManager.getInstance(activity).enqueue(item);
            } catch (final Exception e) {
                LogUtils.log(TAG, "下载错误 " + e.getMessage());
            }
        }
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running. restoreDownloads runs right away
     * and does not wait for the binder.
     */
    private void bindDownloadService() {
        receiver = new DownloadReceiver();
        activity.registerReceiver(receiver, new IntentFilter("com.evdaro.basic.download.service.downloading"));
        intent = new Intent(activity, DownloadService.class);
        activity.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        restoreDownloads();
    }

    /**
     * Rebuilds a task for each stored record, skipping those with status 400 and those whose save
     * file cannot be resolved. Because it runs on every construction, each new controller rewrites
     * the shared map's entries for the same titles.
     */
    private void restoreDownloads() {
        List<DownloadInfo> downloadingTasks = DownloadDbManager.getAll();
        for (int i = 0; i < downloadingTasks.size(); i++) {
            DownloadInfo task = downloadingTasks.get(i);
            if (task.getStatus() == 400) continue;
            String title = task.getTitle();
            File saveFile = DownloadFileUtils.getVideoFile(title);
            if (null == saveFile) {
                continue;
            }
            String videoUrl = task.getVideoUrl();
            String userId = task.getUserId();
            String userKey = task.getUserKey();
            b exsitTask = new b(saveFile, videoUrl, userId, userKey, true, "");
            int seq = task.getDefinition();
            // -1 is what downloadVideo stores when no definition was given, so only a stored
            // definition is applied.
            if (seq != -1) {
                exsitTask.a(seq);
            }
            PlayerDownloadController.tasks.put(title, exsitTask);
        }
    }

    /**
     * With an empty vid, downloadMp3 runs at once with whatever MP3 info fields already hold.
     * Otherwise the info is fetched first. downloadMp3 runs from the callback on both success and
     * error, so the MP3 download starts even when the fetch fails.
     */
    public void downloadWithMp3Info(final Videoinfo videoinfo, String vid) {
        if (videoinfo == null) return;
        if (TextUtils.isEmpty(vid)) {
            downloadMp3(videoinfo);
        } else {
            if (!isFetchMp3) {
                isFetchMp3 = true;
                ApiManager.getInstance().request(ApiManager.getBasicService2().getMp3InfoByVid(vid),
                        new ResultListener<Mp3Rank>() {
                            @Override
                            public void onSuccess(Mp3Rank data, PageCallback.PageInfo pageInfo) {
                                isFetchMp3 = false;
                                if (data != null) {
                                    mp3Id = data.id;
                                    mp3Name = data.name;
                                    mp3Team = data.team;
                                }
                                downloadMp3(videoinfo);
                            }

                            @Override
                            public void onError(String msg, int code) {
                                isFetchMp3 = false;
                                downloadMp3(videoinfo);
                            }
                        });
            }
        }
    }

    /**
     * Does nothing when the video has no site id. A database record whose media file is missing is
     * removed and counts as not downloaded. If either check throws, the flags keep their current
     * values and the function carries on. When either part is missing, both paths are started, and
     * each re-checks its own state.
     */
    private void downloadIfNeeded(Videoinfo item) {
        if (item == null || TextUtils.isEmpty(item.siteid)) {
            return;
        }

        boolean mediaDownloaded = false;
        boolean mp3Downloaded = false;
        try {
            if (DownloadDbManager.contains(item.title)) {
                DownloadInfo downloadTaskInfo = DownloadDbManager.get(item.title);
                if (DownloadFileUtils.isMediaFileMissing(downloadTaskInfo.getVideoPath(), item.title, 0)) {
                    DownloadDbManager.remove(item.title);
                    mediaDownloaded = false;
                } else {
                    mediaDownloaded = true;
                }
            }
            // An empty mp3url counts as done, so a video without music needs only the media check.
            if (TextUtils.isEmpty(item.mp3url) || DownloadManager.getInstance(activity).isFinished(StringUtils.urlToKey(item.mp3url))) {
                mp3Downloaded = true;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 两个都已下载
        if (mp3Downloaded && mediaDownloaded) {
            ToastUtils.getInstance().showToast("已下载，去我的-我的下载查看");
        } else {
            ToastUtils.getInstance().showToast("已下载，去我的-我的下载查看");
            downloadWithMp3Info(item, item.vid);
            downloadVideo(item);
        }
    }

    public boolean isOwnVideo(Videoinfo model) {
        boolean result = false;
        if (model != null) {
            // uid is turned into text by string concatenation, so a uid of 123 matches an account
            // id of "123". A null model gives false.
            String user_id = model.uid + "";
            String accountId = AccountManager.getUserId();
            if (user_id != null && user_id.equals(accountId)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Uses the same login gate as downloads. An is_fav of 0 sends a collect request, and any other
     * value sends an uncollect. Only on success is is_fav flipped locally and the listener told
     * the new state.
     */
    public void toggleFavorite(final Videoinfo videoInfo, Handler playHandler) {
        if (videoInfo == null) return;
        if (!AccountManager.isLogin()) {
            ToastUtils.getInstance().showToast("请先登录");
            loginHandler = new WeixinLogin(activity, playHandler);
            loginHandler.share(true);
        } else {
            String vid = videoInfo.vid;
            if (videoInfo.is_fav == 0) {
                ApiManager.getInstance().request(ApiManager.getBasicService2().toCollectList(vid, AccountManager.getUserId()),
                        new ResultListener<Object>() {
                            @Override
                            public void onSuccess(Object data, PageCallback.PageInfo pageInfo) {
                                ToastUtils.getInstance().showToast("收藏成功");
                                videoInfo.is_fav = 1;
                                if (favoriteListener != null) {
                                    favoriteListener.onFavoriteChanged(true);
                                }
                            }

                            @Override
                            public void onError(String msg, int code) {
                                ToastUtils.getInstance().showToast("收藏失败");
                            }
                        });
            } else {
                ApiManager.getInstance().request(ApiManager.getBasicService2().unCollectList(vid, AccountManager.getUserId()),
                        new ResultListener<Object>() {
                            @Override
                            public void onSuccess(Object data, PageCallback.PageInfo pageInfo) {
                                ToastUtils.getInstance().showToast("取消收藏");
                                videoInfo.is_fav = 0;
                                if (favoriteListener != null) {
                                    favoriteListener.onFavoriteChanged(false);
                                }
                            }
                        });
            }
        }
    }

    public void shareVideo(final Videoinfo mInfo, final int dialog_index) {
        if (mInfo == null) return;

        // One-element arrays let the anonymous callback replace these defaults, since captured
        // locals must be final. Each server field overrides its default only when it is non-empty.
        final String[] target_pic = new String[]{mInfo.pic};
        final String[] share_title = new String[]{"给您分享一个好看的视频，" + mInfo.title};
        final String[] share_url = new String[]{ImageUrlUtils.buildShareUrl(mInfo.title, mInfo.vid, mInfo.siteid, "client_share", "dance_android")};

        ApiManager.getInstance().request(ApiManager.getBasicService2().getWeixinShare(mInfo.vid), new ResultListener<WXShareModel>() {
            @Override
            public void onSuccess(WXShareModel data, PageCallback.PageInfo pageInfo) {
                if (data != null) {
                    if (!TextUtils.isEmpty(data.getShare_pic())) {
                        target_pic[0] = data.getShare_pic();
                    }
                    if (!TextUtils.isEmpty(data.getShare_title())) {
                        share_title[0] = data.getShare_title();
                    }
                    // Reset on each non-null response, so an earlier share's values don't carry
                    // over. A null response or the error path skips this reset and uses whatever
                    // these fields last held, null if never set.
                    shareMetaName = "";
                    sharePage = "";
                    if (data.getPlay_share() != null) {
                        if (!TextUtils.isEmpty(data.getPlay_share().getMeta_name())) {
                            shareMetaName = data.getPlay_share().getMeta_name();
                        }
                        if (!TextUtils.isEmpty(data.getPlay_share().getPage())) {
                            sharePage = data.getPlay_share().getPage();
                        }
                    }
                    if (!TextUtils.isEmpty(data.getShare_h5_url())) {
                        share_url[0] = StringUtils.appendShareParams(data.getShare_h5_url(), mInfo.vid, "client_share", "dance_android");
                    }
                }

                // dialog_index picks one of three share entry points. Any other value opens
                // nothing.
                if (dialog_index == Constants2.SHARE_DIALOG) {
                    ActivityNavigator.startShareFull(activity, ImageUrlUtils.getImageUrl(target_pic[0]), share_url[0], "乐舞,咱百姓的舞台", mInfo.vid, share_title[0], "分享到",
                            1, "0", shareMetaName, sharePage);
                } else if (dialog_index == Constants2.SHARE_WITH_PAGE) {
                    Constants2.shareWithPage(activity, ImageUrlUtils.getImageUrl(target_pic[0]), share_url[0], share_title[0], "乐舞,咱百姓的舞台", mInfo.vid, sharePage, shareMetaName);
                } else if (dialog_index == Constants2.SHARE_DIRECT) {
                    Constants2.share(activity, ImageUrlUtils.getImageUrl(target_pic[0]), share_url[0], share_title[0], "乐舞,咱百姓的舞台", mInfo.vid);
                }
            }

            @Override
            public void onError(String msg, int code) {
                // Falls back to the defaults built from the video itself.
                if (dialog_index == Constants2.SHARE_DIALOG) {
                    ActivityNavigator.startShareFull(activity, ImageUrlUtils.getImageUrl(target_pic[0]), share_url[0], "乐舞,咱百姓的舞台", mInfo.vid, share_title[0], "分享到",
                            1, "0", shareMetaName, sharePage);
                } else if (dialog_index == Constants2.SHARE_WITH_PAGE) {
                    Constants2.shareWithPage(activity, ImageUrlUtils.getImageUrl(target_pic[0]), share_url[0], share_title[0], "乐舞,咱百姓的舞台", mInfo.vid, sharePage, shareMetaName);
                } else if (dialog_index == Constants2.SHARE_DIRECT) {
                    Constants2.share(activity, ImageUrlUtils.getImageUrl(target_pic[0]), share_url[0], share_title[0], "乐舞,咱百姓的舞台", mInfo.vid);
                }
            }
        });
    }

    private void postPlayEvent(int currentPlayIndex, int totaPlayIndex) {
        // Posts to the default EventBus, so any subscriber to Range receives the two indexes.
        org.greenrobot.eventbus.EventBus.getDefault().post(new Range(currentPlayIndex, totaPlayIndex));
    }

    /**
     * Undoes what the constructor set up. Both calls share one try block, so an exception from
     * unbindService skips unregisterReceiver.
     */
    public void unbindServices() {
        try {
            if (mConnection != null) {
                activity.unbindService(mConnection);
            }
            if (receiver != null) {
                activity.unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the handler from the most recent login prompt receives results, and every result is
        // passed on to it whatever its request code.
        if (loginHandler != null) {
            loginHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Called only after the server accepts a favorite change, with the new state.
     */
    public interface FavoriteListener {
        void onFavoriteChanged(boolean favourite);
    }

    private class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Fields, not locals, so a share's meta name and page persist into the next shareVideo call.
     */
    private String shareMetaName, sharePage;
}
