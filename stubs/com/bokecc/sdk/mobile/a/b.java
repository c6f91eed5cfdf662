// Stand-in for the CC video SDK's downloader (named as its callers name it): downloads one video
// from its download URL into a file on a worker thread, resuming from what the file already
// holds, and tells its listener (a) of status, progress, failures and cancelling. Status values:
// WAIT 100, DOWNLOAD 200, PAUSE 300, FINISH 400. CC-account videos need CC's own lookup of the
// download URL, which is not available here: without a URL such a download fails with
// INVALID_REQUEST, as does one whose URL has been marked expired and not replaced.
package com.bokecc.sdk.mobile.a;

import android.util.Log;

import com.bokecc.sdk.mobile.exception.DreamwinException;
import com.bokecc.sdk.mobile.exception.ErrorCode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class b {

    public static final int WAIT = 100;
    public static final int DOWNLOAD = 200;
    public static final int PAUSE = 300;
    public static final int FINISH = 400;

    private static final String TAG = "Downloader";
    private static final int TIMEOUT_MS = 15000;

    private final String videoId;
    private final String userId;
    private final boolean isCc;
    private volatile String downloadUrl;
    private volatile boolean urlExpired;
    private volatile File file;
    private int definition = -1;
    private a listener;

    private volatile int status = WAIT;
    private volatile boolean stopRequested;
    private volatile boolean cancelRequested;
    private Thread worker;

    public b(File file, String videoId, String userId, String apiKey, boolean isCc, String downloadUrl) {
        this(videoId, userId, apiKey, isCc, downloadUrl);
        this.file = file;
    }

    public b(String videoId, String userId, String apiKey, boolean isCc, String downloadUrl) {
        this.videoId = videoId;
        this.userId = userId;
        this.isCc = isCc;
        this.downloadUrl = downloadUrl;
    }

    public void a(a listener) {
        this.listener = listener;
    }

    public void a(File file) {
        this.file = file;
    }

    /** The definition (quality) to download; kept for the download of CC-account videos. */
    public void a(int definition) {
        this.definition = definition;
    }

    public void a(boolean urlExpired) {
        this.urlExpired = urlExpired;
    }

    /** A new download URL; it replaces an expired one. */
    public void a(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        this.urlExpired = false;
    }

    /** The current status: WAIT, DOWNLOAD, PAUSE or FINISH. */
    public int a() {
        return status;
    }

    /** Starts (or continues) the download. */
    public synchronized void b() {
        if (status == DOWNLOAD || status == FINISH) {
            return;
        }
        stopRequested = false;
        cancelRequested = false;
        setStatus(DOWNLOAD);
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }, "Downloader-" + videoId);
        worker.start();
    }

    /** Pauses; what has arrived stays in the file. */
    public synchronized void c() {
        if (status == DOWNLOAD) {
            stopRequested = true;
            if (worker == null || !worker.isAlive()) {
                setStatus(PAUSE);
            }
        }
    }

    /** Continues a paused download. */
    public void d() {
        if (status == PAUSE || status == WAIT) {
            b();
        }
    }

    /** Stops the download for good; the listener hears a(videoId). */
    public synchronized void e() {
        cancelRequested = true;
        stopRequested = true;
        if (worker == null || !worker.isAlive()) {
            finishCancel();
        }
    }

    private void finishCancel() {
        status = WAIT;
        if (listener != null) {
            listener.a(videoId);
        }
    }

    private void setStatus(int newStatus) {
        status = newStatus;
        if (listener != null) {
            listener.a(videoId, newStatus);
        }
    }

    private void fail(DreamwinException e) {
        Log.w(TAG, "download of " + videoId + " failed: " + e.getMessage());
        status = PAUSE;
        if (listener != null) {
            listener.a(e, PAUSE);
        }
    }

    private void download() {
        String url = downloadUrl;
        if (url == null || url.length() == 0) {
            fail(new DreamwinException(ErrorCode.INVALID_REQUEST, isCc
                    ? "CC video " + videoId + " (user " + userId + ") has no download URL here"
                    : "no download URL"));
            return;
        }
        if (urlExpired) {
            fail(new DreamwinException(ErrorCode.INVALID_REQUEST, "download URL expired"));
            return;
        }
        File target = file;
        if (target == null) {
            fail(new DreamwinException(ErrorCode.IO_ERROR, "no file to download into"));
            return;
        }
        HttpURLConnection connection = null;
        try {
            long existing = target.exists() ? target.length() : 0;
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (existing > 0) {
                connection.setRequestProperty("Range", "bytes=" + existing + "-");
            }
            int code = connection.getResponseCode();
            if (code == 416) {
                // The file already holds everything.
                onFinished(existing, existing);
                return;
            }
            if (code >= 400) {
                fail(new DreamwinException(ErrorCode.INVALID_REQUEST, "HTTP " + code + " for " + url));
                return;
            }
            boolean append = code == HttpURLConnection.HTTP_PARTIAL && existing > 0;
            long done = append ? existing : 0;
            long length = connection.getContentLength();
            long total = length < 0 ? -1 : done + length;
            copy(connection.getInputStream(), target, append, done, total);
        } catch (IOException e) {
            fail(new DreamwinException(ErrorCode.NETWORK_ERROR, String.valueOf(e.getMessage()), e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void copy(InputStream in, File target, boolean append, long done, long total) throws IOException {
        OutputStream out;
        try {
            File dir = target.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            out = new FileOutputStream(target, append);
        } catch (IOException e) {
            in.close();
            fail(new DreamwinException(ErrorCode.IO_ERROR, "cannot write " + target, e));
            return;
        }
        try {
            byte[] buffer = new byte[16 * 1024];
            int read;
            long lastReport = 0;
            while ((read = in.read(buffer)) != -1) {
                try {
                    out.write(buffer, 0, read);
                } catch (IOException e) {
                    fail(new DreamwinException(ErrorCode.IO_ERROR, "cannot write " + target, e));
                    return;
                }
                done += read;
                long now = System.currentTimeMillis();
                if (listener != null && now - lastReport >= 500) {
                    lastReport = now;
                    listener.a(done, total < 0 ? done : total, videoId);
                }
                if (stopRequested) {
                    stopped();
                    return;
                }
            }
        } finally {
            out.close();
            in.close();
        }
        onFinished(done, total < 0 ? done : total);
    }

    private void stopped() {
        if (cancelRequested) {
            finishCancel();
        } else {
            setStatus(PAUSE);
        }
    }

    private void onFinished(long done, long total) {
        if (listener != null) {
            listener.a(done, total, videoId);
        }
        setStatus(FINISH);
    }
}
