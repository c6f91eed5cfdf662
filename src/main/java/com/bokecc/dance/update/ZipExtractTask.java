/*
 * Unzips one file into a directory on a background thread and reports the outcome to an
 * ExtractListener on the main thread. The constructor creates the target directory if it is
 * missing. extractInBackground calls DisplayUtils.unzip and maps success to 0 and any exception to
 * -1. notifyResult turns 0 into true and everything else into false.
 */
package com.bokecc.dance.update;

import android.os.AsyncTask;
import android.util.Log;

import com.bokecc.basic.utils.DisplayUtils;

import java.io.File;
import java.io.IOException;

public class ZipExtractTask extends AsyncTask<Void, Integer, Integer> {
    private final String tag = "ZipExtractorTask";
    private final File zipFile;
    private final File targetDir;
    private ExtractListener listener;

    public ZipExtractTask(String zipPath, String targetDirPath, ExtractListener listener) {
        this.zipFile = new File(zipPath);
        this.targetDir = new File(targetDirPath);
        this.listener = listener;
        // A failure to create the directory is only logged, and the task is still built.
        if (!targetDir.exists()) {
            if (!targetDir.mkdirs()) {
                Log.e(tag, "Failed to make directories:"
                        + targetDir.getAbsolutePath());
            }
        }
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return extractInBackground(params);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        onProgress(values);
    }

    @Override
    protected void onPostExecute(Integer result) {
        notifyResult(result);
    }

    protected Integer extractInBackground(Void... unsued) {
        try {
            DisplayUtils.unzip(zipFile.getAbsolutePath(), targetDir.getAbsolutePath());
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        return -1;
    }

    protected void onProgress(Integer... progress) {

    }

    /**
     * 通知解压结果
     */
    protected void notifyResult(Integer result) {
        // A cancelled task never calls the listener, whatever the result.
        if (!isCancelled()) {
            // Only 0 and -1 are produced, so any non-zero result reports failure. A missing
            // listener simply skips the callback.
            if (result == 0) {
                if (listener != null) {
                    listener.onExtractDone(true);
                }
            } else {
                if (listener != null) {
                    listener.onExtractDone(false);
                }
            }
        }

    }

    public interface ExtractListener {
        void onExtractDone(boolean result);
    }
}
