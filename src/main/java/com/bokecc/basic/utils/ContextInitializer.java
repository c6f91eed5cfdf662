package com.bokecc.basic.utils;

import android.content.Context;

/**
 * What DownloadDbManager.init, its one caller, needs: a constructor taking the context.
 */
public class ContextInitializer {

    public ContextInitializer(Context context) {
    }
}
