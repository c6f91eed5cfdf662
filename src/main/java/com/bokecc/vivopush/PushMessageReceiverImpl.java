/*
 * Handles vivo push callbacks. On a click, the notification's "type", "job_id" and "vid" params go
 * to PushClickHandler with feature "1" and source "vivo". A received registration id is only
 * logged.
 */
package com.bokecc.vivopush;

import android.content.Context;
import android.util.Log;

import com.bokecc.basic.utils.LogUtils;
import com.bokecc.dance.xmpush.PushClickHandler;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import java.util.Map;

public class PushMessageReceiverImpl extends OpenClientPushMessageReceiver {

    public static final String TAG = PushMessageReceiverImpl.class.getSimpleName();

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
        // A null message is ignored.
        if (message != null) {
            LogUtils.log(TAG, message.toString());
            Map<String, String> params = message.getParams();
            // A missing key becomes an empty string rather than null.
            String type = params.containsKey("type") ? params.get("type") : "";
            String jobid = params.containsKey("job_id") ? params.get("job_id") : "";
            String vid = params.containsKey("vid") ? params.get("vid") : "";
            String feature = "1";
            PushClickHandler.onNotificationClicked(type, vid, jobid, feature, "vivo", "");
        }
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        String responseString = "onReceiveRegId regId = " + regId;
        Log.d(TAG, responseString);
    }
}
