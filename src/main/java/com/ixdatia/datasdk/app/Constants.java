/*
 * Holds the fixed API host name and the mutable base URL that ApiClient reads when it builds its
 * service; resetBaseUrl replaces the URL for all later builds.
 */
package com.ixdatia.datasdk.app;

public class Constants {

    public static final String IXDATIA_HOST = "api.service.example";

    private static final String BaseDebugUrl = "http://203.0.113.10:99/";
    private static String BaseUrl = "https://" + IXDATIA_HOST + "/";

    public static String getBaseUrl() {
        return BaseUrl;
    }

    public static String getIxdatiaHost() {
        return IXDATIA_HOST;
    }

    public static void resetBaseUrl(String url) {
        BaseUrl = url;
    }

}
