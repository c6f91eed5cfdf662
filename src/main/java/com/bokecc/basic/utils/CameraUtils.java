/*
 * Asks the package manager whether the device reports any camera, front or back, through
 * FEATURE_CAMERA_ANY.
 */
package com.bokecc.basic.utils;

import android.content.pm.PackageManager;

import com.bokecc.dance.app.GlobalApplication;

/**
 * Whether the device can shoot video.
 */
public class CameraUtils {

    public static boolean isCameraAvailable() {
        PackageManager pm = GlobalApplication.getAppContext().getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }
}
