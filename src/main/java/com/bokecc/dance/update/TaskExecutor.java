/*
 * Starts an AsyncTask with the given parameters. From Honeycomb on it uses the shared thread pool
 * so tasks run in parallel; older versions use plain execute. Start errors are printed and
 * dropped.
 */
package com.bokecc.dance.update;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

public class TaskExecutor {
    @SuppressLint("NewApi")
    /**
     * 用于执行异步任务
     */
    public static <P, T extends AsyncTask<P, ?, ?>> void executeTask(
            T task, P... p) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, p);
            else
                task.execute(p);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
