/*
 * Rewrites every outgoing URL so it carries the original query parameters, the configured common
 * parameters, and a signature parameter named hash computed from both. Empty values are dropped
 * and spaces become underscores before parameters are added. After the call proceeds, the whole
 * response body is read into memory before the response is returned.
 */
package com.ixdatia.datasdk.client;

import android.text.TextUtils;

import com.ixdatia.datasdk.utils.DataStringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSource;

public class HttpCommonQueryInterceptor implements Interceptor {
    /**
     * Name of the signature query parameter, which is appended after all other parameters.
     */
    public final String URL_PARAM_SIGN = "hash";
    /**
     * Replaced by reference in setCommonParams and copied on every request; it must not be null,
     * since copyMap iterates it.
     */
    private Map<String, String> mCommonParams = new HashMap<>();

    public void setCommonParams(Map<String, String> commonParams) {
        mCommonParams = commonParams;
    }

    public HttpCommonQueryInterceptor(Map<String, String> commonParams) {
        mCommonParams = commonParams;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        HttpUrl originalHttpUrl = originalRequest.url();
        Map<String, String> params = copyMap(mCommonParams);
        String key = null;
        List<String> keys = new ArrayList<>();
        // Only the scheme, host, port and path segments are carried over; the user info and
        // fragment of the original URL are not copied.
        HttpUrl.Builder builder = new HttpUrl.Builder()
                .scheme(originalHttpUrl.scheme())
                .host(originalHttpUrl.host())
                .port(originalHttpUrl.port());
        List<String> pathSegments = originalHttpUrl.pathSegments();
        if (pathSegments != null && pathSegments.size() > 0) {
            for (int i = 0; i < pathSegments.size(); i++) {
                builder.addPathSegment(pathSegments.get(i));
            }
        }
        // Insertion-ordered copy of the URL's own parameters, passed to the signature in URL
        // order.
        Map<String, String> urlParams = new LinkedHashMap<>();
        Set<String> nameSet = originalHttpUrl.queryParameterNames();
        Iterator<String> iterator = nameSet.iterator();
        while (iterator.hasNext()) {
            key = iterator.next();
            // queryParameter returns only the first value, so a repeated name such as a=1&a=2 ends
            // up as a single a=1.
            String value = originalHttpUrl.queryParameter(key);
            // The new builder starts with no query, so skipping a parameter drops it: it is
            // neither sent nor signed.
            if (TextUtils.isEmpty(value)) {
                builder.removeAllQueryParameters(key);
                continue;
            }

            value = value.replace(" ", "_");
            urlParams.put(key, value);
            builder.addQueryParameter(key, value);

        }

        // Example: a URL ending in ?q=a b&x= with common params {app:1, ch:""} becomes
        // ?q=a_b&app=1&hash=..., and the signature receives {q:a_b} and {app:1}.
        if (params != null && params.size() > 0) {

            for (Map.Entry<String, String> entry : params.entrySet()) {
                String param = entry.getValue();

                if (TextUtils.isEmpty(param)) {
                    // Empty keys are collected and removed after the loop, because removing them
                    // while iterating entrySet would throw ConcurrentModificationException.
                    keys.add(entry.getKey());
                    continue;
                }

                param = param.replace(" ", "_");
                builder.addQueryParameter(entry.getKey(), param);
            }
            for (int i = 0; i < keys.size(); i++) {
                params.remove(keys.get(i));
            }
        }

        //hash计算
        builder.addQueryParameter(URL_PARAM_SIGN, DataStringUtil.getSignFromList(urlParams, params));

        HttpUrl url = builder.build();
        Request request = originalRequest.newBuilder().url(url).build();
        Response response = chain.proceed(request);
        System.currentTimeMillis();
        // 读取并缓存完整的响应体
        BufferedSource responseBody = response.body().source();
        // Requesting Long.MAX_VALUE bytes reads the body to its end into the source's buffer, so
        // the body is fully in memory and a read failure surfaces here as an IOException from this
        // interceptor.
        responseBody.request(Long.MAX_VALUE);
        responseBody.buffer();

        return response;
    }

    // 对参数map进行简单复制，移除空值时不影响原始数据
    private Map<String, String> copyMap(Map<String, String> params) {
        Map<String, String> map = new HashMap<>();

        for (Map.Entry<String, String> entry : params.entrySet()) {
            map.put(entry.getKey(), entry.getValue());
        }
        return map;
    }

}
