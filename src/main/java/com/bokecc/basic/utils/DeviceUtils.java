package com.bokecc.basic.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * How verification codes reach the phone: "1" through the SMS SDK on the device, "2" sent by the
 * app's server.
 */
public class DeviceUtils {

    public static final String SMS_TYPE_SERVER = "2";

    private static final String PREF_NAME = "device_prefs";
    private static final String KEY_SMS_TYPE = "sms_type";

    /** The channel used for the code requested in this run of the app. */
    private static String savedSmsType = "";

    /**
     * The channel to request a code through (the server's unless set otherwise); it is remembered
     * for getSavedSmsType.
     */
    public static String getSmsType(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        savedSmsType = prefs.getString(KEY_SMS_TYPE, SMS_TYPE_SERVER);
        return savedSmsType;
    }

    /**
     * The channel of the code requested since the app started, "" when none was requested.
     */
    public static String getSavedSmsType(Context context) {
        return savedSmsType;
    }
}
