/*
 * Small JSON-backed holder with null-safe conversion: toJson turns null into an empty string, and
 * fromJson turns null or empty text into null.
 */
package com.ixdatia.datasdk.model;

import android.text.TextUtils;

import com.google.gson.Gson;

public class Point {

    public String content;

    public String cent;

    public String url;

    public static String toJson(Point point) {
        if (point == null) return "";
        return new Gson().toJson(point);
    }

    public static Point fromJson(String data) {
        if (TextUtils.isEmpty(data)) return null;
        return new Gson().fromJson(data, Point.class);
    }
}
