/*
 * Base for plain Retrofit callbacks on BaseModel replies. It sorts each reply into success or
 * error and sends errors down a chain of overridable methods, so a subclass can handle them at
 * whichever level it overrides.
 */
package com.bokecc.basic.rpc;

import com.ixdatia.datasdk.model.BaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 直接 enqueue 到 BasicService 请求上的回调，在主线程执行。
 * code 为 0 时 onSuccess；服务器回复错误时 onErrorMessage（服务器的提示），未覆写则依次到 onError(String)、onFailure(String)；
 * 没有拿到回复（网络不通、超时、无法解析）时 onFailure(Call, Throwable)，未覆写则到 onError(Call, Throwable)，再到 onErrorMessage。
 */
public abstract class ApiCallback<T> implements Callback<BaseModel<T>> {

    @Override
    public void onResponse(Call<BaseModel<T>> call, Response<BaseModel<T>> response) {
        BaseModel<T> model = response.body();
        // An HTTP error status or an empty body is reported with the generic network message, not
        // the server's.
        if (!response.isSuccessful() || model == null) {
            onErrorMessage(RpcConstants.MSG_NETWORK_ERROR);
        } else if (model.getCode() != RpcConstants.CODE_SUCCESS) {
            onErrorMessage(model.getMsg());
        } else {
            onSuccess(call, model);
        }
    }

    public abstract void onSuccess(Call<BaseModel<T>> call, BaseModel<T> model);

    @Override
    public void onFailure(Call<BaseModel<T>> call, Throwable t) {
        onError(call, t);
    }

    public void onError(Call<BaseModel<T>> call, Throwable t) {
        onErrorMessage(RpcConstants.MSG_NETWORK_ERROR);
    }

    public void onErrorMessage(String msg) {
        onError(msg);
    }

    public void onError(String msg) {
        onFailure(msg);
    }

    /**
     * End of both chains; by default an error is dropped silently.
     */
    public void onFailure(String msg) {
    }
}
