/*
 * Keeps parameters as ordered pairs, repeats allowed, and joins them URL-encoded; for example
 * append("q","a b").append("n",null) builds "q=a%20b&n=".
 */
package com.bokecc.basic.utils;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects request parameters in order and builds the URL-encoded "k=v&k=v" string.
 */
public class ParamBuilder {

    private final List<String[]> params = new ArrayList<>();

    public ParamBuilder append(String key, String value) {
        // A null value is stored as "", so the pair still appears, as "key=".
        params.add(new String[]{key, value == null ? "" : value});
        return this;
    }

    public String build() {
        StringBuilder sb = new StringBuilder();
        for (String[] pair : params) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(Uri.encode(pair[0])).append('=').append(Uri.encode(pair[1]));
        }
        return sb.toString();
    }
}
