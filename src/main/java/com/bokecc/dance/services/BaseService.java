/*
 * Logs each service lifecycle callback under the tag "chuanbang.service", prefixed with the
 * concrete subclass name, then passes control to the platform's default handling. Subclasses get
 * this tracing by calling super. onBind returns null, so services built on this base offer no
 * binding interface unless they override it.
 */
package com.bokecc.dance.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bokecc.basic.utils.DisplayUtils;

import com.bokecc.basic.utils.LogUtils;
/**
 * 文件描述：Service基类
 */
public class BaseService extends Service {

    @Override
    public void onCreate() {
        // getClass().getSimpleName() names the running subclass, so one base class produces lines
        // such as "UpdateAppService onCreate".
        LogUtils.log("chuanbang.service", (CharSequence) String.format("%s %s", getClass().getSimpleName(), "onCreate"));
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        LogUtils.log("chuanbang.service", (CharSequence) String.format("%s %s", getClass().getSimpleName(), "onDestroy"));
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.log("chuanbang.service", (CharSequence) String.format("%s %s", getClass().getSimpleName(), "onStartCommand"));
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null tells the system no interface is offered, but the bind attempt is still
        // logged first.
        LogUtils.log("chuanbang.service", (CharSequence) String.format("%s %s", getClass().getSimpleName(), "onBind"));
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.log("chuanbang.service", (CharSequence) String.format("%s %s", getClass().getSimpleName(), "onUnbind"));
        return super.onUnbind(intent);
    }

    /**
     * The platform's default onStartCommand calls onStart, so a started service logs both lines,
     * with onStartCommand first.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        LogUtils.log("chuanbang.service", (CharSequence) String.format("%s %s", getClass().getSimpleName(), "onStart"));
        super.onStart(intent, startId);
    }

    @Override
    public void onRebind(Intent intent) {
        LogUtils.log("chuanbang.service", (CharSequence) String.format("%s %s", getClass().getSimpleName(), "onRebind"));
        super.onRebind(intent);
    }
}
