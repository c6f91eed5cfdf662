package com.bokecc.basic.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.dance.app.GlobalApplication;

/**
 * Questions about the app's state and the device it runs on.
 */
public class AppUtil {

    /**
     * True while one of the app's activities is started.
     */
    public static boolean isAppInForeground() {
        return AppForegroundMonitor.isForeground();
    }

    /**
     * A stop that comes with the screen switched off may be the screen lock rather than the user
     * leaving, so the lock state has to be looked at.
     */
    public static boolean shouldCheckScreenLock() {
        PowerManager pm = (PowerManager) GlobalApplication.getAppContext().getSystemService(Context.POWER_SERVICE);
        return pm != null && !pm.isInteractive();
    }

    /**
     * Puts the package name back as the app channel when none is set.
     */
    public static void fixChannel(Context context, String channel) {
        if (TextUtils.isEmpty(channel)) {
            DeviceInfo.appChannel = context.getPackageName();
        }
    }

    public static boolean isNavBarApiSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * True when the device draws soft navigation keys (no menu and back hardware keys).
     */
    public static boolean hasNavBar() {
        Context context = GlobalApplication.getAppContext();
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return !hasMenuKey && !hasBackKey;
    }

    /**
     * True on screens at least 600dp wide in their smaller side.
     */
    public static boolean isTabletLayout() {
        Configuration config = GlobalApplication.getAppContext().getResources().getConfiguration();
        return config.smallestScreenWidthDp >= 600;
    }

    /**
     * The navigation bar overlaps the content in landscape, where the player controls sit.
     */
    public static boolean needsNavBarPadding() {
        Configuration config = GlobalApplication.getAppContext().getResources().getConfiguration();
        return config.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
