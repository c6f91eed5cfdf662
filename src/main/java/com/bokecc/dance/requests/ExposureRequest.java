/*
 * Background task that posts one exposure report with a parameter map filled at construction. The
 * public constructors set oid, type and optionally vtype, while send takes a ready-made map, as
 * ExposureTracker uses it.
 */
package com.bokecc.dance.requests;

import android.os.AsyncTask;

import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.dance.app.GlobalApplication;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;

import java.util.Map;

/**
 * 曝光上报：列表里露出的条目（oid 为逗号分隔的 id，type 为列表类型，vtype 为各条目的类型），或广告的展示。
 * 用 TaskExecutor.execute(request, "") 在后台发出；结果为是否送达。
 */
public class ExposureRequest extends AsyncTask<String, Void, Boolean> {

    private final Map<String, Object> params = new HashMapReplaceNull<>();

    public ExposureRequest(String ids, String type) {
        params.put("oid", ids);
        params.put("type", type);
    }

    public ExposureRequest(String ids, String type, String itemTypes) {
        this(ids, type);
        params.put("vtype", itemTypes);
    }

    /**
     * Private, so map-based reports go through send, which also starts the task.
     */
    private ExposureRequest(Map<String, String> values) {
        params.putAll(values);
    }

    /** 按给出的参数（oid、type 等）发一次曝光上报 */
    public static void send(Map<String, String> values) {
        TaskExecutor.execute(new ExposureRequest(values), "");
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        try {
            // Runs synchronously on the AsyncTask worker thread with the application context, so
            // no screen is held by the request.
            RpcClient.getInstance(GlobalApplication.getAppContext()).execute(RpcClient2.getApi().sendExposure(params));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
