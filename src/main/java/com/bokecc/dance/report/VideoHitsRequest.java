/*
 * Copies the fields of a VideoHitsModel into a parameter map under the request's key names and
 * sends them as one play-count request through RpcClient2.
 */
package com.bokecc.dance.report;

import com.bokecc.basic.rpc.RpcCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.ixdatia.datasdk.model.VideoHitsModel;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;

import java.util.Map;

/**
 * 上报一次播放（视频 id、来源页面与位置、推荐标记、CDN）。callback 可为 null。
 */
public class VideoHitsRequest {

    public void send(RpcCallback<Object> callback, VideoHitsModel model) {
        Map<String, Object> params = new HashMapReplaceNull<>();
        // The model's id goes out under the key vid; every other field keeps its own name as the
        // key.
        params.put("vid", model.id);
        params.put("source", model.source);
        params.put("client_module", model.client_module);
        params.put("page", model.page);
        params.put("position", model.position);
        params.put("cdn_source", model.cdn_source);
        params.put("rsource", model.rsource);
        params.put("ruuid", model.ruuid);
        params.put("rank", model.rank);
        params.put("rmodelid", model.rmodelid);
        params.put("strategyid", model.strategyid);
        params.put("frank", model.frank);
        params.put("lite", model.lite);
        // No context is passed here, unlike PageReport; the given callback, which may be null,
        // receives the outcome.
        RpcClient2.getInstance().request(null, RpcClient2.getApi().sendVideoHits(params), callback);
    }
}
