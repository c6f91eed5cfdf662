// Stand-in for UMeng's Xiaomi channel (agoo MiPushRegistar). The Xiaomi push service is not on
// this device, so registering only logs; messages come through the UMeng channel.
package org.android.agoo.xiaomi;

import android.content.Context;

import com.xiaomi.mipush.sdk.Logger;

public class MiPushRegistar {

    public static void register(Context context, String xiaomiId, String xiaomiKey) {
        Logger.log("Xiaomi channel not available here; app id " + xiaomiId + " not registered");
    }
}
