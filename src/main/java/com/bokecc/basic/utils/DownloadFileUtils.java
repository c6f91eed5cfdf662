package com.bokecc.basic.utils;

import android.content.Context;
import android.text.TextUtils;

import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.dance.interfacepack.LoadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Where downloaded videos and dance music are kept, their sizes, and plain HTTP downloads to a
 * file.
 */
public class DownloadFileUtils {

    public static final int UNIT_B = 1;
    public static final int UNIT_KB = 2;
    public static final int UNIT_MB = 3;
    public static final int UNIT_GB = 4;

    /**
     * The folder chosen in the path settings, or the app's download folder. No trailing separator.
     */
    public static String getDownloadPath() {
        String path = PrefUtils.getDownloadPath();
        if (TextUtils.isEmpty(path)) {
            path = DeviceInfo.storageDir + "download";
        }
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * The folder for downloaded dance music, created when missing. No trailing separator.
     */
    public static String getMp3Path() {
        File dir = new File(DeviceInfo.storageDir + "mp3");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * The file "&lt;title&gt;.mp4" in the download folder, created empty when missing; null when it
     * can't be created.
     */
    public static File getVideoFile(String title) {
        File file = new File(getDownloadPath(), title + ".mp4");
        try {
            if (file.exists() || file.createNewFile()) {
                return file;
            }
        } catch (IOException e) {
            LogUtils.printException(e);
        }
        return null;
    }

    /**
     * Deletes "&lt;title&gt;.mp4" from folder, or from the download folder when folder is empty.
     */
    public static boolean deleteVideoFile(String title, String folder) {
        String dir = TextUtils.isEmpty(folder) ? getDownloadPath() : folder;
        File file = new File(dir, title + ".mp4");
        return file.exists() && file.delete();
    }

    /**
     * True when the finished video (type 0, "&lt;title&gt;.mp4") or dance music (type 1,
     * "&lt;title&gt;.mp3") is no longer in folder (the download or music folder when empty).
     */
    public static boolean isMediaFileMissing(String folder, String title, int type) {
        String dir;
        String ext;
        if (type == 1) {
            dir = TextUtils.isEmpty(folder) ? getMp3Path() : folder;
            ext = ".mp3";
        } else {
            dir = TextUtils.isEmpty(folder) ? getDownloadPath() : folder;
            ext = ".mp4";
        }
        return !new File(dir, title + ext).exists();
    }

    /**
     * Makes sure the folder a download writes into exists.
     */
    public static void clearDirectory(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    /**
     * Bytes in the file, or in all files of the folder.
     */
    public static long getFileLength(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += getFileLength(child);
            }
        }
        return total;
    }

    /**
     * The size of the file at path in the given unit (UNIT_B ... UNIT_GB).
     */
    public static double getFileSize(String path, int unit) {
        return convertSize(getFileLength(new File(path)), unit);
    }

    public static double convertSize(long bytes, int unit) {
        switch (unit) {
            case UNIT_KB:
                return bytes / 1024.0;
            case UNIT_MB:
                return bytes / 1024.0 / 1024.0;
            case UNIT_GB:
                return bytes / 1024.0 / 1024.0 / 1024.0;
            default:
                return bytes;
        }
    }

    /**
     * The size of the file at path as text, e.g. "512B", "3.5K", "12.3M" or "1.2G".
     */
    public static String getFormattedFileSize(String path) {
        long bytes = getFileLength(new File(path));
        if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < 1024L * 1024) {
            return String.format(Locale.US, "%.1fK", convertSize(bytes, UNIT_KB));
        } else if (bytes < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1fM", convertSize(bytes, UNIT_MB));
        }
        return String.format(Locale.US, "%.1fG", convertSize(bytes, UNIT_GB));
    }

    /**
     * Downloads url into the app's private "libs" folder as fileName.
     */
    public static Boolean downloadFileToAppDir(Context context, String url, String fileName, LoadCallback listener) {
        File dir = context.getDir("libs", Context.MODE_PRIVATE);
        return downloadFile(url, new File(dir, fileName).getAbsolutePath(), listener);
    }

    /**
     * Downloads url to filePath, telling the listener when it starts and each new percent. A
     * failed download leaves no partial file behind.
     */
    public static Boolean downloadFile(String url, String filePath, LoadCallback listener) {
        File target = new File(filePath);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        File temp = new File(filePath + ".tmp");
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            if (listener != null) {
                listener.onLoadStart();
            }
            long total = connection.getContentLength();
            in = connection.getInputStream();
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            long done = 0;
            int lastPercent = -1;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                if (total > 0 && listener != null) {
                    int percent = (int) (done * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        listener.onLoadProgress(percent);
                    }
                }
            }
            out.close();
            out = null;
            if (target.exists()) {
                target.delete();
            }
            return temp.renameTo(target);
        } catch (IOException e) {
            LogUtils.printException(e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogUtils.printException(e);
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogUtils.printException(e);
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
            if (temp.exists()) {
                temp.delete();
            }
        }
    }
}
