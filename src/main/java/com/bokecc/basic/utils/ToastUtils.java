package com.bokecc.basic.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.bokecc.dance.app.GlobalApplication;

/**
 * Shows short messages. One Toast is reused, so a new message replaces the one on screen instead
 * of queueing behind it. Calls from a background thread are handed to the main thread.
 */
public class ToastUtils {

    private static ToastUtils instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Toast toast;

    public static synchronized ToastUtils getInstance() {
        if (instance == null) {
            instance = new ToastUtils();
        }
        return instance;
    }

    public void showToast(String msg) {
        showToast(GlobalApplication.getAppContext(), msg, Toast.LENGTH_SHORT);
    }

    public void showToast(String msg, int duration) {
        showToast(GlobalApplication.getAppContext(), msg, duration);
    }

    public void showToast(Context context, int resId) {
        if (context == null) {
            return;
        }
        showToast(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public void showToast(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    private void showToast(Context context, final String msg, final int duration) {
        // An empty message or a missing context shows nothing.
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            display(appContext, msg, duration);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    display(appContext, msg, duration);
                }
            });
        }
    }

    private void display(Context context, String msg, int duration) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, msg, duration);
        toast.show();
    }
}
