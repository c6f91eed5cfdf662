/*
 * Turns a VideoPlaySpeedModel into a parameter map on the worker thread and sends it synchronously
 * through RpcClient. The boolean result only says whether execute returned without throwing.
 */
package com.bokecc.dance.requests;

import android.content.Context;
import android.os.AsyncTask;

import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.dance.models.statistics.VideoPlaySpeedModel;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;

import java.util.Map;

/**
 * 上报一次播放的流畅度（缓冲时长、播放时长、缓冲比例、CDN 等）；在后台发出，结果为是否送达。
 */
public class PlaySpeedTask extends AsyncTask<String, Void, Boolean> {

    private final Context context;
    /**
     * Must not be null: its fields are read before the try block, so a null model throws instead
     * of yielding false.
     */
    private final VideoPlaySpeedModel model;

    public PlaySpeedTask(Context context, VideoPlaySpeedModel model) {
        this.context = context;
        this.model = model;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        // The map is built when the task runs, so the model's values at that moment are what go
        // out, each under its field name.
        Map<String, Object> params = new HashMapReplaceNull<>();
        params.put("vid", model.vid);
        params.put("lite", model.lite);
        params.put("playid", model.playid);
        params.put("buffertime", model.buffertime);
        params.put("playtime", model.playtime);
        params.put("percent", model.percent);
        params.put("rate", model.rate);
        params.put("ishigh", model.ishigh);
        params.put("isnew", model.isnew);
        params.put("isdownload", model.isdownload);
        params.put("action", model.action);
        params.put("old_ac", model.old_ac);
        params.put("new_ac", model.new_ac);
        params.put("cdn_source", model.cdn_source);
        params.put("source", model.source);
        params.put("client_module", model.client_module);
        params.put("online", model.online);
        params.put("videotype", model.videotype);
        try {
            RpcClient.getInstance(context).execute(RpcClient2.getApi().sendPlaySpeed(params));
            return true;
        } catch (Exception e) {
            // Network and server errors are printed and reported as false.
            e.printStackTrace();
            return false;
        }
    }
}
