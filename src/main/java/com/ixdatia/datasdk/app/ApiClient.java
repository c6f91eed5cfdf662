/*
 * Holds one shared ApiClient and builds the Retrofit BasicService from it. The client's
 * OkHttpClient carries a query-parameter interceptor, and the service is built against the base
 * URL kept in Constants. Callers reach the client through the getInstance overloads, which may
 * first repoint the base URL or swap the common query parameters, and then call getBasicService.
 * The service is cached in a static field and rebuilt only by resetBaseUrl. Changing the common
 * parameters needs no rebuild, because the interceptor reads its map on each request. init always
 * goes through getInstance, so the shared client exists before any Retrofit instance is made.
 */
package com.ixdatia.datasdk.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixdatia.datasdk.client.HttpClientUtil;
import com.ixdatia.datasdk.client.HttpCommonQueryInterceptor;
import com.ixdatia.datasdk.client.ItemTypeAdapterFactory;
import com.ixdatia.datasdk.service.BasicService;
import com.ixdatia.datasdk.utils.DataStringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Static, so a repointed base URL is seen by every caller; null until the first
     * getBasicService or resetBaseUrl call.
     */
    private static BasicService mBasicService;

    // 用于创建网络请求 （统一公共参数）
    public HttpCommonQueryInterceptor mCommonQueryInterceptor = new HttpCommonQueryInterceptor(new HashMap<String, String>());

    private OkHttpClient mOkHttpClient;

    private static ApiClient mApiclient;

    /**
     * Creates the single instance on the first call; later calls return the same object.
     */
    public static ApiClient getInstance() {
        if (mApiclient == null) {
            mApiclient = new ApiClient();
        }
        return mApiclient;
    }

    // 指定服务器地址；与当前地址不同时改指过去
    public static ApiClient getInstance(String baseUrl) {
        // The argument goes through DataStringUtil.addUrlScheme before comparing, the same way
        // resetBaseUrl stores it, so an address equal to the current one does not rebuild the
        // service.
        if (!TextUtils.isEmpty(baseUrl) && !DataStringUtil.addUrlScheme(baseUrl).equals(Constants.getBaseUrl())) {
            resetBaseUrl(baseUrl);
        }
        return getInstance();
    }

    /**
     * Returns the same shared instance as the no-argument form.
     */
    public static ApiClient getInstance(Context context) {
        return getInstance();
    }

    // 指定公共参数
    public static ApiClient getInstance(Map<String, String> commonParams) {
        // Replaces the map on the shared interceptor, so the new parameters apply to every later
        // request made through any reference to this client.
        ApiClient client = getInstance();
        client.mCommonQueryInterceptor.setCommonParams(commonParams);
        return client;
    }

    // 构造方法
    public ApiClient() {
        // Each ApiClient gets its own OkHttpClient wired to its own interceptor; init only ever
        // uses the one belonging to the shared instance.
        mOkHttpClient = HttpClientUtil.getCommonQueryParamsHttpClient(mCommonQueryInterceptor);
    }

    public BasicService getBasicService(Map<String, String> commonParams) {
        if (mBasicService == null) {
            mBasicService = init(BasicService.class, Constants.getBaseUrl());
        }
        // The map is swapped by reference and copied per request, so later changes the caller
        // makes to this same map also show up in later requests.
        mCommonQueryInterceptor.setCommonParams(commonParams);
        return mBasicService;
    }

    // 沿用已设置的公共参数
    public BasicService getBasicService() {
        if (mBasicService == null) {
            mBasicService = init(BasicService.class, Constants.getBaseUrl());
        }
        return mBasicService;
    }

    public static void resetBaseUrl(String baseUrl) {
        String url = DataStringUtil.addUrlScheme(baseUrl);
        // When addUrlScheme returns null the stored URL is kept, but the service below is still
        // rebuilt against it.
        if (url != null) Constants.resetBaseUrl(url);
        mBasicService = init(BasicService.class, Constants.getBaseUrl());
    }

    // 回调回到主线程（Android 上 Retrofit 默认如此，这里写明，任何虚拟机上都一样）
    private static final Executor MAIN_THREAD = new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    /**
     * Builds a Retrofit proxy for mClass at url; Retrofit rejects a base URL with a path that does
     * not end in '/', and the default in Constants does end in one. Responses are parsed with a
     * Gson that has ItemTypeAdapterFactory registered. Calls use the shared instance's
     * OkHttpClient, so they pass through the header and common-parameter interceptors.
     */
    public static <T> T init(Class<T> mClass, String url) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new ItemTypeAdapterFactory())
                .create();
        return new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addConverterFactory(GsonConverterFactory.create())
                .client(getInstance().mOkHttpClient)
                .callbackExecutor(MAIN_THREAD)
                .build()
                .create(mClass);
    }
}
