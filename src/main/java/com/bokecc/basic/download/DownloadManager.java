/*
 * Keeps one process-wide registry of download tasks keyed by url and mirrors it into a SQLite
 * table, so tasks survive restarts; the constructor loads the table once. addTask or startTask
 * creates a DownloadWorker that writes to the task's temp path, resumes from the temp file's
 * length with an HTTP Range header, and renames the temp file to the final path when done. pause,
 * cancelTask and removeTask cancel the worker, which stops at its next read. The tasks, listeners
 * and workers maps each use their own lock, and saveRecord writes a task only while that exact
 * object is mapped under its url.
 */
package com.bokecc.basic.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 文件下载管理：舞曲、广告视频、背景图等按 url 下载到本地文件。
 * 任务按 url 保存在内存和数据库（download_tasks）中，每个任务由一个 AsyncTask 以 HttpURLConnection
 * 下载，支持暂停后从临时文件断点续传。状态回调在主线程上发给 setListener 设置的 DownloadCallback。
 */
public class DownloadManager {
    private static final String TAG = "DownloadManager";
    private static final String DB_NAME = "download_tasks";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "download_task";
    /**
     * Timeouts in milliseconds, one for opening the connection and one for each read.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    /**
     * Minimum milliseconds between progress reports, so each task sends the main thread at most
     * about three updates a second.
     */
    private static final long PROGRESS_INTERVAL = 300;

    /**
     * Outcomes returned by doInBackground; onPostExecute acts only on FINISHED and FAILED.
     */
    private static final int RESULT_FINISHED = 1;
    private static final int RESULT_FAILED = 2;
    private static final int RESULT_CANCELLED = 3;

    private static DownloadManager instance;

    private final Context context;
    private final SQLiteOpenHelper dbHelper;
    /**
     * 以 url 为键，按加入顺序保存
     */
    private final Map<String, DownloadTask> tasks = new LinkedHashMap<>();
    /**
     * One callback per url; a later setListener for the same url replaces the earlier one.
     */
    private final Map<String, DownloadCallback> listeners = new HashMap<>();
    /**
     * The current worker for each url. An entry is removed by stopWorker, or by the worker itself
     * in onPostExecute.
     */
    private final Map<String, DownloadWorker> workers = new HashMap<>();

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the singleton does not hold on to the Activity
            // passed in.
            instance = new DownloadManager(context.getApplicationContext());
        }
        return instance;
    }

    private DownloadManager(Context context) {
        this.context = context;
        dbHelper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // url is the primary key, which lets saveRecord replace a whole row by url.
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + "("
                        + "url TEXT PRIMARY KEY, "
                        + "saveDir TEXT, "
                        + "fileName TEXT, "
                        + "title TEXT, "
                        + "type TEXT, "
                        + "uid TEXT, "
                        + "userId TEXT, "
                        + "createTime TEXT, "
                        + "artist TEXT, "
                        + "name TEXT, "
                        + "mp3Id TEXT, "
                        + "updateTime TEXT, "
                        + "state TEXT, "
                        + "downloadedLength INTEGER, "
                        + "totalLength INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // Runs inside the constructor, which getInstance calls while holding the class lock.
        loadRecords();
    }

    // ---------------------------------------------------------------- 查询

    /**
     * 当前真正在下载（有正在运行的下载线程）的任务
     */
    public List<DownloadTask> getTasks() {
        List<DownloadTask> result = new ArrayList<>();
        synchronized (tasks) {
            for (DownloadTask task : tasks.values()) {
                // Running means a worker exists, has not finished and is not cancelled; the saved
                // state is not consulted.
                if (isRunning(task)) {
                    result.add(task);
                }
            }
        }
        return result;
    }

    /**
     * 上次运行时处于下载中、但现在没有下载线程的任务（进程被杀后留下的记录）
     */
    public List<DownloadTask> getOldTasks() {
        List<DownloadTask> result = new ArrayList<>();
        synchronized (tasks) {
            for (DownloadTask task : tasks.values()) {
                // A record loaded after a restart, or a worker that ended without onPostExecute,
                // can leave DOWNLOADING with no worker.
                if (task.getState() == DownloadState.DOWNLOADING && !isRunning(task)) {
                    result.add(task);
                }
            }
        }
        return result;
    }

    /**
     * 把一个遗留的下载中任务恢复为暂停状态，以便再次点击时继续下载
     */
    public void restoreTask(DownloadTask task) {
        if (task == null || isRunning(task)) {
            return;
        }
        task.setState(DownloadState.PAUSE);
        if (task.getTotalLength() > 0) {
            // The percentage is computed in long before the int cast, e.g. 3,000 of 12,000 bytes
            // gives 25. With a total of zero or unknown, the old progress stays.
            task.setProgress((int) (100 * task.getDownloadedLength() / task.getTotalLength()));
        }
        // saveRecord skips a task that is not the object mapped for its url, so restoring a
        // detached task changes only that object.
        saveRecord(task);
    }

    /**
     * 所有未完成的任务
     */
    public List<DownloadTask> getDownloadingTasks() {
        List<DownloadTask> result = new ArrayList<>();
        synchronized (tasks) {
            for (DownloadTask task : tasks.values()) {
                // Everything not FINISHED counts, including PAUSE, FAILED and INITIALIZE tasks
                // that have no worker.
                if (task.getState() != DownloadState.FINISHED) {
                    result.add(task);
                }
            }
        }
        return result;
    }

    /**
     * 所有已完成的任务
     */
    public List<DownloadTask> getFinishedTasks() {
        List<DownloadTask> result = new ArrayList<>();
        synchronized (tasks) {
            for (DownloadTask task : tasks.values()) {
                if (task.getState() == DownloadState.FINISHED) {
                    result.add(task);
                }
            }
        }
        return result;
    }

    public DownloadTask getTask(String url) {
        // A null or empty url returns null without looking in the map.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        synchronized (tasks) {
            return tasks.get(url);
        }
    }

    /**
     * 是否已有该 url 的任务
     */
    public boolean isExist(String url) {
        return getTask(url) != null;
    }

    /**
     * 是否已有同一 url 或同一目标文件的任务
     */
    public boolean containsTask(DownloadTask task) {
        return findSameTask(task) != null;
    }

    public boolean hasTask(DownloadTask task) {
        return containsTask(task);
    }

    /**
     * 该 url 的任务正在下载或等待开始
     */
    public boolean isActive(String url) {
        DownloadTask task = getTask(url);
        if (task == null) {
            return false;
        }
        // INITIALIZE also counts, because addTask leaves a task in that state when wifiOnly holds
        // it back while off Wi-Fi.
        return isRunning(task) || task.getState() == DownloadState.INITIALIZE;
    }

    /**
     * 该 url 已下载完成且文件还在
     */
    public boolean isFinished(String url) {
        DownloadTask task = getTask(url);
        // Checks the final file on disk, so a finished record whose file has been deleted reports
        // false.
        return task != null && task.getState() == DownloadState.FINISHED
                && new File(task.getFilePath()).exists();
    }

    public boolean isDownloaded(String url) {
        return isFinished(url);
    }

    public DownloadTask findTaskByTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            return null;
        }
        synchronized (tasks) {
            for (DownloadTask task : tasks.values()) {
                // Returns the first match in map order, since titles are not unique keys.
                if (title.equals(task.getTitle())) {
                    return task;
                }
            }
        }
        return null;
    }

    public DownloadTask findTaskByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        synchronized (tasks) {
            for (DownloadTask task : tasks.values()) {
                if (name.equals(task.getName())) {
                    return task;
                }
            }
        }
        return null;
    }

    /**
     * Returns the raw worker, which may already be finished or cancelled; isRunning applies those
     * checks.
     */
    public AsyncTask getAsyncTask(DownloadTask task) {
        if (task == null || task.getUrl() == null) {
            return null;
        }
        synchronized (workers) {
            return workers.get(task.getUrl());
        }
    }

    public void setListener(DownloadTask task, DownloadCallback callback) {
        if (task == null || task.getUrl() == null) {
            return;
        }
        synchronized (listeners) {
            // Passing null detaches the listener. The listener is looked up by url on every event,
            // so it also serves any other task object with the same url.
            if (callback == null) {
                listeners.remove(task.getUrl());
            } else {
                listeners.put(task.getUrl(), callback);
            }
        }
    }

    // ---------------------------------------------------------------- 操作

    /**
     * 加入并开始下载。wifiOnly 为 true 且当前不是 Wi-Fi 时只加入，不开始。
     */
    public void addTask(DownloadTask task, boolean wifiOnly) {
        if (task == null || TextUtils.isEmpty(task.getUrl())) {
            return;
        }
        DownloadTask old = getTask(task.getUrl());
        // A different object already under this url has its worker cancelled. The put below
        // replaces it, and after that saveRecord ignores the old object.
        if (old != null && old != task) {
            // 同一地址只保留新的任务
            stopWorker(old);
        }
        // Reset to INITIALIZE so a task added again after FINISHED or FAILED is downloaded again;
        // startTask moves it to DOWNLOADING only once it creates a worker.
        task.setState(DownloadState.INITIALIZE);
        task.setUpdateTime(now());
        synchronized (tasks) {
            tasks.put(task.getUrl(), task);
        }
        saveRecord(task);
        startTask(task, wifiOnly);
    }

    /**
     * 开始或继续下载（从临时文件已有的长度续传）
     */
    public void startTask(DownloadTask task, boolean wifiOnly) {
        if (task == null || TextUtils.isEmpty(task.getUrl())) {
            return;
        }
        synchronized (tasks) {
            // A task not yet in the map is added here without the INITIALIZE reset that addTask
            // performs.
            if (!tasks.containsKey(task.getUrl())) {
                tasks.put(task.getUrl(), task);
            }
        }
        // A live worker is reused, so calling start again does not create a second worker for the
        // url.
        if (isRunning(task)) {
            task.setState(DownloadState.DOWNLOADING);
            saveRecord(task);
            return;
        }
        // While off Wi-Fi with wifiOnly set, the task stays registered in its current state and
        // nothing here retries it; a later startTask call has to start it.
        if (wifiOnly && !isWifi()) {
            Log.i(TAG, "wait for wifi: " + task.getUrl());
            return;
        }
        // The worker is registered before it runs, so isRunning sees it at once. onDownloadInit is
        // called on the caller's thread before the background work begins.
        DownloadWorker worker = new DownloadWorker(task);
        synchronized (workers) {
            workers.put(task.getUrl(), worker);
        }
        task.setState(DownloadState.DOWNLOADING);
        saveRecord(task);
        DownloadCallback callback = getListener(task);
        if (callback != null) {
            callback.onDownloadInit();
        }
        // The shared pool lets several downloads run in parallel, while workers for the same file
        // still queue on the temp-path lock.
        worker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 暂停：停止下载线程，保留临时文件
     */
    public void pause(DownloadTask task) {
        DownloadCallback callback = stopAsPaused(task);
        if (callback != null) {
            callback.onDownloadPause();
        }
    }

    /**
     * 取消：停止下载线程，任务保留为暂停状态
     */
    public void cancelTask(DownloadTask task) {
        DownloadCallback callback = stopAsPaused(task);
        if (callback != null) {
            callback.onDownloadStop();
        }
    }

    /**
     * 停止下载线程；未下载完的任务记为暂停并返回它的监听（没有时为 null），其余返回 null
     */
    private DownloadCallback stopAsPaused(DownloadTask task) {
        if (task == null) {
            return null;
        }
        // cancel(false) does not interrupt the thread. The worker notices the cancel at its next
        // loop check, and may stay blocked in a read for up to READ_TIMEOUT.
        stopWorker(task);
        // A FINISHED task keeps its state, and the caller gets no callback for it.
        if (task.getState() == DownloadState.FINISHED) {
            return null;
        }
        task.setState(DownloadState.PAUSE);
        saveRecord(task);
        return getListener(task);
    }

    /**
     * 移除任务：停止下载，删除临时文件、监听和记录。已下载完成的文件不删除。
     */
    public void removeTask(DownloadTask task) {
        if (task == null) {
            return;
        }
        // Resolves to the registered task with the same url or the same final file path, so a new
        // object describing the same download removes the stored one.
        DownloadTask same = findSameTask(task);
        DownloadTask target = same != null ? same : task;
        stopWorker(target);
        synchronized (tasks) {
            // Once the task is out of the map, any later saveRecord for it, e.g. from a pause,
            // does nothing, so the deleted row is not written again.
            tasks.remove(target.getUrl());
        }
        synchronized (listeners) {
            listeners.remove(target.getUrl());
        }
        new File(target.getTempPath()).delete();
        deleteRecord(target);
    }

    /**
     * 删除数据库中的任务记录
     */
    public void deleteRecord(DownloadTask task) {
        if (task == null || task.getUrl() == null) {
            return;
        }
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Deletes only the row; the task in memory and its files are left as they are.
            db.delete(TABLE, "url = ?", new String[]{task.getUrl()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- 内部

    private DownloadTask findSameTask(DownloadTask task) {
        if (task == null) {
            return null;
        }
        synchronized (tasks) {
            // A url match wins. The file-path scan runs only when the url is not in the map and
            // the probe has a file name.
            if (task.getUrl() != null && tasks.containsKey(task.getUrl())) {
                return tasks.get(task.getUrl());
            }
            if (task.getFileName() != null) {
                for (DownloadTask t : tasks.values()) {
                    // Compares full final paths, so two urls saved under the same directory and
                    // file name count as the same task.
                    if (t.getFilePath().equals(task.getFilePath())) {
                        return t;
                    }
                }
            }
        }
        return null;
    }

    private boolean isRunning(DownloadTask task) {
        AsyncTask worker = getAsyncTask(task);
        // cancel() sets isCancelled at once, so a paused task stops counting as running even while
        // its thread is still exiting.
        return worker != null && worker.getStatus() != AsyncTask.Status.FINISHED && !worker.isCancelled();
    }

    private void stopWorker(DownloadTask task) {
        DownloadWorker worker;
        synchronized (workers) {
            // The worker is removed under the lock before it is cancelled. The next startTask then
            // finds no worker and creates a new one, which waits on the temp-path lock until this
            // one exits.
            worker = workers.remove(task.getUrl());
        }
        if (worker != null) {
            worker.cancel(false);
        }
    }

    private DownloadCallback getListener(DownloadTask task) {
        synchronized (listeners) {
            return listeners.get(task.getUrl());
        }
    }

    private boolean isWifi() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // Only a connected, active Wi-Fi network counts; any exception is treated as not
            // Wi-Fi.
            return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (Exception e) {
            return false;
        }
    }

    private static String now() {
        // A fixed, zero-padded 24-hour pattern, so saved times sort correctly as text.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private void loadRecords() {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Reads every row with no ordering clause, so the map follows the order SQLite returns
            // the rows in.
            cursor = db.query(TABLE, null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                DownloadTask task = new DownloadTask(
                        cursor.getString(cursor.getColumnIndex("url")),
                        cursor.getString(cursor.getColumnIndex("saveDir")),
                        cursor.getString(cursor.getColumnIndex("fileName")),
                        cursor.getString(cursor.getColumnIndex("title")),
                        cursor.getString(cursor.getColumnIndex("type")),
                        cursor.getString(cursor.getColumnIndex("createTime")),
                        cursor.getString(cursor.getColumnIndex("artist")),
                        cursor.getString(cursor.getColumnIndex("name")),
                        cursor.getString(cursor.getColumnIndex("mp3Id")),
                        cursor.getString(cursor.getColumnIndex("userId")),
                        cursor.getString(cursor.getColumnIndex("updateTime")));
                task.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                try {
                    // state holds the enum name written by saveRecord. A null or unknown name
                    // falls back to PAUSE.
                    task.setState(DownloadState.valueOf(cursor.getString(cursor.getColumnIndex("state"))));
                } catch (Exception e) {
                    task.setState(DownloadState.PAUSE);
                }
                task.setDownloadedLength(cursor.getLong(cursor.getColumnIndex("downloadedLength")));
                task.setTotalLength(cursor.getLong(cursor.getColumnIndex("totalLength")));
                // Progress is not stored but rebuilt from the lengths, e.g. 512 of 2048 bytes
                // gives 25; FINISHED is set to 100.
                if (task.getState() == DownloadState.FINISHED) {
                    task.setProgress(100);
                } else if (task.getTotalLength() > 0) {
                    task.setProgress((int) (100 * task.getDownloadedLength() / task.getTotalLength()));
                }
                // Rows in every state, DOWNLOADING included, are loaded as they are; getOldTasks
                // and restoreTask deal with those that have no worker.
                tasks.put(task.getUrl(), task);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void saveRecord(DownloadTask task) {
        synchronized (tasks) {
            // Identity check: a task replaced by addTask or dropped by removeTask is not written,
            // so a stale object cannot recreate or overwrite the row for its url.
            if (tasks.get(task.getUrl()) != task) {
                return;
            }
        }
        try {
            ContentValues values = new ContentValues();
            values.put("url", task.getUrl());
            values.put("saveDir", task.getSaveDir());
            values.put("fileName", task.getFileName());
            values.put("title", task.getTitle());
            values.put("type", task.getType());
            values.put("uid", task.getUid());
            values.put("userId", task.getUserId());
            values.put("createTime", task.getCreateTime());
            values.put("artist", task.getArtist());
            values.put("name", task.getName());
            values.put("mp3Id", task.getId());
            values.put("updateTime", task.getUpdateTime());
            values.put("state", task.getState().name());
            values.put("downloadedLength", task.getDownloadedLength());
            values.put("totalLength", task.getTotalLength());
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // REPLACE on the url primary key turns the insert into an upsert of the whole row.
            db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在后台线程下载一个任务。同一文件同时只有一个线程在写：新线程会等旧线程退出。
     */
    private class DownloadWorker extends AsyncTask<Void, Long, Integer> {
        private final DownloadTask task;

        DownloadWorker(DownloadTask task) {
            this.task = task;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // 按临时文件加锁：同一文件同时只有一个线程在写
            synchronized (task.getTempPath().intern()) {
                // Checked after the lock is taken, so a worker cancelled while it waited exits
                // without touching the file.
                if (isCancelled()) {
                    return RESULT_CANCELLED;
                }
                HttpURLConnection connection = null;
                InputStream in = null;
                OutputStream out = null;
                try {
                    File dir = new File(task.getSaveDir());
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    File temp = new File(task.getTempPath());
                    // The resume point is the number of bytes already on disk, not the stored
                    // downloadedLength.
                    long offset = temp.exists() ? temp.length() : 0;

                    connection = (HttpURLConnection) new URL(task.getUrl()).openConnection();
                    connection.setConnectTimeout(CONNECT_TIMEOUT);
                    connection.setReadTimeout(READ_TIMEOUT);
                    if (offset > 0) {
                        // Requests an open-ended range from the first missing byte, e.g. 1000
                        // bytes on disk gives bytes=1000-.
                        connection.setRequestProperty("Range", "bytes=" + offset + "-");
                    }
                    int code = connection.getResponseCode();
                    boolean append;
                    // 206 means the server honoured the range, so the new bytes are appended to
                    // the temp file.
                    if (code == HttpURLConnection.HTTP_PARTIAL) {
                        append = true;
                    } else if (code == HttpURLConnection.HTTP_OK) {
                        // 服务器不支持续传，从头开始
                        append = false;
                        offset = 0;
                    } else if (code == 416 && offset > 0 && offset == task.getTotalLength()) {
                        // 临时文件已是完整文件
                        return finishFile(temp) ? RESULT_FINISHED : RESULT_FAILED;
                    } else {
                        // Any other status fails the task. A 416 that does not match the stored
                        // total also deletes the temp file, so the next start asks for the whole
                        // file.
                        Log.w(TAG, "http " + code + " for " + task.getUrl());
                        if (code == 416) {
                            temp.delete();
                        }
                        return RESULT_FAILED;
                    }
                    // getContentLength is -1 when the length is unknown. For a 206 it counts only
                    // the remaining bytes, e.g. offset 1000 plus 4000 gives a total of 5000.
                    long length = connection.getContentLength();
                    long total = length >= 0 ? offset + length : -1;
                    // Written on the worker thread; the main thread reads it when it saves a
                    // paused task.
                    task.setTotalLength(total);

                    in = connection.getInputStream();
                    // With append false the stream truncates the temp file, which matches the
                    // offset being reset to 0 after a 200.
                    out = new FileOutputStream(temp, append);
                    byte[] buffer = new byte[8192];
                    // Counting starts at offset, so reported progress covers the whole file, while
                    // speed covers only this session.
                    long received = offset;
                    long lastTime = System.currentTimeMillis();
                    long lastReceived = received;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        // Checked before each write, so after a cancel the buffer just read is
                        // dropped and downloadedLength equals the bytes on disk.
                        if (isCancelled()) {
                            task.setDownloadedLength(received);
                            return RESULT_CANCELLED;
                        }
                        out.write(buffer, 0, n);
                        received += n;
                        long time = System.currentTimeMillis();
                        if (time - lastTime >= PROGRESS_INTERVAL) {
                            // Bytes per second over the last interval, e.g. 60,000 bytes in 300 ms
                            // gives 200,000.
                            long speed = (received - lastReceived) * 1000 / (time - lastTime);
                            publishProgress(received, total, speed);
                            lastTime = time;
                            lastReceived = received;
                        }
                    }
                    out.flush();
                    out.close();
                    out = null;
                    task.setDownloadedLength(received);
                    // With an unknown length, whatever arrived is taken as complete. With a known
                    // length, a short body fails the task and keeps the temp file for a later
                    // resume.
                    if (total < 0) {
                        task.setTotalLength(received);
                    } else if (received < total) {
                        return RESULT_FAILED;
                    }
                    // A cancel during the last reads leaves the temp file in place instead of
                    // renaming it.
                    if (isCancelled()) {
                        return RESULT_CANCELLED;
                    }
                    return finishFile(temp) ? RESULT_FINISHED : RESULT_FAILED;
                } catch (Exception e) {
                    Log.w(TAG, "download failed: " + task.getUrl() + " " + e);
                    return RESULT_FAILED;
                } finally {
                    closeQuietly(in);
                    closeQuietly(out);
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }

        private boolean finishFile(File temp) {
            File target = new File(task.getFilePath());
            // An existing final file is replaced. If renameTo fails, the result is RESULT_FAILED
            // and the temp file is kept.
            if (target.exists()) {
                target.delete();
            }
            return temp.renameTo(target);
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            // Drops updates queued before a pause, so task fields and the UI do not move after
            // onDownloadPause.
            if (isCancelled()) {
                return;
            }
            long received = values[0];
            long total = values[1];
            task.setDownloadedLength(received);
            task.setTotalLength(total);
            if (total > 0) {
                // Computed in long before the cast, e.g. 2,500,000 of 5,000,000 gives 50; an
                // unknown total of -1 leaves progress unchanged.
                task.setProgress((int) (100 * received / total));
            }
            // Narrowed to int for the task, but passed to the listener as a long.
            task.setSpeed((int) (long) values[2]);
            DownloadCallback callback = getListener(task);
            if (callback != null) {
                callback.onDownloadUpdate(received, total, values[2]);
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            synchronized (workers) {
                // Removes only its own entry, leaving alone any newer worker already registered
                // under the url.
                if (workers.get(task.getUrl()) == this) {
                    workers.remove(task.getUrl());
                }
            }
            DownloadCallback callback = getListener(task);
            // AsyncTask does not call onPostExecute after a cancel, so RESULT_CANCELLED needs no
            // branch; pause or remove has already set the state.
            if (result == RESULT_FINISHED) {
                task.setState(DownloadState.FINISHED);
                // For an unknown-length download, the total was already replaced by the received
                // count.
                task.setDownloadedLength(task.getTotalLength());
                task.setProgress(100);
                task.setUpdateTime(now());
                saveRecord(task);
                if (callback != null) {
                    callback.onDownloadFinish(task.getFilePath());
                }
            } else if (result == RESULT_FAILED) {
                // FAILED keeps the temp file, so a later startTask resumes from its length.
                task.setState(DownloadState.FAILED);
                saveRecord(task);
                if (callback != null) {
                    callback.onDownloadFail();
                }
            }
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        // Close errors are swallowed, so cleanup in the finally block cannot replace the worker's
        // result.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
