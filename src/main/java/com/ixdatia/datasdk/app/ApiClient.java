package com.ixdatia.datasdk.app;

import com.google.gson.Gson;
import com.google.gson.e;
import com.ixdatia.datasdk.client.HttpClientUtil;
import com.ixdatia.datasdk.client.HttpCommonQueryInterceptor;
import com.ixdatia.datasdk.client.ItemTypeAdapterFactory;
import com.ixdatia.datasdk.service.BasicService;
import com.ixdatia.datasdk.utils.DataStringUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.w;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static BasicService mBasicService;

    // 用于创建网络请求 （统一公共参数）
    public HttpCommonQueryInterceptor mCommonQueryInterceptor = new HttpCommonQueryInterceptor(new HashMap<String, String>());

    private w mOkHttpClient;

    private static ApiClient mApiclient;

    public static ApiClient getInstance() {
        if (mApiclient == null) {
            mApiclient = new ApiClient();
        }
        return mApiclient;
    }

    // 构造方法
    public ApiClient() {
        mOkHttpClient = HttpClientUtil.getCommonQueryParamsHttpClient(mCommonQueryInterceptor);
    }

    public BasicService getBasicService(Map<String, String> commonParams) {
        if (mBasicService == null) {
            mBasicService = init(BasicService.class, Constants.getBaseUrl());
        }
        mCommonQueryInterceptor.setCommonParams(commonParams);
        return mBasicService;
    }

    public static void resetBaseUrl(String baseUrl) {
        String url = DataStringUtil.addUrlScheme(baseUrl);
        if (url != null) Constants.resetBaseUrl(url);
        mBasicService = init(BasicService.class, Constants.getBaseUrl());
    }

    public static <T> T init(Class<T> mClass, String url) {
        Gson gson = new e()
                .a(new ItemTypeAdapterFactory())
                .a();
        return new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(getInstance().mOkHttpClient)
                .build()
                .create(mClass);
    }
}
