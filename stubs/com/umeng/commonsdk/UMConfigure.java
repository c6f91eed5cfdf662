// Stand-in for the UMeng common SDK's UMConfigure: keeps the app key that init() is given (nothing
// is sent anywhere); the push stand-in derives its local device token from it.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {

    private static final String TAG = "UMConfigure";

    private static String appKey;

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        UMConfigure.appKey = appkey;
        Log.i(TAG, "init appkey=" + appkey + " channel=" + channel + " deviceType=" + deviceType);
    }

    public static String getAppKey() {
        return appKey;
    }
}
