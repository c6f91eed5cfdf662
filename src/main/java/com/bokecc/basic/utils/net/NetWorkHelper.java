/*
 * Tells whether the device is online and over which kind of connection, and whether location is
 * switched on. Each query reads the active network from ConnectivityManager afresh. isWifi and
 * isMobileConnected each require a connected active network of that type. getNetworkState folds
 * the answers into one of three constants. cachedState is a shared static field that this class
 * never writes.
 */
package com.bokecc.basic.utils.net;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Questions about the current connection, answered from ConnectivityManager.
 */
public class NetWorkHelper {

    /**
     * These three values are the only results getNetworkState can return.
     */
    public static final String STATE_NONE = "none";
    public static final String STATE_WIFI = "wifi";
    public static final String STATE_MOBILE = "mobile";

    /**
     * The last connection state seen by NetBroadcastReceiver ("" until the first change arrives).
     */
    public static String cachedState = "";

    /**
     * A null context or a missing manager both yield null, which every caller here treats as
     * offline.
     */
    private static NetworkInfo getActiveNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        return manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Only a connected network counts; one that is still connecting is reported as
        // unavailable.
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * "wifi", "mobile" or "none"; another connected type counts as mobile.
     */
    public static String getNetworkState(Context context) {
        // Wi-Fi is checked first; any other connected type, e.g. ethernet, falls through to
        // "mobile".
        if (isWifi(context)) {
            return STATE_WIFI;
        }
        return isNetworkAvailable(context) ? STATE_MOBILE : STATE_NONE;
    }

    /**
     * True when the GPS or the network location provider is switched on.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        // Either provider is enough; the passive provider is not checked.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
