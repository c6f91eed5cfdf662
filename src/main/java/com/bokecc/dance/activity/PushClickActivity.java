/*
 * Handles clicks on vendor-channel push notifications through the Umeng click base class and opens
 * the matching screen. onMessage parses the body and pulls the custom JSON and its nested param
 * object into strings with defaults. It then hands a UMessageModel to buildTargetIntent, which
 * picks an activity from the type code and attaches every field as an extra. The target starts
 * through a TaskStackBuilder, and any failure opens the main screen instead.
 */
package com.bokecc.dance.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.bokecc.basic.utils.AccountManager;
import com.bokecc.basic.utils.ActivityNavigator;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.dance.player.DancePlayActivity;
import com.bokecc.dance.xmpush.PushMessageModel;
import com.bokecc.dance.xmpush.UMessageModel;
import com.google.gson.Gson;
import com.umeng.message.UmengNotifyClickActivity;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

/**
 * 处理推送通知点击的页面
 */
public class PushClickActivity extends UmengNotifyClickActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.debug("PushClickActivity", " onCreate opush");
    }

    /**
     * Maps type codes to a target: 2 needs a vid, 4 a url and 5 a uid, otherwise the main screen
     * is used. Codes 1, 11, 12 and unknown codes go to the main screen. Codes 3, 10, 13 and 14,
     * and 6 with a pid, leave cls null.
     */
    private Intent buildTargetIntent(Context context, UMessageModel model) {
        // 部分类型不设置目标页面，此时下方 getName() 抛出的异常由调用方处理
        Class cls = null;
        Intent intent = new Intent();
        switch (model.type) {
            case "12":
                cls = MainActivity.class;
                break;
            case "2"://跳转到视频播放页面
                if (TextUtils.isEmpty(model.vid)) {
                    cls = MainActivity.class;
                    break;
                }
                cls = DancePlayActivity.class;
                break;
            case "13":
                break;
            case "5"://跳转到个人主页面
                if (TextUtils.isEmpty(model.uid)) {
                    cls = MainActivity.class;
                    break;

                }
                // A profile push for the signed-in user's own uid opens the main screen instead.
                // For example, uid "42" while logged in as "42" gives MainActivity, and any other
                // uid gives UserProfileActivity.
                if (AccountManager.isLogin() && model.uid.equals(AccountManager.getUserId())) {
                    cls = MainActivity.class;

                } else {
                    cls = UserProfileActivity.class;

                }
                break;
            case "6":
                if (TextUtils.isEmpty(model.pid)) {
                    cls = MainActivity.class;
                    break;

                }
                break;
            case "4"://跳转到web页面
                if (TextUtils.isEmpty(model.url)) {
                    cls = MainActivity.class;
                    break;
                }
                cls = WebViewActivity.class;
                break;
            case "1":
                cls = MainActivity.class;
                break;
            case "10":
            case "3":
            case "14":
                break;
            case "11":
                cls = MainActivity.class;
                break;
            default:
                cls = MainActivity.class;
                break;
        }
        LogUtils.debug("PushClickActivity", " cls= " + cls.getName());
        intent.setClass(context, cls);

        intent.setClassName(context, cls.getName());
        // Every field is attached whatever the target, so each screen receives the same keys. The
        // uid is sent under both EXTRA_PULLID and uid.
        intent.putExtra("id", model.vid);
        intent.putExtra("notification", true);
        intent.putExtra("EXTRA_WEBVIEW_URL", model.url);
        intent.putExtra("EXTRA_WEBVIEW_TITLE", model.title);
        intent.putExtra("EXTRA_WEBVIEW_TYPE", model.type);
        intent.putExtra("job_id", model.job_id);
        intent.putExtra("pid", model.pid);
        intent.putExtra("EXTRA_PULLID", model.uid);
        intent.putExtra("uid", model.uid);
        intent.putExtra("name", model.name);

        return intent;
    }

    @Override
    public void onMessage(Intent intent) {
        // A null intent is dropped before the base class sees it.
        if (intent == null) {
            return;
        }
        super.onMessage(intent);
        try {
            // These are the defaults used when a key is absent or parsing fails. Type "1" leads to
            // the main screen, and job_id, effect and mp3id fall back to "-1".
            String url = "";
            String type = "1";
            String vid = "";
            String pid = "";
            String uid = "";
            String name = "";
            String job_id = "-1";
            String effect = "-1";
            String mp3id = "-1";
            String body = intent.getStringExtra("body");
            UMessage msg = new UMessage(new JSONObject(body));
            JSONObject jsonObject;
            if (body != null && body.length() != 0) {
                jsonObject = new JSONObject("{}");

                try {
                    Gson gson = new Gson();
                    // Empty arrays are rewritten as empty objects so Gson and JSONObject can read
                    // the payload. For example, {"type":"2","param":[]} becomes
                    // {"type":"2","param":{}}. Every "[]" in the string is replaced.
                    if (msg.custom.contains("[]")){
                        msg.custom = msg.custom.replace("[]", "{}");
                    }
                    PushMessageModel xmPushMessageModel = gson.fromJson(msg.custom, PushMessageModel.class);

                    JSONObject appObj = new JSONObject(msg.custom);
                    type = xmPushMessageModel.type;
                    // The param value is read as a string and parsed again into jsonObject, which
                    // the next block reads.
                    String paramStr = appObj.getString("param");
                    jsonObject = new JSONObject(paramStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    pid = jsonObject.has("pid") ? jsonObject.getString("pid") : "";
                    uid = jsonObject.has("uid") ? jsonObject.getString("uid") : "";
                    url = jsonObject.has("url") ? jsonObject.getString("url") : "";
                    vid = jsonObject.has("vid") ? jsonObject.getString("vid") : "";
                    name = jsonObject.has("name") ? jsonObject.getString("name") : "";
                    job_id = jsonObject.has("job_id") ? jsonObject.getString("job_id") : "-1";
                    effect = jsonObject.has("effect") ? jsonObject.getString("effect") : "-1";
                    mp3id = jsonObject.has("mp3id") ? jsonObject.getString("mp3id") : "-1";
                    if (jsonObject.has("tid")) {
                        jsonObject.getString("tid");
                    }
                    UMessageModel model = new UMessageModel();
                    model.title = msg.title;
                    model.isnotify = true;
                    model.job_id = job_id;
                    model.largeIcon = msg.largeIcon;
                    model.text = msg.text;
                    model.type = type;
                    model.url = url;
                    model.vid = vid;
                    model.uid = uid;
                    model.pid = pid;
                    model.name = name;
                    model.pic_type = "1";
                    model.mp3id = mp3id;
                    model.effect = effect;
                    LogUtils.debug("PushClickActivity", " onMessage is miui/emui system push");
                    Intent targetIntent = buildTargetIntent(this, model);

                    TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
                    try {
                        LogUtils.debug("PushClickActivity", " onMessage class=" + Class.forName(targetIntent.getComponent().getClassName()));
                        // This adds the target's declared parent activities beneath it so Back
                        // stays inside the app. If the class can't be loaded, only the target
                        // itself is started.
                        taskStackBuilder.addParentStack(Class.forName(targetIntent.getComponent().getClassName()));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    taskStackBuilder.addNextIntent(targetIntent);
                    taskStackBuilder.startActivities();
                } catch (Exception e) {
                    e.printStackTrace();
                    ActivityNavigator.openMainFromScheme(this, false);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            ActivityNavigator.openMainFromScheme(this, false);
        }
        // The activity only forwards the click, so it closes after handling, whether the launch
        // succeeded or fell back.
        finish();

    }
}
