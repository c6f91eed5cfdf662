/*
 * Serves short videos to the player through a local HTTP proxy. The proxy relays each request to
 * the real url and, for a full download from byte 0, also writes a copy to disk. getProxyUrl
 * returns the local file once it is cached. Otherwise it registers the url under vid in proxied,
 * starts the server if needed and builds a loopback url carrying vid, the start time and the url.
 * Each accepted connection runs serve on its own daemon thread, and finishCache renames a complete
 * temp file to the cache name.
 */
package com.bokecc.tinyvideo.cache;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.bokecc.dance.app.GlobalApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 小视频的本地缓存。在线播放时播放器连到本机 127.0.0.1 上的一个代理（getProxyUrl），代理向服务器取数据，
 * 一边转给播放器一边写入缓存目录（外部缓存目录下以 vid 命名的文件）。从头完整播过一遍后，
 * isCached 为 true，之后直接播放本地文件（getCachedPath）。
 */
public class VideoCacheUtils {
    private static final String TAG = "VideoCacheUtils";
    /**
     * find() matches only the start of a range, so "bytes=100-200" yields 100 and upstream is
     * asked for everything from byte 100 on.
     */
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    /**
     * Shared by all threads; set and replaced only inside the synchronized ensureServer.
     */
    private static ServerSocket serverSocket;
    private static int port;
    /** vid -> the url getProxyUrl handed out for it; the proxy fetches no other url */
    private static final Map<String, String> proxied = new ConcurrentHashMap<>();

    /**
     * 缓存目录：外部缓存目录，不可用时用内部缓存目录
     */
    private static File getCacheDir() {
        Context context = GlobalApplication.getAppContext();
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static File getCacheFile(String vid) {
        return new File(getCacheDir(), vid);
    }

    private static File getTempFile(String vid) {
        // The temp name differs from the cache name, so isCached never sees a download in
        // progress.
        return new File(getCacheDir(), vid + ".download");
    }

    /**
     * 该视频已完整缓存在本地
     */
    public static boolean isCached(String vid) {
        if (TextUtils.isEmpty(vid)) {
            return false;
        }
        File file = getCacheFile(vid);
        // Any non-empty file counts as cached; completeness depends on finishCache renaming only
        // finished downloads.
        return file.exists() && file.length() > 0;
    }

    /**
     * 本地缓存文件的路径，没有缓存时返回 null
     */
    public static String getCachedPath(String vid) {
        return isCached(vid) ? getCacheFile(vid).getAbsolutePath() : null;
    }

    /**
     * 给播放器的地址：经过本机代理取 url，同时缓存为 vid。代理起不来时返回原地址。
     *
     * @param startTime 取得播放地址的时刻（毫秒），代理用它记录从开始到首个数据的耗时
     */
    public static String getProxyUrl(long startTime, String url, String vid) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(vid)) {
            return url;
        }
        if (isCached(vid)) {
            // Returns a local path rather than a url, so the player opens the file directly.
            return getCacheFile(vid).getAbsolutePath();
        }
        if (!ensureServer()) {
            return url;
        }
        try {
            // The url is registered before it is handed out, because serve rejects any vid whose
            // url does not match this entry; a later call for the same vid replaces it.
            proxied.put(vid, url);
            return "http://127.0.0.1:" + port + "/" + URLEncoder.encode(vid, "UTF-8")
                    + "?t=" + startTime + "&url=" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            // UnsupportedEncodingException is an IOException, which is why it lands here.
            return url;
        }
    }

    private static synchronized boolean ensureServer() {
        // Synchronized so concurrent callers start only one server; once the socket is closed, the
        // next call starts a new one on a new port.
        if (serverSocket != null && !serverSocket.isClosed()) {
            return true;
        }
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
            port = serverSocket.getLocalPort();
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    acceptLoop(serverSocket);
                }
            }, "VideoCacheProxy");
            thread.setDaemon(true);
            thread.start();
            return true;
        } catch (IOException e) {
            Log.w(TAG, "proxy not started: " + e);
            serverSocket = null;
            return false;
        }
    }

    private static void acceptLoop(ServerSocket server) {
        // Each connection gets its own thread, so one slow download does not hold up the next
        // request; the loop ends once the server socket is closed.
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                Thread worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }, "VideoCacheProxy-client");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                if (!server.isClosed()) {
                    Log.w(TAG, "accept: " + e);
                }
            }
        }
    }

    /**
     * 处理播放器的一个请求：把 Range 原样转给服务器，回复原样转给播放器。
     * 只有从 0 开始的请求写缓存，读完整个文件后改名为正式的缓存文件。
     */
    private static void serve(Socket socket) {
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream cacheOut = null;
        File temp = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String requestLine = reader.readLine();
            if (requestLine == null) {
                return;
            }
            long rangeStart = -1;
            String line;
            // Headers end at the first empty line; only Range is read, and the rest are dropped.
            while ((line = reader.readLine()) != null && line.length() > 0) {
                if (line.toLowerCase(Locale.US).startsWith("range:")) {
                    Matcher matcher = RANGE.matcher(line);
                    if (matcher.find()) {
                        rangeStart = Long.parseLong(matcher.group(1));
                    }
                }
            }
            // A request line such as "GET /abc?t=1&url=... HTTP/1.1" splits into the method, the
            // path with its query, and the version.
            String[] parts = requestLine.split(" ");
            if (parts.length < 2) {
                return;
            }
            // Adding a host in front lets the relative path parse as a full uri.
            Uri uri = Uri.parse("http://127.0.0.1" + parts[1]);
            String vid = uri.getLastPathSegment();
            String target = uri.getQueryParameter("url");
            String startTime = uri.getQueryParameter("t");
            // Only the url that getProxyUrl registered for this vid is fetched. vid may not
            // contain path separators or be . or .., which keeps the cache file inside the cache
            // directory.
            if (TextUtils.isEmpty(vid) || TextUtils.isEmpty(target) || !target.equals(proxied.get(vid))
                    || vid.contains("/") || vid.contains("\\") || ".".equals(vid) || "..".equals(vid)) {
                writeStatus(socket.getOutputStream(), "400 Bad Request");
                return;
            }

            connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // A start of 0 and a missing Range both fetch the whole resource, so no Range header
            // is sent for either.
            if (rangeStart > 0) {
                connection.setRequestProperty("Range", "bytes=" + rangeStart + "-");
            }
            int code = connection.getResponseCode();
            OutputStream out = socket.getOutputStream();
            StringBuilder header = new StringBuilder();
            header.append("HTTP/1.1 ").append(code).append(' ')
                    .append(connection.getResponseMessage() == null ? "" : connection.getResponseMessage())
                    .append("\r\n");
            String contentType = connection.getContentType();
            header.append("Content-Type: ").append(contentType == null ? "video/mp4" : contentType).append("\r\n");
            long length = connection.getContentLength();
            if (length >= 0) {
                header.append("Content-Length: ").append(length).append("\r\n");
            }
            String contentRange = connection.getHeaderField("Content-Range");
            if (contentRange != null) {
                header.append("Content-Range: ").append(contentRange).append("\r\n");
            }
            header.append("Accept-Ranges: bytes\r\n");
            // Connection: close gives each player request its own socket, which this method closes
            // at the end.
            header.append("Connection: close\r\n\r\n");
            out.write(header.toString().getBytes("UTF-8"));
            out.flush();
            // Error statuses get the headers only; no body is relayed.
            if (code >= 400) {
                return;
            }
            in = connection.getInputStream();

            // Only a whole-file 200 response is cached; a seek request such as bytes=500000- is
            // relayed without anything being written to disk.
            boolean caching = rangeStart <= 0 && code == HttpURLConnection.HTTP_OK;
            if (caching) {
                temp = getTempFile(vid);
                cacheOut = new FileOutputStream(temp, false);
            }
            byte[] buffer = new byte[8192];
            long copied = 0;
            int n;
            boolean first = true;
            while ((n = in.read(buffer)) != -1) {
                // Logs the delay from startTime to the first chunk once; a t value that is not a
                // number is ignored.
                if (first && !TextUtils.isEmpty(startTime)) {
                    first = false;
                    try {
                        Log.d(TAG, "first data for " + vid + " after "
                                + (System.currentTimeMillis() - Long.parseLong(startTime)) + " ms");
                    } catch (NumberFormatException e) {
                        // not a time
                    }
                }
                if (cacheOut != null) {
                    cacheOut.write(buffer, 0, n);
                }
                copied += n;
                try {
                    out.write(buffer, 0, n);
                } catch (IOException e) {
                    // 播放器断开（比如拖动进度），不再转发，但继续把缓存写完
                    if (cacheOut == null) {
                        // Without a cache write, there is nothing left to do once the player is
                        // gone.
                        return;
                    }
                    out = null;
                    drain(in, buffer, cacheOut, copied, length, vid, temp);
                    // drain has already closed the stream and dealt with the temp file, so nulling
                    // them here stops finally from closing or deleting them a second time.
                    cacheOut = null;
                    temp = null;
                    return;
                }
            }
            if (cacheOut != null) {
                cacheOut.close();
                cacheOut = null;
                // Reached only after the upstream stream has ended normally.
                finishCache(temp, copied, length, vid);
                temp = null;
            }
        } catch (IOException e) {
            Log.w(TAG, "proxy: " + e);
        } finally {
            closeQuietly(in);
            closeQuietly(cacheOut);
            // A temp file still set at this point belongs to a failed or abandoned copy, and
            // deleting it means no partial file is left.
            if (temp != null) {
                temp.delete();
            }
            if (connection != null) {
                connection.disconnect();
            }
            closeQuietly(socket);
        }
    }

    /**
     * Finishes the cache download after the player has gone. On a read or write error it closes
     * and deletes the temp file, then rethrows so serve's catch logs it.
     */
    private static void drain(InputStream in, byte[] buffer, OutputStream cacheOut, long copied,
                              long length, String vid, File temp) throws IOException {
        int n;
        try {
            while ((n = in.read(buffer)) != -1) {
                cacheOut.write(buffer, 0, n);
                copied += n;
            }
            cacheOut.close();
            finishCache(temp, copied, length, vid);
        } catch (IOException e) {
            closeQuietly(cacheOut);
            temp.delete();
            throw e;
        }
    }

    private static void finishCache(File temp, long copied, long length, String vid) {
        // The file is kept when the length is unknown (-1) or matches; for example, Content-Length
        // 1,000,000 with only 999,000 bytes copied is discarded.
        if (length < 0 || copied == length) {
            File target = getCacheFile(vid);
            // Any old file is removed first; if the rename still fails, the temp file is deleted
            // rather than left behind.
            if (target.exists()) {
                target.delete();
            }
            if (!temp.renameTo(target)) {
                temp.delete();
            }
        } else {
            temp.delete();
        }
    }

    private static void writeStatus(OutputStream out, String status) throws IOException {
        // Empty-body reply used for rejected requests.
        out.write(("HTTP/1.1 " + status + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
        out.flush();
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
