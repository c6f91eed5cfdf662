package com.bokecc.basic.utils;

import android.content.Context;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Follows which screen is shown and for how long. The time a page stayed in front is logged when
 * debugEnabled is on.
 */
public class PageTrack {

    public static boolean debugEnabled = false;

    private static final String TAG = "PageTrack";

    private static final Map<String, Long> startTimes = new HashMap<>();

    public static synchronized void init() {
        startTimes.clear();
    }

    public static synchronized void onPageStart(Context context, String pageName) {
        startTimes.put(pageName, SystemClock.elapsedRealtime());
    }

    public static synchronized void onPageEnd(Context context, String pageName) {
        Long start = startTimes.remove(pageName);
        if (start != null && debugEnabled) {
            long seconds = (SystemClock.elapsedRealtime() - start) / 1000;
            LogUtils.info(TAG, pageName + " shown " + seconds + "s");
        }
    }
}
