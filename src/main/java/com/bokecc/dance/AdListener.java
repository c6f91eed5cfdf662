package com.bokecc.dance;

/**
 * 网页里的广告（HybridAdManager）的事件。
 */
public interface AdListener {

    /**
     * 广告页加载完成并显示
     */
    void onAdShow(int code, String msg);

    /**
     * 广告加载失败，missid 为失败的地址
     */
    void onAdFailed(int code, String msg, String missid);

    /**
     * 用户点了广告
     */
    void onAdClick(int code, String msg);
}
