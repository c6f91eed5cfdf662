package com.bokecc.basic.download;

/**
 * 下载任务的状态
 */
public enum DownloadState {
    /**
     * 已加入，尚未开始（或等待 Wi-Fi）
     */
    INITIALIZE,
    /**
     * 正在下载
     */
    DOWNLOADING,
    /**
     * 已暂停（包括被取消）
     */
    PAUSE,
    /**
     * 已下载完成
     */
    FINISHED,
    /**
     * 下载失败
     */
    FAILED
}
