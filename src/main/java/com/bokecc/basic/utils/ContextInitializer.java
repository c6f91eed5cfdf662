package com.bokecc.basic.utils;

import android.content.Context;

/**
 * Keeps the application context for helpers that start before the Application is reachable, such
 * as the download store in another process.
 */
public class ContextInitializer {

    private static Context appContext;

    public ContextInitializer(Context context) {
        synchronized (ContextInitializer.class) {
            if (appContext == null && context != null) {
                appContext = context.getApplicationContext();
            }
        }
    }

    public static Context getContext() {
        return appContext;
    }
}
