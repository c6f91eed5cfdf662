package com.bokecc.basic.download;

/**
 * 下载状态变化的回调。DownloadManager 在主线程上调用这些方法。
 */
public interface DownloadCallback {

    /**
     * 下载完成，filePath 为最终文件的完整路径
     */
    void onDownloadFinish(String filePath);

    /**
     * 任务开始（连接建立之前）
     */
    void onDownloadInit();

    /**
     * 任务被暂停
     */
    void onDownloadPause();

    /**
     * 任务被取消
     */
    void onDownloadStop();

    /**
     * 任务失败
     */
    void onDownloadFail();

    /**
     * 下载进度：已接收字节数、总字节数（未知时为 -1）、速度（字节/秒）
     */
    void onDownloadUpdate(long received, long total, long speed);
}
