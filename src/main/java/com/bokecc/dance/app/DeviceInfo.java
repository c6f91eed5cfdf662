/*
 * Holds device and app identity values in static fields. Most values are filled in on first
 * request and then returned from the field on later calls. The device id, guid and user agent are
 * also persisted, in default SharedPreferences or AppPrefs, and read back before anything new is
 * generated. Carrier detection checks the active network name first, then the names of all
 * networks, then the SIM operator code, and caches whatever it finds. The string "UNKNOWN" marks a
 * value that could not be obtained.
 */
package com.bokecc.dance.app;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.Md5Hasher;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DeviceInfo {
    /**
     * Evaluated once at class load; the trailing slash lets callers append file names directly.
     */
    public static final String storageDir = Environment.getExternalStorageDirectory() + "/bokecc/";
    public static String appName = "squaredance";
    public static String sdkVersion = "";
    public static String appChannel = "";
    /**
     * Stays "UNKNOWN" until initDeviceId has run.
     */
    public static String deviceId = "UNKNOWN";
    public static String appVersion = "0.0.0";
    public static String deviceModel = android.os.Build.MODEL;

    public static long lastUpdateTime = 0;

    public static boolean debugEnabled = false;
    public static boolean tabletLayout = false;
    public static int networkChangeCount = 0;
    public static String userId = "";

    public static String imei = null;
    public static String imsi = null;
    public static String ipAddress = null;
    public static String macAddress = null;
    public static String carrierName = null;
    public static String guid = null;
    private static String userAgent = "";

    /**
     * Hashes ANDROID_ID with Md5Hasher, so callers get a digest rather than the raw id;
     * synchronized on the class.
     */
    public static synchronized String getAndroidId(final Context context) {
        return Md5Hasher.getInstance().hashString(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    //初始化deviceid
    public static void initDeviceId(Context context) {
        // A stored "DeviceID" takes priority, so once saved the id stays the same across launches
        // and the hash is only computed when the preference is missing.
        String deviceId = PreferenceManager.getDefaultSharedPreferences(context).getString(
                "DeviceID", null);
        if (deviceId == null) {
            deviceId = getAndroidId(context);
            // Only a non-null hash is saved, so a null result is retried on the next call.
            if (deviceId != null) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                        .edit();
                editor.putString("DeviceID", deviceId);
                editor.apply();
            }
        }
        // The local variable shadows the static field, which is why the field is written through
        // the class name.
        if (deviceId != null) {
            DeviceInfo.deviceId = deviceId;
        } else {
            DeviceInfo.deviceId = "UNKNOWN";
        }
    }


    /**
     * 设备的IMEI，无TelephonyManager时取AndroidID
     */
    public static String getImei(Context context) {
        // Only a real value counts as a cache hit; a cached "UNKNOWN", for example from a denied
        // permission, is queried again, so a permission granted later takes effect.
        if (!TextUtils.isEmpty(imei) && !"UNKNOWN".equals(imei)) {
            return imei;
        }
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        //android.permission.READ_PHONE_STATE
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            imei = "UNKNOWN";
        else {
            if (tm != null) {
                // API 26 and above use getImei; older releases use getDeviceId.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    imei = tm.getImei();
                else
                    imei = tm.getDeviceId();
            } else {
                // This fallback stores the raw ANDROID_ID, not the hashed form that getAndroidId
                // returns.
                imei = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }

            // Null or empty results from any branch are normalized to "UNKNOWN" before being
            // cached.
            if (TextUtils.isEmpty(imei)) {
                imei = "UNKNOWN";
            }
        }
        return imei;
    }

    /**
     * 获取运营商
     */
    private static String getCarrierName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getSimOperator returns the numeric operator code; it is matched literally below, and any
        // code not listed keeps "UNKNOWN".
        String simOperator = telephonyManager.getSimOperator();
        String providersName = "UNKNOWN";

        if (simOperator != null) {
            switch (simOperator) {
                case "46000":
                case "46002":
                case "46007":
                    providersName = "移动";
                    // 中国移动
                    break;
                case "46001":
                    providersName = "联通";
                    // 中国联通
                    break;
                case "46003":
                    providersName = "电信";
                    // 中国电信
                    break;
            }
        }
        if (TextUtils.isEmpty(providersName)) {
            providersName = "UNKNOWN";
        }

        return providersName;
    }

    /**
     * Cache for getNetworkType. Only that method assigns it, so the first result is kept for the
     * rest of the process even if the network changes.
     */
    private static String networkType = null;

    /**
     * 获取当前设备连接的网络类型（移动/电信/联通/UNKNOWN）
     */
    public static String getNetworkType(Context context) {
        if (!TextUtils.isEmpty(networkType)) {
            return networkType;
        }
        String name = "UNKNOWN";

        String zhongwenName = getActiveNetworkName(context);
        List<String> netUniNames = getAllNetworkNames(context);
        // When Wi-Fi is active or nothing is connected, the carrier cannot be read from the active
        // name, so the other known networks are examined instead.
        if (zhongwenName == null || zhongwenName.equals("WIFI")) {
            // Example: the names ["WIFI", "cmnet"] become ["cmnet"] after "WIFI" is removed, and
            // "cmnet" maps to the mobile label. With one name or none, the SIM operator code
            // decides instead.
            if (netUniNames.size() > 1) {
                netUniNames.remove("WIFI");

                String zhName = netUniNames.get(0);

                // These names come from getAllNetworkNames, which skips nulls, so the switch never
                // receives null. A name not listed leaves "UNKNOWN".
                switch (zhName) {
                    case "3gwap":
                    case "uniwap":
                    case "3gnet":
                    case "uninet":// 联通
                        name = "联通";
                        break;
                    case "cmnet":
                    case "cmwap": //移动
                        name = "移动";
                        break;
                    case "ctwap":
                    case "ctnet": //电信
                        name = "电信";
                        break;
                }

            } else {
                name = getCarrierName(context);
            }
        } else {
            // With a cellular network active, its extra-info name is matched against the same
            // table as above.
            switch (zhongwenName) {
                case "3gwap":
                case "uniwap":
                case "3gnet":
                case "uninet":// 联通
                    name = "联通";
                    break;
                case "cmnet":
                case "cmwap": //移动
                    name = "移动";
                    break;
                case "ctwap":
                case "ctnet": //电信
                    name = "电信";
                    break;
            }
        }
        networkType = name;
        return name;
    }

    /**
     * 获取所有连接的网络名称(蜂窝/wifi)
     */
    public static List<String> getAllNetworkNames(Context context) {
        //获取连接对象管理器
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        //获取网络信息
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();


        // The list holds no duplicates and no nulls. Wi-Fi entries are recorded as "WIFI" and
        // others by getExtraInfo, in the order getAllNetworkInfo returns them.
        List<String> netUniNames = new ArrayList<>();

        if (netInfo != null) {
            for (NetworkInfo info : netInfo) {
                String name = null;
                if (info.getTypeName().equals("WIFI")) {
                    name = info.getTypeName();
                } else {
                    name = info.getExtraInfo();
                }

                if (name != null && !netUniNames.contains(name)) {
                    netUniNames.add(name);
                }

            }
        }
        return netUniNames;
    }

    /**
     * 获取当前激活网络名称(蜂窝/wifi)
     */
    public static String getActiveNetworkName(Context context) {
        //获取连接对象管理器
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        //获取网络信息
        NetworkInfo ni = cm.getActiveNetworkInfo();

        // Returns null when there is no active network or it is not available; getNetworkType
        // treats null the same as Wi-Fi.
        if (ni != null) {
            //判断网络是否连接
            if (ni.isAvailable()) {
                // Uses the same "WIFI" versus extra-info convention as getAllNetworkNames, so the
                // results of the two methods can be compared.
                if (ni.getTypeName().equals("WIFI")) {
                    return ni.getTypeName();
                } else {
                    return ni.getExtraInfo();
                }
            }
        }
        return null;
    }

    public static String getMacAddress2(Context context) {
        // "UNKNOWN" is non-empty, so a failed lookup is also cached and never retried.
        if (!TextUtils.isEmpty(macAddress)) {
            return macAddress;
        }

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        macAddress = wifiInfo.getMacAddress();
        if (TextUtils.isEmpty(macAddress)) {
            macAddress = "UNKNOWN";
        } else {
            // Colons are stripped, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
            macAddress = macAddress.replace(":", "");
        }
        return macAddress;
    }

    /**
     * Lookup order is the static field, then the "guid" preference, then a newly generated value.
     */
    public static String getGuid(Context context) {
        if (!TextUtils.isEmpty(guid)) {
            return guid;
        }
        String guid = PreferenceManager.getDefaultSharedPreferences(context).getString(
                "guid", null);

        if (TextUtils.isEmpty(guid)) {
            // A newly generated value is saved so the same guid survives restarts.
            guid = generateUuid();
            if (!TextUtils.isEmpty(guid)) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                        .edit();
                editor.putString("guid", guid);
                editor.apply();
            }
        }
        if (guid != null) {
            DeviceInfo.guid = guid;
        } else {
            DeviceInfo.guid = "UNKNOWN";
        }
        return DeviceInfo.guid;
    }

    // Random UUID with the dashes removed
    public static String generateUuid() {
        String uuid = UUID.randomUUID().toString();

        // A UUID string has dashes at indexes 8, 13, 18 and 23, so these substrings skip each dash
        // and join 32 hex characters.
        return uuid.substring(0, 8) + uuid.substring(9, 13) + uuid.substring(14, 18) + uuid.substring(19, 23) + uuid.substring(24);
    }

    // Returns the cached user agent; on first call it is filled in asynchronously
   public static String getUserAgent(Context context) {
        if (!TextUtils.isEmpty(userAgent))
            return userAgent;
        else
            try {
                // new Handler() binds to the calling thread's Looper, so the WebView is created on
                // that thread. The runnable prefers the value saved in AppPrefs and only builds a
                // WebView, to read its default user agent, when nothing is saved.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(AppPrefs.getUserAgent(context))) {
                            WebView view = new WebView(context);
                            view.layout(0, 0, 0, 0);
                            userAgent = view.getSettings().getUserAgentString();
                            AppPrefs.saveUserAgent(context, userAgent);
                        } else {
                            userAgent = AppPrefs.getUserAgent(context);
                        }
                    }
                });
            } catch (Exception e) {
                // Constructing a Handler on a thread without a Looper throws a RuntimeException,
                // which ends up here, and the user agent stays empty.
                e.printStackTrace();
            }
        return userAgent;
    }
}
