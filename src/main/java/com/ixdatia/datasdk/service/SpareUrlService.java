/*
 * Fetches spareUrl asynchronously through the shared default OkHttp client and parses the JSON
 * reply into IpModel with Gson. The result goes to the caller's CallBack. Callbacks run on
 * OkHttp's worker thread, not the caller's thread.
 */
package com.ixdatia.datasdk.service;

import com.google.gson.Gson;
import com.ixdatia.datasdk.client.HttpClientUtil;
import com.ixdatia.datasdk.model.IpModel;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class SpareUrlService {

    public interface CallBack {
        void onFailure();
        void onSuccess(IpModel model);
    }

    public static void getSpareUrl(String spareUrl, final CallBack callBack) {
        Request request = new Request.Builder().url(spareUrl).build();
        HttpClientUtil.getDefaultHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (e != null) {
                    callBack.onFailure();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx reply closes the response and reports failure without reading the
                // body.
                if (response.isSuccessful()) {
                    // If parsing throws, the error is printed and the failure callback runs.
                    IpModel data;
                    try {
                        Gson gson = new Gson();
                        data = gson.fromJson(response.body().charStream(), IpModel.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callBack.onFailure();
                        return;
                    } finally {
                        // Runs on every path, so the body is closed before onSuccess is called;
                        // the parsed IpModel no longer needs the stream.
                        response.close();
                    }
                    callBack.onSuccess(data);
                } else {
                    response.close();
                    callBack.onFailure();
                }
            }
        });

    }
}
