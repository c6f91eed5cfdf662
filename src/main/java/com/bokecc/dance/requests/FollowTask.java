/*
 * Holds the target user id and the source for follow and unfollow calls. Each of the two builds
 * the matching basic-service call and passes it to send, which routes the ApiManager result to the
 * optional FollowTaskCallback. The same instance can be used in both directions.
 */
package com.bokecc.dance.requests;

import android.content.Context;

import com.bokecc.basic.rpc.ApiManager;
import com.bokecc.basic.rpc.PageCallback;
import com.bokecc.basic.rpc.ResultListener;
import com.ixdatia.datasdk.model.BaseModel;

import retrofit2.Call;

/**
 * 关注、取消关注一个（或多个，逗号分隔的 id）用户；结果在主线程回调。
 */
public class FollowTask {

    public interface FollowTaskCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * May be null; results are then dropped.
     */
    private final FollowTaskCallback callback;
    private final Context context;
    private final String suid;
    private final String source;

    public FollowTask(FollowTaskCallback callback, Context context, String suid, String source) {
        this.callback = callback;
        this.context = context;
        this.suid = suid;
        this.source = source;
    }

    /** 即 follow() */
    public void start() {
        follow();
    }

    public void follow() {
        send(ApiManager.getBasicService2().follow_user(suid, source));
    }

    public void unfollow() {
        send(ApiManager.getBasicService2().unfollow_user(suid, source));
    }

    /**
     * ApiManager sends the call with the stored context. The success data and page info are
     * ignored; only the fact of success is passed on.
     */
    private void send(Call<BaseModel<Object>> call) {
        ApiManager.getInstance().sendRequest(context, call, new ResultListener<Object>() {
            @Override
            public void onSuccess(Object data, PageCallback.PageInfo pageInfo) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(String msg, int code) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }
}
