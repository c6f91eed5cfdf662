// Stand-in for the UMeng push SDK's UmengNotifyClickActivity: the activity a vendor-channel
// notification click opens. When its intent carries a push message (the message JSON in the
// "body" extra), the message goes to onMessage, on creation and on each new intent.
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class UmengNotifyClickActivity extends Activity {

    private static final String TAG = "UmengNotifyClick";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deliver(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        deliver(intent);
    }

    private void deliver(Intent intent) {
        if (intent != null && intent.hasExtra("body")) {
            onMessage(intent);
        }
    }

    public void onMessage(Intent intent) {
        Log.i(TAG, "notification message: " + intent.getStringExtra("body"));
    }
}
