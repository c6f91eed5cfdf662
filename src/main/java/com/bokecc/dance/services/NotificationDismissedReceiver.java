/*
 * Reports a dismissed push notification. It copies the video id, push type and job id from the
 * intent into a request, adds tag "2" and the current time, and sends it with no callback. It then
 * notifies the app-wide dismiss hook if one is set.
 */
package com.bokecc.dance.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bokecc.basic.rpc.ApiManager;
import com.bokecc.basic.utils.DateUtil;
import com.bokecc.basic.utils.TimeUtils2;
import com.bokecc.dance.app.GlobalApplication;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;

public class NotificationDismissedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String vid = intent.getStringExtra("id");
		String pushType = intent.getStringExtra("EXTRA_WEBVIEW_TYPE");
		String job_id = intent.getStringExtra("job_id");
		// Extras missing from the intent come back as null and are put into the map as they are.
		HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<String, Object>();
		params.put("vid", vid);
		params.put("tag", "2");// 2: 忽略推送
		params.put("type", pushType);
		params.put("job_id", job_id);
		params.put("time", TimeUtils2.getCurrentTime());
		ApiManager.getInstance().request(ApiManager.getBasicService2().addNotification(params), null);

		// The null check lets the receiver finish its report even when the hook is unset.
		if (GlobalApplication.iPushClickOrDismiss != null) {
			GlobalApplication.iPushClickOrDismiss.onDismiss();
		}
	}

}
