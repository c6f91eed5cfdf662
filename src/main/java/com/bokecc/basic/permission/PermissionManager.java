/*
 * Process-wide singleton that records each permission's latest grant result in a map. Both
 * getInstance and notifyPermissionsChange are synchronized, so results handed in from different
 * screens do not race.
 */
package com.bokecc.basic.permission;

import android.content.pm.PackageManager;

import com.bokecc.basic.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers the user's latest answer for each runtime permission, as the screens hand their
 * permission results in.
 */
public class PermissionManager {

    private static PermissionManager instance;

    private final Map<String, Boolean> granted = new HashMap<>();

    public static synchronized PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    public synchronized void notifyPermissionsChange(String[] permissions, int[] grantResults) {
        if (permissions == null || grantResults == null) {
            return;
        }
        // Pairs the two arrays by index and stops at the shorter one. A permission seen again
        // overwrites its earlier answer.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            boolean ok = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            // Stores true only for PERMISSION_GRANTED; any other result is stored as false.
            granted.put(permissions[i], ok);
            LogUtils.info("PermissionManager", permissions[i] + (ok ? " granted" : " denied"));
        }
    }
}
