/*
 * Handles each incoming Umeng push. onMessage parses the JSON body, reports receipt to the server
 * and to Umeng, and builds a UMessageModel whose cls is chosen from the push type. It then hands
 * that model to NotificationHelper along with a running sequence number. registerPushCallback
 * stores click and dismiss tracking for the latest message in GlobalApplication, and
 * reportPushReceived sends type, vid and job_id. The static counter messageSeq carries state from
 * one message to the next.
 */
package com.bokecc.dance.xmpush;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.bokecc.basic.rpc.ApiClient;
import com.bokecc.basic.utils.NotificationHelper;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.activity.UserProfileActivity;
import com.bokecc.dance.activity.WebViewActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.interfacepack.IPushClickOrDismiss;
import com.bokecc.dance.player.DancePlayActivity;
import com.bokecc.tinyvideo.activity.TinyVideoActiveActivity;
import com.google.gson.Gson;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageService;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public class UMPushIntentService extends UmengMessageService {

    private final static String TAG = UMPushIntentService.class.getName();
    static int messageSeq = 1;// 通知序号，每收到一条消息加一
    /** Set by the screens a notification opens, when they are entered through its click. */
    public static boolean isFromNotificationClick = false;

    @Override
    public void onMessage(Context context, Intent intent) {
        try {
            String message = intent.getStringExtra("body");
            // A body that is not valid JSON throws here and lands in the outer catch, so no
            // notification is shown and messageSeq does not advance.
            final UMessage undoMessage = new UMessage(new JSONObject(message));
            // Replaces the single global callback, so click and dismiss tracking always refers to
            // the most recently received message.
            registerPushCallback(undoMessage);
            if (message!=null&&message.length()!=0) {
                try {

                    // The custom field is read twice. Gson supplies only type, while param is
                    // taken as a string from the raw JSON and parsed again, so keys absent from
                    // ParamsModel (name, job_id, effect, mp3id) can still be read.
                    PushMessageModel pushMessageModel = new Gson().fromJson(undoMessage.custom, PushMessageModel.class);
                    JSONObject msg = new JSONObject(undoMessage.custom);
                    String type = pushMessageModel.type;
                    String param = msg.getString("param");
                    JSONObject object = new JSONObject(param);
                    // Missing keys give an empty string, except job_id, effect and mp3id, which
                    // default to "-1". For example, param {"vid":"42"} yields vid "42", url "" and
                    // job_id "-1".
                    String pid = object.has("pid") ? object.getString("pid") : "";
                    String uid = object.has("uid") ? object.getString("uid") : "";
                    String url = object.has("url") ? object.getString("url") : "";
                    String vid = object.has("vid") ? object.getString("vid") : "";
                    String name = object.has("name") ? object.getString("name") : "";
                    String job_id = object.has("job_id") ? object.getString("job_id") : "-1";
                    String effect = object.has("effect") ? object.getString("effect") : "-1"; // 音效ID
                    String mp3id = object.has("mp3id") ? object.getString("mp3id") : "-1"; // 音乐ID
                    // Receipt is reported before the notification is built, so it is sent even if
                    // the steps below throw.
                    reportPushReceived(context, type, vid, job_id);

                    // 上报友盟的点击统计
                    UTrack.getInstance(getApplicationContext()).trackMsgClick(undoMessage);
                    UMessageModel umessage = new UMessageModel();
                    umessage.title = undoMessage.title;
                    umessage.isnotify = true;
                    umessage.job_id = job_id; // 任务id
                    umessage.largeIcon = undoMessage.largeIcon;
                    umessage.text = undoMessage.text;
                    umessage.type = type;
                    umessage.url = url;
                    umessage.vid = vid;
                    umessage.uid = uid;
                    umessage.pid = pid;
                    umessage.name = name;
                    umessage.pic_type = "1";
                    umessage.mp3id = mp3id; // 音乐id
                    umessage.effect = effect; // 音效id

                    // Types that need an id fall back to MainActivity when that id is empty, and
                    // unknown types go to MainActivity. A null type makes this switch throw
                    // NullPointerException, which the inner catch swallows, so no notification
                    // appears.
                    switch (type) {
                        case "1"://首页
                            umessage.cls = MainActivity.class;
                            break;
                        case "2"://视频地址
                            // For example, type "2" with vid "" opens MainActivity, while vid "42"
                            // opens DancePlayActivity.
                            if (TextUtils.isEmpty(vid)) {
                                umessage.cls = MainActivity.class;
                                break;
                            }
                            umessage.cls = DancePlayActivity.class;
                            break;
                        // Types 3, 13 and 14, and 11 with its id present, leave cls null.
                        // What a tap does then is up to NotificationHelper.
                        case "3":
                            break;
                        case "4"://URL链接
                            if (TextUtils.isEmpty(url)) {
                                umessage.cls = MainActivity.class;
                                break;
                            }
                            umessage.cls = WebViewActivity.class;
                            break;
                        case "5"://跳转到用户
                            if (TextUtils.isEmpty(uid)) {
                                umessage.cls = MainActivity.class;
                                break;
                            }
                            umessage.cls = UserProfileActivity.class;
                            break;
                        case "6":
                            if (TextUtils.isEmpty(pid)) {
                                umessage.cls = MainActivity.class;
                                break;
                            }
                            umessage.cls = TinyVideoActiveActivity.class;
                            break;
                        case "12":
                            umessage.cls = MainActivity.class;
                            break;
                        case "14":
                            break;
                        case "13":
                            break;
                        case "11":
                            if (TextUtils.isEmpty(vid)) {
                                umessage.cls = MainActivity.class;
                                break;
                            }

                            break;
                        default:
                            umessage.cls = MainActivity.class;
                            break;
                    }
                    // The counter advances only below, so the first message is shown with 1, the
                    // next with 2, and so on.
                    NotificationHelper.showNotification(context,umessage,messageSeq);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.d("", "onTextMessage " + message);
            // Runs whether or not the inner try failed, so a message whose payload could not be
            // parsed still uses up a sequence number.
            messageSeq++;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册push回调
     */
    private void registerPushCallback(final UMessage message) {
        // 注册回调
        GlobalApplication.iPushClickOrDismiss = new IPushClickOrDismiss() {
            // Both callbacks capture the UMessage given to registerPushCallback, so Umeng tracking
            // is reported against that message.
            @Override
            public void onDismiss() {
                Log.d(TAG, "push  onDismiss");
                UTrack.getInstance(getApplicationContext()).trackMsgDismissed(message);
            }

            @Override
            public void onClick() {
                Log.d(TAG, "push  onClick");
                UTrack.getInstance(getApplicationContext()).trackMsgClick(message);
            }
        };
    }

    /*****
     * 上报收到推送
     *
     * @param type
     * @param vid
     */
    private void reportPushReceived(Context context, String type, String vid, String jobId) {
        Log.e("TDGlobalApplication", "GlobalApplication sendServer 收到消息 ");
        // Empty or null values are sent as "-1". For example, a type "1" push with no vid reports
        // vid "-1", type "1" and job_id "-1".
        if (TextUtils.isEmpty(vid)) {
            vid = "-1";
        }
        if (TextUtils.isEmpty(type)) {
            type = "-1";
        }
        if (TextUtils.isEmpty(jobId)) {
            jobId = "-1";
        }
        HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<>();
        params.put("vid", vid);
        params.put("type", type);
        params.put("job_id", jobId);
        // Passes null as the callback, so this method never looks at the server's reply.
        ApiClient.getInstance().request(ApiClient.getBasicService2().pushReceived(params), null);

    }

}
