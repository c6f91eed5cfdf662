/*
 * Shared request logic for the client classes. service() builds BasicService from datasdk's
 * ApiClient with the common parameters. enqueue and enqueueRaw both call onStart first, then send
 * the call. When the reply comes, nothing happens if there is no callback or the owning screen is
 * gone. Otherwise the reply goes to onSuccess or onFailure. Exceptions thrown by onStart or
 * onFailure are printed and swallowed. An exception thrown by onSuccess is turned into onFailure.
 */
package com.bokecc.basic.rpc;

import android.app.Activity;

import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.service.BasicService;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 各代请求入口（ApiManager、RpcClient2、RpcClient）共用的部分：取 BasicService，发出请求并把结果交给回调。
 * 请求都经 datasdk 的 ApiClient 建的同一个 BasicService 发出，回调在主线程执行。
 */
public class BaseRpcClient {

    /** 每个请求都带的公共参数（现取；载入时即交给 datasdk 的 ApiClient） */
    protected static final Map<String, String> COMMON_PARAMS = RequestParams.getParams();

    /** 公共参数拼成的查询串，用于拼到网页地址后面 */
    public static String buildQueryString() {
        // Built by RequestParams.getCommonParams, not from COMMON_PARAMS.
        return RequestParams.getCommonParams();
    }

    /** 带上当前公共参数的 BasicService */
    protected static BasicService service() {
        // Passes the same COMMON_PARAMS map on every call.
        return ApiClient.getInstance().getBasicService(COMMON_PARAMS);
    }

    /**
     * 发出请求。owner 为发起请求的界面（Activity 或 Fragment，可为 null）：回复到达时界面已关闭则不再回调。
     * code 为 0 时 onSuccess(datas, 分页信息)，否则 onFailure(服务器提示, code)；
     * 没有拿到回复时 onFailure(网络错误提示, CODE_NETWORK_ERROR)；onSuccess 里抛出的异常也转到 onFailure。
     */
    protected <T> void enqueue(final Object owner, Call<BaseModel<T>> call, final RpcCallback<T> callback) {
        // onStart runs synchronously on the caller's thread, before the call is queued.
        start(callback);
        call.enqueue(new Callback<BaseModel<T>>() {
            @Override
            public void onResponse(Call<BaseModel<T>> call, Response<BaseModel<T>> response) {
                // A reply is dropped, with no onFailure either, once the owner is gone, so a
                // closed screen is not updated.
                if (callback == null || isGone(owner)) {
                    return;
                }
                BaseModel<T> model = response.body();
                if (!response.isSuccessful() || model == null) {
                    // An HTTP error status or empty body uses CODE_NETWORK_ERROR, the same code as
                    // a reply that never arrived.
                    fail(callback, RpcConstants.MSG_NETWORK_ERROR, RpcConstants.CODE_NETWORK_ERROR);
                } else if (model.getCode() != RpcConstants.CODE_SUCCESS) {
                    // The server's own code and msg are passed through unchanged.
                    fail(callback, model.getMsg(), model.getCode());
                } else {
                    try {
                        callback.onSuccess(model.getDatas(), new RpcResponse.RequestInfo(model));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An exception from onSuccess reaches onFailure with its own message and
                        // CODE_NETWORK_ERROR. So onFailure can run after part of onSuccess has
                        // already run.
                        fail(callback, e.getMessage(), RpcConstants.CODE_NETWORK_ERROR);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseModel<T>> call, Throwable t) {
                if (callback == null || isGone(owner)) {
                    return;
                }
                fail(callback, RpcConstants.MSG_NETWORK_ERROR, RpcConstants.CODE_NETWORK_ERROR);
            }
        });
    }

    /**
     * 发出请求，回复原样交给 onSuccess（由调用方自己解析）；HTTP 出错或没有拿到回复时 onFailure。
     */
    protected void enqueueRaw(final Object owner, Call<ResponseBody> call, final RpcCallback<ResponseBody> callback) {
        start(callback);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (callback == null || isGone(owner)) {
                    return;
                }
                if (!response.isSuccessful() || response.body() == null) {
                    // Unlike enqueue, the HTTP status code is passed as the code, for example 404;
                    // a successful status with an empty body passes 200.
                    fail(callback, RpcConstants.MSG_NETWORK_ERROR, response.code());
                    return;
                }
                try {
                    // Raw replies have no BaseModel, so the request info is built with 0 and
                    // nulls.
                    callback.onSuccess(response.body(), new RpcResponse.RequestInfo(0, null, null));
                } catch (Exception e) {
                    e.printStackTrace();
                    fail(callback, e.getMessage(), RpcConstants.CODE_NETWORK_ERROR);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (callback == null || isGone(owner)) {
                    return;
                }
                fail(callback, RpcConstants.MSG_NETWORK_ERROR, RpcConstants.CODE_NETWORK_ERROR);
            }
        });
    }

    /**
     * A null callback means nothing is started; an exception in onStart is printed and does not
     * stop the request.
     */
    private static void start(RpcCallback<?> callback) {
        if (callback == null) {
            return;
        }
        try {
            callback.onStart();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swallows exceptions from onFailure so they do not propagate into Retrofit's callback.
     */
    private static void fail(RpcCallback<?> callback, String msg, int code) {
        try {
            callback.onFailure(msg, code);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 发起请求的界面是否已经关闭 */
    private static boolean isGone(Object owner) {
        // A finishing Activity counts as gone; a Fragment of either kind counts as gone when it is
        // not added.
        if (owner instanceof Activity) {
            return ((Activity) owner).isFinishing();
        }
        if (owner instanceof android.support.v4.app.Fragment) {
            return !((android.support.v4.app.Fragment) owner).isAdded();
        }
        if (owner instanceof android.app.Fragment) {
            return !((android.app.Fragment) owner).isAdded();
        }
        // Any other object, including null, never counts as gone, so its callbacks always run.
        return false;
    }
}
