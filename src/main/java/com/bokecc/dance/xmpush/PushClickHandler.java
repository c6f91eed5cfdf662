/*
 * Handles a tap on a push notification. It reports the click to the server without waiting for a
 * reply and calls the app-wide click listener if one is set. It then opens the screen the push
 * type points to, starting it from the application context.
 */
package com.bokecc.dance.xmpush;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bokecc.basic.rpc.ApiManager;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.TimeUtils2;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.activity.WebViewActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.player.DancePlayActivity;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;

/**
 * 厂商通道（vivo 等）通知被点击：上报点击（tag 1，带通道名），再打开推送类型指向的页面。
 * 类型 2 且有 vid 打开播放页，类型 4 且有 url 打开网页，其余打开首页。
 */
public class PushClickHandler {

    private static final String TAG = "PushClickHandler";

    public static void onNotificationClicked(String type, String vid, String jobId, String feature,
                                             String channel, String url) {
        LogUtils.debug(TAG, "click type=" + type + " vid=" + vid + " job_id=" + jobId + " channel=" + channel);
        HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<String, Object>();
        params.put("vid", vid);
        params.put("tag", "1");// 1: 点击推送
        params.put("type", type);
        params.put("job_id", jobId);
        params.put("feature", feature);
        params.put("push_channel", channel);
        params.put("time", TimeUtils2.getCurrentTime());
        // The null callback means the report's outcome is ignored; the screen opens whether or not
        // the report succeeds.
        ApiManager.getInstance().request(ApiManager.getBasicService2().addNotification(params), null);

        if (GlobalApplication.iPushClickOrDismiss != null) {
            GlobalApplication.iPushClickOrDismiss.onClick();
        }

        Context context = GlobalApplication.getAppContext();
        Class<?> cls = MainActivity.class;
        // Example: type "2" with vid "123" opens the player, while type "4" with an empty url
        // falls back to MainActivity.
        if ("2".equals(type) && !TextUtils.isEmpty(vid)) {
            cls = DancePlayActivity.class;
        } else if ("4".equals(type) && !TextUtils.isEmpty(url)) {
            cls = WebViewActivity.class;
        }
        Intent intent = new Intent(context, cls);
        // Starting an activity from the application context rather than an activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Every extra is attached, whichever screen was chosen.
        intent.putExtra("id", vid);
        intent.putExtra("EXTRA_WEBVIEW_URL", url);
        intent.putExtra("EXTRA_WEBVIEW_TYPE", type);
        intent.putExtra("job_id", jobId);
        context.startActivity(intent);
    }
}
