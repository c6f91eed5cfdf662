/*
 * Describes one file download: where it comes from, where it is saved, display and owner fields,
 * plus extra fields for dance-music tasks. The progress fields (state, lengths, progress, speed)
 * are volatile, so a value set on one thread is seen by readers on other threads without locking.
 * getFilePath and getTempPath are both derived from saveDir and fileName, so both change if either
 * field changes.
 */
package com.bokecc.basic.download;

import android.text.TextUtils;

import com.bokecc.basic.utils.DownloadFileUtils;

import java.io.File;

/**
 * 一个文件下载任务：把 url 下载到 saveDir/fileName。由 DownloadManager 管理和保存。
 * 下载过程中数据先写入 getTempPath()，完成后改名为 getFilePath()。
 */
public class DownloadTask {

    private String url;
    private String saveDir;
    private String fileName;
    private String title;
    private String type;
    private String uid;
    private String userId;
    private String createTime;
    private String artist;
    private String name;
    private String id;
    private String updateTime;

    /**
     * New tasks start as INITIALIZE until something calls setState.
     */
    private volatile DownloadState state = DownloadState.INITIALIZE;
    private volatile long downloadedLength;
    /**
     * -1 means the total size is not known yet; getSize only trusts this value when it is above
     * zero.
     */
    private volatile long totalLength = -1;
    private volatile int progress;
    /**
     * Only set here; no getter reads it back.
     */
    private volatile int speed;

    /**
     * 编辑模式下是否选中：1 选中，0 未选中
     */
    public int checked;

    /**
     * @param url      下载地址
     * @param saveDir  保存目录，为空时使用下载目录
     * @param fileName 保存的文件名
     * @param title    显示的标题
     * @param type     任务类型，如 "TINY_VIDEO"
     * @param uid      关联的 uid
     * @param userId   关联的用户 id
     */
    public DownloadTask(String url, String saveDir, String fileName, String title, String type,
                        String uid, String userId) {
        this.url = url;
        // An empty or null saveDir falls back to the app's download path, so getFilePath never
        // starts with "null" for a task built without a directory.
        this.saveDir = TextUtils.isEmpty(saveDir) ? DownloadFileUtils.getDownloadPath() : saveDir;
        this.fileName = fileName;
        this.title = title;
        this.type = type;
        this.uid = uid;
        this.userId = userId;
    }

    /**
     * 舞曲任务：另带创建时间、作者、舞曲名、舞曲 id 和更新时间。
     */
    public DownloadTask(String url, String saveDir, String fileName, String title, String type,
                        String createTime, String artist, String name, String id, String userId,
                        String updateTime) {
        // Dance-music tasks have no uid, so null is passed through; setUid can fill it in later
        // from within this package.
        this(url, saveDir, fileName, title, type, null, userId);
        this.createTime = createTime;
        this.artist = artist;
        this.name = name;
        this.id = id;
        this.updateTime = updateTime;
    }

    public String getUrl() {
        return url;
    }

    /**
     * 舞曲任务的下载地址即为舞曲地址
     */
    public String getMp3Url() {
        // Same value as getUrl; this is only a second name for it.
        return url;
    }

    public String getSaveDir() {
        return saveDir;
    }

    /**
     * Same value as getSaveDir.
     */
    public String getDirectory() {
        return saveDir;
    }

    public String getFileName() {
        return fileName;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Package-private, so only classes in this package can change the uid after construction.
     */
    void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserId() {
        return userId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getArtist() {
        return artist;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * 下载完成后文件的完整路径
     */
    public String getFilePath() {
        // For example, saveDir "/sdcard/dl" and fileName "a.mp3" give "/sdcard/dl/a.mp3".
        return saveDir + File.separator + fileName;
    }

    /**
     * 下载过程中使用的临时文件
     */
    public String getTempPath() {
        // With the example above this is "/sdcard/dl/a.mp3.tmp". It sits in the same directory as
        // the final file.
        return getFilePath() + ".tmp";
    }

    public DownloadState getState() {
        return state;
    }

    public void setState(DownloadState state) {
        this.state = state;
    }

    public long getDownloadedLength() {
        return downloadedLength;
    }

    public void setDownloadedLength(long downloadedLength) {
        this.downloadedLength = downloadedLength;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    /**
     * 文件大小（字节）：总长度已知时为总长度，否则为已下载的长度
     */
    public long getSize() {
        // For example, totalLength -1 (unknown) with 5000 bytes downloaded gives 5000. A
        // totalLength of 0 also falls back to the downloaded length.
        return totalLength > 0 ? totalLength : downloadedLength;
    }
}
