package com.bokecc.dance.fragment;

import android.app.Fragment;

/**
 * 开屏广告页的基类，广告的进展通过 AdListener 告诉宿主页面。
 */
public abstract class AdFragment extends Fragment {

    /**
     * 广告页发给宿主页面的事件
     */
    public interface AdListener {
        /**
         * 广告关闭
         */
        void onClose();

        /**
         * 用户点了 “查看更多”
         */
        void onSeeMore();

        /**
         * 广告播放进度（百分比）
         */
        void onProgress(int progress);

        /**
         * 广告播放完毕
         */
        void onOver();

        /**
         * 广告页的视图已建好
         */
        void onViewCreate();

        /**
         * 非 Wi-Fi 时用户点了继续播放
         */
        void onNoWifiClick();
    }
}
