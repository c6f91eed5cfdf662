// Stand-in for UMeng's Huawei channel (agoo HuaWeiRegister). The Huawei push service is not on
// this device, so registering only logs; messages come through the UMeng channel.
package org.android.agoo.huawei;

import android.content.Context;
import android.util.Log;

public class HuaWeiRegister {

    public static void register(Context context) {
        Log.i("HuaWeiRegister", "Huawei channel not available here; not registered");
    }
}
