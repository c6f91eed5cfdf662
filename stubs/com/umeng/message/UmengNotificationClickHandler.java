// Stand-in for the UMeng push SDK's UmengNotificationClickHandler: the app overrides what a click
// on a notification with a custom action does; by default nothing happens.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
