// Stand-in for the QQ open SDK's Tencent (no registry serves that SDK): login hands the user to the
// device's QQ app, whose authorising screen is started for a result, and reads what QQ hands back:
// RESULT_OK with "key_response", QQ's JSON answer ({"ret":0,"openid","access_token","expires_in"},
// or a non-zero "ret" and "msg"), else the user cancelled. The token it holds is the signed-in user's.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    /** The request code of the login, which onActivityResultData takes the answer of. */
    public static final int REQUEST_LOGIN = 11101;

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** Opens QQ's authorising screen for this app and scope; the answer comes to the activity's onActivityResult. */
    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent().setClassName("com.tencent.mobileqq", "com.tencent.open.agent.AgentActivity")
                .putExtra("client_id", token.getAppId())
                .putExtra("scope", scope);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
        return 0;
    }

    /** Hands QQ's answer to a login to the listener; false when the result is not a login's. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("key_response") == null) {
            listener.onCancel();
            return true;
        }
        try {
            JSONObject answer = new JSONObject(data.getStringExtra("key_response"));
            if (answer.optInt("ret", -1) == 0) {
                listener.onComplete(answer);
            } else {
                listener.onError(new UiError(answer.optInt("ret", -1), answer.optString("msg"), answer.toString()));
            }
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.getMessage(), data.getStringExtra("key_response")));
        }
        return true;
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return token;
    }
}
