/*
 * Runs one video download at a time as an Android service. onStartCommand takes a title and
 * download URL from the intent, reuses or builds a downloader for that title, attaches the
 * listener and starts it; the listener turns callbacks into broadcasts on the downloading and
 * downloaded actions and copies status and progress into the DownloadDbManager record for that
 * title. Bound clients use DownloadBinder to read the current title and progress and to drive the
 * downloader. resetState returns the instance to idle so the next start command can begin a new
 * download.
 */
package com.bokecc.dance.sdk;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.bokecc.basic.download.SdkDownloadManager;
import com.bokecc.basic.utils.DownloadFileUtils;
import com.bokecc.basic.utils.FormatUtils;
import com.bokecc.sdk.mobile.exception.DreamwinException;

import java.io.File;
import java.util.HashMap;

/**
 * 视频下载服务
 */
public class DownloadService extends Service {
    /**
     * Title of the active download; it keys both downloaderMap and the DownloadDbManager record
     * and goes into every broadcast except the cancel one.
     */
    private String title;
    private String savePath;
    /**
     * Static, so a downloader built for a title outlives this service instance and is reused on
     * the next start for that title; the entry is removed only when state 400 is handled.
     */
    public static HashMap<String, com.bokecc.sdk.mobile.a.b> downloaderMap = new HashMap<String, com.bokecc.sdk.mobile.a.b>();
    private com.bokecc.sdk.mobile.a.b downloader;

    private File downloadFile;
    private int progress;
    private String progressText;
    private String totalSizeText;
    private final int maxConnections = 10;
    private final String TAG = getClass().getSimpleName();
    /**
     * True while no download runs; progress callbacks are ignored until onStartCommand sets it
     * false, and resetState sets it back.
     */
    private boolean idle = true;
    private DownloadBinder binder = new DownloadBinder();
    private com.bokecc.sdk.mobile.a.a listener = new com.bokecc.sdk.mobile.a.a() {

        @Override
        public void a(String vid, int state) {
            Intent intent = new Intent("com.evdaro.basic.download.service.downloading");
            intent.putExtra("status", state);
            intent.putExtra("title", title);

            // Saved before any broadcast goes out, so a receiver reading the record from
            // DownloadDbManager sees the new status. States other than 200, 300 and 400 are saved
            // but not broadcast.
            saveStatus(state);

            switch (state) {
                case 200:
                    sendBroadcast(intent);
                    Log.i(TAG, "download");
                    break;
                case 300:
                    sendBroadcast(intent);
                    Log.i(TAG, "pause");
                    break;
                case 400:
                    // State 400 ends the download: the service stops, fields are reset so the
                    // binder reports idle, the downloaded action and then the state broadcast are
                    // sent, and the map entry is dropped so a later start for this title builds a
                    // new downloader.
                    stopSelf();
                    resetState();
                    Intent single = new Intent(
                            "com.evdaro.basic.download.service.downloaded");
                    single.putExtra("title", title);
                    sendBroadcast(single);
                    sendBroadcast(intent);

                    // The record may be null here if the title was never added to
                    // DownloadDbManager.
                    DownloadInfo downloadInfo = DownloadDbManager.get(title);
                    SdkDownloadManager.getInstance(DownloadService.this).onDownloadFinished(downloadInfo);

                    downloaderMap.remove(title);

                    Log.i(TAG, "download finished.");
                    break;
            }
        }

        @Override
        public void a(long finished, long total, String vid) {
            Log.i("Download exception",
                    "video total Size " + FormatUtils.formatSizeMb(total).concat("M"));
            Log.i("Download exception",
                    "video download Size " + FormatUtils.formatSizeMb(finished).concat(" M / "));
            if (idle) {
                return;
            }

            totalSizeText = FormatUtils.formatSizeMb(total).concat("M");
            // Percentage by double division, e.g. 30 of 120 bytes gives 25. With finished and
            // total both 0 the result is NaN, which the int cast makes 0; with total 0 and
            // finished above 0 it is infinity, cast to Integer.MAX_VALUE, and the guard below then
            // keeps the previous text.
            progress = (int) ((double) finished / total * 100);
            if (progress <= 100) {
                progressText = FormatUtils.formatSizeMb(finished).concat(" M / ")
                        .concat(FormatUtils.formatSizeMb(total).concat(" M"));
            }
        }

        @Override
        public void a(DreamwinException e, int state) {
            Log.i("Download exception",
                    e.getErrorCode().Value() + " : " + title);
            stopSelf();
            saveStatus(state);
            Intent error = new Intent("com.evdaro.basic.download.service.downloading");
            error.putExtra("errorCode", e.getErrorCode().Value());
            error.putExtra("errorMessage", e.getMessage());
            error.putExtra("errorProgress", progress);
            error.putExtra("title", title);
            sendBroadcast(error);
        }

        @Override
        public void a(String vid) {
            Log.i(TAG, "cancel download, title: " + title + ", videoId: "
                    + vid);
            stopSelf();
            resetState();

            Intent canceled = new Intent(
                    "com.evdaro.basic.download.service.downloading");
            canceled.putExtra("status", 400);
            sendBroadcast(canceled);
        }
    };

    /**
     * Lets bound clients read the fields of the current download and forward calls to the active
     * downloader; the control methods do nothing while no downloader is set.
     */
    public class DownloadBinder extends Binder {
        public String getTitle() {
            return title;
        }

        public int getProgress() {
            return progress;
        }

        public String getProgressText() {
            return progressText;
        }

        public boolean isIdle() {
            return idle;
        }

        public void pause() {
            if (downloader != null) {
                downloader.c();
            }
        }

        /**
         * Passes the flag and, when not empty, a new URL to the downloader, then calls b() if it
         * reports 100 or d() if it reports 300; other codes leave it alone.
         */
        public void updateDownload(boolean url_expired, String download_url) {
            if (downloader != null) {
                downloader.a(url_expired);
                if (!TextUtils.isEmpty(download_url)) {
                    downloader.a(download_url);
                }
                if (downloader.a() == 100) {
                    downloader.b();
                }

                if (downloader.a() == 300) {
                    downloader.d();
                }
            }
        }

        public void stop() {
            if (downloader != null) {
                downloader.e();
            }
        }

        /**
         * Reports 100 while no downloader exists, the same code the start broadcast sends.
         */
        public int getStatus() {
            int wating = downloader == null ? 100 : downloader
                    .a();
            return wating;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG, "onBind");
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Log.e(TAG, "onRebind");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes Android call onRebind when clients bind again to this running
        // instance.
        Log.e(TAG, "onUnbind");
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY on every early return asks Android to recreate the service after it is
        // killed; a recreated start with a null intent returns here.
        if (intent == null) {
            Log.i(TAG, "intent is null.");
            return START_STICKY;
        }

        // One download per instance: a start for another title while a downloader is active is
        // ignored.
        if (downloader != null) {
            Log.i(TAG, "downloader exists.");
            return START_STICKY;
        }

        title = intent.getStringExtra("title");
        if (title == null) {
            Log.i(TAG, "title is null");
            return START_STICKY;
        }

        // A downloader left in downloaderMap for this title is reused as is; only when none exists
        // are the target file and the downloadurl extra required.
        downloader = downloaderMap.get(title);
        if (downloader == null) {
            downloadFile = DownloadFileUtils.getVideoFile(title);
            if (downloadFile == null) {
                Log.i(TAG, "File is null");
                return START_STICKY;
            }
            String downloadURL = intent.getStringExtra("downloadurl");
            if (TextUtils.isEmpty(downloadURL)) {
                Log.i(TAG, "downloadurl is null");
                return START_STICKY;
            }
            downloader = new com.bokecc.sdk.mobile.a.b(downloadFile, savePath, "", "",
                    false, downloadURL);
            // The stored definition, when a record exists, is handed to the new downloader; a
            // failure there is printed and the download goes ahead without it.
            try {
                if (DownloadDbManager.get(title) != null) {
                    DownloadInfo downloadInfo = DownloadDbManager.get(title);
                    downloader.a(downloadInfo.getDefinition());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            downloaderMap.put(title, downloader);
        }

        // The listener is attached on every start, reused downloaders included, before b() is
        // called.
        downloader.a(listener);
        downloader.b();

        Intent broadcast = new Intent(
                "com.evdaro.basic.download.service.downloading");
        broadcast.putExtra("status", 100);
        broadcast.putExtra("title", title);
        sendBroadcast(broadcast);

        // Progress callbacks are ignored until this line runs.
        idle = false;
        Log.i(TAG, "Start download service");

        return super.onStartCommand(intent, flags, startId);
    }

    @SuppressLint("NewApi")
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removing the app's task calls e() on the active downloader and clears the fields; the
        // downloaderMap entry stays.
        if (downloader != null) {
            downloader.e();
            resetState();
        }
        super.onTaskRemoved(rootIntent);
    }

    private void resetState() {
        this.progress = 0;
        this.progressText = null;

        this.downloader = null;
        this.idle = true;
    }

    /**
     * 保存下载信息
     *
     * @param status 状态值
     */
    private void saveStatus(int status) {
        // Copies service state into the cached record in memory only; it reaches disk when
        // DownloadDbManager.saveAll or remove next runs. A progress of 0 does not overwrite a
        // stored value, and a missing total size is written as 0M.
        DownloadInfo info = DownloadDbManager.get(title);
        if (info != null) {
            info.setStatus(status);
            if (progress > 0) {
                info.setProgress(progress);
            }
            if (this.progressText != null) {
                info.setProgressText(this.progressText);
            }
            if (!TextUtils.isEmpty(totalSizeText)) {
                info.setVideoSize(totalSizeText);
            } else {
                info.setVideoSize("0M");
            }
            DownloadDbManager.update(info);
        }
    }
}
