package com.ixdatia.datasdk.client;

import com.ixdatia.datasdk.app.Constants;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.aa;
import okhttp3.t;
import okhttp3.y;

public class HttpHeaderInterceptor implements t {
    private Map<String, String> mHeaders = new ConcurrentHashMap<>();

    @Override
    public aa intercept(t.a chain) throws IOException {
        y.a builder = chain.a()
                .e();
        mHeaders.put("Host", Constants.getIxdatiaHost());
        addHeaders(builder);
        y request = builder.a();
        return chain.a(request);
    }

    private void addHeaders(y.a builder) {
        for (Map.Entry<String, String> entry : mHeaders.entrySet()) {
            builder.b(entry.getKey(), entry.getValue());
        }

    }
}
