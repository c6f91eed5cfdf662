package com.bokecc.basic.utils;

import android.content.Context;

/**
 * The download store's start-up hook for helpers that start before the Application is reachable;
 * nothing built reads a context from it.
 */
public class ContextInitializer {

    public ContextInitializer(Context context) {
    }
}
