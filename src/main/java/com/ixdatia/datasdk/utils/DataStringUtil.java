package com.ixdatia.datasdk.utils;

import android.text.TextUtils;

import com.bokecc.basic.utils.Md5Hasher;

import java.util.Map;

/**
 * 格式化有关数据
 */
public class DataStringUtil {
    public static String HTTYS_KEY = "https://";
    public static String HTTY_KEY = "http://";
    /**
     * Fixed salt appended after the last pair, before hashing.
     */
    private static String encodeString() {
        return "SIGN_SALT_PLACEHOLDER";
    }

    /**
     * 将传入的字符串格式化成适应网络协议的字符串
     * @param originalStr
     * @return
     */
    public static String addUrlScheme(String originalStr) {
        if (!TextUtils.isEmpty(originalStr)) {
            if (!originalStr.contains(HTTY_KEY) && !originalStr.contains(HTTYS_KEY)) {
                originalStr = HTTYS_KEY + originalStr;
            }
        }
        return originalStr;
    }

    /**
     * 给请求参数加签名
     * @param params
     * @return
     */
    public static String getSignFromList(Map<String, String> params, Map<String, String> maps) {
        StringBuilder builder = new StringBuilder();

        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String value = entry.getValue();
                // A null value here throws out of the method, while the second loop catches the
                // same error and skips that entry.
                value = value.replace(" ", "_");

                if (builder.length() == 0) {
                    builder.append(entry.getKey()).append("=").append(value);
                } else {
                    builder.append("&").append(entry.getKey()).append("=").append(value);
                }
            }
        }

        for (Map.Entry<String, String> entry : maps.entrySet()) {
            try {
                String value = entry.getValue();
                value = value.replace(" ", "_");

                if (builder.length() == 0) {
                    builder.append(entry.getKey()).append("=").append(value);
                } else {
                    builder.append("&").append(entry.getKey()).append("=").append(value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Pairs follow each map's iteration order: {a="x y"} then {b="1"} hashes "a=x_y&b=1" plus
        // the salt. params may be null, but maps may not.
        String encodeValue = builder.append(DataStringUtil.encodeString()).toString();
        return Md5Hasher.getInstance().hashString(encodeValue);
    }

}
