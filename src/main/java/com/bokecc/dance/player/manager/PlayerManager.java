/*
 * Process-wide singleton that tracks the one inline player currently playing. Callers stop the old
 * view and then register the new one with setCurrentView. pause and resume follow the page
 * lifecycle, and pausedByPage lets resume restart only what pause itself halted. The mobile-data
 * consent flag lives only in memory and is not saved.
 */
package com.bokecc.dance.player.manager;

import com.bokecc.dance.player.views.MediaWrapperView;

/**
 * 列表内嵌播放的管理：同一时间只有一个 MediaWrapperView 在播放。开始播放新的一个之前 stop() 掉旧的；
 * 页面暂停、恢复时跟着暂停、继续。还记住本次运行中用户是否已同意用移动网络播放。
 */
public class PlayerManager {

    private static PlayerManager instance;

    private MediaWrapperView currentView;
    private boolean mobileDataAllowed;
    private boolean pausedByPage;

    public static synchronized PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    public MediaWrapperView getCurrentView() {
        return currentView;
    }

    /**
     * 记下正在播放的控件
     */
    public void setCurrentView(MediaWrapperView view) {
        currentView = view;
        // A new view starts with no pending page pause, so a flag left over from the old view
        // cannot start it.
        pausedByPage = false;
    }

    /**
     * 用户已同意在非 Wi-Fi 下播放
     */
    public boolean isMobileDataAllowed() {
        return mobileDataAllowed;
    }

    public void setMobileDataAllowed(boolean allowed) {
        mobileDataAllowed = allowed;
    }

    /**
     * 释放正在播放的控件（回到封面），不再记着它
     */
    public static void stop() {
        PlayerManager manager = getInstance();
        MediaWrapperView view = manager.currentView;
        // State is cleared first: after stop the manager holds no view and no pending resume.
        manager.currentView = null;
        manager.pausedByPage = false;
        if (view != null) {
            view.release();
        }
    }

    /**
     * 页面暂停：正在播放的控件暂停，页面恢复时继续
     */
    public static void pause() {
        PlayerManager manager = getInstance();
        MediaWrapperView view = manager.currentView;
        // A view that is not playing, for example one the user paused, is left alone and not
        // flagged, so resume will not start it.
        if (view != null && view.isPlaying()) {
            view.pause();
            manager.pausedByPage = true;
        }
    }

    /**
     * 页面恢复：继续被 pause() 暂停的播放
     */
    public static void resume() {
        PlayerManager manager = getInstance();
        MediaWrapperView view = manager.currentView;
        if (view != null && manager.pausedByPage) {
            // The flag is cleared before play, so a second resume in a row does nothing.
            manager.pausedByPage = false;
            view.play();
        }
    }
}
