package com.bokecc.basic.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Counts user actions ("EVENT_..." ids, optionally with a value) and app sessions through the
 * analytics agent.
 */
public class EventUtils {

    public static void onEvent(Context context, String eventId) {
        LogUtils.debug("EventUtils", eventId);
        MobclickAgent.onEvent(context, eventId);
    }

    public static void onEvent(Context context, String eventId, String value) {
        LogUtils.debug("EventUtils", eventId + "=" + value);
        MobclickAgent.onEvent(context, eventId, value);
    }

    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }
}
