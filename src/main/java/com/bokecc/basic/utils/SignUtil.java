package com.bokecc.basic.utils;

import com.ixdatia.datasdk.utils.DataStringUtil;

import java.util.Map;
import java.util.TreeMap;

/**
 * Signs request parameters the way the server checks them.
 */
public class SignUtil {

    /**
     * Adds "sign": the signature of the other parameters, taken in key order.
     */
    public static void sign(Map<String, Object> params) {
        Map<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (!"sign".equals(entry.getKey())) {
                sorted.put(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
            }
        }
        params.put("sign", DataStringUtil.getSignFromList(null, sorted));
    }
}
