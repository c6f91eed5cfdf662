// Stand-in for the UMeng push SDK's UmengMessageService: the service the app names with
// PushAgent.setPushIntentServiceClass. Each start hands its intent (the message JSON in the
// "body" extra, as the push channel delivers it) to onMessage, then the start is finished.
package com.umeng.message;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class UmengMessageService extends Service {

    public abstract void onMessage(Context context, Intent intent);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            onMessage(this, intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
