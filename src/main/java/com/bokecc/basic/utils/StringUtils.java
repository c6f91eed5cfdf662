package com.bokecc.basic.utils;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Text chores around URLs and sizes.
 */
public class StringUtils {

    /**
     * The key a download of url is kept under, which is also the address it is fetched from: the URL
     * with spaces and non-ASCII characters percent-encoded (UTF-8), so one URL always gives one key.
     */
    public static String urlToKey(String url) {
        if (url == null) {
            return null;
        }
        StringBuilder key = new StringBuilder();
        for (byte b : url.trim().getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c <= 0x20 || c >= 0x7f) {
                key.append(String.format(Locale.US, "%%%02X", c));
            } else {
                key.append((char) c);
            }
        }
        return key.toString();
    }

    /**
     * The URL with "?" or "&" appended, ready for more query parameters.
     */
    public static String toQueryUrl(String url) {
        return url + (url.contains("?") ? "&" : "?");
    }

    /**
     * Adds the video id and the share's utm_source and utm_medium to a share page URL.
     */
    public static String appendShareParams(String url, String vid, String source, String medium) {
        return toQueryUrl(url) + "vid=" + vid + "&utm_source=" + source + "&utm_medium=" + medium;
    }

    /**
     * A size text such as "12.5M" without its unit letters: "12.5".
     */
    public static String stripSizeUnit(String size) {
        if (TextUtils.isEmpty(size)) {
            return "0";
        }
        return size.replaceAll("[^0-9.]", "");
    }

    public static String formatDecimal(double value) {
        return String.format(Locale.US, "%.2f", value);
    }
}
