/*
 * Keeps download records in a title-keyed in-memory map and mirrors it to the downloadinfo SQLite
 * table. init builds the open helper, which creates both tables on first open and adds the
 * videopath column when upgrading from version 1, and then fills the map from the table through
 * loadAll and readRow. get, contains, getAll, addIfAbsent and update work only on the map; remove
 * and saveAll write to disk, and saveAll replaces the whole table with the map's contents. get and
 * contains load the map on first use if it is still null.
 */
package com.bokecc.dance.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.text.TextUtils;

import com.bokecc.basic.utils.ContextInitializer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库管理
 */
public class DownloadDbManager {

    /**
     * Shared by every method and null until init runs; getReadableDatabase or getWritableDatabase
     * on it opens the database, running onCreate or onUpgrade first when needed.
     */
    private static SQLiteOpenHelper dbHelper;
    /**
     * Keyed by title, so two records with the same title cannot coexist; LinkedHashMap keeps
     * insertion order, which getAll and saveAll follow. Null until init with load true or the
     * first loadAll.
     */
    private static Map<String, DownloadInfo> downloadCache;

    /**
     * Replaces the helper on each call; with load true the map is discarded and rebuilt from disk,
     * and with load false any existing map is kept as it is.
     */
    public synchronized static void init(Context context, boolean load) {
        dbHelper = new SQLiteOpenHelper(context, DownloadConstants.DATABASE_NAME, null,
                DownloadConstants.DATABASE_VERSION) {

            @Override
            public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                super.onDowngrade(db, oldVersion, newVersion);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Only the version 1 to 2 step has a migration, and any other old version is left
                // untouched; the catch lets the upgrade finish if the column already exists.
                if (newVersion == DownloadConstants.DATABASE_VERSION && oldVersion == 1) {
                    try {
                        db.execSQL("ALTER TABLE downloadinfo ADD COLUMN videopath VERCHAR DEFAULT "
                                + "NULL");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
                // Runs only when the database has no schema yet; both tables are created in one
                // pass, and IF NOT EXISTS keeps a repeated run from failing.
                String downloadTableSQL =
                        "CREATE TABLE IF NOT EXISTS " + DownloadConstants.TABLE_DOWNLOAD +
                                "(id INTEGER PRIMARY KEY AUTOINCREMENT, "
                                + "videoId VERCHAR, "
                                + "title VERCHAR, "
                                + "progress INTEGER, "
                                + "progressText VERCHAR, "
                                + "status INTEGER, "
                                + "createTime DATETIME, "
                                + "definition INTEGER, "
                                + "userid VERCHAR, "
                                + "userkey VERCHAR, "
                                + "pic VERCHAR, "
                                + "videosize VERCHAR, "
                                + "videourl VERCHAR, "
                                + "videopath VERCHAR)";
                db.execSQL(downloadTableSQL);
                String uploadTableSQL =
                        "CREATE TABLE IF NOT EXISTS " + DownloadConstants.TABLE_UPLOAD +
                                "(id INTEGER PRIMARY KEY AUTOINCREMENT, "
                                + "uploadId VERCHAR, "
                                + "status INTEGER, "
                                + "progress INTEGER, "
                                + "progressText VERCHAR, "
                                + "videoId VERCHAR, "
                                + "title VERCHAR, "
                                + "tags VERCHAR, "
                                + "description VERCHAR, "
                                + "filePath VERCHAR, "
                                + "fileName VERCHAR, "
                                + "fileByteSize VERCHAR, "
                                + "md5 VERCHAR, "
                                + "uploadServer VERCHAR, "
                                + "serviceType VERCHAR, "
                                + "priority VERCHAR, "
                                + "encodeType VERCHAR, "
                                + "uploadOrResume VERCHAR, "
                                + "createTime DATETIME)";
                db.execSQL(uploadTableSQL);
            }
        };
        // A fresh map is assigned before loadAll so the reload starts empty instead of merging
        // into old entries.
        if (load) {
            downloadCache = new LinkedHashMap<>();
            loadAll();
        }
        new ContextInitializer(context);
    }

    public synchronized static void init(Context context) {
        init(context, true);
    }

    /**
     * Adds every table row to the map without clearing it first, so entries already there stay
     * unless a row with the same title overwrites them; with no helper it only ensures the map
     * exists.
     */
    public synchronized static void loadAll() {
        if (downloadCache == null) {
            downloadCache = new LinkedHashMap<>();
        }
        if (dbHelper != null) {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            if (database != null) {
                Cursor cursor = null;
                try {
                    // Write-ahead logging exists only from API level 11, hence the version check.
                    if (Build.VERSION.SDK_INT >= 11) {
                        database.enableWriteAheadLogging();
                    }
                    // The cursor walk holds the map's lock, so methods that lock the map wait
                    // until the load loop ends.
                    synchronized (downloadCache) {
                        cursor =
                                database.rawQuery(
                                        "SELECT * FROM " + DownloadConstants.TABLE_DOWNLOAD, null);

                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            try {
                                DownloadInfo downloadInfo = readRow(cursor);
                                // A later row with the same title replaces the earlier record
                                // while keeping its position in the map.
                                downloadCache.put(downloadInfo.getTitle(), downloadInfo);
                            } catch (ParseException e) {
                                // skip rows that cannot be parsed
                            }
                            cursor.moveToNext();
                        }
                    }
                } catch (Exception e) {
                    // loading stops silently on errors
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // The database is closed after each load; the helper reopens it on the next
                // access.
                try {
                    database.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rewrites the table from the map: every row is deleted, then one row per map entry is
     * inserted, all in one transaction. If any step throws, setTransactionSuccessful is skipped
     * and endTransaction rolls back, leaving the previous rows in place; this also covers a null
     * map, where the synchronized block throws. Row ids are reassigned on every save.
     */
    public synchronized static void saveAll() {
        if (dbHelper != null) {
            SQLiteDatabase database = null;
            try {
                database = dbHelper.getWritableDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (database != null) {
                if (Build.VERSION.SDK_INT >= 11) {
                    database.enableWriteAheadLogging();
                }
                database.beginTransaction();
                try {
                    database.delete(DownloadConstants.TABLE_DOWNLOAD, null, null);
                    synchronized (downloadCache) {
                        for (DownloadInfo downloadInfo : downloadCache.values()) {
                            ContentValues values = new ContentValues();
                            values.put("videoId", downloadInfo.getVideoId());
                            values.put("title", downloadInfo.getTitle());
                            values.put("progress", downloadInfo.getProgress());
                            values.put("progressText", downloadInfo.getProgressText());
                            values.put("status", downloadInfo.getStatus());
                            values.put("definition", downloadInfo.getDefinition());
                            values.put("userid", downloadInfo.getUserId());
                            values.put("userkey", downloadInfo.getUserKey());
                            values.put("pic", downloadInfo.getPic());
                            values.put("videosize", downloadInfo.getVideoSize());
                            values.put("videourl", downloadInfo.getVideoUrl());
                            values.put("videopath",downloadInfo.getVideoPath());
                            // readRow uses the same pattern, so a saved time parses back to the
                            // same second; a null time is stored as SQL NULL and read back as
                            // null.
                            SimpleDateFormat sdf =
                                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            values.put("createTime", downloadInfo.getCreateTime() == null ? null
                                    : sdf.format(downloadInfo.getCreateTime()));

                            database.insert(DownloadConstants.TABLE_DOWNLOAD, null, values);
                        }
                    }
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    // the transaction is rolled back
                } finally {
                    database.endTransaction();
                }
                try {
                    database.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns a copy, so callers may iterate or change the list without touching the map; an
     * uninitialised map gives an empty list.
     */
    public static List<DownloadInfo> getAll() {
        if (downloadCache == null || downloadCache.values() == null) {
            return new ArrayList<>();
        }
        synchronized (downloadCache) {
            return new ArrayList<>(downloadCache.values());
        }
    }

    /**
     * An empty or null title gives false before any load is attempted; otherwise a null map
     * triggers loadAll, which creates it even when the helper is missing.
     */
    public static boolean contains(String title) {
        if (TextUtils.isEmpty(title)) {
            return false;
        }
        if (downloadCache == null) {
            loadAll();
        }
        return downloadCache.containsKey(title);
    }

    /**
     * Returns null for unknown titles; unlike contains, a null title goes straight to the map
     * lookup.
     */
    public static DownloadInfo get(String title) {
        if (downloadCache == null) {
            loadAll();
        }
        return downloadCache.get(title);
    }

    /**
     * Memory only: nothing reaches disk until saveAll or remove runs. An existing record under the
     * same title is kept and the argument is dropped, and nothing happens while the map is null.
     */
    public static void addIfAbsent(DownloadInfo downloadInfo) {
        if (downloadInfo == null || downloadCache == null) {
            return;
        }
        synchronized (downloadCache) {
            if (downloadCache == null) {
                loadAll();
            }
            if (!downloadCache.containsKey(downloadInfo.getTitle())) {
                downloadCache.put(downloadInfo.getTitle(), downloadInfo);
            }
        }
    }

    /**
     * The one mutator that persists at once: after the entry leaves the map, saveAll rewrites the
     * whole table, so one removal costs a delete and re-insert of every remaining record.
     */
    public static void remove(String title) {
        if (TextUtils.isEmpty(title) || downloadCache == null) {
            return;
        }
        synchronized (downloadCache) {
            if (downloadCache == null) {
                loadAll();
            }
            downloadCache.remove(title);
        }
        saveAll();
    }

    /**
     * Stores the record under its current title in memory only, replacing any record with that
     * title; if the title was changed on the object, the entry under the old title remains.
     */
    public static void update(DownloadInfo downloadInfo) {
        if (downloadInfo == null || downloadCache == null) {
            return;
        }
        synchronized (downloadCache) {
            if (downloadCache == null) {
                loadAll();
            }
            downloadCache.put(downloadInfo.getTitle(), downloadInfo);
        }
    }

    /**
     * Builds one record from the cursor's current row by column name. A null or unparseable
     * createTime yields a null date; the stored definition goes to the 13-argument constructor, so
     * it overrides the -1 that the shorter constructor sets.
     */
    private static DownloadInfo readRow(Cursor cursor) throws ParseException {
        SimpleDateFormat sdf =
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date create_time = null;
        try {
            String createTimeText = cursor.getString(cursor
                    .getColumnIndex("createTime"));
            if (createTimeText != null) {
                create_time = sdf.parse(createTimeText);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new DownloadInfo(cursor.getString(cursor
                .getColumnIndex("videoId")),
                cursor.getString(cursor.getColumnIndex("title")),
                cursor.getInt(cursor.getColumnIndex("progress")),
                cursor.getString(cursor.getColumnIndex("progressText")),
                cursor.getInt(cursor.getColumnIndex("status")),
                create_time,
                cursor.getInt(cursor.getColumnIndex("definition")),
                cursor.getString(cursor.getColumnIndex("userid")),
                cursor.getString(cursor.getColumnIndex("userkey")),
                cursor.getString(cursor.getColumnIndex("pic")),
                cursor.getString(cursor.getColumnIndex("videosize")),
                cursor.getString(cursor.getColumnIndex("videourl")),
                cursor.getString(cursor.getColumnIndex("videopath")));
    }

}
