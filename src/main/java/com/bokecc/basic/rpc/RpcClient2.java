/*
 * Asynchronous counterpart of RpcClient. A single shared instance passes Retrofit calls, together
 * with an owner and an RpcCallback, to BaseRpcClient's enqueue or enqueueRaw. Typed calls deliver
 * BaseModel data, while raw calls deliver the ResponseBody itself. Every entry point has aliases
 * that only forward to it.
 */
package com.bokecc.basic.rpc;

import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.service.BasicService;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * 带 RpcCallback 的异步请求入口：RpcClient2.getInstance().request(界面, RpcClient2.getApi().xxx(...), 回调)。
 */
public class RpcClient2 extends BaseRpcClient {

    private static final RpcClient2 INSTANCE = new RpcClient2();

    public static RpcClient2 getInstance() {
        return INSTANCE;
    }

    /**
     * Returns BaseRpcClient.service(), which RpcClient also calls; getApiService and getService
     * return the same call's result.
     */
    public static BasicService getApi() {
        return service();
    }

    public static BasicService getApiService() {
        return getApi();
    }

    public static BasicService getService() {
        return getApi();
    }

    /** owner：发起请求的 Activity / Fragment，可为 null；callback 可为 null（只发不收） */
    public <T> void request(Object owner, Call<BaseModel<T>> call, RpcCallback<T> callback) {
        // Forwards unchanged; how owner and a null callback are handled is decided in
        // BaseRpcClient.enqueue.
        enqueue(owner, call, callback);
    }

    public <T> void sendRequest(Object owner, Call<BaseModel<T>> call, RpcCallback<T> callback) {
        request(owner, call, callback);
    }

    /** 回复原样交给回调，由调用方解析 */
    public void rawRequest(Object owner, Call<ResponseBody> call, RpcCallback<ResponseBody> callback) {
        enqueueRaw(owner, call, callback);
    }

    public void requestRaw(Object owner, Call<ResponseBody> call, RpcCallback<ResponseBody> callback) {
        rawRequest(owner, call, callback);
    }
}
