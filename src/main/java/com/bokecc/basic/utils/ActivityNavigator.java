/*
 * Static helpers that build explicit Intents for the app's screens, attach values as extras under
 * fixed string keys, and start each screen from the caller's Activity or Context. The share entry
 * points add defaults and funnel into startShareFull, and the video entry points funnel into
 * startDancePlay, so the extra keys for those two screens are set in one place each. Local
 * playback first resolves a file path and checks that the file exists before launching. APK
 * install resolves a file URI by Android version. The key strings must match the keys the target
 * screen looks up, since extras are matched by exact name.
 */
package com.bokecc.basic.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.bokecc.dance.activity.CategoryActivity;
import com.bokecc.dance.activity.DanceTeamActivity;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.activity.MyCollectActivity;
import com.bokecc.dance.activity.MyDownloadActivity;
import com.bokecc.dance.activity.NewActivity;
import com.bokecc.dance.activity.SearchActivity2;
import com.bokecc.dance.activity.SetActivity;
import com.bokecc.dance.activity.ShareActivity;
import com.bokecc.dance.activity.SongActivity;
import com.bokecc.dance.activity.SortActivity;
import com.bokecc.dance.activity.UserProfileActivity;
import com.bokecc.dance.activity.WatchHistoryActivity;
import com.bokecc.dance.activity.WebViewActivity;
import com.bokecc.dance.activity.WeekTopActivity;
import com.bokecc.dance.activity.localPlayer.IJKLocalVideoPlayerActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.player.DancePlayActivity;
import com.ixdatia.datasdk.model.Videoinfo;

import java.io.File;

public class ActivityNavigator {
    /**
     * Opens the main screen with the notification flag and id as extras; no new-task flag is
     * needed because the caller's Activity is the launch context.
     */
    public static void openMainWithNotification(Activity activity, boolean notification, String id) {
        Intent intent = new Intent();
        intent.setClass(activity, MainActivity.class);
        intent.putExtra("notification", notification);
        intent.putExtra("id", id);
        activity.startActivity(intent);
    }

    /**
     * Same target as openMainWithNotification, but carries only the isscheme flag under its own
     * key.
     */
    public static void openMainFromScheme(Activity activity, boolean isFromScheme) {
        Intent intent = new Intent();
        intent.setClass(activity, MainActivity.class);
        intent.putExtra("isscheme", isFromScheme);
        activity.startActivity(intent);
    }

    /**
     * Shortest share overload: fixes lite to "1", then goes through startShareWithLite, which
     * leaves playingUrl null.
     */
    public static void startShare(Activity activity, String shareUrl, String targetUrl,
            String sharecontent, String vid, String title, String activityTitle,
            int share_type, String utm_type) {
        startShareWithLite(activity, shareUrl, targetUrl, sharecontent, vid,
                title, activityTitle, share_type, utm_type, "1");
    }

    /**
     * Middle share overload: passes lite through and fixes playingUrl to null before delegating.
     */
    public static void startShareWithLite(Activity activity, String shareUrl, String targetUrl,
            String sharecontent, String vid, String title, String activityTitle,
            int share_type, String utm_type, String lite) {
        startShareFull(activity, shareUrl, targetUrl, sharecontent, vid,
                title, activityTitle, share_type, utm_type, lite, null);
    }

    /**
     * Every share overload ends here. All ten values are written as extras even when null, so the
     * share screen always receives each key.
     */
    public static void startShareFull(Activity activity, String shareUrl, String targetUrl,
            String sharecontent, String vid, String title, String activityTitle,
            int share_type, String utm_type, String lite, String playingUrl) {
        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtra("targetUrl", targetUrl);
        intent.putExtra("shareurl", shareUrl);
        intent.putExtra("sharecontent", sharecontent);
        intent.putExtra("vid", vid);
        intent.putExtra("title", title);
        intent.putExtra("activity_title", activityTitle);
        intent.putExtra("share_type", share_type);
        intent.putExtra("utm_type", utm_type);
        intent.putExtra("lite", lite);
        intent.putExtra("playingUrl", playingUrl);
        activity.startActivity(intent);
    }

    public static void openSong(Activity activity) {
        Intent intent = new Intent(activity, SongActivity.class);
        activity.startActivity(intent);
    }

    public static void openDanceTeam(Activity activity) {
        Intent intent = new Intent(activity, DanceTeamActivity.class);
        activity.startActivity(intent);
    }

    /**
     * An empty title stops here without any message, because the title is needed to build the file
     * name.
     */
    public static void playLocalVideo(Activity activity, String title, String location, String vid) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        // location may be a full file path or the folder holding "<title>.mp4"
        String filePath = location;
        // A location already ending in .mp4 is used as is; otherwise the name is rebuilt. E.g.
        // location "/sdcard/dl" and title "a" give "/sdcard/dl/a.mp4", while a null or empty
        // location falls back to the download folder plus "/a.mp4".
        if (filePath == null || !filePath.endsWith(".mp4")) {
            if (TextUtils.isEmpty(location)) {
                filePath = DownloadFileUtils.getDownloadPath()
                        + "/".concat(title)
                        + ".mp4";
            } else {
                filePath = location.concat("/").concat(title)
                        + ".mp4";
            }
        }

        // A missing file ends here with a toast on the application context, so the player is never
        // opened on a path that no longer exists.
        boolean isFileCorrect = FileUtils.isFileExist(filePath);
        if (!isFileCorrect) {
            ToastUtils.getInstance().showToast(activity.getApplicationContext(),
                    "文件已经不存在，请检查文件是否已经被删除");
            return;
        }

        Intent intent = new Intent(activity, IJKLocalVideoPlayerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("itemLocation", filePath);
        intent.putExtra("itemTitle", title);
        intent.putExtra("itemVid", vid);
        intent.putExtra("fromStart", false);
        intent.putExtra("itemPosition", 0);
        intent.putExtra("old_activity", "");
        activity.startActivity(intent);
    }

    /**
     * Plays with empty strings for all four tracking values.
     */
    public static void playVideo(Activity activity, Videoinfo videoInfo) {
        playVideoWithSource(activity, videoInfo, "", "", "", "");
    }

    public static void playVideoWithSource(Activity activity, Videoinfo videoInfo,
            String source, String clientModule, String sourcePage, String sourcePosition) {
        // The title is read from videoInfo here, so a null videoInfo throws NullPointerException
        // before any Intent is built.
        startDancePlay(activity, videoInfo, false, videoInfo.title, source, clientModule, sourcePage, sourcePosition);
    }

    private static void startDancePlay(Activity activity, Videoinfo videoInfo,
            boolean isLocalPlay, String title, String source, String clientModule,
            String sourcePage, String sourcePosition) {
        // Finishes any player screen still held in the static field and clears it before
        // launching, so this path never leaves an older player instance behind.
        if (DancePlayActivity.mDancePlayActivity != null) {
            DancePlayActivity.mDancePlayActivity.finish();
            DancePlayActivity.mDancePlayActivity = null;
        }

        Intent intent = new Intent(activity, DancePlayActivity.class);
        intent.putExtra("videoinfo", videoInfo);
        intent.putExtra("isLocalPlay", isLocalPlay);
        intent.putExtra("title", title);
        intent.putExtra("old_activity", "");
        intent.putExtra("source", source);
        intent.putExtra("clientmoudle", clientModule);
        intent.putExtra("source_page", sourcePage);
        intent.putExtra("source_position", sourcePosition);
        // The id extra is added only when pic is empty; otherwise no id key is sent at all.
        if (TextUtils.isEmpty(videoInfo.pic)) {
            intent.putExtra("id", videoInfo.vid);
        }

        // Launched for a result with request code 0, which the caller's onActivityResult receives
        // when the player returns.
        activity.startActivityForResult(intent, 0);
    }

    public static void openSearch(Activity activity, String keyword) {
        openSearchWithFlag(activity, keyword, false);
    }

    /**
     * Because flag is a Boolean object rather than a primitive, putExtra resolves to the
     * Serializable overload; openSearch passes false, which is autoboxed.
     */
    public static void openSearchWithFlag(Activity activity, String keyword, Boolean flag) {
        Intent i = new Intent(activity, SearchActivity2.class);
        i.putExtra("keyword", keyword);
        i.putExtra("is_search", flag);
        activity.startActivity(i);
    }

    public static void openSetting(Activity activity) {
        Intent intent = new Intent(activity, SetActivity.class);
        activity.startActivity(intent);
    }

    public static void openSort(Activity activity) {
        Intent intent = new Intent(activity, SortActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Shared by both profile openers so they target the same class.
     */
    private static Intent createUserProfileIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, UserProfileActivity.class);
        return intent;
    }

    public static void openUserProfile(Activity activity, String uid) {
        // An empty or "0" uid is ignored, so no profile opens for a missing user.
        if (TextUtils.isEmpty(uid) || "0".equals(uid)) {
            return;
        }

        Intent i = createUserProfileIntent(activity);
        // uid must be numeric: Integer.valueOf throws NumberFormatException for text such as
        // "abc". The extra is stored as an Integer, not a String.
        Integer intUID = Integer.valueOf(uid);
        i.putExtra("uid", intUID);
        // Request code 1830 is also used by openUserProfileFrom, so a caller cannot tell the two
        // launches apart by code alone.
        activity.startActivityForResult(i, 1830);
    }

    public static void openUserProfileFrom(Activity activty, String uid, int pageId) {
        if (TextUtils.isEmpty(uid) || "0".equals(uid)) {
            return;
        }

        Intent i = createUserProfileIntent(activty);
        i.putExtra("uid", Integer.valueOf(uid));
        // Adds the caller's page id under fromkey, next to the same Integer uid.
        i.putExtra("fromkey", pageId);
        activty.startActivityForResult(i, 1830);
    }

    public static void openCategory(Activity activty, String name) {
        Intent intent = new Intent(activty, CategoryActivity.class);
        intent.putExtra("name", name);
        activty.startActivity(intent);
    }

    public static void openWatchHistory(Activity activity) {
        Intent intent = new Intent(activity, WatchHistoryActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Starts from the application context, so no Activity is needed; that is why both branches set
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public static void installApk(String file) {
        LogUtils.log("Begin to install " + file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File apkFile = new File(file);
        if (Build.VERSION.SDK_INT >= 24) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            // The authority string must match a provider declared in the manifest, or
            // getUriForFile throws IllegalArgumentException.
            Uri apkUri = FileProvider.getUriForFile(GlobalApplication.getAppContext(),
                    "com.evdaro.dance.fileprovider", apkFile);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        GlobalApplication.getAppContext().startActivity(intent);
    }

    public static void openWebView(Activity activity, String title, String url, String pic) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("EXTRA_WEBVIEW_URL", url);
        intent.putExtra("EXTRA_WEBVIEW_TITLE", title);
        intent.putExtra("EXTRA_WEBVIEW_PIC", pic);
        activity.startActivity(intent);
    }

    public static void openMyDownload(Activity activity) {
        Intent intent = new Intent(activity, MyDownloadActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Accepts any Context, unlike the Activity-only openers, and adds no extras or flags.
     */
    public static void openWeekTop(Context context) {
        Intent intent = new Intent(context, WeekTopActivity.class);
        context.startActivity(intent);
    }

    public static void openNew(Context context) {
        Intent intent = new Intent(context, NewActivity.class);
        context.startActivity(intent);
    }

    public static void openMyCollect(Activity context) {
        Intent intent = new Intent(context, MyCollectActivity.class);
        context.startActivity(intent);
    }

}
