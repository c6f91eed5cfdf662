/*
 * Stores app-wide settings, flags and small JSON lists in one private SharedPreferences file. Most
 * accessors read or write a single key and supply a default when the key is absent. The watch
 * history and the collection list are stored as JSON arrays of Videoinfo JSON strings.
 * readJsonList, removeByVid and writeJsonList work on them as read, edit and write-back passes,
 * matching entries by vid. saveWatchHistory, removeVideoHistory and loadRecentPaths also refresh
 * the static recentPaths, so screens can read the history without touching preferences.
 */
package com.bokecc.basic.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bokecc.dance.app.GlobalApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdatia.datasdk.model.SearchKey;
import com.ixdatia.datasdk.model.Videoinfo;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide settings and small lists kept in the "app_prefs" SharedPreferences file: session
 * timing, search history, watch history, the player library flag and one-time flags.
 */
public class AppPrefs {

    /**
     * Every accessor in this class opens this same file, so a key name here must not be reused for
     * another meaning.
     */
    private static final String PREF_NAME = "app_prefs";

    private static final String KEY_LAST_STOP_TIME = "last_stop_time";
    private static final String KEY_SEARCH_HISTORY = "search_history";
    private static final String KEY_SEARCH_TOP_KEYWORD = "search_top_keyword";
    private static final String KEY_HAS_SO = "has_so";
    private static final String KEY_CHANNEL_REPORTED = "channel_reported";
    private static final String KEY_USER_AGENT = "user_agent";
    private static final String KEY_DEVICE_TOKEN = "device_token";
    private static final String KEY_NOTIFY_DIALOG_SHOWN = "notify_dialog_shown";
    private static final String KEY_PLAYED = "played";
    private static final String KEY_SWITCH_TIMEOUT = "switch_timeout";
    private static final String KEY_CACHE_DATE = "cache_date";
    private static final String KEY_SHARED_IDS = "shared_ids";
    private static final String KEY_WATCHED_VIDS = "watched_vids";
    private static final String KEY_WATCH_HISTORY = "watch_history";
    private static final String KEY_COLLECT_LIST = "collect_list";

    /** Watch history keeps at most this many videos. */
    private static final int MAX_HISTORY = 31;
    /** Seconds a stalled play URL waits before the next one is tried. */
    private static final int DEFAULT_SWITCH_TIMEOUT = 10;

    /**
     * The watch history as JSON strings of Videoinfo, oldest first, as last read by
     * loadRecentPaths.
     */
    public static List<String> recentPaths = new ArrayList<>();

    /**
     * A null context falls back to the application context; the watch-history and collection
     * methods always pass null, so they work without an Activity.
     */
    private static SharedPreferences prefs(Context context) {
        Context c = context != null ? context : GlobalApplication.getAppContext();
        return c.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean contains(Context context, String key) {
        return prefs(context).contains(key);
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    public static String getLastStopTime(Context context) {
        return prefs(context).getString(KEY_LAST_STOP_TIME, "");
    }

    public static void setLastStopTime(Context context, String time) {
        prefs(context).edit().putString(KEY_LAST_STOP_TIME, time).apply();
    }

    /**
     * Never returns null: an absent key, an empty string or JSON that Gson can't read each give a
     * new empty list, and a parse failure is only logged.
     */
    public static ArrayList<SearchKey> getSearchHistory(Context context) {
        String json = prefs(context).getString(KEY_SEARCH_HISTORY, "");
        ArrayList<SearchKey> list = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                list = new Gson().fromJson(json, new TypeToken<ArrayList<SearchKey>>() {
                }.getType());
            } catch (Exception e) {
                LogUtils.printException(e);
            }
        }
        return list != null ? list : new ArrayList<SearchKey>();
    }

    public static void saveSearchHistory(Context context, List<SearchKey> keys) {
        // A null list is stored as "", which getSearchHistory reads back as an empty list rather
        // than failing to parse.
        String json = keys == null ? "" : new Gson().toJson(keys);
        prefs(context).edit().putString(KEY_SEARCH_HISTORY, json).apply();
    }

    public static String getSearchTopKeyword(Context context) {
        return prefs(context).getString(KEY_SEARCH_TOP_KEYWORD, "");
    }

    public static void setSearchTopKeyword(Context context, String json) {
        prefs(context).edit().putString(KEY_SEARCH_TOP_KEYWORD, json).apply();
    }

    /**
     * True once the downloaded player libraries are in place.
     */
    public static boolean hasSo(Context context) {
        // Defaults to false, so on a fresh install the libraries count as absent until
        // setHasSo(true) is called.
        return prefs(context).getBoolean(KEY_HAS_SO, false);
    }

    public static void setHasSo(Context context, boolean hasSo) {
        prefs(context).edit().putBoolean(KEY_HAS_SO, hasSo).apply();
    }

    public static boolean isChannelReported(Context context) {
        return prefs(context).getBoolean(KEY_CHANNEL_REPORTED, false);
    }

    public static void setChannelReported(Context context, boolean reported) {
        prefs(context).edit().putBoolean(KEY_CHANNEL_REPORTED, reported).apply();
    }

    public static String getUserAgent(Context context) {
        return prefs(context).getString(KEY_USER_AGENT, "");
    }

    public static void saveUserAgent(Context context, String userAgent) {
        prefs(context).edit().putString(KEY_USER_AGENT, userAgent).apply();
    }

    public static void saveDeviceToken(Context context, String token) {
        prefs(context).edit().putString(KEY_DEVICE_TOKEN, token).apply();
    }

    public static boolean isNotifyDialogShown(Context context) {
        return prefs(context).getBoolean(KEY_NOTIFY_DIALOG_SHOWN, false);
    }

    /**
     * The notification dialog is offered once per install: true until setNotifyDialogShown.
     */
    public static boolean shouldShowNotifyDialog(Context context) {
        return !isNotifyDialogShown(context);
    }

    public static void setNotifyDialogShown(Context context, boolean shown) {
        prefs(context).edit().putBoolean(KEY_NOTIFY_DIALOG_SHOWN, shown).apply();
    }

    public static boolean hasPlayed(Context context) {
        return prefs(context).getBoolean(KEY_PLAYED, false);
    }

    public static void setPlayed(Context context, boolean played) {
        prefs(context).edit().putBoolean(KEY_PLAYED, played).apply();
    }

    /**
     * The stored value is returned as is; an absent key gives DEFAULT_SWITCH_TIMEOUT (10).
     */
    public static int getSwitchTimeout(Context context) {
        return prefs(context).getInt(KEY_SWITCH_TIMEOUT, DEFAULT_SWITCH_TIMEOUT);
    }

    public static void saveCacheDate(Context context, String date) {
        prefs(context).edit().putString(KEY_CACHE_DATE, date).apply();
    }

    /**
     * Ids of the videos whose share was already reported, comma separated.
     */
    public static String getSharedIds(Context context) {
        return prefs(context).getString(KEY_SHARED_IDS, "");
    }

    public static void addSharedId(Context context, String id) {
        appendId(context, KEY_SHARED_IDS, id);
    }

    /**
     * Ids of the videos whose watching was already reported, comma separated.
     */
    public static String getWatchedVids(Context context) {
        return prefs(context).getString(KEY_WATCHED_VIDS, "");
    }

    public static void addWatchedVid(Context context, String vid) {
        appendId(context, KEY_WATCHED_VIDS, vid);
    }

    /**
     * Builds a comma-separated id string: an empty or null id is ignored, and there is no check
     * for an id already in the string, so adding the same id twice stores it twice.
     */
    private static void appendId(Context context, String key, String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        String ids = prefs(context).getString(key, "");
        // Example: stored "a1" plus id "b2" gives "a1,b2"; with nothing stored the result is just
        // "b2", with no leading comma.
        ids = TextUtils.isEmpty(ids) ? id : ids + "," + id;
        prefs(context).edit().putString(key, ids).apply();
    }

    /**
     * Reads the stored watch history into recentPaths.
     */
    public static void loadRecentPaths(Context context) {
        // Replaces the recentPaths reference rather than filling the old list, so a caller holding
        // the previous list object keeps the old contents.
        recentPaths = readJsonList(context, KEY_WATCH_HISTORY);
    }

    /**
     * Adds a watched video as the newest history entry, replacing an older entry of the same vid.
     */
    public static void saveWatchHistory(String videoJson) {
        // When Videoinfo.fromJson gives null for the text, the call returns and the stored history
        // is left unchanged.
        Videoinfo video = Videoinfo.fromJson(videoJson);
        if (video == null) {
            return;
        }
        List<String> list = readJsonList(null, KEY_WATCH_HISTORY);
        // Dropping any earlier entry with the same vid before appending keeps one entry per video
        // and moves a re-watched video to the newest end.
        removeByVid(list, video.vid);
        list.add(videoJson);
        // Trims from index 0, the oldest end: with 31 entries stored, adding a new vid makes 32,
        // and one removal brings the list back to MAX_HISTORY.
        while (list.size() > MAX_HISTORY) {
            list.remove(0);
        }
        writeJsonList(null, KEY_WATCH_HISTORY, list);
        // recentPaths now points at the same list object that was just written, so it matches the
        // stored history without a second read.
        recentPaths = list;
    }

    public static void removeVideoHistory(String videoJson) {
        removeFromList(KEY_WATCH_HISTORY, videoJson);
        // The history is read back even when nothing matched, so recentPaths always reflects what
        // is stored after this call.
        recentPaths = readJsonList(null, KEY_WATCH_HISTORY);
    }

    /**
     * Removes a video from the locally kept collection list.
     */
    public static void removeVideo(String videoJson) {
        // Works on the collection key only; recentPaths is left untouched.
        removeFromList(KEY_COLLECT_LIST, videoJson);
    }

    private static void removeFromList(String key, String videoJson) {
        Videoinfo video = Videoinfo.fromJson(videoJson);
        if (video == null) {
            return;
        }
        List<String> list = readJsonList(null, key);
        // The list is written back only when at least one entry was dropped, which spares a
        // preferences write when nothing matched.
        if (removeByVid(list, video.vid)) {
            writeJsonList(null, key, list);
        }
    }

    /**
     * Walks from the end so that removing index i does not shift entries the loop has yet to
     * visit. Every entry with the given vid is removed. An entry that fails to parse, or parses to
     * null, is also removed and counts as a removal. The method returns true when anything was
     * removed.
     */
    private static boolean removeByVid(List<String> list, String vid) {
        boolean removed = false;
        for (int i = list.size() - 1; i >= 0; i--) {
            Videoinfo item = null;
            try {
                item = Videoinfo.fromJson(list.get(i));
            } catch (Exception e) {
                LogUtils.printException(e);
            }
            // TextUtils.equals treats two nulls as equal, so a null vid matches entries whose vid
            // is null.
            if (item == null || TextUtils.equals(item.vid, vid)) {
                list.remove(i);
                removed = true;
            }
        }
        return removed;
    }

    /**
     * Uses the same fallback as getSearchHistory: a missing, empty or unreadable value yields a
     * new empty ArrayList, so callers can always add to or remove from the result.
     */
    private static List<String> readJsonList(Context context, String key) {
        String json = prefs(context).getString(key, "");
        List<String> list = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                list = new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {
                }.getType());
            } catch (Exception e) {
                LogUtils.printException(e);
            }
        }
        return list != null ? list : new ArrayList<String>();
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * readJsonList right after this sees the new list.
     */
    private static void writeJsonList(Context context, String key, List<String> list) {
        prefs(context).edit().putString(key, new Gson().toJson(list)).apply();
    }
}
