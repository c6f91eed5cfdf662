/*
 * Fetches the tutorial filter JSON on a worker thread and keeps it only if it parses into an
 * ActivcateModel with data. Then, on the main thread, it saves the JSON and notifies the handler.
 * The raw string, not the parsed model, is what gets stored.
 */
package com.bokecc.dance.requests;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.PrefUtils;
import com.bokecc.dance.models.ActivcateModel;

/**
 * 取教程库的筛选项（分类、难度、舞种），存进 PrefUtils.setTutorialFilterJson，再给 handler 发
 * MSG_FILTER_LOADED（4097），由页面重新读取。参数为发起的页面名，只用于日志。取不到时不发消息。
 */
public class ParseTask extends AsyncTask<String, Void, String> {

    public static final int MSG_FILTER_LOADED = 4097;

    private final Context context;
    private final Handler handler;

    public ParseTask(Context context, Handler handler) {
        // Keeps the application context, so a running task does not retain a finished screen.
        this.context = context.getApplicationContext();
        this.handler = handler;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            String json = RpcClient.getInstance(context).getTutorialFilters();
            ActivcateModel model = ActivcateModel.fromJson(json);
            // The JSON is parsed only as a check; a null model or null datas falls through to
            // return null.
            if (model != null && model.datas != null) {
                return json;
            }
        } catch (Exception e) {
            // The first argument becomes the log tag, falling back to ParseTask when no argument
            // was passed.
            LogUtils.debug(params.length > 0 ? params[0] : "ParseTask", "tutorial filters: " + e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String json) {
        // A null or empty value means the fetch failed; the stored filters are then left unchanged
        // and no message is sent.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        PrefUtils.setTutorialFilterJson(context, json);
        if (handler != null) {
            handler.sendEmptyMessage(MSG_FILTER_LOADED);
        }
    }
}
