/*
 * Asks the Android media scanner to index the given file paths and optionally reports completion
 * through a listener. A null or empty path array does nothing.
 */
package com.bokecc.basic.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Build;

public class MediaScanHelper {
    public static void scanFiles(Context context, String[] filepath) {
        scanFilesWithListener(context, filepath, null);
    }

    public static void scanFilesWithListener(Context context, String[] filepath,
            MediaScannerConnection.OnScanCompletedListener listener) {
        if (filepath == null || filepath.length == 0) {
            return;
        }

        if (Build.VERSION.SDK_INT >= 16) {
            MediaScannerConnection.scanFile(context, filepath, null, listener);
        } else if (listener != null) {
            listener.onScanCompleted(null, null);
        }
    }
}
