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

import okhttp3.aa;
import okhttp3.s;
import okhttp3.t;
import okhttp3.y;

import okio.e;

public class HttpCommonQueryInterceptor implements t {
    public final String URL_PARAM_SIGN = "hash";
    private Map<String, String> mCommonParams = new HashMap<>();

    public void setCommonParams(Map<String, String> commonParams) {
        mCommonParams = commonParams;
    }

    public HttpCommonQueryInterceptor(Map<String, String> commonParams) {
        mCommonParams = commonParams;
    }

    @Override
    public aa intercept(t.a chain) throws IOException {
        y originalRequest = chain.a();
        s originalHttpUrl = originalRequest.a();
        Map<String, String> params = copyMap(mCommonParams);
        String key = null;
        List<String> keys = new ArrayList<>();
        s.a builder = new s.a()
                .a(originalHttpUrl.b())
                .b(originalHttpUrl.f())
                .a(originalHttpUrl.g());
        List<String> pathSegments = originalHttpUrl.j();
        if (pathSegments != null && pathSegments.size() > 0) {
            for (int i = 0; i < pathSegments.size(); i++) {
                builder.c(pathSegments.get(i));
            }
        }
        Map<String, String> urlParams = new LinkedHashMap<>();
        Set<String> nameSet = originalHttpUrl.m();
        Iterator<String> iterator = nameSet.iterator();
        while (iterator.hasNext()) {
            key = iterator.next();
            String value = originalHttpUrl.c(key);
            if (TextUtils.isEmpty(value)) {
                builder.e(key);
                continue;
            }

            value = value.replace(" ", "_");
            urlParams.put(key, value);
            builder.a(key, value);

        }

        if (params != null && params.size() > 0) {

            for (Map.Entry<String, String> entry : params.entrySet()) {
                String param = entry.getValue();

                if (TextUtils.isEmpty(param)) {
                    keys.add(entry.getKey());
                    continue;
                }

                param = param.replace(" ", "_");
                builder.a(entry.getKey(), param);
            }
            for (int i = 0; i < keys.size(); i++) {
                params.remove(keys.get(i));
            }
        }

        //hash计算
        builder.a(URL_PARAM_SIGN, DataStringUtil.getSignFromList(urlParams, params));

        s url = builder.c();
        y request = originalRequest.e().a(url).a();
        aa response = chain.a(request);
        System.currentTimeMillis();
        // 读取并缓存完整的响应体
        e responseBody = response.g().source();
        responseBody.b(Long.MAX_VALUE);
        responseBody.b();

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
