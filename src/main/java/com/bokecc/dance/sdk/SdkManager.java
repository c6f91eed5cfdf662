package com.bokecc.dance.sdk;

import android.content.Context;

/**
 * Starts and stops the video download store: init loads the saved downloads, release writes
 * their current state back.
 */
public class SdkManager {

    private static boolean initialized = false;

    public static synchronized void init(Context context) {
        DownloadDbManager.init(context.getApplicationContext());
        initialized = true;
    }

    public static synchronized void release() {
        if (initialized) {
            DownloadDbManager.saveAll();
        }
    }
}
