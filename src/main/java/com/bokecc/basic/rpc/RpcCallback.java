/*
 * Callback base for RpcClient2. Only onSuccess must be implemented; onStart and onFailure do
 * nothing unless overridden.
 */
package com.bokecc.basic.rpc;

/**
 * RpcClient2 请求的回调，在主线程执行：发出前 onStart，成功 onSuccess，失败 onFailure（服务器的提示与 code）。
 */
public abstract class RpcCallback<T> {

    public void onStart() throws Exception {
    }

    public abstract void onSuccess(T data, RpcResponse.RequestInfo info) throws Exception;

    public void onFailure(String msg, int code) throws Exception {
    }
}
