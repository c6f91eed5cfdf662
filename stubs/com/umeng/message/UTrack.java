// Stand-in for the UMeng push SDK's UTrack: message click and dismiss tracking is logged here
// only; nothing is reported to any server.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UTrack {

    private static final String TAG = "UTrack";

    private static UTrack instance;

    private UTrack() {
    }

    public static synchronized UTrack getInstance(Context context) {
        if (instance == null) {
            instance = new UTrack();
        }
        return instance;
    }

    public void trackMsgClick(UMessage msg) {
        Log.i(TAG, "message clicked: " + msg.msg_id);
    }

    public void trackMsgDismissed(UMessage msg) {
        Log.i(TAG, "message dismissed: " + msg.msg_id);
    }
}
