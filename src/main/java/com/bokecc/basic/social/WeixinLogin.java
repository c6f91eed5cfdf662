/*
 * Drives WeChat sharing and login through the WeChat open SDK. Static helpers register one shared
 * IWXAPI and send web page or mini-program messages. Login runs as a chain. share sends an auth
 * request, and onActivityResult takes the returned code. A background thread swaps the code for an
 * access token, and the token handler starts a second thread for the user profile. The profile
 * handler then calls the inherited login with platform "1". Failures in the token exchange report
 * -1, while profile failures still go on to login.
 */
package com.bokecc.basic.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bokecc.basic.dialog.LoadingDialog;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.rpc.RpcException;
import com.bokecc.basic.utils.BitmapUtil;
import com.bokecc.basic.utils.DateUtil;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.ParamBuilder;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.dance.app.GlobalApplication;
import com.ixdatia.datasdk.model.Account;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Date;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class WeixinLogin extends ThirdPartyLogin {

    public static boolean isRegistered = false;
    /**
     * Shared by all instances and static helpers; each helper registers it on demand when it is
     * null, and a later registration replaces it.
     */
    public static IWXAPI api = null;
    private static final String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    public String authCode;

    /**
     * Used as the mini-program type only while debugEnabled is on; otherwise the release type is
     * sent.
     */
    public static int miniProgramType = 2;

    /** 微信开放平台接口地址；启动命令/测试可改指本地替身服务器 */
    public static String weixinApiBaseUrl = "https://api.weixin.qq.com/";

    private Context context;
    private Activity activity;


    /**
     * Must be built on a thread with a Looper, since the two Handler fields bind to the
     * constructing thread. The app context is kept for the SDK, and the activity for dialogs and
     * resources.
     */
    public WeixinLogin(Activity activity, Handler handler) {
        super();
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.handler = handler;
        registerWeixinApi(context);
    }

    /**
     * A failure, such as a missing app id resource, is only printed, so api can stay null or keep
     * its earlier value.
     */
    public static void registerWeixinApi(Context context) {
        try {
            String appId = context.getString(R.string.WEIXIN_APP_ID);
            api = WXAPIFactory.createWXAPI(context, appId, true);
            api.registerApp(appId);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 请求微信授权登录
    public static void sendAuthRequest() {
        // Needs api to be set beforehand; the snsapi_userinfo scope is what lets fetchUserInfoTask
        // read the profile later.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_chuanbang";
        api.sendReq(req);
    }

    /**
     * Sends a link card, where shareTo 1 targets a chat session and any other value targets the
     * Moments timeline. Any exception, including one from a null api after a failed registration,
     * is printed and swallowed.
     */
    public static void shareWebpage(final Context context, final String webpageUrl, final String title,
            final String description, final Bitmap thumb, final int shareTo) {
        try {
            if (api == null)
                registerWeixinApi(context);
            if (!api.isWXAppInstalled()) {
                ToastUtils.getInstance().showToast(GlobalApplication.getAppContext(), "本机未安装微信，请安装微信后分享");
            } else {
                WXMediaMessage msg;

                WXAppExtendObject extern = new WXAppExtendObject();
                WXWebpageObject webpage = new WXWebpageObject(webpageUrl);
                msg = new WXMediaMessage(webpage);
                msg.title = title;
                if (!TextUtils.isEmpty(description)) {
                    msg.description = description;
                }
                msg.thumbData = BitmapUtil.compressBitmap(thumb, 150, false);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds serves as the transaction id.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                if (shareTo == 1) {
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                } else {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                }

                api.sendReq(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Always posts to a chat session. Unlike shareWebpage it has no try block, so exceptions reach
     * the caller.
     */
    public static void shareMiniProgram(final Context context, final String webpageUrl, final String title, final String description,
            final Bitmap thumb,
            final String shareId, final String miniProgramUserName, final String miniProgramPath) {
        if (api == null)
            registerWeixinApi(context);
        if (!api.isWXAppInstalled()) {
            ToastUtils.getInstance().showToast(GlobalApplication.getAppContext(), "本机未安装微信，请安装微信后分享");
        } else {
            WXMiniProgramObject miniProgram = new WXMiniProgramObject();
            miniProgram.webpageUrl = webpageUrl;
            miniProgram.userName = miniProgramUserName; // 小程序原始id
            // A path ending in "=" gets the share id appended, so "pages/v?id=" with the id "42"
            // becomes "pages/v?id=42".
            if (miniProgramPath.endsWith("=")) {
                miniProgram.path = miniProgramPath + shareId;
            } else {
                miniProgram.path = miniProgramPath;   //小程序页面路径；
            }
            //对应小程序版本
            if (!DeviceInfo.debugEnabled) {
                miniProgram.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
            } else {
                LogUtils.log("", "openWXMiniProgram: " + miniProgramType);
                miniProgram.miniprogramType = miniProgramType;
            }
            WXMediaMessage msg = new WXMediaMessage();
            msg.description = description;
            msg.title = title;
            msg.mediaObject = miniProgram;
            msg.thumbData = BitmapUtil.compressBitmap(thumb, 150, false);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
        }
    }

    /**
     * Starts the WeChat auth request rather than a share when WeChat is installed; passing true
     * also sets GlobalApplication.isOtherLoginOrShare first.
     */
    @Override
    public void share(boolean shareToWeixinMomentOnly) {
        if (shareToWeixinMomentOnly) {
            GlobalApplication.isOtherLoginOrShare = true;
        }
        if (!api.isWXAppInstalled()) {
            ToastUtils.getInstance().showToast(GlobalApplication.getAppContext(), "本机未安装微信，请先下载安装微信");
        } else {
            sendAuthRequest();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a non-empty "weixinlogin" extra starts the token exchange; without one the flow
        // stops here and no result code is sent.
        if (data != null) {
            try {
                String raw = data.getStringExtra("weixinlogin");
                if (!TextUtils.isEmpty(raw)) {
                    fetchAccessToken(raw);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Reuses one loading dialog per instance and shows it again if it is hidden. Dialog errors are
     * printed so that the exchange still starts. The code is kept in authCode for the worker
     * thread to read.
     */
    private void fetchAccessToken(String code) {
        if (!TextUtils.isEmpty(code)) {
            try {
                if (loadingDialog == null) {
                    loadingDialog = LoadingDialog.create(activity);
                    loadingDialog.setMessage(activity.getResources().getString(R.string.loading));
                    loadingDialog.show();
                } else if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            authCode = code;
            new Thread(fetchTokenTask).start();
        }
    }

    // 从服务端获取token
    private String accessTokenUrl = weixinApiBaseUrl + "sns/oauth2/access_token?";
    Runnable fetchTokenTask = new Runnable() {

        @Override
        public void run() {
            try {
                ParamBuilder params = new ParamBuilder();
                params.append("appid", activity.getResources().getString(R.string.WEIXIN_APP_ID));
                params.append("secret", activity.getResources().getString(R.string.WEIXIN_APP_SECRET));
                params.append("grant_type", "authorization_code");
                params.append("code", authCode);
                // A blocking GET with limits of 15 000 and 30 000 ms. Only connection timeouts and
                // RpcException are caught, and both end in onTokenFailure.
                String result = RpcClient.getInstance(activity).doRequest(accessTokenUrl, params, "GET", 15 * 1000,
                        30 * 1000);

                Message msg = new Message();
                Bundle b = new Bundle();

                // 如果正在登陆过程中
                if (isLoggingIn) {
                    // While isLoggingIn is set, the raw token response goes straight to the
                    // owner's handler as what 2 under "result", and this class does not parse it.
                    b.putString("result", result);
                    msg.setData(b);
                    msg.what = 2; // 表示是第三方登录中点击后获取的结果
                    sendMessage(msg);
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                } else {
                    // Otherwise the response goes back to tokenHandler, on the constructing
                    // thread, under "weixin" for parsing.
                    b.putString("weixin", result);
                    msg.setData(b);
                    tokenHandler.sendMessage(msg);
                }
            } catch (ConnectTimeoutException e) {
                e.printStackTrace();
                onTokenFailure();
            } catch (RpcException e) {
                e.printStackTrace();
                onTokenFailure();
            }
        }
    };

    Handler tokenHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            String result = (String) b.get("weixin");

            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject json = new JSONObject(result);
                    String token = json.optString("access_token");
                    String expiresIn = json.optString("expires_in");
                    String openId = json.optString("openid");

                    // Both the token and the openid are required. expires_in is in seconds, so
                    // "7200" gives an expiry 7 200 000 ms after now, formatted by DateUtil.
                    if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(openId)) {
                        Date currentDate = new Date();
                        long expires = Long.parseLong(expiresIn);
                        currentDate.setTime(System.currentTimeMillis() + expires * 1000);

                        // A fresh Account replaces any earlier one, so profile fields from a
                        // previous login do not carry over.
                        account = new Account();

                        account.token = token;
                        account.expireTime = DateUtil.formatDate(currentDate);
                        account.openid = openId;

                        new Thread(fetchUserInfoTask).start();
                    } else {
                        onTokenFailure();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onTokenFailure();
                }
            } else {
                onTokenFailure();
            }
        }
    };

    /**
     * Shared failure end for the token steps: it hides the dialog and reports -1.
     */
    private void onTokenFailure() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        sendResultCode(-1);
    }


    /**
     * Like accessTokenUrl, this is built from weixinApiBaseUrl when the instance is created, so
     * changing the base afterwards affects only new instances.
     */
    private String userInfoUrl = weixinApiBaseUrl + "sns/userinfo?";

    /**
     * Uses the token and openid that tokenHandler stored in account. On a network failure it still
     * logs in, from this worker thread, with only those fields.
     */
    Runnable fetchUserInfoTask = new Runnable() {

        @Override
        public void run() {
            try {
                ParamBuilder params = new ParamBuilder();
                params.append("access_token", account.token);
                params.append("openid", account.openid);
                String result = RpcClient.getInstance(activity).doRequest(userInfoUrl, params, "GET", 15 * 1000,
                        30 * 1000);

                Message msg = new Message();
                Bundle b = new Bundle();
                b.putString("weixin_userinfo", result);
                msg.setData(b);
                userInfoHandler.sendMessage(msg);
            } catch (ConnectTimeoutException e) {
                e.printStackTrace();
                login("1", activity);
            } catch (RpcException e) {
                e.printStackTrace();
                login("1", activity);
            }
        }
    };

    Handler userInfoHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            String result = (String) b.get("weixin_userinfo");

            // Profile fields are filled when the response parses; an empty or malformed response
            // still leads to login with the token fields alone.
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject json = new JSONObject(result);
                    String name = json.optString("nickname");
                    String avatar = json.optString("headimgurl");
                    String unionId = json.optString("unionid");

                    account.name = name;
                    account.avatar = avatar;
                    account.unionid = unionId;

                    login("1", activity);
                } catch (JSONException e) {
                    e.printStackTrace();
                    login("1", activity);

                }
            } else {
                login("1", activity);
            }
        }
    };


}
