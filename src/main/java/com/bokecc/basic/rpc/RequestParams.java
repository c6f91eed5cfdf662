/*
 * Supplies the query parameters that go with every request. They are rebuilt from account, device
 * and location state on each read, and the live map is handed to the datasdk ApiClient when the
 * class is first initialised. The same parameters are also available as an encoded query string
 * for web addresses. The class reads a JSON reply's code and msg to decide whether it is an error
 * and to fill an ApiException. The paired getters getParams/getBasicParams,
 * getCommonParams/getCommonQuery, getBaseUrl/getHost and fillException/parseError only forward to
 * one another.
 */
package com.bokecc.basic.rpc;

import android.os.Build;
import android.text.TextUtils;

import com.bokecc.basic.location.LocationData;
import com.bokecc.basic.utils.AccountManager;
import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.dance.app.GlobalApplication;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.app.Constants;
import com.ixdatia.datasdk.model.Account;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 每个请求都带的公共参数（用户、设备、版本、渠道、位置），以及服务器地址和回复里错误的判断。
 */
public class RequestParams {

    /**
     * 公共参数。每次读取都按当前状态现取，所以登录、退出后不用重新设置；
     * 交给 datasdk 的 ApiClient 后，它发出的每个请求都带上这些参数。
     */
    private static final Map<String, String> COMMON_PARAMS = new AbstractMap<String, String>() {
        // entrySet is the only method AbstractMap requires, and get, size and iteration all go
        // through it. Each of those calls therefore builds a fresh LinkedHashMap, so looking up a
        // single key costs a full rebuild.
        @Override
        public Set<Entry<String, String>> entrySet() {
            return buildParams().entrySet();
        }
    };

    static {
        // Runs once, when RequestParams is first initialised, and passes the live map rather than
        // a snapshot of it.
        ApiClient.getInstance(COMMON_PARAMS);
    }

    private static Map<String, String> buildParams() {
        // LinkedHashMap keeps insertion order, so getCommonParams lists the keys in the order they
        // are put here.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("uid", AccountManager.getUserId());
        Account account = AccountManager.getAccount();
        // With no account the token is "", matching getUserId, which also gives "" in that case.
        params.put("token", account == null ? "" : account.token);
        params.put("device_id", DeviceInfo.deviceId);
        params.put("version", DeviceInfo.appVersion);
        params.put("channel", DeviceInfo.appChannel);
        params.put("appname", DeviceInfo.appName);
        params.put("model", DeviceInfo.deviceModel);
        params.put("sysver", Build.VERSION.RELEASE);
        params.put("client", "android");
        // 设备的位置（有定位结果时）：附近的人按它算距离
        LocationData location = GlobalApplication.mLocationData;
        // A position of (0, 0) is taken to mean there is no fix yet, so both lat and lon become ""
        // rather than "0.0", and getCommonParams then leaves them out. mLocationData is
        // dereferenced, so it must not be null.
        params.put("lat", location.lat == 0 && location.lon == 0 ? "" : String.valueOf(location.lat));
        params.put("lon", location.lat == 0 && location.lon == 0 ? "" : String.valueOf(location.lon));
        return params;
    }

    public static Map<String, String> getParams() {
        return COMMON_PARAMS;
    }

    public static Map<String, String> getBasicParams() {
        return getParams();
    }

    /**
     * 公共参数拼成的查询串 "k=v&k=v"（值已编码，空值不带），用于拼到网页地址后面。
     */
    public static String getCommonParams() {
        // With uid "42", token "" and channel "a b", the loop skips token and yields
        // "uid=42&...&channel=a+b". A "&" goes before every kept entry except the first.
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : buildParams().entrySet()) {
            if (TextUtils.isEmpty(entry.getValue())) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append("&");
            }
            builder.append(entry.getKey()).append("=").append(encode(entry.getValue()));
        }
        return builder.toString();
    }

    public static String getCommonQuery() {
        return getCommonParams();
    }

    private static String encode(String value) {
        try {
            // UTF-8 is a charset every Java runtime must support, so the fallback that returns the
            // raw value is not expected to run.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /** 服务器地址（以 "/" 结尾），随 ApiClient.resetBaseUrl 改变 */
    public static String getBaseUrl() {
        return Constants.getBaseUrl();
    }

    public static String getHost() {
        return getBaseUrl();
    }

    /**
     * 回复是否表示出错：无法解析，或 code 不为 0。
     */
    public static boolean hasError(String response) {
        try {
            // A missing code defaults to CODE_NETWORK_ERROR (-1), so a JSON reply without a code
            // counts as an error, and only a code of 0 passes. Text that is not a JSON object,
            // including null, throws and yields true.
            return new JSONObject(response).optInt("code", RpcConstants.CODE_NETWORK_ERROR) != RpcConstants.CODE_SUCCESS;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * 把回复里的 code 和 msg 填进 e；回复无法解析时按网络错误填。
     */
    public static void fillException(String response, ApiException e) {
        try {
            JSONObject json = new JSONObject(response);
            // Uses the same default as hasError, so a reply without a code is filled with -1;
            // optString gives "" when msg is absent.
            e.setCode(json.optInt("code", RpcConstants.CODE_NETWORK_ERROR));
            e.setMessage(json.optString("msg"));
        } catch (Exception ex) {
            e.setCode(RpcConstants.CODE_NETWORK_ERROR);
            e.setMessage(RpcConstants.MSG_NETWORK_ERROR);
        }
    }

    public static void parseError(String response, ApiException e) {
        fillException(response, e);
    }
}
