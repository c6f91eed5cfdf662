/*
 * Reads and writes the app's settings in one private SharedPreferences file, with a getter or
 * setter per key. Every access goes through prefs(), which uses the application context when given
 * null, so the methods without a Context parameter reach the same file. Getters return a fixed
 * default while a key is absent: mostly "", but "0", 0, false or null for some keys. Writes use
 * apply(), so a later read in the same process sees the new value at once while the disk write
 * finishes in the background.
 */
package com.bokecc.basic.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bokecc.dance.app.GlobalApplication;
import com.ixdatia.datasdk.model.Account;

/**
 * Account, login, splash and screen settings kept in the "dance_prefs" SharedPreferences file.
 * Values that no screen writes (switches and settings meant to come from the server) read their
 * defaults until something stores them.
 */
public class PrefUtils {

    private static final String PREF_NAME = "dance_prefs";

    /**
     * These strings are the names stored on the device, so changing one makes values saved under
     * the old name unreadable.
     */
    private static final String KEY_LOGIN_USER_ID = "login_user_id";
    private static final String KEY_LOGIN_TYPE = "login_type";
    private static final String KEY_LOGIN_PHONE = "login_phone";
    private static final String KEY_LOGIN_COUNTRY = "login_country";
    private static final String KEY_BIND_PHONE = "bind_phone";
    private static final String KEY_ZONE = "zone";
    private static final String KEY_COUNTRY_INFO = "country_info";
    private static final String KEY_ABTAG = "abtag";
    private static final String KEY_FLAG = "flag";
    private static final String KEY_PROFILE_SHOWN = "profile_shown";
    private static final String KEY_AD_CONFIG = "ad_config";
    private static final String KEY_INSTALL_DATE = "install_date";
    private static final String KEY_LAST_DATE = "last_date";
    private static final String KEY_STICKER_EFFECT = "sticker_effect";
    private static final String KEY_STICKER_MP3 = "sticker_mp3";
    private static final String KEY_IMAGE_EFFECT = "image_effect";
    private static final String KEY_IMAGE_MP3 = "image_mp3";
    private static final String KEY_ACTIVE_ADD_TIME = "active_add_time";
    private static final String KEY_ACTIVE_ADD_COUNT = "active_add_count";
    private static final String KEY_GUIDE_VIDEO_SHOWN = "guide_video_shown";
    private static final String KEY_COMMENT_DRAFT = "comment_draft";
    private static final String KEY_LAST_COMMENT_TIME = "last_comment_time";
    private static final String KEY_DOWNLOAD_PATH = "download_path";
    private static final String KEY_DOWNLOAD_PATH_TYPE = "download_path_type";
    private static final String KEY_STORAGE_TYPE = "storage_type";
    private static final String KEY_TUTORIAL_FILTER = "tutorial_filter";
    private static final String KEY_HOME_REFRESH_TIME = "home_refresh_time";
    private static final String KEY_MESSAGE_COUNT = "message_count";
    private static final String KEY_TINY_HINT_SHOWN = "tiny_hint_shown";
    private static final String KEY_SHARE_LOGIN_SWITCH = "share_login_switch";
    private static final String KEY_FOLLOW_DIALOG_CLOSED = "follow_dialog_closed";
    private static final String KEY_FOLLOW_DIALOG_PLAY_COUNT = "follow_dialog_play_count";
    private static final String KEY_FOLLOW_DIALOG_MINUTES = "follow_dialog_minutes";
    private static final String KEY_CAMERA_CONFIG = "camera_config";
    private static final String KEY_FOLLOW_CACHE_TIME = "follow_cache_time";

    /**
     * The methods that take no Context pass null here on purpose and rely on the application
     * context.
     */
    private static SharedPreferences prefs(Context context) {
        Context c = context != null ? context : GlobalApplication.getAppContext();
        return c.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * def is returned only when the key is absent. A key written with another type, such as a
     * boolean from putBoolean, makes this throw ClassCastException.
     */
    private static String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    /**
     * Passing null removes the key, so the matching getter goes back to its default.
     */
    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * This is public, so callers may store a boolean under any key, but that key must then be read
     * with getBoolean.
     */
    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    // ---- account and login ----

    public static void setLoginUserId(Context context, String userId) {
        putString(context, KEY_LOGIN_USER_ID, userId);
    }

    public static String getLoginType(Context context) {
        // Returns "" until setLoginType stores a type.
        return getString(context, KEY_LOGIN_TYPE, "");
    }

    public static void setLoginType(Context context, String type) {
        putString(context, KEY_LOGIN_TYPE, type);
    }

    public static String getLoginPhone(Context context) {
        return getString(context, KEY_LOGIN_PHONE, "");
    }

    public static void setLoginPhone(Context context, String phone) {
        putString(context, KEY_LOGIN_PHONE, phone);
    }

    /**
     * "zone#countryImageName" of the last login, "" before the first one.
     */
    public static String getLoginCountry(Context context) {
        return getString(context, KEY_LOGIN_COUNTRY, "");
    }

    public static void setLoginCountry(Context context, String countryInfo) {
        putString(context, KEY_LOGIN_COUNTRY, countryInfo);
    }

    /**
     * The phone number bound to the account, "" while none is bound: the one bound or registered
     * here, else the number of the account logged in (a phone login's account carries it).
     */
    public static String getBindPhone(Context context) {
        // A stored number always wins. Only when it is empty and a logged-in account has a
        // non-null mobile is that mobile returned: stored "" with mobile "123" gives "123", stored
        // "456" gives "456" either way.
        String phone = getString(context, KEY_BIND_PHONE, "");
        // getAccount() is called only when isLogin() is true.
        Account account = AccountManager.isLogin() ? AccountManager.getAccount() : null;
        return TextUtils.isEmpty(phone) && account != null && account.mobile != null ? account.mobile : phone;
    }

    public static void setBindPhone(Context context, String phone) {
        putString(context, KEY_BIND_PHONE, phone);
    }

    public static void setZone(Context context, String zone) {
        putString(context, KEY_ZONE, zone);
    }

    /**
     * "zone#countryImageName" of the last phone binding, "" before the first one.
     */
    public static String getCountryInfo(Context context) {
        return getString(context, KEY_COUNTRY_INFO, "");
    }

    public static void setCountryInfo(Context context, String countryInfo) {
        putString(context, KEY_COUNTRY_INFO, countryInfo);
    }

    // ---- splash and server switches ----

    public static void saveAbtag(Context context, String abtag) {
        // saveFlag below writes the key that getShareFlag reads, so the saved flag comes back
        // unchanged from there.
        putString(context, KEY_ABTAG, abtag);
    }

    public static void saveFlag(Context context, String flag) {
        putString(context, KEY_FLAG, flag);
    }

    /**
     * The flag saved from the start-up A/B reply; "1" lets a finished upload offer sharing.
     */
    public static String getShareFlag(Context context) {
        return getString(context, KEY_FLAG, "");
    }

    public static String getShareLoginSwitch(Context context) {
        return getString(context, KEY_SHARE_LOGIN_SWITCH, "");
    }

    /**
     * True once the profile page was offered after the first install.
     */
    public static boolean isProfileCompleted(Context context) {
        // Reads the key that setProfileShown sets, and stays false until then.
        return prefs(context).getBoolean(KEY_PROFILE_SHOWN, false);
    }

    public static void setProfileShown(Context context) {
        putBoolean(context, KEY_PROFILE_SHOWN, true);
    }

    /**
     * The JSON list of splash ads with their display counts.
     */
    public static String getAdConfig(Context context) {
        // Callers that parse this JSON must handle the "" returned before any config is saved.
        return getString(context, KEY_AD_CONFIG, "");
    }

    public static void setAdConfig(Context context, String config) {
        putString(context, KEY_AD_CONFIG, config);
    }

    public static String getInstallDate(Context context) {
        return getString(context, KEY_INSTALL_DATE, "");
    }

    public static void setInstallDate(Context context, String date) {
        putString(context, KEY_INSTALL_DATE, date);
    }

    public static String getLastDate(Context context) {
        return getString(context, KEY_LAST_DATE, "");
    }

    public static String getStickerEffect(Context context) {
        return getString(context, KEY_STICKER_EFFECT, "");
    }

    public static String getStickerMp3(Context context) {
        return getString(context, KEY_STICKER_MP3, "");
    }

    public static String getImageEffect(Context context) {
        return getString(context, KEY_IMAGE_EFFECT, "");
    }

    public static String getImageMp3(Context context) {
        return getString(context, KEY_IMAGE_MP3, "");
    }

    public static String getCameraConfig(Context context) {
        // Unlike most string settings here, this one defaults to "0" rather than "".
        return getString(context, KEY_CAMERA_CONFIG, "0");
    }

    // ---- activities ----

    public static long getActiveAddTime(Context context) {
        // Stored as a long, so it must always be read and written through this getter and
        // setActiveAddTime, not the string helpers; the default is 0.
        return prefs(context).getLong(KEY_ACTIVE_ADD_TIME, 0L);
    }

    public static void setActiveAddTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_ACTIVE_ADD_TIME, time).apply();
    }

    public static int getActiveAddCount(Context context) {
        // Stored as an int, defaulting to 0 before setActiveAddCount has run.
        return prefs(context).getInt(KEY_ACTIVE_ADD_COUNT, 0);
    }

    public static void setActiveAddCount(Context context, int count) {
        prefs(context).edit().putInt(KEY_ACTIVE_ADD_COUNT, count).apply();
    }

    // ---- one-time hints ----

    public static void setGuideVideoShown(Context context) {
        putBoolean(context, KEY_GUIDE_VIDEO_SHOWN, true);
    }

    public static boolean isTinyHintShown(Context context) {
        // A one-way switch: only setTinyHintShown writes it, and nothing in this class sets it
        // back to false.
        return prefs(context).getBoolean(KEY_TINY_HINT_SHOWN, false);
    }

    public static void setTinyHintShown(Context context) {
        putBoolean(context, KEY_TINY_HINT_SHOWN, true);
    }

    public static String getFollowDialogClosed(Context context) {
        return getString(context, KEY_FOLLOW_DIALOG_CLOSED, "");
    }

    public static void setFollowDialogClosed(Context context, String closed) {
        putString(context, KEY_FOLLOW_DIALOG_CLOSED, closed);
    }

    public static String getFollowDialogPlayCount(Context context) {
        return getString(context, KEY_FOLLOW_DIALOG_PLAY_COUNT, "");
    }

    public static String getFollowDialogMinutes(Context context) {
        return getString(context, KEY_FOLLOW_DIALOG_MINUTES, "");
    }

    // ---- comments ----

    public static String getCommentDraft(Context context) {
        // Returns "" when no draft is saved, including after clearCommentDraft.
        return getString(context, KEY_COMMENT_DRAFT, "");
    }

    public static void saveCommentDraft(Context context, String draft) {
        putString(context, KEY_COMMENT_DRAFT, draft);
    }

    public static void clearCommentDraft() {
        // Removes the key instead of storing "", so the getter's default applies afterwards.
        prefs(null).edit().remove(KEY_COMMENT_DRAFT).apply();
    }

    /**
     * Notes the time of the user's latest comment.
     */
    public static void recordComment() {
        // Stores wall-clock milliseconds, so a change to the device clock shifts the recorded
        // time.
        prefs(null).edit().putLong(KEY_LAST_COMMENT_TIME, System.currentTimeMillis()).apply();
    }

    // ---- downloads and storage ----

    /**
     * The download folder picked by the user, null while none was picked.
     */
    public static String getDownloadPath() {
        // Defaults to null rather than "", so callers can tell that no folder was picked;
        // setDownloadPath(null) removes the key and restores that state.
        return getString(null, KEY_DOWNLOAD_PATH, null);
    }

    public static void setDownloadPath(String path) {
        putString(null, KEY_DOWNLOAD_PATH, path);
    }

    /**
     * "0" for the phone storage, "1" for the SD card.
     */
    public static String getDownloadPathType() {
        // Defaults to phone storage until setDownloadPathType stores a type.
        return getString(null, KEY_DOWNLOAD_PATH_TYPE, "0");
    }

    public static void setDownloadPathType(String type) {
        putString(null, KEY_DOWNLOAD_PATH_TYPE, type);
    }

    /**
     * "0" lists storages through StorageManager volumes, anything else through the mount paths.
     */
    public static String getStorageType(Context context) {
        // Without a stored value the StorageManager route ("0") is used.
        return getString(context, KEY_STORAGE_TYPE, "0");
    }

    // ---- feeds ----

    public static String getTutorialFilterJson(Context context) {
        // Returns "" until a filter is saved, so parsers must allow an empty string.
        return getString(context, KEY_TUTORIAL_FILTER, "");
    }

    public static void setTutorialFilterJson(Context context, String json) {
        putString(context, KEY_TUTORIAL_FILTER, json);
    }

    public static void setHomeRefreshTime(Context context, String time) {
        putString(context, KEY_HOME_REFRESH_TIME, time);
    }

    public static int getMessageCount(Context context) {
        // Stored as an int, defaulting to 0.
        return prefs(context).getInt(KEY_MESSAGE_COUNT, 0);
    }

    public static String getFollowCacheTime(Context context) {
        // Stored as text exactly as setFollowCacheTime received it, and "" before the first write.
        return getString(context, KEY_FOLLOW_CACHE_TIME, "");
    }

    public static void setFollowCacheTime(Context context, String time) {
        putString(context, KEY_FOLLOW_CACHE_TIME, time);
    }
}
