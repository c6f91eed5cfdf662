package com.bokecc.basic.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.bokecc.basic.rpc.RequestParams;
import com.bokecc.dance.activity.BindPhoneNewActivity;
import com.bokecc.dance.activity.CropImageActivity;
import com.bokecc.dance.activity.CropSpaceImageActivity;
import com.bokecc.dance.activity.DanceFeedbackActivity;
import com.bokecc.dance.activity.FansActivity;
import com.bokecc.dance.activity.FeedbackMessageDetailActivity;
import com.bokecc.dance.activity.FindPasswordActivity;
import com.bokecc.dance.activity.IxdaTiaGuanfangActivity;
import com.bokecc.dance.activity.LoginActivity;
import com.bokecc.dance.activity.LoginPhoneActivity;
import com.bokecc.dance.activity.LoginThirdPartyActivity;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.activity.MessageTeamActivity;
import com.bokecc.dance.activity.MoreVideoActivity;
import com.bokecc.dance.activity.NearbyPersonActivity;
import com.bokecc.dance.activity.NicknameActivity;
import com.bokecc.dance.activity.OtherLoginActivity;
import com.bokecc.dance.activity.PersonaliseActivity;
import com.bokecc.dance.activity.ProfileActivity;
import com.bokecc.dance.activity.RegisterActivity;
import com.bokecc.dance.activity.RegisterRecommendActivity;
import com.bokecc.dance.activity.SetNewActivity;
import com.bokecc.dance.activity.SongVideoActivity;
import com.bokecc.dance.activity.StartThemeActivitiesActivity;
import com.bokecc.dance.activity.VideosCompilationsActivity;
import com.bokecc.dance.activity.AtFansActivity;
import com.bokecc.dance.activity.WebViewActivity;
import com.bokecc.dance.models.ActiveModel;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.player.DancePlayLiteTinyActivity;
import com.bokecc.tinyvideo.activity.ExampleTinyVideoActivity;
import com.bokecc.tinyvideo.activity.TinyVideoActiveActivity;
import com.google.gson.Gson;
import com.ixdatia.datasdk.model.TeamInfo;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Opens the app's screens with the extras each one reads. Screens the app has no activity for
 * (country list, contacts, video recording, draft editing and sending) are started through the
 * actions below, in this app's package; the manifest names the activity that handles each.
 */
public class IntentUtils {

    public static final String ACTION_SELECT_COUNTRY = "com.evdaro.dance.action.SELECT_COUNTRY";
    public static final String ACTION_CONTACTS = "com.evdaro.dance.action.CONTACTS";
    public static final String ACTION_RECORD_TINY_VIDEO = "com.evdaro.dance.action.RECORD_TINY_VIDEO";
    public static final String ACTION_EDIT_DRAFT = "com.evdaro.dance.action.EDIT_DRAFT";
    public static final String ACTION_SEND_DRAFT = "com.evdaro.dance.action.SEND_DRAFT";

    /** Request codes the calling screens check in onActivityResult. */
    public static final int REQUEST_CAMERA = 200;
    public static final int REQUEST_GALLERY = 201;
    public static final int REQUEST_CROP = 207;
    public static final int REQUEST_EDIT_PROFILE = 226;
    public static final int REQUEST_COUNTRY = 229;
    public static final int REQUEST_LOGIN_PHONE = 233;
    public static final int REQUEST_FEEDBACK_CHAT = 234;

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * An intent for cls with its extras given as name, value pairs.
     */
    private static Intent intent(Context context, Class<?> cls, Object... extras) {
        return putExtras(new Intent(context, cls), extras);
    }

    /**
     * Puts each name, value pair as a String, boolean, int, float or Serializable extra (null as a
     * String).
     */
    private static Intent putExtras(Intent intent, Object... extras) {
        for (int i = 0; i < extras.length; i += 2) {
            String name = (String) extras[i];
            Object value = extras[i + 1];
            if (value == null || value instanceof String) {
                intent.putExtra(name, (String) value);
            } else if (value instanceof Boolean) {
                intent.putExtra(name, (boolean) (Boolean) value);
            } else if (value instanceof Integer) {
                intent.putExtra(name, (int) (Integer) value);
            } else if (value instanceof Float) {
                intent.putExtra(name, (float) (Float) value);
            } else {
                intent.putExtra(name, (Serializable) value);
            }
        }
        return intent;
    }

    /**
     * Starts a screen through one of the app's actions; a toast tells the user when this build
     * has no screen for it.
     */
    private static void startAction(Context context, Intent intent, int requestCode) {
        intent.setPackage(context.getPackageName());
        try {
            if (requestCode >= 0 && context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                start(context, intent);
            }
        } catch (ActivityNotFoundException e) {
            ToastUtils.getInstance().showToast(context, "暂不支持该功能");
        }
    }

    /**
     * The page name used in statistics: the owner's class when one is given, otherwise name.
     */
    public static String getPageName(Object owner, String name) {
        return owner != null ? owner.getClass().getSimpleName() : name;
    }

    // ---- login and account ----

    public static void startLogin(Context context) {
        start(context, new Intent(context, LoginActivity.class));
    }

    /**
     * The third-party login screen; type "1" or "2" as stored with the last login.
     */
    public static void startLoginByType(Activity activity, String loginType) {
        activity.startActivity(intent(activity, LoginThirdPartyActivity.class, "EXTRA_LOGIN_TYPE", loginType));
    }

    /**
     * The phone login over the login screen, which passes its success on (request code 233).
     */
    public static void startLoginPhone(Activity activity, String phone) {
        activity.startActivityForResult(intent(activity, LoginPhoneActivity.class, "EXTRA_PHONE_NUM", phone),
                REQUEST_LOGIN_PHONE);
    }

    public static void startOtherLogin(Activity activity) {
        activity.startActivity(new Intent(activity, OtherLoginActivity.class));
    }

    public static void startRegister(Activity activity, String phone, String source) {
        activity.startActivity(intent(activity, RegisterActivity.class, "phone", phone, "source", source));
    }

    /**
     * The recommended dancers to follow, shown after a registration.
     */
    public static void startAfterRegister(Activity activity) {
        activity.startActivity(new Intent(activity, RegisterRecommendActivity.class));
    }

    public static void startForgetPassword(Activity activity, String zone) {
        activity.startActivity(intent(activity, FindPasswordActivity.class, "zone", zone));
    }

    public static void startResetPassword(Activity activity, String phone, String zone) {
        activity.startActivity(intent(activity, SetNewActivity.class, "phone", phone, "zone", zone));
    }

    /**
     * The country list; the picked country comes back under request code 229.
     */
    public static void startCountrySelect(Context context) {
        startAction(context, new Intent(ACTION_SELECT_COUNTRY), REQUEST_COUNTRY);
    }

    /**
     * Binding (rebind true: changing) the phone number; a requestCode below 0 asks for no result.
     */
    public static void startBindPhone(Activity activity, boolean rebind, int requestCode) {
        Intent intent = intent(activity, BindPhoneNewActivity.class, "type", rebind);
        if (requestCode >= 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Editing the nickname, or the signature when signature is true; teamInfo edits a team's name.
     */
    public static void startEditProfile(Activity activity, TeamInfo teamInfo, boolean signature) {
        activity.startActivity(intent(activity, NicknameActivity.class, "teaminfo", teamInfo, "signnature", signature));
    }

    /**
     * The profile editing screen; the fragment reloads the profile on request code 226.
     */
    public static void startEditProfile(Fragment fragment, String flowerNum) {
        fragment.startActivityForResult(intent(fragment.getActivity(), ProfileActivity.class, "flower_num", flowerNum),
                REQUEST_EDIT_PROFILE);
    }

    public static void startPersonalise(Activity activity) {
        activity.startActivity(new Intent(activity, PersonaliseActivity.class));
    }

    // ---- photos ----

    public static void openGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * The camera, writing its photo to file.
     */
    public static void openCamera(Activity activity, File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(activity, "com.evdaro.dance.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Cropping an avatar from the photo at path.
     */
    public static void startCropImage(Activity activity, String path, int source) {
        activity.startActivityForResult(cropIntent(activity, CropImageActivity.class, path, source), REQUEST_CROP);
    }

    /**
     * Cropping a space background from the photo at path.
     */
    public static void startCrop(Activity activity, String path, int source) {
        activity.startActivityForResult(cropIntent(activity, CropSpaceImageActivity.class, path, source), REQUEST_CROP);
    }

    private static Intent cropIntent(Activity activity, Class<?> cls, String path, int source) {
        return intent(activity, cls, "EXTRA_PHOTO_FILE", path, "EXTRA_PHOTO_SOURCE", String.valueOf(source));
    }

    // ---- web pages ----

    /**
     * A web page; backToMain puts the home screen under it (used when leaving the launch screen).
     */
    public static void openWebView(Activity activity, String title, String url, String pic, boolean backToMain) {
        Intent web = webIntent(activity, title, url, pic);
        if (backToMain) {
            Intent main = new Intent(activity, MainActivity.class);
            activity.startActivities(new Intent[]{main, web});
        } else {
            activity.startActivity(web);
        }
    }

    /**
     * A web page from a list or banner, told where it was opened from (source and module).
     */
    public static void openUrl(Object context, String url, String source, String clientModule, boolean backToMain) {
        if (!(context instanceof Activity) || TextUtils.isEmpty(url)) {
            return;
        }
        String full = url;
        try {
            full = url + (url.contains("?") ? "&" : "?")
                    + "source=" + URLEncoder.encode(source == null ? "" : source, "utf-8")
                    + "&client_module=" + URLEncoder.encode(clientModule == null ? "" : clientModule, "utf-8")
                    + "&" + RequestParams.getCommonParams();
        } catch (UnsupportedEncodingException e) {
            LogUtils.printException(e);
        }
        openWebView((Activity) context, "", full, "", backToMain);
    }

    /**
     * A web page that may be shared ("1" in isShare) with its picture.
     */
    public static void openShareWebPage(Activity activity, String title, String url, String pic, String isShare) {
        Intent intent = webIntent(activity, title, url, pic);
        intent.putExtra("EXTRA_WEBVIEW_SHARE", "1".equals(isShare));
        activity.startActivity(intent);
    }

    private static Intent webIntent(Context context, String title, String url, String pic) {
        return intent(context, WebViewActivity.class, WebViewActivity.EXTRA_WEBVIEW_URL, url,
                WebViewActivity.EXTRA_WEBVIEW_TITLE, title, "EXTRA_WEBVIEW_PIC", pic);
    }

    /**
     * A link handed over by WeChat: web addresses open in the web page screen, anything else
     * opens the home screen.
     */
    public static void openLink(Activity activity, boolean fromScheme, String link) {
        if (!TextUtils.isEmpty(link) && (link.startsWith("http://") || link.startsWith("https://"))) {
            ActivityNavigator.openWebView(activity, "", link, null);
        } else {
            ActivityNavigator.openMainFromScheme(activity, fromScheme);
        }
    }

    // ---- video lists and modules ----

    /**
     * A module page (videos of one topic) by its id.
     */
    public static void openModule(Activity activity, String pid, int fromKey, boolean banner) {
        openTag(activity, null, null, pid, null, null, banner, null, fromKey);
    }

    /**
     * The videos of a tag, category or module.
     */
    public static void openTag(Activity activity, String type, String name, String pid, String flag,
            String tagKey, boolean banner, String module, int fromKey) {
        activity.startActivity(intent(activity, SongVideoActivity.class, "type", type, "name", name, "pid", pid,
                "flag", flag, "tagkey", tagKey, "banner", banner, "module", module, "fromkey", fromKey));
    }

    /**
     * A list of videos ("gcw_hot", "new_list", ...) under a title.
     */
    public static void startVideoList(Context context, String action, String title, String category, int fromKey) {
        startVideoList(context, action, title, category, fromKey, false);
    }

    public static void startVideoList(Context context, String action, String title, String category,
            int fromKey, boolean isBType) {
        start(context, intent(context, MoreVideoActivity.class, "action", action, "title", title,
                "category", category, "fromkey", fromKey, "isBType", isBType));
    }

    /**
     * The teaching video collections.
     */
    public static void startTeachCollection(Context context, String name, int type, int fromKey) {
        start(context, intent(context, VideosCompilationsActivity.class, "name", name, "type", type,
                "fromkey", fromKey));
    }

    // ---- players ----

    /**
     * The player for a video of the lists, telling it where it was opened from.
     */
    public static void startVideoPlay(Activity activity, Videoinfo video, String source, String clientModule,
            String sourcePage, String sourcePosition) {
        Gson gson = new Gson();
        com.ixdatia.datasdk.model.Videoinfo info = gson.fromJson(gson.toJson(video),
                com.ixdatia.datasdk.model.Videoinfo.class);
        ActivityNavigator.playVideoWithSource(activity, info, source, clientModule, sourcePage, sourcePosition);
    }

    /**
     * The small-video player, its picture imageHeight pixels high.
     */
    public static void startTinyVideoPlay(Activity activity, Videoinfo video, String source, String clientModule,
            String sourcePage, String sourcePosition, float imageHeight) {
        activity.startActivity(intent(activity, DancePlayLiteTinyActivity.class, "videoinfo", video, "id", video.vid,
                "source", source, "clientmoudle", clientModule, "source_page", sourcePage,
                "source_position", sourcePosition, "imageH", imageHeight,
                "old_activity", activity.getClass().getSimpleName()));
    }

    // ---- small videos and music ----

    public static void startTinyMp3Activity(Activity activity, TinyMp3ItemModel item, String source, String clientModule) {
        startTinyMp3Activity(activity, item, source, clientModule, false);
    }

    /**
     * The small videos danced to one song; fromSplash sends back to the home screen on leaving.
     */
    public static void startTinyMp3Activity(Activity activity, TinyMp3ItemModel item, String source,
            String clientModule, boolean fromSplash) {
        activity.startActivity(intent(activity, ExampleTinyVideoActivity.class, "tinymp3", item, "source", source,
                "client_module", clientModule, "KEY_PARAM_IS_FROM_SPLASH", fromSplash));
    }

    public static void startTinyMp3ThemeActivity(Activity activity, TinyMp3ItemModel item, String source,
            String clientModule) {
        startTinyMp3ThemeActivity(activity, item, source, clientModule, false);
    }

    /**
     * A themed collection of songs with their small videos.
     */
    public static void startTinyMp3ThemeActivity(Activity activity, TinyMp3ItemModel item, String source,
            String clientModule, boolean fromSplash) {
        activity.startActivity(intent(activity, TinyVideoActiveActivity.class, "tinymp3", item,
                "pid", item == null ? null : item.getId(), "source", source, "client_module", clientModule,
                "KEY_PARAM_IS_FROM_SPLASH", fromSplash));
    }

    /**
     * Starting a new dance activity (event).
     */
    public static void startInitiateActive(Activity activity, String activeId) {
        activity.startActivityForResult(intent(activity, StartThemeActivitiesActivity.class, "id", activeId), 236);
    }

    public static void startTinyVideoRecord(Activity activity, TinyMp3ItemModel item, String cameraConfig,
            boolean showGuide) {
        startTinyVideoRecord(activity, item, cameraConfig, showGuide, null);
    }

    /**
     * Recording a small video to the song, for an activity when active is set.
     */
    public static void startTinyVideoRecord(Activity activity, TinyMp3ItemModel item, String cameraConfig,
            boolean showGuide, ActiveModel.Active active) {
        startAction(activity, putExtras(new Intent(ACTION_RECORD_TINY_VIDEO), "tinymp3", item,
                "camera_config", cameraConfig, "show_guide", showGuide, "active", active), -1);
    }

    /**
     * Recording a small video without a chosen song (mp3Id "0").
     */
    public static void startTinyVideoRecord(Activity activity, String mp3Id, int from, boolean showGuide) {
        startAction(activity, putExtras(new Intent(ACTION_RECORD_TINY_VIDEO), "mp3id", mp3Id, "from", from,
                "show_guide", showGuide), -1);
    }

    /**
     * Editing a saved draft video.
     */
    public static void openDraft(Activity activity, String path, String title) {
        startAction(activity, putExtras(new Intent(ACTION_EDIT_DRAFT), "path", path, "title", title), -1);
    }

    /**
     * Publishing a saved draft with the settings it was recorded with.
     */
    public static void sendDraft(Context context, String path, String uid, String title, String type,
            int canCombine, String category, String beautyLevel, String frontFilter, String beautyFilter,
            String backFilter, String frontVolume) {
        startAction(context, putExtras(new Intent(ACTION_SEND_DRAFT), "path", path, "uid", uid, "title", title,
                "type", type, "can_combine", canCombine, "category", category, "beauty_level", beautyLevel,
                "front_filter", frontFilter, "beauty_filter", beautyFilter, "back_filter", backFilter,
                "front_volume", frontVolume), -1);
    }

    // ---- people and messages ----

    /**
     * The user's fans (fans true) or the users they follow.
     */
    public static void startFollowList(Activity activity, boolean fans, String uid) {
        activity.startActivity(intent(activity, FansActivity.class, "fan", fans, "suid", uid));
    }

    /**
     * Picking followed users to mention.
     */
    public static void startAtUser(Object context, String uid) {
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        activity.startActivityForResult(intent(activity, AtFansActivity.class, "suid", uid), 230);
    }

    public static void startNearbyActivity(Activity activity) {
        activity.startActivity(new Intent(activity, NearbyPersonActivity.class));
    }

    /**
     * Finding friends among the phone's contacts.
     */
    public static void startContactsActivity(Activity activity) {
        startAction(activity, new Intent(ACTION_CONTACTS), -1);
    }

    /**
     * Comments (0), praises (1) or other notices (2) received.
     */
    public static void startMessageList(Activity activity, int type) {
        activity.startActivity(intent(activity, MessageTeamActivity.class, "msgtype", type));
    }

    /**
     * Messages from the app's official account.
     */
    public static void startFeedList(Activity activity) {
        activity.startActivity(new Intent(activity, IxdaTiaGuanfangActivity.class));
    }

    public static void startDanceFeedback(Activity activity) {
        activity.startActivity(new Intent(activity, DanceFeedbackActivity.class));
    }

    /**
     * The feedback conversation with one user.
     */
    public static void startFeedbackChat(Activity activity, String name, String uid, String position, String page) {
        // the conversation hands back whether it was answered, which clears the inbox row's mark
        activity.startActivityForResult(intent(activity, FeedbackMessageDetailActivity.class, "title", name,
                "uid", uid, "position", position, "page", page), REQUEST_FEEDBACK_CHAT);
    }
}
