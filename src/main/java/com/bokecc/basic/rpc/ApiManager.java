/*
 * Singleton front end for BaseRpcClient. request and sendRequest take a ResultListener and adapt
 * it into an RpcCallback for enqueue. Server data and page info are passed to onSuccess; the error
 * message and code are passed to onError.
 */
package com.bokecc.basic.rpc;

import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.service.BasicService;

import retrofit2.Call;

/**
 * 带 ResultListener 的异步请求入口：ApiManager.getInstance().request(ApiManager.getBasicService2().xxx(...), 回调)。
 */
public class ApiManager extends BaseRpcClient {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final ApiManager INSTANCE = new ApiManager();

    public static ApiManager getInstance() {
        return INSTANCE;
    }

    public static BasicService getBasicService2() {
        return service();
    }

    public static BasicService getService() {
        // Same service as getBasicService2, which takes it from BaseRpcClient.service().
        return getBasicService2();
    }

    /** listener 可为 null（只发不收） */
    public <T> void request(Call<BaseModel<T>> call, ResultListener<T> listener) {
        // No owner, so the reply is never dropped because a screen has closed.
        sendRequest(null, call, listener);
    }

    /** owner：发起请求的 Activity / Fragment，回复到达时已关闭则不再回调 */
    public <T> void sendRequest(Object owner, Call<BaseModel<T>> call, final ResultListener<T> listener) {
        // A null listener becomes a null callback, which enqueue treats as send-only: onStart is
        // skipped and the reply is ignored.
        enqueue(owner, call, listener == null ? null : new RpcCallback<T>() {
            @Override
            public void onSuccess(T data, RpcResponse.RequestInfo info) throws Exception {
                // The request info is wrapped in a PageCallback.PageInfo before it reaches the
                // listener.
                listener.onSuccess(data, new PageCallback.PageInfo(info));
            }

            @Override
            public void onFailure(String msg, int code) throws Exception {
                listener.onError(msg, code);
            }
        });
    }
}
