/*
 * Groups the runtime permissions into three fixed sets: storage, photo (camera plus storage) and
 * location. Each set has a "has" check and a "request" call. A check passes only when every
 * permission in its set is granted. Each request uses its own code, so onRequestPermissionsResult
 * can tell which set came back.
 */
package com.bokecc.basic.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permissions the app asks for: storage (downloads), camera with storage (photos) and
 * location. The answer arrives in the asking screen's onRequestPermissionsResult.
 */
public class PermissionHelper {

    /**
     * Distinct codes let onRequestPermissionsResult match a result to the set that was requested.
     */
    public static final int REQUEST_STORAGE = 1001;
    public static final int REQUEST_PHOTO = 1002;
    public static final int REQUEST_LOCATION = 1003;

    private static final String[] STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Includes the storage pair as well, so a granted photo set also satisfies hasPermission.
     */
    private static final String[] PHOTO = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    private static final String[] LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Returns false at the first permission not granted. An empty array would return true.
     */
    private static boolean hasAll(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Storage access for downloads.
     */
    public static boolean hasPermission(Context context) {
        return hasAll(context, STORAGE);
    }

    public static void requestPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, STORAGE, REQUEST_STORAGE);
    }

    public static void requestPermission(Fragment fragment) {
        // Asking through the support Fragment sends the result to that fragment's
        // onRequestPermissionsResult instead of the activity's.
        fragment.requestPermissions(STORAGE, REQUEST_STORAGE);
    }

    /**
     * Camera and storage, for taking or picking a photo.
     */
    public static boolean hasPhotoPermission(Context context) {
        return hasAll(context, PHOTO);
    }

    public static void requestPhotoPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, PHOTO, REQUEST_PHOTO);
    }

    public static boolean hasLocationPermission(Context context) {
        // Needs both fine and coarse permission, while LocationProvider.startLocation accepts
        // either one.
        return hasAll(context, LOCATION);
    }

    public static void requestLocationPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, LOCATION, REQUEST_LOCATION);
    }
}
