// Stand-in for the QQ open SDK's UserInfo: asks QQ's open API (user/get_user_info, with the app id and
// the user's openid and access token) for the signed-in user's nickname and avatars, off the main
// thread, and hands the JSON answer ("ret" 0, "nickname", "figureurl_qq_1", "figureurl_qq_2"...) or
// the error to the listener on the main thread. graphBaseUrl is where that API is: a run points it
// at the stand-in server.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class UserInfo {

    public static String graphBaseUrl = "https://graph.qq.com/";

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = null;
                UiError error = null;
                try {
                    URL url = new URL(graphBaseUrl + "user/get_user_info?access_token=" + URLEncoder.encode(token.getAccessToken(), "UTF-8")
                            + "&oauth_consumer_key=" + URLEncoder.encode(token.getAppId(), "UTF-8")
                            + "&openid=" + URLEncoder.encode(token.getOpenId(), "UTF-8"));
                    HttpURLConnection http = (HttpURLConnection) url.openConnection();
                    http.setConnectTimeout(15000);
                    http.setReadTimeout(30000);
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try (InputStream in = http.getInputStream()) {
                        byte[] buf = new byte[4096];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            body.write(buf, 0, n);
                        }
                    } finally {
                        http.disconnect();
                    }
                    answer = new JSONObject(body.toString("UTF-8"));
                    if (answer.optInt("ret", -1) != 0) {
                        error = new UiError(answer.optInt("ret", -1), answer.optString("msg"), answer.toString());
                    }
                } catch (Exception e) {
                    error = new UiError(-2, String.valueOf(e), null);
                }
                final JSONObject result = answer;
                final UiError failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            listener.onError(failure);
                        } else {
                            listener.onComplete(result);
                        }
                    }
                });
            }
        }).start();
    }
}
