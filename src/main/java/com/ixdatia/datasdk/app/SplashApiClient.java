/*
 * Returns the shared ApiClient for splash requests, passing either the common parameters or a base
 * URL straight on to ApiClient.getInstance.
 */
package com.ixdatia.datasdk.app;

import java.util.Map;

/**
 * 启动页的请求（A/B 标记、开屏广告）用的入口；请求都经 ApiClient 的同一个 BasicService 发出。
 */
public class SplashApiClient {

    public static ApiClient getInstance(Map<String, String> commonParams) {
        return ApiClient.getInstance(commonParams);
    }

    public static ApiClient getInstance(String baseUrl) {
        return ApiClient.getInstance(baseUrl);
    }
}
