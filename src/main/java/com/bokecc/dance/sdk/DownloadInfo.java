package com.bokecc.dance.sdk;

import com.bokecc.basic.download.DownloadTask;

import java.util.Date;

/**
 * One download record, keyed by title in DownloadDbManager. downloader, label, name, sortOrder,
 * animator and selected are never written to the database.
 */
public class DownloadInfo {

    private DownloadTask downloader;

    private String videoId; // 视频ID
    private String title; // 视频标题
    private int progress; // 下载进度
    private String progressText; // 下载进度描述
    private int status; // 下载状态
    private Date createTime; // 创建时间
    private String userId; // 帐号的ID
    private String userKey; // 帐号的秘钥
    private int definition; // 下载清晰度
    private String pic;
    private String videoSize;
    private String videoUrl;
    private String videoPath; // 本地文件路径

    public String label;
    public String name;
    public int sortOrder;
    public int checked;
    public com.nineoldandroids.animation.AnimatorSet animator;
    public boolean selected;


    public void setDownloader(DownloadTask downloader) {
        this.downloader = downloader;
    }

    public DownloadTask getDownloader() {
        return downloader;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(String videoSize) {
        this.videoSize = videoSize;
    }

    /**
     * Instantiates a new download info.
     */
    public DownloadInfo() {

    }

    /**
     * Instantiates a new download info.
     *
     * @param videoId    the ID
     * @param title      the title
     * @param progress   the progress
     * @param status     the status
     * @param createTime the create time
     * @param userId     the user's ID
     * @param userkey    the user's key
     */
    public DownloadInfo(String videoId, String title, int progress, String progressText,
                        int status, Date createTime, String userId, String userkey, String pic,
                        String videoSize, String videoUrl, String videoPath) {
        // Definition starts at -1 here. The overload that takes a definition replaces it, and
        // readRow uses that overload.
        super();
        this.videoId = videoId;
        this.title = title;
        this.progress = progress;
        this.progressText = progressText;
        this.status = status;
        this.createTime = createTime;
        this.definition = -1;
        this.userId = userId;
        this.userKey = userkey;
        this.pic = pic;
        this.videoSize = videoSize;
        this.videoUrl = videoUrl;
        this.videoPath = videoPath;
    }

    /**
     * Instantiates a new download info.
     *
     * @param videoId    the ID
     * @param title      the title
     * @param progress   the progress
     * @param status     the status
     * @param createTime the create time
     * @param userId     the user's ID
     * @param userkey    the user's key
     */
    public DownloadInfo(String videoId, String title, int progress, String progressText,
                        int status, Date createTime, int definition, String userId, String userkey,
                        String pic, String videoSize, String videoUrl, String videoPath) {
        // Delegates first, then replaces the -1 default with the given definition.
        this(videoId, title, progress, progressText, status, createTime, userId, userkey, pic,
                videoSize, videoUrl, videoPath);
        this.definition = definition;
    }

    /**
     * Gets the user's ID.
     *
     * @return the user's ID
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Gets the user's key.
     *
     * @return the user's key
     */
    public String getUserKey() {
        return userKey;
    }

    /**
     * Sets the user's key
     *
     * @param userKey the user's key
     */
    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    /**
     * Gets the ID.
     *
     * @return the ID
     */
    public String getVideoId() {
        return videoId;
    }

    /**
     * Sets the ID.
     *
     * @param videoId the ID
     */
    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    /**
     * Gets the title.
     *
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the title.
     *
     * @param title the title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Gets the progress.
     *
     * @return the progress
     */
    public int getProgress() {
        return progress;
    }

    /**
     * Sets the progress.
     *
     * @param progress the progress
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Gets the status.
     *
     * @return the status
     */
    public int getStatus() {
        return status;
    }

    /**
     * Sets the status.
     *
     * @param status the status
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Gets the creates the time.
     *
     * @return the creates the time
     */
    public Date getCreateTime() {
        return createTime;
    }

    /**
     * Sets the creates the time.
     *
     * @param createTime the creates the time
     */
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public int getDefinition() {
        return definition;
    }

    public void setDefinition(int definition) {
        this.definition = definition;
    }

    public String getProgressText() {
        // A null text becomes "0M / 0M" and is kept in the field, so later reads and saveAll see
        // the same value.
        if (progressText == null) {
            progressText = "0M / 0M";
        }
        return progressText;
    }

    public void setProgressText(String progressText) {
        this.progressText = progressText;
    }

    /**
     * Any code other than 100, 200, 300 or 400 reads as failed. This includes the state that
     * DownloadService saves with an error.
     */
    public String getStatusText() {
        String statusText = "下载失败";
        switch (status) {
            case 100:
                statusText = "等待中";
                break;
            case 200:
                statusText = "下载中";
                break;
            case 300:
                statusText = "暂停中";
                break;
            case 400:
                statusText = "已下载";
                break;
        }
        return statusText;
    }

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}
}
