package com.bokecc.basic.utils;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Text chores around URLs and sizes.
 */
public class StringUtils {

    /**
     * The key a download of url is kept under: the MD5 of the URL.
     */
    public static String urlToKey(String url) {
        return Md5Hasher.getInstance().hashString(url);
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
