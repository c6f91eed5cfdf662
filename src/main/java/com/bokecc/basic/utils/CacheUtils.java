package com.bokecc.basic.utils;

import android.content.Context;

import com.bokecc.dance.app.GlobalApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps the last reply of a list (as JSON text) in a file named after its cache key, so the
 * screen can show it before the network answers.
 */
public class CacheUtils {

    private static final String DIR = "json_cache";

    private static File fileFor(String key) {
        Context context = GlobalApplication.getAppContext();
        File dir = new File(context.getFilesDir(), DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, key);
    }

    /**
     * The text stored under the key, "" when nothing is stored.
     */
    public static synchronized String getCache(String key) {
        File file = fileFor(key);
        if (!file.exists()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) != -1) {
                off += n;
            }
            return new String(data, 0, off, "UTF-8");
        } catch (IOException e) {
            LogUtils.printException(e);
            return "";
        } finally {
            close(in);
        }
    }

    /**
     * Replaces the text stored under the key; a null text removes it.
     */
    public static synchronized void putCache(String data, String key) {
        File file = fileFor(key);
        if (data == null) {
            file.delete();
            return;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data.getBytes("UTF-8"));
        } catch (IOException e) {
            LogUtils.printException(e);
        } finally {
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                LogUtils.printException(e);
            }
        }
    }
}
