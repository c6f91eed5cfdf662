package com.bokecc.dance.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.bokecc.basic.rpc.ApiException;
import com.bokecc.basic.rpc.RequestParams;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.RpcException;
import com.bokecc.dance.interfacepack.ActiveCallback;
import com.bokecc.dance.models.ActiveModel;
import com.bokecc.dance.models.BaseModel;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Loads one page of the activities a video can join (an ActiveModel: the list and whether the
 * user may start one). Run it with TaskExecutor.execute(request, ""); the callback gets the
 * result on the main thread, unless the Activity that started it is finishing.
 */
public class ActiveRequest extends AsyncTask<String, Void, BaseModel> {

    private final Context context;
    private final ActiveCallback callback;
    private final String page;
    private Exception exception;

    public ActiveRequest(Context context, ActiveCallback callback, String page) {
        this.context = context;
        this.callback = callback;
        this.page = page;
    }

    @Override
    protected BaseModel doInBackground(String... params) {
        try {
            Response<ResponseBody> response = RpcClient2.getApi().getSelectActives(page).execute();
            if (!response.isSuccessful() || response.body() == null) {
                throw new RpcException("HTTP " + response.code());
            }
            String text = response.body().string();
            if (RequestParams.hasError(text)) {
                ApiException e = new ApiException();
                RequestParams.fillException(text, e);
                throw e;
            }
            return ActiveModel.fromJson(text);
        } catch (Exception e) {
            exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(BaseModel model) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (callback == null) {
            return;
        }
        if (exception != null) {
            callback.onError(exception);
        } else {
            callback.onSuccess(model);
        }
    }
}
