/*
 * Clears the cached follow feed by storing null under CACHE_KEY_ATTENTION; the activity argument
 * is not read.
 */
package com.bokecc.dance.requests;

import android.app.Activity;

import com.bokecc.basic.utils.CacheUtils;

/**
 * 账号变化（登出、登录、注册）时调用：丢掉按上一个账号缓存的关注流，免得新账号先看到旧账号的关注视频。
 * activity 为收到广播的页面，可为 null（页面已离开时）。
 */
public class LogoutHandler {

    public void handle(Activity activity) {
        CacheUtils.putCache(null, "CACHE_KEY_ATTENTION");
    }
}
