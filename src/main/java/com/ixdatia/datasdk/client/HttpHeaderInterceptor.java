/*
 * Sets the Host header of every request to the SDK host from Constants, so a request sent to
 * another address, such as an IP base URL, still names that host.
 */
package com.ixdatia.datasdk.client;

import com.ixdatia.datasdk.app.Constants;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HttpHeaderInterceptor implements Interceptor {
    /**
     * Shared across calls; the Host entry is written again on each request, and header() replaces
     * any value already on the request.
     */
    private Map<String, String> mHeaders = new ConcurrentHashMap<>();

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request.Builder builder = chain.request()
                .newBuilder();
        mHeaders.put("Host", Constants.getIxdatiaHost());
        addHeaders(builder);
        Request request = builder.build();
        return chain.proceed(request);
    }

    private void addHeaders(Request.Builder builder) {
        for (Map.Entry<String, String> entry : mHeaders.entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }

    }
}
