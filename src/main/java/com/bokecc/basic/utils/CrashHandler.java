/*
 * Installed as an uncaught-exception handler, it writes a log file with the app version, device
 * model, thread name and stack trace. It then passes the same exception to the handler that was
 * the default when it was constructed. Writing is best effort: any failure is logged and the
 * chaining still happens.
 */
package com.bokecc.basic.utils;

import android.content.Context;

import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.dance.app.GlobalApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the stack trace of an uncaught exception to files/crash/crash-&lt;time&gt;.log, then lets
 * the handler that was installed before take over.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Captured once in the constructor, so it is whatever default handler was installed when this
     * object was created.
     */
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler() {
        previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            // Failures while writing are caught here so that the previous handler still receives
            // the crash.
            saveCrash(thread, ex);
        } catch (Exception e) {
            LogUtils.printException(e);
        }
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }

    private void saveCrash(Thread thread, Throwable ex) throws Exception {
        Context context = GlobalApplication.getAppContext();
        // Without an application context there is no files directory, so nothing is written.
        if (context == null) {
            return;
        }
        File dir = new File(context.getFilesDir(), "crash");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name has one-second resolution, and FileWriter truncates an existing file, so two
        // crashes in the same second leave only the last log.
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
        PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
        try {
            writer.println("version: " + DeviceInfo.appVersion);
            writer.println("device: " + DeviceInfo.deviceModel);
            writer.println("thread: " + thread.getName());
            ex.printStackTrace(writer);
        } finally {
            writer.close();
        }
    }
}
