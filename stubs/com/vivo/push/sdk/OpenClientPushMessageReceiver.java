// Stand-in for the vivo push SDK's OpenClientPushMessageReceiver: the broadcast receiver through
// which the vivo channel tells the app of a clicked notification or of its registration id.
// Extras of the broadcast: "command" = "notification_clicked" with "title", "content" and
// "params" (a Bundle of strings or a JSON object string), or "command" = "receive_reg_id" with
// "reg_id".
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.vivo.push.model.UPSNotificationMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {

    public static final String EXTRA_COMMAND = "command";
    public static final String COMMAND_NOTIFICATION_CLICKED = "notification_clicked";
    public static final String COMMAND_RECEIVE_REG_ID = "receive_reg_id";

    public abstract void onNotificationMessageClicked(Context context, UPSNotificationMessage message);

    public abstract void onReceiveRegId(Context context, String regId);

    @Override
    public void onReceive(Context context, Intent intent) {
        String command = intent.getStringExtra(EXTRA_COMMAND);
        if (COMMAND_NOTIFICATION_CLICKED.equals(command)) {
            onNotificationMessageClicked(context, new UPSNotificationMessage(intent.getStringExtra("title"),
                    intent.getStringExtra("content"), readParams(intent)));
        } else if (COMMAND_RECEIVE_REG_ID.equals(command)) {
            onReceiveRegId(context, intent.getStringExtra("reg_id"));
        } else {
            Log.w("OpenClientPushReceiver", "unknown command " + command);
        }
    }

    private static Map<String, String> readParams(Intent intent) {
        Map<String, String> params = new HashMap<String, String>();
        Object value = intent.getExtras() == null ? null : intent.getExtras().get("params");
        if (value instanceof Bundle) {
            Bundle bundle = (Bundle) value;
            for (String key : bundle.keySet()) {
                params.put(key, String.valueOf(bundle.get(key)));
            }
        } else if (value instanceof String) {
            try {
                JSONObject json = new JSONObject((String) value);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    params.put(key, json.optString(key));
                }
            } catch (JSONException e) {
                Log.w("OpenClientPushReceiver", "params are not a JSON object: " + value);
            }
        }
        return params;
    }
}
