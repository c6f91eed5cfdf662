package com.ixdatia.datasdk.client;

import com.ixdatia.datasdk.app.Constants;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.t;
import okhttp3.w;

public class HttpClientUtil {

    private static final int WRITE_TIME_OUT = 20;
    private static final int CONNECT_TIME_OUT = 10;
    private static final int READ_TIME_OUT = 20;

    private static w mOKHttpClient;
    private static w mDefaultOKHttpClient;

    private HttpClientUtil() {
    }

    public static w getCommonQueryParamsHttpClient(t interceptor,long timeout){
        mOKHttpClient = new w.a()
                .a(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(Constants.getIxdatiaHost(), session);
                    }
                })
                .a(new HttpHeaderInterceptor())
                .a(interceptor)
                .a(timeout, TimeUnit.MILLISECONDS)
                .b(timeout, TimeUnit.MILLISECONDS)
                .c(timeout, TimeUnit.MILLISECONDS)
                .a();
        return mOKHttpClient;
    }


    public static w getCommonQueryParamsHttpClient(t interceptor){
        mOKHttpClient = new w.a()
                .a(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(Constants.getIxdatiaHost(), session);
                    }
                })
                .a(new HttpHeaderInterceptor())
                .a(interceptor)
                .a(CONNECT_TIME_OUT, TimeUnit.SECONDS)
                .b(WRITE_TIME_OUT, TimeUnit.SECONDS)
                .c(READ_TIME_OUT, TimeUnit.SECONDS)
                .a();
        return mOKHttpClient;
    }

    public static w getDefaultHttpClient() {
        if (mDefaultOKHttpClient == null) {
            mDefaultOKHttpClient = new w.a()
                    .a(CONNECT_TIME_OUT, TimeUnit.SECONDS)
                    .b(WRITE_TIME_OUT, TimeUnit.SECONDS)
                    .c(READ_TIME_OUT, TimeUnit.SECONDS)
                    .a();
        }
        return mDefaultOKHttpClient;
    }
}
