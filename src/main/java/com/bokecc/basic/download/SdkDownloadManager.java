/*
 * Keeps the video download queue moving: records live in DownloadDbManager, and active SDK
 * downloaders live in DownloadService.downloaderMap, keyed by title. A video is "active" when its
 * title is in the map. A status-200 record whose title is missing from the map is a leftover that
 * restoreTask turns into a pause. When one video finishes, onDownloadFinished saves it as done,
 * asks the media scanner to index the file, and starts the first waiting record through
 * DownloadService. Titles are the join key between the database and the map, so every method
 * ignores an empty title.
 */
package com.bokecc.basic.download;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.bokecc.basic.utils.MediaScanHelper;
import com.bokecc.dance.sdk.DownloadDbManager;
import com.bokecc.dance.sdk.DownloadInfo;
import com.bokecc.dance.sdk.DownloadService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频下载队列。视频由 DownloadService 通过视频 SDK 的下载器逐个下载，记录保存在 DownloadDbManager
 * 中（100 等待，200 下载中，300 暂停，400 已下载）。这里负责排队、完成后的收尾和启动下一个等待中的视频。
 */
public class SdkDownloadManager {
    private static final String TAG = "SdkDownloadManager";

    /**
     * Lazily created under the class lock in getInstance; the constructor is private.
     */
    private static SdkDownloadManager instance;

    private final Context context;

    public static synchronized SdkDownloadManager getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so this static instance does not hold on to an
            // Activity.
            instance = new SdkDownloadManager(context.getApplicationContext());
        }
        return instance;
    }

    private SdkDownloadManager(Context context) {
        this.context = context;
    }

    /**
     * 当前持有 SDK 下载器的视频记录
     */
    public List<DownloadInfo> getTasks() {
        List<DownloadInfo> result = new ArrayList<>();
        // Loops over a copy of the key set, so changes to the map during the database lookups do
        // not disturb the loop.
        for (String title : new ArrayList<>(DownloadService.downloaderMap.keySet())) {
            DownloadInfo info = DownloadDbManager.get(title);
            if (info != null) {
                result.add(info);
            }
        }
        return result;
    }

    /**
     * 记录为下载中、但已没有下载器的视频（上次进程退出时留下的）
     */
    public List<DownloadInfo> getOldTasks() {
        List<DownloadInfo> result = new ArrayList<>();
        for (DownloadInfo info : DownloadDbManager.getAll()) {
            // 200 is "downloading". It counts as old only when no downloader is registered under
            // that title.
            if (info.getStatus() == 200 && !DownloadService.downloaderMap.containsKey(info.getTitle())) {
                result.add(info);
            }
        }
        return result;
    }

    /**
     * 把遗留的下载中记录改为暂停，点击后可继续下载
     */
    public void restoreTask(DownloadInfo info) {
        if (info == null || TextUtils.isEmpty(info.getTitle())) {
            return;
        }
        // 300 is "paused". The record is updated and then written out with saveAll.
        info.setStatus(300);
        DownloadDbManager.update(info);
        DownloadDbManager.saveAll();
    }

    /**
     * 取消并丢弃该标题的 SDK 下载器
     */
    public void deleteTask(String title) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        // The entry is removed from the map first, so getTasks stops listing it even if the call
        // below throws.
        com.bokecc.sdk.mobile.a.b downloader = DownloadService.downloaderMap.remove(title);
        if (downloader != null) {
            try {
                downloader.e();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 加入下载队列（状态为等待中的记录），并写入数据库
     */
    public void enqueue(DownloadInfo info) {
        if (info == null || TextUtils.isEmpty(info.getTitle())) {
            return;
        }
        // Nothing is started here. Within this class, waiting records are launched only by
        // startNext, after a download finishes.
        DownloadDbManager.addIfAbsent(info);
        DownloadDbManager.saveAll();
    }

    /**
     * 一个视频下载完成：记录标为已下载并保存，通知媒体库，然后开始下一个等待中的视频
     */
    public void onDownloadFinished(DownloadInfo info) {
        // A null info still falls through to startNext, so the queue keeps moving.
        if (info != null) {
            info.setStatus(400);
            info.setProgress(100);
            DownloadDbManager.update(info);
            DownloadDbManager.saveAll();
            String folder = info.getVideoPath();
            if (!TextUtils.isEmpty(folder)) {
                // The finished video is expected at videoPath/title.mp4. It is handed to the media
                // scanner only if that file exists.
                File file = new File(folder, info.getTitle() + ".mp4");
                if (file.exists()) {
                    MediaScanHelper.scanFiles(context, new String[]{file.getAbsolutePath()});
                }
            }
        }
        startNext();
    }

    private void startNext() {
        // Walks the records in getAll order and starts only the first one with status 100
        // (waiting) and a non-empty video URL. The return after startService means one finish
        // launches at most one new download.
        for (DownloadInfo next : DownloadDbManager.getAll()) {
            if (next.getStatus() == 100 && !TextUtils.isEmpty(next.getVideoUrl())) {
                Log.i(TAG, "start next download: " + next.getTitle());
                Intent intent = new Intent(context, DownloadService.class);
                intent.putExtra("title", next.getTitle());
                // The video URL goes into both "videourl" and "downloadurl"; "iscc" is always
                // false from here.
                intent.putExtra("videourl", next.getVideoUrl());
                intent.putExtra("userid", next.getUserId());
                intent.putExtra("userkey", next.getUserKey());
                intent.putExtra("iscc", false);
                intent.putExtra("downloadurl", next.getVideoUrl());
                context.startService(intent);
                return;
            }
        }
    }
}
