package com.bokecc.dance.sdk;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The video uploads of this process, in the order they were started. Screens read them to show
 * upload progress, and drop a task once its upload has finished.
 */
public class UploadManager {

    private static final List<UploadTask> tasks = new ArrayList<>();

    /**
     * A copy of the current tasks, so callers can keep it while tasks come and go.
     */
    public static synchronized List<UploadTask> getUploadTasks() {
        return new ArrayList<>(tasks);
    }

    /**
     * The task with this upload id, or null.
     */
    public static synchronized UploadTask getUploadTask(String uploadId) {
        if (TextUtils.isEmpty(uploadId)) {
            return null;
        }
        for (UploadTask task : tasks) {
            if (uploadId.equals(task.getUploadId())) {
                return task;
            }
        }
        return null;
    }

    public static synchronized void removeUploadTask(String uploadId) {
        UploadTask task = getUploadTask(uploadId);
        if (task != null) {
            tasks.remove(task);
        }
    }
}
