/*
 * Static helpers for Activities. They open the app's notification settings, hand links to other
 * apps, close the keyboard or copy a URL for debugging, and unpack zip files into a folder. Each
 * method stands alone, with no shared state beyond the debugEnabled flag.
 */
package com.bokecc.basic.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Notification settings, external links, debug helpers and unpacking zip files.
 */
public class DisplayUtils {

    /** Turns the debug helpers (such as showPlayUrl) on. */
    public static boolean debugEnabled = false;

    /**
     * Reports the app-level notification switch as the support library's NotificationManagerCompat
     * sees it.
     */
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Opens this app's notification settings page.
     */
    public static void openNotificationSettings(Activity activity) {
        Intent intent;
        // From Android O the per-app notification settings screen is opened with the package
        // extra; older versions open the general app details page, addressed by a package: URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        }
        // A device without either settings screen only logs the failure, so the caller is not
        // crashed.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.printException(e);
        }
    }

    /**
     * Hands a link the app can't show itself to an installed app; false when none takes it.
     */
    public static boolean openUrl(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Checking resolveActivity first lets the method return false instead of having
        // startActivity throw when no app handles the link.
        ResolveInfo info = activity.getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            return false;
        }
        activity.startActivity(intent);
        return true;
    }

    /**
     * A touch on the player screen closes the soft keyboard.
     */
    public static void handleTouch(Activity activity) {
        ScreenUtils2.hideSoftInput(activity);
    }

    /**
     * Copies the playing URL to the clipboard and logs it, for checking which address plays.
     */
    public static void showPlayUrl(Context context, String url) {
        ScreenUtils2.copyToClipboard(context, url);
        LogUtils.info("PlayUrl", url);
    }

    /**
     * Extracts every entry of the zip into the target folder, keeping the entries' paths.
     */
    public static void unzip(String zipPath, String targetDir) throws IOException {
        File target = new File(targetDir);
        // The folder is created when missing; it is an error only when it is missing and cannot be
        // created.
        if (!target.exists() && !target.mkdirs()) {
            throw new IOException("can't create " + targetDir);
        }
        ZipFile zip = new ZipFile(zipPath);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            byte[] buffer = new byte[8192];
            // The canonical target path is taken once, and each entry is compared against it after
            // ".." segments and links are resolved.
            String targetPath = target.getCanonicalPath();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(target, entry.getName());
                String outPath = out.getCanonicalPath();
                // An entry such as "../x" resolves outside the target and stops the extraction
                // with an IOException. Entries already written before it stay on disk.
                if (!outPath.equals(targetPath) && !outPath.startsWith(targetPath + File.separator)) {
                    throw new IOException("entry outside target folder: " + entry.getName());
                }
                // Directory entries only create folders; the entries inside them arrive as
                // separate file entries.
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                // A zip may list a file before any entry for its folder, so the parent folders are
                // created here.
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                InputStream in = zip.getInputStream(entry);
                OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
                try {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                } finally {
                    os.close();
                    in.close();
                }
            }
        } finally {
            zip.close();
        }
    }
}
