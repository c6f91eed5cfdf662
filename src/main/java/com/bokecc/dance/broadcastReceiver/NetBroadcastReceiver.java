/*
 * Reacts only to connectivity broadcasts: it reads the state from NetWorkHelper.getNetworkState
 * and compares it with the shared static NetWorkHelper.cachedState, so other code can read the
 * last known state without querying the system.
 */
package com.bokecc.dance.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;

/**
 * Follows connectivity changes and keeps NetWorkHelper.cachedState on the current state
 * ("wifi", "mobile" or "none"), logging each real change.
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "NetBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null intents and every other action are ignored.
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        String state = NetWorkHelper.getNetworkState(context);
        // Calls equals on the new state, so a null cachedState counts as a change.
        if (!state.equals(NetWorkHelper.cachedState)) {
            LogUtils.info(TAG, "network " + NetWorkHelper.cachedState + " -> " + state);
            // Updated after logging, so the log line shows the old state and then the new one.
            NetWorkHelper.cachedState = state;
        }
    }
}
