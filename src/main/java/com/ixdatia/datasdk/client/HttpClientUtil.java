/*
 * Builds the OkHttp clients for the SDK. The two factory methods make a new client on every call,
 * each with a header interceptor followed by the caller's interceptor and a hostname check bound
 * to the SDK host. Each factory also stores its latest client in a static field, overwriting the
 * previous one. getDefaultHttpClient returns one lazily built plain client that sets only the
 * timeouts.
 */
package com.ixdatia.datasdk.client;

import com.ixdatia.datasdk.app.Constants;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class HttpClientUtil {

    /**
     * Timeouts in seconds, used by the overload without a timeout argument and by the default
     * client.
     */
    private static final int WRITE_TIME_OUT = 20;
    private static final int CONNECT_TIME_OUT = 10;
    private static final int READ_TIME_OUT = 20;

    private static OkHttpClient mOKHttpClient;
    private static OkHttpClient mDefaultOKHttpClient;

    private HttpClientUtil() {
    }

    /**
     * Same as the one-argument form, but the single timeout value is in milliseconds and is used
     * for connect, write and read; for example 15000 gives 15 seconds each.
     */
    public static OkHttpClient getCommonQueryParamsHttpClient(Interceptor interceptor,long timeout){
        mOKHttpClient = new OkHttpClient.Builder()
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        // The certificate is matched against the host from Constants rather than
                        // the requested hostname, so a request sent to an IP base URL is checked
                        // against the same host name that HttpHeaderInterceptor sends as Host.
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(Constants.getIxdatiaHost(), session);
                    }
                })
                .addInterceptor(new HttpHeaderInterceptor())
                .addInterceptor(interceptor)
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();
        return mOKHttpClient;
    }


    public static OkHttpClient getCommonQueryParamsHttpClient(Interceptor interceptor){
        mOKHttpClient = new OkHttpClient.Builder()
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(Constants.getIxdatiaHost(), session);
                    }
                })
                .addInterceptor(new HttpHeaderInterceptor())
                .addInterceptor(interceptor)
                .connectTimeout(CONNECT_TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIME_OUT, TimeUnit.SECONDS)
                .build();
        return mOKHttpClient;
    }

    /**
     * Built on the first call and shared afterwards; it has no interceptors and no custom hostname
     * check.
     */
    public static OkHttpClient getDefaultHttpClient() {
        if (mDefaultOKHttpClient == null) {
            mDefaultOKHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(CONNECT_TIME_OUT, TimeUnit.SECONDS)
                    .writeTimeout(WRITE_TIME_OUT, TimeUnit.SECONDS)
                    .readTimeout(READ_TIME_OUT, TimeUnit.SECONDS)
                    .build();
        }
        return mDefaultOKHttpClient;
    }
}
