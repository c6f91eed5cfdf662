/*
 * Adapts PageCallback for callers that override only what they need: success is ignored by
 * default, and onError forwards to onFailure, which does nothing unless overridden.
 */
package com.bokecc.basic.rpc;

/**
 * ApiManager 请求的回调，在主线程执行。失败时先到 onError，未覆写则到 onFailure。
 */
public abstract class ResultListener<T> implements PageCallback<T> {

    @Override
    public void onSuccess(T data, PageInfo pageInfo) throws Exception {
    }

    @Override
    public void onError(String msg, int code) throws Exception {
        onFailure(msg, code);
    }

    public void onFailure(String msg, int code) throws Exception {
    }
}
