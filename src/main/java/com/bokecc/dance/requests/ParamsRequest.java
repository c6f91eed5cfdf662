/*
 * Background task that sends an arbitrary string map as one statistics request through RpcClient.
 * The map's entries are copied into the task's own parameter map at construction.
 */
package com.bokecc.dance.requests;

import android.os.AsyncTask;

import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.dance.app.GlobalApplication;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;

import java.util.Map;

/**
 * 带任意参数的统计上报（如广告点击：oid、type、vpara、source）。
 * 用 TaskExecutor.execute(request, "") 或 send(params) 在后台发出；结果为是否送达。
 */
public class ParamsRequest extends AsyncTask<String, Void, Boolean> {

    private final Map<String, Object> params = new HashMapReplaceNull<>();

    /**
     * Entries are copied now, so later changes to the caller's map do not affect the report.
     */
    public ParamsRequest(Map<String, String> values) {
        params.putAll(values);
    }

    public static void send(Map<String, String> values) {
        TaskExecutor.execute(new ParamsRequest(values), "");
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        try {
            // Failure of any kind yields false after the stack trace is printed.
            RpcClient.getInstance(GlobalApplication.getAppContext()).execute(RpcClient2.getApi().sendParams(params));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
