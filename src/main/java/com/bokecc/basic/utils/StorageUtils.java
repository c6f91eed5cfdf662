/*
 * Checks external storage state, measures free bytes at a path, formats byte counts for display,
 * and warns when the download folder lacks space. checkStorageSpace feeds the download path into
 * getAvailableSize and shows a toast when space is short.
 */
package com.bokecc.basic.utils;

import android.app.Activity;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import com.bokecc.dance.R;

import java.io.File;

public class StorageUtils {
    public static boolean isExternalStorageMounted() {
        String status = Environment.getExternalStorageState();
        return status.equals(Environment.MEDIA_MOUNTED);
    }

    public static long getAvailableSize(String path) {
        // Stays -1 when external storage is not mounted or the query throws. The mount check is on
        // external storage whatever path is passed.
        long remain = -1;
        if (isExternalStorageMounted()) {
            try {
                File file = new File(path);
                // Picks the free-space API by Android version. The oldest branch multiplies block
                // size by available blocks in long arithmetic.
                if (Build.VERSION.SDK_INT >= 18) {
                    StatFs stats = new StatFs(file.getPath());
                    remain = stats.getAvailableBytes();
                } else if (Build.VERSION.SDK_INT >= 9) {
                    remain = file.getFreeSpace();
                } else {
                    StatFs stat = new StatFs(file.getPath());
                    long bs = stat.getBlockSize();
                    remain = bs * stat.getAvailableBlocks();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return remain;
    }

    public static String formatSize(long size) {
        String suffix;
        String result = "";
        if (size < 1024)
            result = size + "B";
        else if (size < 1024 * 1024) {
            // Multiplying by 10 before integer division, then dividing by 10.0, truncates to one
            // decimal. 1536 gives 15360/1024 = 15, shown as 1.5KB, while 1500 gives 14, shown as
            // 1.4KB.
            suffix = String.valueOf((size) * 10 / 1024 / 10.0);
            result = suffix + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            suffix = String.valueOf((size) * 10 / (1024 * 1024) / 10.0);
            result = suffix + "MB";
        } else {
            suffix = String.valueOf((size) * 10 / (1024 * 1024 * 1024) / 10.0);
            result = suffix + "GB";
        }

        return result;
    }

    public static boolean checkStorageSpace(Activity context, long approxSize) {
        boolean is = false;
        try {
            // Returns true when space is too small, not when the check passes. A -1 from
            // getAvailableSize counts as too small for any positive approxSize.
            if (getAvailableSize(DownloadFileUtils.getDownloadPath()) < approxSize) {
                // The duration argument 0 is Toast.LENGTH_SHORT.
                Toast.makeText(context, context.getString(R.string.memory_size_small), 0).show();
                is = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is;
    }
}
