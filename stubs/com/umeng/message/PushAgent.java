// Stand-in for the UMeng push SDK's PushAgent. Nothing is registered with any push server:
// register() reports a device token made on this device (kept in the app's preferences, so it
// stays the same across starts) through the callback on the main thread, or a failure when
// UMConfigure.init has not given an app key. The handlers and the message service class are
// kept; messages reach the service class as the push channel delivers them (see
// UmengMessageService).
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class PushAgent {

    private static final String TAG = "PushAgent";
    private static final String PREFS = "umeng_push_agent";
    private static final String KEY_DEVICE_TOKEN = "device_token";
    private static final int DEVICE_TOKEN_LENGTH = 44;

    private static PushAgent instance;

    private final Context context;
    private int displayNotificationNumber;
    private int notificationPlaySound;
    private UmengMessageHandler messageHandler;
    private UmengNotificationClickHandler notificationClickHandler;
    private Class<? extends UmengMessageService> pushIntentServiceClass;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void setDisplayNotificationNumber(int number) {
        displayNotificationNumber = number;
    }

    public void setNotificationPlaySound(int mode) {
        notificationPlaySound = mode;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        notificationClickHandler = handler;
    }

    public void setPushIntentServiceClass(Class<? extends UmengMessageService> serviceClass) {
        pushIntentServiceClass = serviceClass;
        Log.i(TAG, "messages go to " + (serviceClass == null ? "the message handler" : serviceClass.getName()));
    }

    public void register(final IUmengRegisterCallback callback) {
        final String appKey = UMConfigure.getAppKey();
        final String token = TextUtils.isEmpty(appKey) ? null : getDeviceToken(appKey);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (token == null) {
                    callback.onFailure("-1", "no app key: UMConfigure.init was not called");
                } else {
                    callback.onSuccess(token);
                }
            }
        });
    }

    /** Logs the app start, which the push SDK counts for its daily-active statistic. */
    public void onAppStart() {
        Log.i(TAG, "app start, notifications shown at most " + displayNotificationNumber
                + ", sound mode " + notificationPlaySound);
    }

    private String getDeviceToken(String appKey) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_DEVICE_TOKEN, null);
        if (token == null) {
            token = makeToken(UUID.randomUUID().toString() + context.getPackageName() + appKey);
            prefs.edit().putString(KEY_DEVICE_TOKEN, token).apply();
        }
        return token;
    }

    private static String makeToken(String seed) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.substring(0, DEVICE_TOKEN_LENGTH);
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
