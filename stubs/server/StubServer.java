// Stand-in for the app's backend and the few outside hosts it fetches (WeChat token exchange, the
// app update file): a plain HTTP server on 127.0.0.1 answering "api.php?mod=..&ac=.." from the
// seed data in seed.json, which it loads at start and then changes in memory (see Api).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StubServer {

    /** Seed file path overriding the bundled seed.json. */
    public static final String SEED_PROPERTY = "stubserver.seed";

    /** The app's link scheme (its string resource in src/main/res/values/strings.xml), which the app's web pages link with. */
    static final String APP_SCHEME = "evdarodance";

    private final HttpServer http;
    private final ExecutorService pool;
    private final Api api;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        try (Reader seed = openSeed()) {
            api = new Api(seed);
        }
        http.createContext("/", this::serve);
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
    }

    /** Starts a server on 127.0.0.1; port 0 takes any free port. */
    public static StubServer start(int port) {
        try {
            StubServer server = new StubServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** Base URL with the trailing "/" Retrofit needs, e.g. "http://127.0.0.1:8099/". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last verification code issued for this phone number, or null if none is pending. */
    public static String verifyCode(String phone) {
        return Api.CODES.get(phone);
    }

    /** QQ's answer when its user ID authorises the app appId in the QQ app: openid and access token (see Api.qqAuthorize). */
    public String qqAuthorize(String appId, String user) {
        return api.qqAuthorize(appId, user);
    }

    /** Reports received so far (statistics, pushes, channel, share), one "mod/ac k=v ..." line each. */
    public List<String> events() {
        return api.events();
    }

    /** The splash ad from now on: a seed "screens" entry by id or screen_type ("1" image, "2" video, "3" web page); "" for the default. */
    public void showScreen(String idOrType) {
        api.showScreen(idOrType);
    }

    /** Offers a release of this version from now on (force 1: the update can't be declined). */
    public void publishRelease(String version, int force) {
        api.publishRelease(version, force);
    }

    /** Every API request handled so far, as "mod/ac", oldest first. */
    public List<String> requests() {
        return api.requests();
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("stub server at " + server.getBaseUrl());
        Thread.currentThread().join();
    }

    private static Reader openSeed() throws IOException {
        String path = System.getProperty(SEED_PROPERTY);
        InputStream in = null;
        if (path != null && !path.isEmpty()) {
            in = new FileInputStream(path);
        }
        if (in == null) {
            in = StubServer.class.getResourceAsStream("seed.json");
        }
        if (in == null) {
            File f = new File("stubs/server/seed.json");
            if (!f.exists()) {
                throw new IOException("seed.json not found (set -D" + SEED_PROPERTY + ")");
            }
            in = new FileInputStream(f);
        }
        return new InputStreamReader(in, StandardCharsets.UTF_8);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
            params.putAll(body(ex));
            String base = getBaseUrl();
            if (path.endsWith("api.php")) {
                send(ex, 200, "application/json; charset=utf-8", api.handle(params).replace("{base}", base));
            } else if (path.endsWith("/sns/oauth2/access_token")) {
                send(ex, 200, "application/json; charset=utf-8", api.wxToken(params));
            } else if (path.endsWith("/sns/userinfo")) {
                send(ex, 200, "application/json; charset=utf-8", api.wxUserInfo(params).replace("{base}", base));
            } else if (path.endsWith("/user/get_user_info")) {
                send(ex, 200, "application/json; charset=utf-8", api.qqUserInfo(params).replace("{base}", base));
            } else if (path.startsWith("/files/")) {
                String name = path.substring("/files/".length());
                if (name.equals(api.updateFileName())) {
                    send(ex, 200, "application/vnd.android.package-archive", api.updateFile());
                } else if (name.equals("ijkplayer.zip")) {
                    send(ex, 200, "application/zip", Api.playerZip());
                } else if (name.startsWith("ad/") && name.endsWith(".mp4")) {
                    byte[] video = api.adVideoFile(name.substring(3));
                    send(ex, video == null ? 404 : 200, "video/mp4", video == null ? "not found".getBytes(StandardCharsets.UTF_8) : video);
                } else if (name.startsWith("video/") && name.endsWith(".mp4")) {
                    sendVideo(ex, name);
                } else if (name.endsWith(".png") || name.endsWith(".jpg")) {
                    send(ex, 200, "image/png", png(name));
                } else {
                    send(ex, 200, "application/octet-stream", ("stand-in file " + name).getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.startsWith("/h5/similar/")) {
                send(ex, 200, "text/html; charset=utf-8", api.similarPage(path.substring("/h5/similar/".length()), APP_SCHEME));
            } else if (path.startsWith("/h5/")) {
                send(ex, 200, "text/html; charset=utf-8", "<html><body><h1>" + path.substring(4) + "</h1></body></html>");
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    /** Bytes in each served video file; they go out at about 100 KB a second, as over a real line. */
    public static final int VIDEO_BYTES = 1024 * 1024;

    /**
     * A video file of the players and downloads: VIDEO_BYTES made from its name, sent in paced chunks, from the
     * offset a "Range: bytes=N-" asks for (206) so a paused download goes on where it stopped.
     */
    private static void sendVideo(HttpExchange ex, String name) throws IOException {
        byte[] video = new byte[VIDEO_BYTES];
        new java.util.Random(name.hashCode()).nextBytes(video);
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
        if (from >= video.length) {
            ex.sendResponseHeaders(416, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "video/mp4");
        if (from > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (video.length - 1) + "/" + video.length);
        }
        ex.sendResponseHeaders(from > 0 ? 206 : 200, video.length - from);
        try (OutputStream out = ex.getResponseBody()) {
            for (int at = from; at < video.length; at += 16 * 1024) {
                out.write(video, at, Math.min(16 * 1024, video.length - at));
                out.flush();
                Thread.sleep(150);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> parse(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                map.put(k, v);
            }
        }
        return map;
    }

    /** Form fields of a POST body; for multipart, text parts by name and file parts as "file:SIZE". */
    private static Map<String, String> body(HttpExchange ex) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
            return map;
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        InputStream in = ex.getRequestBody();
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(buf.toByteArray(), StandardCharsets.ISO_8859_1);
        if (type.startsWith("application/x-www-form-urlencoded")) {
            return parse(text);
        }
        int at = type.indexOf("boundary=");
        if (type.startsWith("multipart/") && at >= 0) {
            String boundary = "--" + type.substring(at + 9).replace("\"", "");
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                int n = part.indexOf("name=\"");
                if (head < 0 || n < 0 || n > head) {
                    continue;
                }
                String name = part.substring(n + 6, part.indexOf('"', n + 6));
                String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
                boolean file = part.substring(0, head).contains("filename=");
                map.put(name, file ? "file:" + value.length()
                        : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    /** A 64x64 PNG in one colour picked from the name, so each picture is distinct. */
    static byte[] png(String name) throws IOException {
        int size = 64;
        int rgb = 0x303030 | (name.hashCode() & 0xCFCFCF);
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, i = 0; y < size; y++) {
            raw[i++] = 0;
            for (int x = 0; x < size; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
            z.write(raw);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int len = data.length;
        out.write(new byte[]{(byte) (len >>> 24), (byte) (len >>> 16), (byte) (len >>> 8), (byte) len});
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }
}
