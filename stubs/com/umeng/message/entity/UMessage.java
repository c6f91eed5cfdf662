// Stand-in for the UMeng push SDK's UMessage: the fields of one push message, read from its JSON.
// The message fields may sit in a "body" object (as the push channel sends them) or at the top.
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UMessage {

    public String msg_id;
    public String title;
    public String text;
    public String custom;
    public String largeIcon;
    public int builder_id;

    public UMessage(JSONObject json) throws JSONException {
        msg_id = json.optString("msg_id", "");
        JSONObject body = json.optJSONObject("body");
        if (body == null) {
            body = json;
        }
        title = body.optString("title", "");
        text = body.optString("text", "");
        largeIcon = body.optString("largeIcon", "");
        builder_id = body.optInt("builder_id", 0);
        // custom is a string; a JSON object given there is kept as its text.
        Object customValue = body.opt("custom");
        custom = customValue == null || customValue == JSONObject.NULL ? "" : customValue.toString();
    }
}
