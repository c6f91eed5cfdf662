/*
 * Sends one playback error report through RpcClient.reportPlayError and returns its boolean
 * result.
 */
package com.bokecc.dance.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.bokecc.basic.rpc.RpcClient;

/**
 * 上报播放出错（换用其他 CDN）：参数依次为视频 id、清晰度、CDN、上报内容；在后台发出，结果为是否送达。
 */
public class ReportTask extends AsyncTask<String, Void, Boolean> {

    private final Context context;

    public ReportTask(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // Needs four arguments; with fewer, the index error is caught below and the result is
            // false. The fourth and fifth arguments passed to reportPlayError are always empty.
            return RpcClient.getInstance(context).reportPlayError(params[0], params[1], params[2], "", "", params[3]);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
