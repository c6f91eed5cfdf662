// Stand-in for the UMeng push SDK's UmLog (served push 4.2.0 has none): writes to the Android log.
package com.umeng.message.common;

import android.util.Log;

public class UmLog {

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }
}
