package com.bokecc.basic.utils;

import android.os.Environment;

import com.bokecc.dance.app.DeviceInfo;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's folders on the external storage (under DeviceInfo.storageDir) and file chores. The
 * folder getters end with a separator, so a file name can be appended directly.
 */
public class FileUtils {

    private static String dir(String name) {
        File dir = new File(DeviceInfo.storageDir, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    public static String getAdVideoDir() {
        return dir("ad_video");
    }

    public static String getBackgroundDir() {
        return dir("background");
    }

    public static String getCoverPath() {
        return dir("cover");
    }

    public static String getDraftsPath() {
        return dir("drafts");
    }

    public static String getStickerDir() {
        return dir("sticker");
    }

    public static String getTinyMp3Dir() {
        return dir("tinymp3");
    }

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * A folder the user may pick: it exists and can be read and written.
     */
    public static boolean isUsableDirectory(String path) {
        File dir = new File(path);
        return dir.isDirectory() && dir.canRead() && dir.canWrite();
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean createDir(String path) {
        File dir = new File(path);
        return dir.exists() || dir.mkdirs();
    }

    /**
     * A new, empty JPEG file in the images folder, named after the current time; null when it
     * can't be created.
     */
    public static File createImageFile() {
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File file = new File(dir("images"), "IMG_" + time + ".jpg");
        try {
            if (file.createNewFile() || file.exists()) {
                return file;
            }
        } catch (IOException e) {
            LogUtils.printException(e);
        }
        return null;
    }

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /**
     * Deletes the folder with everything in it.
     */
    public static boolean deleteDir(String path) {
        if (path == null) {
            return false;
        }
        return deleteRecursively(new File(path));
    }

    private static boolean deleteRecursively(File file) {
        if (!file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }
}
