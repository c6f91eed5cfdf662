// Stand-in for the app's backend logic: the data of seed.json held in memory and the answers to
// "api.php?mod=..&ac=.." in the app's BaseModel shape {code, msg, datas, pagesize, endid}, code 0
// being success. Also the WeChat token exchange and user info, QQ's sign-in and user info. Strings may hold "{base}", which
// StubServer replaces with its base URL on the way out.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves every app request from one in-memory copy of the seed data. handle routes each mod/ac
 * pair to a body method, which reads or changes the shared record lists and relation sets. The
 * method wraps its answer with ok, fail, reply or page, and Gson then writes it out. List results
 * pass through where, search and sorted, then through the video or user views, which add the
 * caller's own flags (is_good, is_fav, isfollow, is_black) from the follows, goods, favourite and
 * blacklist sets. handle, publishRelease, the WeChat and QQ methods and the event and request
 * readers are synchronized on the instance. New records' ids and the WeChat and QQ tokens all come
 * from the one counter nextId.
 */
class Api {

    static final int OK = 0;
    static final int FAIL = 1;

    /** phone -> verification code waiting to be used. */
    static final Map<String, String> CODES = new ConcurrentHashMap<>();

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final Random random = new Random();
    private final int pageSize;
    private final JsonObject release;
    private final JsonObject abStart;
    private final JsonObject screen;
    /** Splash ads of every screen_type; the one chosen by showScreen (or -Dstubserver.screen) replaces the default screen. */
    private final List<JsonObject> screens;
    private volatile String screenChoice = System.getProperty("stubserver.screen", "");
    private final String feedbackUrl;
    private final List<JsonObject> users;
    private final List<JsonObject> videos;
    /** The short videos ("lite"), danced to a song, apart from the dance videos of the lists. */
    private final List<JsonObject> liteVideos;
    private final List<JsonObject> songs;
    private final List<JsonObject> tags;
    private final List<JsonObject> comments;
    private final List<JsonObject> messages;
    private final List<JsonObject> feedback;
    private final List<JsonObject> chats;
    private final List<JsonObject> banners;
    private final List<JsonObject> actives;
    private final List<JsonObject> homeSections;
    private final List<JsonObject> backgrounds;
    /** The short videos' effects (stickers): id and theme file. */
    private final List<JsonObject> stickers;
    /** Where each city of the users lies: city -> [lat, lon]. */
    private final JsonObject cities;
    private final List<String> hotSearch;
    private final List<String> hotKeyword;
    /** "fan>idol" */
    private final Set<String> follows = new LinkedHashSet<>();
    /** "uid>blocked uid" */
    private final Set<String> blacks = new LinkedHashSet<>();
    /** "uid>vid" likes */
    private final Set<String> goods = new LinkedHashSet<>();
    /** "uid>song id" favourite songs of the short-video music list */
    private final Set<String> songFavs = new LinkedHashSet<>();
    /** uid -> favourite vids, newest first */
    private final Map<String, List<String>> favs = new HashMap<>();
    /** When each favourite was added, by "uid>vid". */
    private final Map<String, String> favTimes = new HashMap<>();
    private final Map<String, String> devices = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    /** WeChat authorisation code / access token -> openid */
    private final Map<String, String> wxTokens = new HashMap<>();
    /** QQ access token -> openid */
    private final Map<String, String> qqTokens = new HashMap<>();
    private final List<String> events = new ArrayList<>();
    /** Every request handled, as "mod/ac". */
    private final List<String> requests = new ArrayList<>();
    private byte[] updateFile;
    private int nextId = 90001;

    Api(Reader seedReader) {
        JsonObject seed = JsonParser.parseReader(seedReader).getAsJsonObject();
        pageSize = seed.get("pagesize").getAsInt();
        release = obj(seed, "release");
        abStart = obj(seed, "ab_start");
        screen = obj(seed, "screen");
        screens = list(seed, "screens");
        if (!System.getProperty("stubserver.release", "").isEmpty()) {
            release.addProperty("version", System.getProperty("stubserver.release"));
            release.addProperty("force", Integer.getInteger("stubserver.release.force", 0));
        }
        feedbackUrl = str(seed, "feedback_url");
        users = list(seed, "users");
        videos = list(seed, "videos");
        liteVideos = list(seed, "lite_videos");
        songs = list(seed, "songs");
        tags = list(seed, "tags");
        comments = list(seed, "comments");
        messages = list(seed, "messages");
        feedback = list(seed, "feedback");
        chats = list(seed, "chats");
        banners = list(seed, "banners");
        actives = list(seed, "actives");
        homeSections = list(seed, "home_sections");
        backgrounds = list(seed, "backgrounds");
        stickers = list(seed, "stickers");
        cities = obj(seed, "cities");
        hotSearch = strings(seed, "hot_search");
        hotKeyword = strings(seed, "hot_keyword");
        for (JsonElement e : array(seed, "follows")) {
            follows.add(pair(e));
        }
        for (JsonElement e : array(seed, "blacklist")) {
            blacks.add(pair(e));
        }
        for (JsonElement e : array(seed, "goods")) {
            goods.add(pair(e));
        }
        for (JsonElement e : array(seed, "favs")) {
            JsonArray f = e.getAsJsonArray();
            favList(f.get(0).getAsString()).add(0, f.get(1).getAsString());
            favTimes.put(f.get(0).getAsString() + ">" + f.get(1).getAsString(), f.size() > 2 ? f.get(2).getAsString() : now());
        }
        updateFile = ("stand-in update package " + str(release, "version")).getBytes(StandardCharsets.UTF_8);
    }

    synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    String updateFileName() {
        return str(release, "file");
    }

    byte[] updateFile() {
        return updateFile.clone();
    }

    /** The similar-videos page of a video: its dancer's other videos, each a link of the app's scheme that plays it. */
    synchronized String similarPage(String vid, String scheme) {
        JsonObject base = video(vid);
        StringBuilder html = new StringBuilder("<html><body><h1>similar/" + vid + "</h1>");
        int position = 0;
        for (JsonObject v : videos) {
            if (base != null && v != base && str(v, "uid").equals(str(base, "uid"))) {
                html.append("<p><a href=\"").append(scheme).append("://video?vid=").append(str(v, "vid"))
                        .append("&type=1&page=similar&position=").append(++position).append("\">")
                        .append(str(v, "title")).append("</a></p>");
            }
        }
        return html.append("</body></html>").toString();
    }

    /** A new release (with its own update file) is offered from now on. */
    synchronized void publishRelease(String version, int force) {
        release.addProperty("version", version);
        release.addProperty("force", force);
        updateFile = ("stand-in update package " + version).getBytes(StandardCharsets.UTF_8);
    }

    /** The splash ad screen_home answers from now on: a "screens" entry by id, else the first of that screen_type; "" for the default. */
    void showScreen(String idOrType) {
        screenChoice = idOrType;
    }

    private JsonObject screen() {
        JsonObject s = find(screens, "id", screenChoice);
        if (s == null) {
            s = find(screens, "screen_type", screenChoice);
        }
        if (s == null) {
            return screen.deepCopy();
        }
        s = s.deepCopy();
        if (s.has("video")) {
            s.addProperty("video_url", "{base}files/ad/" + md5(adVideo(str(s, "video"))) + ".mp4");
        }
        return s;
    }

    /** The content of an ad video: the file name the server gives it is its digest. */
    private static byte[] adVideo(String key) {
        return ("stand-in ad video " + key).getBytes(StandardCharsets.UTF_8);
    }

    /** The ad video served under files/ad/NAME, or null. */
    byte[] adVideoFile(String name) {
        for (JsonObject s : screens) {
            if (s.has("video") && name.equals(md5(adVideo(str(s, "video"))) + ".mp4")) {
                return adVideo(str(s, "video"));
            }
        }
        return null;
    }

    /** The player libraries package: a zip of the four libraries (stand-in bytes, no machine code). */
    static byte[] playerZip() {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            for (String lib : new String[]{"libijkffmpeg.so", "libijksdl.so", "libijksoundtouch.so", "libijkplayer.so"}) {
                zip.putNextEntry(new java.util.zip.ZipEntry(lib));
                zip.write(("stand-in " + lib).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    synchronized String handle(Map<String, String> p) {
        String mod = p(p, "mod");
        String ac = p(p, "ac");
        String me = me(p);
        JsonObject r;
        requests.add(mod + "/" + ac);
        switch (mod + "/" + ac) {
            // start, statistics and reports
            case "main/regist":
                r = ok(regist(p));
                break;
            case "main/update":
                r = ok(releaseInfo(p));
                break;
            case "main/ab_start":
                r = ok(abStart.deepCopy());
                break;
            case "main/screen_home":
                r = ok(screen());
                break;
            case "top/sem":
            case "top/channel":
            case "top/count_plush":
            case "emptylog/push_arrival":
            case "emptylog/grow_downflo":
            case "user/share":
            case "user/share_fail":
            case "video/play_error":
            case "video/add_no_mp3":
            case "emptylog/tiny_slided":
            case "emptylog/exposure":
            case "emptylog/click":
            case "emptylog/play_speed":
            case "emptylog/page":
            case "ad/stat":
            case "user/draw_medal":
            case "user/update_location":
                r = record(p);
                break;
            case "top/ushare":
                r = count(p, "shares");
                break;
            case "top/uplay":
            case "top/hits":
                r = count(p, "hits");
                break;
            // video lists
            case "home/index":
                r = page(videos(videos, me), p);
                break;
            case "video/top":
                r = page(sorted(videos(videos, me), "week_hits"), p);
                break;
            case "video/gcw_hot":
            case "video/new_list": {
                // The week's most played or the newest, by page; endid only marks where the list was first read.
                Map<String, String> byPage = new HashMap<>(p);
                byPage.remove("endid");
                r = page(sorted(videos(videos, me), "video/gcw_hot".equals(mod + "/" + ac) ? "week_hits" : "createtime"), byPage);
                break;
            }
            case "video/daren_new_video":
                r = page(sorted(videos(where(videos, v -> num(user(str(v, "uid")), "daren") == 1), me), "createtime"), p);
                break;
            case "search/all_video":
                r = page(videos(search(videos, p(p, "key")), me), p);
                break;
            case "video/bytag":
            case "search/vtag_teach": {
                // type "2": the newest first, else the most played first
                List<JsonObject> list = videos(search(videos, p(p, "key", "tags")), me);
                r = page(sorted(list, "2".equals(p(p, "type")) ? "createtime" : "hits_total"), p);
                break;
            }
            case "video/tutorial_filter":
                r = ok(tutorialFilters());
                break;
            case "video/tutorial": {
                JsonObject tag = find(tags, "id", p(p, "category"));
                List<JsonObject> list = where(search(videos, p(p, "key")), v -> {
                    boolean inTag = tag == null || str(v, "tag").equals(str(tag, "name"));
                    boolean level = p(p, "degree").isEmpty() || "0".equals(p(p, "degree")) || str(v, "degree").equals(p(p, "degree"));
                    return "1".equals(str(v, "teach")) && inTag && level;
                });
                // sort "2": the most played first, else the newest
                r = page(sorted(videos(list, me), "2".equals(p(p, "sort")) ? "hits_total" : "createtime"), p);
                break;
            }
            case "video/bypid":
            case "video/special":
                r = talent(p, me);
                break;
            case "video/space_video": {
                // source_type "1": the newest first, else the most played first
                r = page(sorted(videos(pidVideos(p), me), "1".equals(p(p, "source_type")) ? "createtime" : "hits_total"), p);
                break;
            }
            case "home/gcw_index":
                r = ok(homeIndex(me));
                break;
            case "home/more": {
                JsonObject section = find(homeSections, "index", p(p, "action"));
                r = section == null ? fail("栏目不存在") : page(section(section, me), p);
                break;
            }
            case "video/byid": {
                JsonObject v = video(p(p, "vid"));
                r = v == null ? fail("视频不存在") : ok(video(v, me));
                break;
            }
            case "video/related_hot":
                r = ok(toArray(related(p(p, "vid"), me)));
                break;
            case "video/space_show": {
                String suid = p(p, "suid");
                r = page(sorted(videos(where(search(videos, p(p, "key")), v -> str(v, "uid").equals(suid)), me), "createtime"), p);
                break;
            }
            case "video/user_like":
                r = page(videos(where(videos, v -> goods.contains(p(p, "suid") + ">" + str(v, "vid"))), me), p);
                break;
            case "video/follow_video":
                r = page(sorted(videos(where(videos, v -> follows.contains(me + ">" + str(v, "uid"))), me), "createtime"), p);
                break;
            case "video/mp4":
                r = playUrls(p(p, "vid"));
                break;
            case "video/get_weixin_share":
                r = weixinShare(p(p, "vid"));
                break;
            case "video/good":
                r = good(me, p(p, "vid"), true);
                break;
            case "video/cancel_good":
                r = good(me, p(p, "vid"), false);
                break;
            case "video/comment":
            case "message/reply_comment":
                r = addComment(me, p);
                break;
            case "video/report":
            case "message/video_comment_report":
                r = report(p);
                break;
            // tags, songs, dancers
            case "top/tag_list":
                r = ok(tagList());
                break;
            case "top/tags":
                r = ok(flatTags());
                break;
            case "top/mp3_rank":
                r = ok(toArray(sorted(songList(), "fans")));
                break;
            case "video_upload/get_mp3_info": {
                JsonObject v = video(p(p, "vid"));
                JsonObject s = v == null ? null : song(str(v, "mp3"));
                r = s == null ? fail("没有找到音乐") : ok(song(s));
                break;
            }
            case "top/dance_song": {
                // type "1": songs, "2": dancers, none: both; another type has no rows
                String type = p(p, "type");
                List<JsonObject> list = new ArrayList<>();
                if (type.isEmpty() || "1".equals(type)) {
                    list.addAll(map(songs, this::danceSong));
                }
                if (type.isEmpty() || "2".equals(type)) {
                    list.addAll(darens(users));
                }
                r = page(list, p);
                break;
            }
            case "top/team_recommend_index": {
                JsonObject page = page(darens(users), p);
                JsonObject team = new JsonObject();
                team.add("hot", page.get("datas"));
                page.add("datas", team);
                r = page;
                break;
            }
            case "home/hot_search":
                r = ok(hotSearch());
                break;
            case "home/hot_keyword":
                r = ok(keywords(hotKeyword));
                break;
            case "search/suggest_overall":
                r = ok(suggest(p(p, "key")));
                break;
            case "active/lists": {
                // the message centre's feed of activities: title, text, picture
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject a : actives) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", str(a, "id"));
                    o.addProperty("title", str(a, "name"));
                    o.addProperty("content", str(a, "desc"));
                    o.addProperty("pic", str(a, "coverpath"));
                    o.addProperty("type", "2");
                    o.addProperty("val", str(a, "id"));
                    list.add(o);
                }
                r = page(list, p);
                break;
            }
            case "active/select": {
                // Activities to pick for a video, one page of them, and whether this user may
                // start an activity of their own (only a logged-in one may).
                JsonObject one = page(new ArrayList<>(actives), p);
                JsonObject d = new JsonObject();
                d.add("lists", one.get("datas"));
                d.addProperty("is_exist", me.isEmpty() ? "0" : "1");
                r = reply(OK, "", d, one.get("pagesize").getAsInt(), str(one, "endid"));
                break;
            }
            case "active/add": {
                if (me.isEmpty() || p(p, "name").isEmpty()) {
                    r = fail(me.isEmpty() ? "请先登录" : "名称不能为空");
                    break;
                }
                JsonObject a = new JsonObject();
                a.addProperty("id", String.valueOf(nextId++));
                a.addProperty("pid", str(a, "id"));
                a.addProperty("name", p(p, "name"));
                a.addProperty("desc", p(p, "desc"));
                a.addProperty("uid", me);
                a.addProperty("key", p(p, "name"));
                a.addProperty("coverpath", "{base}files/active/" + str(a, "id") + ".png");
                actives.add(a);
                r = ok(a.deepCopy());
                break;
            }
            case "top/hot_tab": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject b : backgrounds) {
                    if (p(p, "type").isEmpty() || str(b, "type").equals(p(p, "type"))) {
                        JsonObject o = b.deepCopy();
                        o.addProperty("pic", "{base}files/bg/" + str(b, "id") + ".png");
                        list.add(o);
                    }
                }
                r = ok(toArray(list));
                break;
            }
            // short videos ("lite")
            case "lite/mp3_list":
            case "lite/myfav": {
                r = page(map(where(songs, s -> "mp3_list".equals(ac) || songFavs.contains(me + ">" + str(s, "id"))),
                        s -> tinySong(s, me)), p);
                break;
            }
            case "lite/fav":
            case "lite/unfav": {
                JsonObject s = song(p(p, "mp3id"));
                // favourites belong to an account: a device that is not logged in has no token
                boolean loggedIn = tokens.containsKey(p(p, "token"));
                if (!loggedIn || s == null) {
                    r = fail(!loggedIn ? "请先登录" : "音乐不存在");
                } else {
                    if ("fav".equals(ac)) {
                        songFavs.add(me + ">" + str(s, "id"));
                    } else {
                        songFavs.remove(me + ">" + str(s, "id"));
                    }
                    r = ok(new JsonArray());
                }
                break;
            }
            case "lite/mp3_info": {
                JsonObject s = song(p(p, "mp3id"));
                if (s == null && video(p(p, "vid")) != null) {
                    s = song(str(video(p(p, "vid")), "mp3"));
                }
                r = s == null ? fail("音乐不存在") : ok(tinySong(s, me));
                break;
            }
            case "lite/get_mp3_lite_video":
            case "lite/choice_small_video": {
                List<JsonObject> list = where(liteVideos, v -> str(v, "mp3").equals(p(p, "mp3id", "id")));
                // order "1" hottest first, "2" newest first
                boolean newest = "2".equals(p(p, "order"));
                r = page(sorted(videos(list, me), newest ? "createtime" : "hits_total"), p);
                break;
            }
            case "lite/get_lite_mp3_people": {
                Set<String> uids = new LinkedHashSet<>();
                for (JsonObject v : liteVideos) {
                    if (str(v, "mp3").equals(p(p, "mp3id", "id"))) {
                        uids.add(str(v, "uid"));
                    }
                }
                List<JsonObject> list = new ArrayList<>();
                for (String uid : uids) {
                    list.add(user(user(uid), me));
                }
                JsonObject song = song(p(p, "mp3id", "id"));
                JsonObject page = page(list, p);
                JsonObject d = new JsonObject();
                d.add("users", page.get("datas"));
                d.addProperty("lite_mp3_name", str(song, "name"));
                d.addProperty("lite_mp3_url", song == null ? "" : "{base}files/mp3/" + str(song, "id") + ".mp3");
                d.addProperty("lite_mp3_people", String.valueOf(uids.size()));
                d.addProperty("lite_genre", "1");
                page.add("datas", d);
                r = page;
                break;
            }
            case "lite/theme_video": {
                JsonObject a = find(actives, "pid", p(p, "pid"));
                r = a == null ? fail("活动不存在")
                        : page(sorted(videos(search(liteVideos, str(a, "key")), me), "2".equals(p(p, "sort")) ? "createtime" : "hits_total"), p);
                break;
            }
            case "lite/merge_video": {
                JsonObject tag = find(tags, "id", p(p, "id"));
                r = tag == null ? fail("合集不存在") : ok(toArray(videos(search(liteVideos, str(tag, "name")), me)));
                break;
            }
            case "lite/sticker_info": {
                JsonObject s = find(stickers, "id", p(p, "id"));
                JsonObject d = new JsonObject();
                d.addProperty("id", str(s, "id"));
                d.addProperty("theme_url", str(s, "theme_url"));
                r = s == null ? fail("特效不存在") : ok(d);
                break;
            }
            case "active/info": {
                JsonObject a = find(actives, "id", p(p, "pid"));
                r = a == null ? fail("活动不存在") : ok(activeInfo(a));
                break;
            }
            // favourites
            case "fav/add":
                r = fav(p(p, "suid").isEmpty() ? me : p(p, "suid"), p(p, "vid"), true);
                break;
            case "fav/cancel":
                r = fav(p(p, "suid").isEmpty() ? me : p(p, "suid"), p(p, "vid"), false);
                break;
            case "fav/lists": {
                List<JsonObject> list = new ArrayList<>();
                for (String vid : me.isEmpty() ? Collections.<String>emptyList() : favList(me)) {
                    JsonObject o = video(video(vid), me);
                    o.addProperty("favtime", favTimes.get(me + ">" + vid));
                    list.add(o);
                }
                r = page(list, p);
                break;
            }
            // users and following
            case "user/space_user": {
                JsonObject u = user(p(p, "suid"));
                r = u == null ? fail("用户不存在") : ok(user(u, me));
                break;
            }
            case "user/follow_user":
                r = follow(me, p(p, "suid"), true);
                break;
            case "user/unfollow_user":
                r = follow(me, p(p, "suid"), false);
                break;
            case "user/fans":
            case "user/space_follow": {
                String suid = p(p, "suid").isEmpty() ? me : p(p, "suid");
                List<JsonObject> list = users(where(users, u -> follows.contains("fans".equals(ac)
                        ? str(u, "uid") + ">" + suid : suid + ">" + str(u, "uid"))), me);
                // users come 10 to a page (a screen and more), the followed ones 20: the @ picker shows only the first page
                r = page(list, p, "fans".equals(ac) ? 10 : 20);
                break;
            }
            case "user/recommend_follow":
            case "user/register_recommend":
            case "user/random_recommend":
            case "user/space_recommend": {
                r = page(users(where(users, u -> !str(u, "uid").equals(me) && !follows.contains(me + ">" + str(u, "uid"))
                        && !str(u, "uid").equals(p(p, "suid"))), me), p);
                break;
            }
            case "user/nearby":
                r = page(nearby(p, me), p);
                break;
            case "search/user":
                r = page(users(search(users, p(p, "key")), me), p);
                break;
            case "user/blacklist":
                r = ok(toArray(users(where(users, u -> blacks.contains(me + ">" + str(u, "uid"))), me)));
                break;
            case "user/del_blacklist":
                r = blacks.remove(me + ">" + p(p, "suid")) ? ok(new JsonArray()) : fail("不在黑名单中");
                break;
            case "user/get_user_cent": {
                JsonObject u = user(p(p, "uid"));
                r = u == null ? fail("用户不存在") : ok(point(u));
                break;
            }
            // account
            case "user/login":
                r = p(p, "openid").isEmpty() ? login(p) : login3rd(p);
                break;
            case "user/get_verify":
                r = issueCode(p(p, "mobile"));
                break;
            case "user/check_register":
            case "user/isreg": {
                JsonObject d = new JsonObject();
                d.addProperty("isreg", find(users, "phone", p(p, "mobile")) != null ? "1" : "0");
                r = ok(d);
                break;
            }
            case "user/register":
                r = register(p);
                break;
            case "user/bind_mobile":
                r = bindMobile(me, p);
                break;
            case "user/change_pwd_phone":
                r = changePassword(p);
                break;
            case "user/change_nickname":
            case "user/change_signature":
            case "user/update_info":
                r = updateUser(me, p);
                break;
            case "team/save_name":
            case "team/save_address": {
                JsonObject u = user(me);
                if (u == null) {
                    r = fail("请先登录");
                    break;
                }
                u.addProperty("teamid", p(p, "teamid").isEmpty() ? me : p(p, "teamid"));
                if (!p(p, "name").isEmpty()) {
                    u.addProperty("team", p(p, "name"));
                }
                if (!p(p, "address").isEmpty()) {
                    u.addProperty("team_address", p(p, "address"));
                }
                r = ok(new JsonArray());
                break;
            }
            case "user/updateavatar":
            case "user/update_space_pic": {
                JsonObject u = user(me);
                if (u == null) {
                    r = fail("请先登录");
                    break;
                }
                // default "1" asks for the default picture; else the picture is the file sent
                boolean reset = "1".equals(p(p, "default"));
                if (!reset && !p(p, "file").startsWith("file:")) {
                    r = fail("没有收到图片");
                    break;
                }
                String field = "updateavatar".equals(ac) ? "avatar" : "space_pic";
                String pic = "{base}files/" + field + "/" + me + "_" + (nextId++) + ".png";
                u.addProperty(field, reset ? "" : pic);
                JsonObject d = new JsonObject();
                d.addProperty(field, "avatar".equals(field) ? avatar(u) : str(u, field));
                // the app reads the new picture from datas.pic
                d.addProperty("pic", d.get(field).getAsString());
                r = ok(d);
                break;
            }
            // messages and feedback
            case "message/count":
                r = ok(messageCount(me));
                break;
            case "message/comment":
            case "message/praise":
            case "message/goods":
                r = myMessages(me, ac, p);
                break;
            case "feedback/lists":
                r = page(feedbackOf(me), p);
                break;
            case "feedback/send":
            case "feedback/mp3_miss":
                r = sendFeedback(me, p);
                break;
            case "feedback/dance":
                r = ok(danceFeedback(me));
                break;
            case "feedback/dance_lists":
                r = page(conversations(me), p);
                break;
            case "feedback/dance_info": {
                // newest page first; within a page oldest first, as the screen shows them
                r = page(chat(me, p(p, "suid")), p);
                JsonArray rows = r.getAsJsonArray("datas");
                JsonArray ordered = new JsonArray();
                for (int i = rows.size() - 1; i >= 0; i--) {
                    ordered.add(rows.get(i));
                }
                r.add("datas", ordered);
                break;
            }
            case "feedback/dance_send":
                r = sendChat(me, p(p, "suid"), p(p, "content"));
                break;
            case "feedback/chat_user": {
                JsonObject c = find(chats, "id", p(p, "id"));
                JsonObject u = c == null ? null : user(str(c, "from"));
                r = u == null ? fail("用户不存在")
                        : reply(OK, "", new com.google.gson.JsonPrimitive(str(u, "name") + " " + str(u, "city") + " " + str(u, "signature")), 0, "");
                break;
            }
            // pay: always unpaid
            case "pay/wx_sync_result":
                r = reply(FAIL, "未支付", JsonNull.INSTANCE, 0, "");
                break;
            default:
                // the old list calls name a home section as ac ("more" pages of the home sections)
                JsonObject section = "video".equals(mod) ? find(homeSections, "index", ac) : null;
                r = section != null ? page(section(section, me), p) : reply(FAIL, "unknown", JsonNull.INSTANCE, 0, "");
        }
        return gson.toJson(r);
    }

    // ---- WeChat (plain JSON, not the BaseModel shape)

    /** sns/oauth2/access_token: any non-empty code is one WeChat user, "wx_" + code. */
    synchronized String wxToken(Map<String, String> p) {
        JsonObject o = new JsonObject();
        String code = p(p, "code");
        // Any non-empty code is accepted here, any number of times, and the same code always gives
        // the same openid; the appid and secret are never read. WeChat, unlike this stub, checks
        // the code against the appid and secret, accepts it only once and lets it lapse after a
        // few minutes.
        if (code.isEmpty() || !"authorization_code".equals(p(p, "grant_type"))) {
            o.addProperty("errcode", 40029);
            o.addProperty("errmsg", "invalid code");
            return gson.toJson(o);
        }
        // The token stays valid in wxTokens for as long as this object lives, whereas WeChat's
        // lapses after the expires_in seconds. This answer also lacks the refresh_token and scope
        // that WeChat returns beside the access token.
        String token = "wxtoken" + nextId++;
        String openid = "wx_" + code;
        wxTokens.put(token, openid);
        o.addProperty("access_token", token);
        o.addProperty("expires_in", 7200);
        o.addProperty("openid", openid);
        return gson.toJson(o);
    }

    synchronized String wxUserInfo(Map<String, String> p) {
        JsonObject o = new JsonObject();
        String openid = wxTokens.get(p(p, "access_token"));
        if (openid == null || !openid.equals(p(p, "openid"))) {
            o.addProperty("errcode", 40001);
            o.addProperty("errmsg", "invalid credential");
            return gson.toJson(o);
        }
        // WeChat's user info also carries openid, sex, province, city, country and privilege. This
        // stub gives only a nickname, a picture URL on this server and a unionid, each built from
        // the openid after its "wx_" prefix.
        o.addProperty("nickname", "微信用户" + openid.substring(3));
        o.addProperty("headimgurl", "{base}files/avatar/" + openid + ".png");
        o.addProperty("unionid", "union_" + openid.substring(3));
        return gson.toJson(o);
    }

    // ---- QQ (plain JSON, "ret" 0 being success)

    /** The QQ app's sign-in: QQ user "user" lets the app appId in; one QQ user is openid "qq_" + user. */
    synchronized String qqAuthorize(String appId, String user) {
        JsonObject o = new JsonObject();
        // Any non-empty app id passes here. QQ gives this error only for an app id it has no
        // registration for, so a made-up id that QQ would refuse still signs in with this stub.
        if (appId.isEmpty() || user.isEmpty()) {
            o.addProperty("ret", 100008);
            o.addProperty("msg", "client request's app is not existed");
            return gson.toJson(o);
        }
        String token = "qqtoken" + nextId++;
        // The token stays valid in qqTokens for as long as this object lives, unlike QQ's, which
        // lapses after the expires_in seconds.
        qqTokens.put(token, "qq_" + user);
        o.addProperty("ret", 0);
        o.addProperty("openid", "qq_" + user);
        o.addProperty("access_token", token);
        o.addProperty("expires_in", 7776000);
        return gson.toJson(o);
    }

    /** user/get_user_info: the nickname and avatars of the token's user. */
    synchronized String qqUserInfo(Map<String, String> p) {
        JsonObject o = new JsonObject();
        String openid = qqTokens.get(p(p, "access_token"));
        // oauth_consumer_key only has to be non-empty here. QQ also requires it to be the app id
        // the token was issued for.
        if (openid == null || !openid.equals(p(p, "openid")) || p(p, "oauth_consumer_key").isEmpty()) {
            o.addProperty("ret", 100016);
            o.addProperty("msg", "access token check failed");
            return gson.toJson(o);
        }
        o.addProperty("ret", 0);
        o.addProperty("msg", "");
        o.addProperty("nickname", "QQ用户" + openid.substring(3));
        // gender is fixed here, whereas QQ reports the account's own. The picture URLs are built
        // from the openid and point at this server, and QQ's figureurl, figureurl_1, figureurl_2
        // and its VIP fields are absent.
        o.addProperty("gender", "女");
        o.addProperty("figureurl_qq_1", "{base}files/avatar/" + openid + "_40.png");
        o.addProperty("figureurl_qq_2", "{base}files/avatar/" + openid + ".png");
        return gson.toJson(o);
    }

    // ---- endpoint bodies

    private JsonObject regist(Map<String, String> p) {
        String device = p(p, "device_id");
        String uid = device.isEmpty() ? null : devices.get(device);
        if (uid == null) {
            uid = String.valueOf(nextId++);
            if (!device.isEmpty()) {
                devices.put(device, uid);
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("uid", uid);
        d.addProperty("name", "");
        d.addProperty("avatar", "");
        return d;
    }

    private JsonObject releaseInfo(Map<String, String> p) {
        JsonObject d = release.deepCopy();
        String client = p(p, "version");
        if (!client.isEmpty()) {
            d.addProperty("update", compareVersions(str(release, "version"), client) > 0 ? "1" : "0");
        }
        d.addProperty("url", "{base}files/" + str(release, "file"));
        d.addProperty("md5", md5(updateFile));
        d.addProperty("size", updateFile.length);
        return d;
    }

    /** A report of a video (a reason 1 to 4) or of one of its comments (reason 0 to 3): kept with the events. */
    private JsonObject report(Map<String, String> p) {
        boolean comment = "video_comment_report".equals(p(p, "ac"));
        JsonObject c = find(comments, "id", p(p, "cid"));
        if (video(p(p, "vid")) == null) {
            return fail("视频不存在");
        }
        if (comment && (c == null || !str(c, "vid").equals(p(p, "vid")))) {
            return fail("评论不存在");
        }
        if (!(comment ? "0123" : "1234").contains(p(p, "type")) || p(p, "type").length() != 1) {
            return fail("请选择举报原因");
        }
        record(p);
        return ok(new JsonPrimitive("举报已收到，我们会尽快处理"));
    }

    private JsonObject record(Map<String, String> p) {
        StringBuilder sb = new StringBuilder(p(p, "mod") + "/" + p(p, "ac"));
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!e.getKey().equals("mod") && !e.getKey().equals("ac")) {
                sb.append(' ').append(e.getKey()).append('=').append(e.getValue());
            }
        }
        events.add(sb.toString());
        return ok(new JsonArray());
    }

    private JsonObject count(Map<String, String> p, String field) {
        JsonObject v = video(p(p, "vid"));
        if (v == null) {
            return fail("视频不存在");
        }
        v.addProperty(field, num(v, field) + 1);
        record(p);
        return ok(new JsonArray());
    }

    private List<JsonObject> related(String vidOrKey, String me) {
        JsonObject base = video(vidOrKey);
        List<JsonObject> list = sorted(videos(where(base == null ? search(videos, vidOrKey) : videos,
                v -> base == null || (v != base && str(v, "tag").equals(str(base, "tag")))), me), "hits_total");
        return list.size() > pageSize ? list.subList(0, pageSize) : list;
    }

    private JsonObject playUrls(String vid) {
        JsonObject v = video(vid);
        if (v == null) {
            return fail("视频不存在");
        }
        JsonArray a = new JsonArray();
        // a video's encoded definitions ("defines"), else the normal and the high one
        List<String> names = Arrays.asList("1", "2");
        if (v.has("defines")) {
            names = new ArrayList<>();
            for (JsonElement e : v.getAsJsonArray("defines")) {
                names.add(e.getAsString());
            }
        }
        for (String define : names) {
            JsonObject u = new JsonObject();
            u.addProperty("define", define);
            u.addProperty("url", "{base}files/video/" + vid + "_" + define + ".mp4");
            u.addProperty("cdn_source", "local");
            a.add(u);
        }
        return ok(a);
    }

    private JsonObject weixinShare(String vid) {
        JsonObject v = video(vid);
        if (v == null) {
            return fail("视频不存在");
        }
        JsonObject d = new JsonObject();
        d.addProperty("share_title", str(v, "title"));
        d.addProperty("share_content", str(v, "title") + " - " + str(user(str(v, "uid")), "name"));
        d.addProperty("share_pic", "{base}files/pic/" + vid + ".png");
        d.addProperty("share_h5_url", "{base}h5/video/" + vid);
        JsonObject play = new JsonObject();
        play.addProperty("meta_name", "");
        play.addProperty("h5", "{base}h5/video/" + vid);
        play.addProperty("page", "");
        d.add("play_share", play);
        return ok(d);
    }

    private JsonObject good(String me, String vid, boolean add) {
        JsonObject v = video(vid);
        if (me.isEmpty()) {
            return fail("请先登录");
        }
        if (v == null) {
            return fail("视频不存在");
        }
        String key = me + ">" + str(v, "vid");
        if (add && goods.add(key)) {
            v.addProperty("good", num(v, "good") + 1);
            message(str(v, "uid"), me, "goods", str(v, "vid"), "");
        } else if (!add && goods.remove(key)) {
            v.addProperty("good", num(v, "good") - 1);
        }
        JsonObject d = new JsonObject();
        d.addProperty("good_total", String.valueOf(num(v, "good")));
        d.addProperty("is_good", goods.contains(key) ? "1" : "0");
        return ok(d);
    }

    private JsonObject addComment(String me, Map<String, String> p) {
        if (me.isEmpty()) {
            return fail("请先登录");
        }
        String content = p(p, "content");
        if (content.isEmpty()) {
            return fail("内容不能为空");
        }
        JsonObject target = find(comments, "id", p(p, "cid"));
        JsonObject v = video(target != null ? str(target, "vid") : p(p, "vid"));
        if (v == null) {
            return fail("视频不存在");
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", String.valueOf(nextId++));
        c.addProperty("vid", str(v, "vid"));
        c.addProperty("uid", me);
        c.addProperty("content", content);
        c.addProperty("time", now());
        if (target != null) {
            c.addProperty("reuid", str(target, "uid"));
        }
        comments.add(c);
        JsonObject m = message(target != null ? str(target, "uid") : str(v, "uid"), me, "comment", str(v, "vid"), content);
        if (m != null) {
            // the notice names the new comment (a reply to it goes there) and, for a reply, the comment answered
            m.addProperty("cid", str(c, "id"));
            if (target != null) {
                m.addProperty("recontent", str(target, "content"));
            }
        }
        return ok(comment(c));
    }

    private JsonObject fav(String uid, String vid, boolean add) {
        JsonObject v = video(vid);
        if (uid.isEmpty()) {
            return fail("请先登录");
        }
        if (v == null) {
            return fail("视频不存在");
        }
        List<String> list = favList(uid);
        list.remove(str(v, "vid"));
        if (add) {
            list.add(0, str(v, "vid"));
            favTimes.put(uid + ">" + str(v, "vid"), now());
        }
        return ok(new JsonArray());
    }

    private JsonObject follow(String me, String ids, boolean add) {
        if (me.isEmpty()) {
            return fail("请先登录");
        }
        for (String id : ids.split(",")) {
            String uid = id.trim();
            if (user(uid) == null || uid.equals(me)) {
                return fail("用户不存在");
            }
            if (add && follows.add(me + ">" + uid)) {
                message(uid, me, "follow", "", "");
            } else if (!add) {
                follows.remove(me + ">" + uid);
            }
        }
        return ok(new JsonArray());
    }

    private JsonObject login(Map<String, String> p) {
        JsonObject u = find(users, "phone", p(p, "mobile"));
        if (u == null) {
            return fail("该手机号未注册");
        }
        if (!str(u, "password").equals(p(p, "pwd"))) {
            return fail("密码错误");
        }
        return ok(account(u));
    }

    private JsonObject login3rd(Map<String, String> p) {
        JsonObject u = find(users, "openid", p(p, "openid"));
        if (u == null) {
            u = newUser(p(p, "name"), p(p, "avatar"));
            u.addProperty("openid", p(p, "openid"));
            u.addProperty("unionid", p(p, "unionid"));
        }
        return ok(account(u));
    }

    private JsonObject issueCode(String phone) {
        if (!phone.matches("\\d{5,15}")) {
            return fail("手机号格式不正确");
        }
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        CODES.put(phone, code);
        events.add("user/get_verify phone=" + phone);
        return ok(new JsonArray());
    }

    /**
     * True when the code sent matches the one issued for the phone; a used code is dropped. With
     * smstype other than "2" the code came from the SMS SDK, whose stand-in writes each code it
     * sends to the outbox file named by the system property "smssdk.outbox".
     */
    private boolean checkCode(Map<String, String> p, boolean use) {
        String phone = p(p, "mobile");
        String code = CODES.get(phone);
        if (!p(p, "smstype").isEmpty() && !"2".equals(p(p, "smstype"))) {
            code = smsOutboxCode(phone);
        }
        boolean good = code != null && code.equals(p(p, "code"));
        if (good && use) {
            CODES.remove(phone);
        }
        return good;
    }

    /** The last code the SMS SDK stand-in recorded for the phone ("zone TAB phone TAB code TAB time" lines). */
    private static String smsOutboxCode(String phone) {
        String path = System.getProperty("smssdk.outbox");
        String code = null;
        if (path == null || !new java.io.File(path).exists()) {
            return null;
        }
        try {
            for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get(path), StandardCharsets.UTF_8)) {
                String[] f = line.split("\t");
                if (f.length >= 3 && f[1].equals(phone)) {
                    code = f[2];
                }
            }
        } catch (java.io.IOException e) {
            return null;
        }
        return code;
    }

    private JsonObject register(Map<String, String> p) {
        String phone = p(p, "mobile");
        String password = p(p, "pwd");
        if (find(users, "phone", phone) != null) {
            return fail("该手机号已注册");
        }
        if (password.length() < 6) {
            return fail("密码至少6位");
        }
        if (!checkCode(p, true)) {
            return fail("验证码错误");
        }
        JsonObject u = newUser("用户" + phone.substring(Math.max(0, phone.length() - 4)), "");
        u.addProperty("phone", phone);
        u.addProperty("password", password);
        return ok(account(u));
    }

    private JsonObject bindMobile(String me, Map<String, String> p) {
        JsonObject u = user(me);
        String phone = p(p, "mobile");
        if (u == null) {
            return fail("请先登录");
        }
        if (find(users, "phone", phone) != null) {
            return fail("该手机号已被绑定");
        }
        if (!checkCode(p, true)) {
            return fail("验证码错误");
        }
        u.addProperty("phone", phone);
        String password = p(p, "pwd");
        if (!password.isEmpty()) {
            u.addProperty("password", password);
        }
        return ok(new JsonArray());
    }

    private JsonObject changePassword(Map<String, String> p) {
        JsonObject u = find(users, "phone", p(p, "mobile"));
        String password = p(p, "pwd");
        if (u == null) {
            return fail("该手机号未注册");
        }
        if (password.length() < 6) {
            return fail("密码至少6位");
        }
        if (!checkCode(p, true)) {
            return fail("验证码错误");
        }
        u.addProperty("password", password);
        return ok(account(u));
    }

    private JsonObject updateUser(String me, Map<String, String> p) {
        JsonObject u = user(me);
        if (u == null) {
            return fail("请先登录");
        }
        String[] fields = {"name", "signature", "dance_level", "dance_role", "age_range"};
        for (String f : fields) {
            if (p.containsKey(f)) {
                u.addProperty(f, p.get(f));
            }
        }
        return ok(account(u));
    }

    private JsonObject messageCount(String me) {
        Map<String, Integer> n = new HashMap<>();
        int total = 0;
        for (JsonObject m : messages) {
            if (str(m, "touid").equals(me) && num(m, "read") == 0) {
                n.merge(str(m, "type"), 1, Integer::sum);
                total++;
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("total", total);
        int feedbackUnread = 0;
        for (JsonObject f : feedback) {
            if (str(f, "uid").equals(me) && "1".equals(str(f, "is_admin")) && num(f, "read") == 0) {
                feedbackUnread++;
            }
        }
        d.addProperty("txdfeed", feedbackUnread);
        for (String t : new String[]{"follow", "fans", "goods", "comment", "team", "praise"}) {
            d.addProperty(t, n.getOrDefault(t.equals("fans") ? "follow" : t, 0));
        }
        return d;
    }

    /** Messages of one type for me, newest first; reading them marks them read. */
    private JsonObject myMessages(String me, String type, Map<String, String> p) {
        List<JsonObject> list = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            JsonObject m = messages.get(i);
            if (str(m, "touid").equals(me) && str(m, "type").equals(type)) {
                m.addProperty("read", 1);
                JsonObject from = user(str(m, "fromuid"));
                JsonObject v = video(str(m, "vid"));
                JsonObject o = new JsonObject();
                o.addProperty("id", str(m, "id"));
                o.addProperty("cid", m.has("cid") ? str(m, "cid") : str(m, "id"));
                o.addProperty("type", type);
                o.addProperty("uid", str(m, "fromuid"));
                o.addProperty("reuid", me);
                o.addProperty("vid", str(m, "vid"));
                // "5": the video is gone
                o.addProperty("status", v == null ? "5" : "1");
                o.addProperty("content", str(m, "content"));
                o.addProperty("recontent", str(m, "recontent"));
                o.addProperty("time", str(m, "time"));
                o.addProperty("name", str(from, "name"));
                o.addProperty("avatar", avatar(from));
                o.addProperty("title", str(v, "title"));
                o.addProperty("video_pic", v == null ? "" : "{base}files/pic/" + str(v, "vid") + ".png");
                list.add(o);
            }
        }
        return page(list, p);
    }

    private List<JsonObject> feedbackOf(String me) {
        List<JsonObject> list = new ArrayList<>();
        for (int i = feedback.size() - 1; i >= 0; i--) {
            JsonObject f = feedback.get(i);
            if (str(f, "uid").equals(me)) {
                f.addProperty("read", 1);
                JsonObject o = f.deepCopy();
                boolean admin = "1".equals(str(f, "is_admin"));
                JsonObject u = user(me);
                // a picture row (type 1 video, 2 user, 3 web page) names its user itself
                o.addProperty("userid", f.has("userid") ? num(f, "userid") : admin ? 0 : num(f, "uid"));
                o.addProperty("appuid", me);
                o.addProperty("avatar", admin ? "{base}files/avatar/official.png" : avatar(u));
                o.addProperty("txd_name", admin ? "官方客服" : str(u, "name"));
                o.addProperty("type", num(f, "type"));
                list.add(o);
            }
        }
        return list;
    }

    private JsonObject sendFeedback(String me, Map<String, String> p) {
        String content = p(p, "content");
        if (p.containsKey("name")) {
            // a missing-song report: song name and singer
            content = "缺少歌曲：" + p(p, "name") + " / " + p(p, "author");
        }
        if (content.isEmpty()) {
            return fail("内容不能为空");
        }
        JsonObject f = new JsonObject();
        f.addProperty("id", String.valueOf(nextId++));
        f.addProperty("uid", me);
        f.addProperty("is_admin", "0");
        f.addProperty("content", content);
        f.addProperty("time", now());
        feedback.add(f);
        return ok(new JsonArray());
    }

    private int unreadChats(String me) {
        int n = 0;
        for (JsonObject c : chats) {
            if (str(c, "to").equals(me) && num(c, "read") == 0) {
                n++;
            }
        }
        return n;
    }

    private JsonObject danceFeedback(String me) {
        int n = unreadChats(me);
        JsonObject d = new JsonObject();
        d.addProperty("is_show", conversations(me).isEmpty() ? "0" : "1");
        d.addProperty("num", String.valueOf(n));
        return d;
    }

    /** One row per person I have chatted with, latest message first. */
    private List<JsonObject> conversations(String me) {
        Map<String, JsonObject> last = new HashMap<>();
        List<String> order = new ArrayList<>();
        for (JsonObject c : chats) {
            String other = str(c, "from").equals(me) ? str(c, "to") : str(c, "to").equals(me) ? str(c, "from") : null;
            if (other != null) {
                order.remove(other);
                order.add(0, other);
                last.put(other, c);
            }
        }
        List<JsonObject> list = new ArrayList<>();
        for (String other : order) {
            JsonObject c = last.get(other);
            JsonObject u = user(other);
            JsonObject o = new JsonObject();
            o.addProperty("id", other);
            o.addProperty("uid", other);
            o.addProperty("username", str(u, "name"));
            o.addProperty("avatar", avatar(u));
            o.addProperty("time", str(c, "time"));
            o.addProperty("content", str(c, "content"));
            int unread = 0;
            for (JsonObject x : chats) {
                if (str(x, "from").equals(other) && str(x, "to").equals(me) && num(x, "read") == 0) {
                    unread++;
                }
            }
            o.addProperty("bubble", unread > 0 ? "1" : "0");
            list.add(o);
        }
        return list;
    }

    /** The messages between me and another user, newest first; reading marks theirs read. */
    private List<JsonObject> chat(String me, String other) {
        List<JsonObject> list = new ArrayList<>();
        for (int i = chats.size() - 1; i >= 0; i--) {
            JsonObject c = chats.get(i);
            boolean mine = str(c, "from").equals(me) && str(c, "to").equals(other);
            boolean theirs = str(c, "from").equals(other) && str(c, "to").equals(me);
            if (mine || theirs) {
                if (theirs) {
                    c.addProperty("read", 1);
                }
                JsonObject u = user(str(c, "from"));
                JsonObject o = new JsonObject();
                o.addProperty("id", str(c, "id"));
                o.addProperty("content", str(c, "content"));
                o.addProperty("time", str(c, "time"));
                o.addProperty("is_admin", mine ? "1" : "0");
                o.addProperty("uid", str(c, "from"));
                o.addProperty("username", str(u, "name"));
                o.addProperty("avatar", avatar(u));
                list.add(o);
            }
        }
        return list;
    }

    private JsonObject sendChat(String me, String to, String content) {
        if (me.isEmpty()) {
            return fail("请先登录");
        }
        if (user(to) == null) {
            return fail("用户不存在");
        }
        if (content.isEmpty()) {
            // "ignore": their messages are marked read, nothing is sent
            for (JsonObject x : chats) {
                if (str(x, "from").equals(to) && str(x, "to").equals(me)) {
                    x.addProperty("read", 1);
                }
            }
            return ok(new JsonArray());
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", String.valueOf(nextId++));
        c.addProperty("from", me);
        c.addProperty("to", to);
        c.addProperty("content", content);
        c.addProperty("time", now());
        c.addProperty("read", 0);
        chats.add(c);
        return ok(new JsonArray());
    }

    // ---- JSON views of seed records

    private JsonObject video(JsonObject s, String me) {
        String vid = str(s, "vid");
        JsonObject u = user(str(s, "uid"));
        JsonObject song = song(str(s, "mp3"));
        int commentCount = where(comments, c -> str(c, "vid").equals(vid)).size();
        JsonObject o = new JsonObject();
        o.addProperty("id", str(s, "id"));
        o.addProperty("vid", vid);
        o.addProperty("title", str(s, "title"));
        o.addProperty("sorttitle", str(s, "title"));
        o.addProperty("pic", "{base}files/pic/" + vid + ".png");
        o.addProperty("recommend_pic", "{base}files/pic/" + vid + "_r.png");
        o.addProperty("uid", str(s, "uid"));
        o.addProperty("name", str(u, "name"));
        o.addProperty("avatar", avatar(u));
        o.addProperty("keyword", str(s, "keyword"));
        o.addProperty("tag", str(s, "tag"));
        o.addProperty("duration", str(s, "duration"));
        o.addProperty("degree", str(s, "degree"));
        o.addProperty("teach", str(s, "teach"));
        o.addProperty("createtime", str(s, "createtime"));
        o.addProperty("hits_total", String.valueOf(num(s, "hits")));
        o.addProperty("user_hits", String.valueOf(num(s, "hits")));
        o.addProperty("week_hits", num(s, "week_hits"));
        o.addProperty("good_total", String.valueOf(num(s, "good")));
        o.addProperty("comment_total", String.valueOf(commentCount));
        o.addProperty("videourl", "{base}files/video/" + vid + ".mp4");
        o.addProperty("mp3url", song == null ? "" : "{base}files/mp3/" + str(song, "id") + ".mp3");
        o.addProperty("mp3id", str(s, "mp3"));
        o.addProperty("siteid", "1");
        o.addProperty("type", "1");
        o.addProperty("item_type", 0);
        o.addProperty("status", "1");
        o.addProperty("width", s.has("width") ? num(s, "width") : 640);
        o.addProperty("height", s.has("height") ? num(s, "height") : 360);
        o.addProperty("example", str(s, "example"));
        o.addProperty("is_fav", !me.isEmpty() && favList(me).contains(vid) ? 1 : 0);
        o.addProperty("is_good", goods.contains(me + ">" + vid) ? "1" : "0");
        o.addProperty("isfollow", follows.contains(me + ">" + str(s, "uid")) ? "1" : "0");
        o.addProperty("video_num", where(videos, v -> str(v, "uid").equals(str(s, "uid"))).size());
        o.addProperty("related_h5_url", "{base}h5/similar");
        return o;
    }

    private JsonObject user(JsonObject s, String me) {
        String uid = str(s, "uid");
        int fans = 0;
        int following = 0;
        for (String f : follows) {
            fans += f.endsWith(">" + uid) ? 1 : 0;
            following += f.startsWith(uid + ">") ? 1 : 0;
        }
        int count = where(videos, v -> str(v, "uid").equals(uid)).size();
        JsonObject o = new JsonObject();
        o.addProperty("id", num(s, "uid"));
        o.addProperty("uid", uid);
        o.addProperty("userid", uid);
        o.addProperty("pid", num(s, "uid"));
        o.addProperty("type", "2");
        o.addProperty("name", str(s, "name"));
        o.addProperty("keyword", str(s, "name"));
        o.addProperty("avatar", avatar(s));
        o.addProperty("signature", str(s, "signature"));
        o.addProperty("sign", str(s, "signature"));
        o.addProperty("title", str(s, "name"));
        o.addProperty("content", str(s, "signature"));
        o.addProperty("level", str(s, "level"));
        o.addProperty("level_teach", num(s, "daren") == 1 ? str(s, "level") : "0");
        o.addProperty("space_pic", str(s, "space_pic"));
        o.addProperty("team", str(s, "team"));
        o.addProperty("teamid", str(s, "teamid"));
        o.addProperty("team_name", str(s, "team"));
        o.addProperty("avatar_big", avatar(s));
        o.addProperty("province", str(s, "city"));
        o.addProperty("flower_num", String.valueOf(num(s, "flowers")));
        o.addProperty("city", str(s, "city"));
        o.addProperty("fans_num", String.valueOf(fans));
        o.addProperty("follow_num", String.valueOf(following));
        o.addProperty("video_num", String.valueOf(count));
        o.addProperty("is_daren", String.valueOf(num(s, "daren")));
        o.addProperty("isfollow", follows.contains(me + ">" + uid) ? "1" : "0");
        o.addProperty("is_follow", follows.contains(me + ">" + uid) ? 1 : 0);
        o.addProperty("hasFollow", follows.contains(me + ">" + uid));
        o.addProperty("is_black", blacks.contains(me + ">" + uid) ? "1" : "0");
        return o;
    }

    /**
     * The users but me, each with the distance from the place the request gives (its lat and lon)
     * to the city the user lives in, the nearest first; with no place in the request, nobody.
     */
    private List<JsonObject> nearby(Map<String, String> p, String me) {
        List<JsonObject> list = new ArrayList<>();
        if (p(p, "lat").isEmpty() || p(p, "lon").isEmpty()) {
            return list;
        }
        double lat = Double.parseDouble(p(p, "lat"));
        double lon = Double.parseDouble(p(p, "lon"));
        Map<JsonObject, Double> km = new java.util.IdentityHashMap<>();
        for (JsonObject u : users) {
            JsonArray at = cities.has(str(u, "city")) ? cities.getAsJsonArray(str(u, "city")) : null;
            if (at != null && !str(u, "uid").equals(me)) {
                double dLat = Math.toRadians(at.get(0).getAsDouble() - lat);
                double dLon = Math.toRadians(at.get(1).getAsDouble() - lon);
                double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                        * Math.cos(Math.toRadians(at.get(0).getAsDouble())) * Math.pow(Math.sin(dLon / 2), 2);
                JsonObject o = user(u, me);
                km.put(o, 6371 * 2 * Math.asin(Math.sqrt(h)));
                list.add(o);
            }
        }
        list.sort(Comparator.comparingDouble(km::get));
        for (JsonObject o : list) {
            // as the list shows it: metres under a kilometre, else kilometres to one decimal
            double d = km.get(o);
            o.addProperty("distance", d < 1 ? Math.round(d * 1000) + "m" : String.format(Locale.US, "%.1fkm", d));
        }
        return list;
    }

    private JsonObject account(JsonObject u) {
        String token = "tk" + str(u, "uid") + "_" + Integer.toHexString(random.nextInt());
        tokens.put(token, str(u, "uid"));
        JsonObject a = new JsonObject();
        a.addProperty("uid", str(u, "uid"));
        a.addProperty("name", str(u, "name"));
        a.addProperty("avatar", avatar(u));
        a.addProperty("token", token);
        a.addProperty("expireTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000)));
        a.addProperty("openid", str(u, "openid"));
        a.addProperty("unionid", str(u, "unionid"));
        a.addProperty("id", str(u, "uid"));
        a.addProperty("mobile", str(u, "phone"));
        a.addProperty("signature", str(u, "signature"));
        a.addProperty("level", str(u, "level"));
        a.addProperty("age_range", str(u, "age_range"));
        a.addProperty("dance_level", str(u, "dance_level"));
        a.addProperty("dance_role", str(u, "dance_role"));
        return a;
    }

    private JsonObject song(JsonObject s) {
        JsonObject o = new JsonObject();
        String id = str(s, "id");
        o.addProperty("id", id);
        o.addProperty("name", str(s, "name"));
        o.addProperty("title", str(s, "name"));
        o.addProperty("team", str(s, "team"));
        o.addProperty("fans", str(s, "fans"));
        o.addProperty("tag", str(s, "tag"));
        o.addProperty("duration", str(s, "duration"));
        o.addProperty("mp3url", "{base}files/mp3/" + id + ".mp3");
        o.addProperty("path", "{base}files/mp3/" + id + ".mp3");
        o.addProperty("thumb_path", "{base}files/song/" + id + ".png");
        o.addProperty("pic", "{base}files/song/" + id + ".png");
        return o;
    }

    private List<JsonObject> songList() {
        return map(songs, this::song);
    }

    /** A song as a DanceSong row (keyword, pid, tag, content, pic, type). */
    private JsonObject danceSong(JsonObject s) {
        return danceSongRow(num(s, "id"), str(s, "name"), str(s, "id"), str(s, "tag"),
                str(s, "name") + "_" + str(s, "team"), "{base}files/song/" + str(s, "id") + ".png", 1, "0");
    }

    private static JsonObject danceSongRow(long id, String keyword, String pid, String tag, String content,
            String pic, int type, String uid) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("keyword", keyword);
        o.addProperty("pid", pid);
        o.addProperty("tag", tag);
        o.addProperty("content", content);
        o.addProperty("pic", pic);
        o.addProperty("type", type);
        o.addProperty("uid", uid);
        return o;
    }

    /**
     * The videos of a dancer or a song (pid: a uid or a song id), one page under "lists", with the
     * dancer's or song's details under "info": index "1" (the newest tab) the newest first, else
     * the most played first.
     */
    private JsonObject talent(Map<String, String> p, String me) {
        String pid = p(p, "pid");
        JsonObject page = page(sorted(videos(pidVideos(p), me), "1".equals(p(p, "index")) ? "createtime" : "hits_total"), p);
        JsonObject u = user(pid);
        JsonObject s = song(pid);
        JsonObject info = new JsonObject();
        info.addProperty("pid", pid);
        info.addProperty("keyword", u != null ? str(u, "name") : s != null ? str(s, "name") : "");
        info.addProperty("pic", u != null ? avatar(u) : s != null ? "{base}files/song/" + pid + ".png" : "");
        info.addProperty("active_url", "");
        JsonObject d = new JsonObject();
        d.add("info", info);
        d.add("lists", page.get("datas"));
        page.add("datas", d);
        return page;
    }

    /** The videos of a dancer or a song (pid: a uid or a song id) holding the key or tag. */
    private List<JsonObject> pidVideos(Map<String, String> p) {
        String pid = p(p, "pid");
        return where(search(videos, p(p, "key", "tag")), v -> str(v, "mp3").equals(pid) || str(v, "uid").equals(pid));
    }

    /** The dancers (daren 1) among the users as DanceSong rows of the dancer list. */
    private List<JsonObject> darens(List<JsonObject> candidates) {
        return map(where(candidates, u -> num(u, "daren") == 1), u -> danceSongRow(num(u, "uid"), str(u, "name"),
                str(u, "uid"), str(u, "city"), str(u, "signature"), avatar(u), 2, str(u, "uid")));
    }

    private JsonObject comment(JsonObject c) {
        JsonObject u = user(str(c, "uid"));
        JsonObject o = c.deepCopy();
        o.addProperty("cid", str(c, "id"));
        o.addProperty("name", str(u, "name"));
        o.addProperty("avatar", avatar(u));
        o.addProperty("createtime", str(c, "time"));
        return o;
    }

    private JsonObject point(JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("cent", str(u, "cent").isEmpty() ? "0" : str(u, "cent"));
        o.addProperty("content", "积分 " + (str(u, "cent").isEmpty() ? "0" : str(u, "cent")));
        o.addProperty("url", "{base}h5/cent/" + str(u, "uid"));
        return o;
    }

    private JsonArray tagList() {
        JsonArray a = new JsonArray();
        int pos = 0;
        for (JsonObject t : tags) {
            JsonObject o = tag(t, pos++);
            JsonArray subs = new JsonArray();
            int subPos = 0;
            for (JsonElement e : array(t, "sub")) {
                JsonObject s = tag(e.getAsJsonObject(), subPos++);
                s.addProperty("color", str(t, "color"));
                s.addProperty("background_img", "{base}files/tag/" + str(s, "id") + ".png");
                subs.add(s);
            }
            o.add("subTags", subs);
            a.add(o);
        }
        return a;
    }

    /** Filter options of the tutorial library: the tags as categories, the degrees the teaching videos have. */
    private JsonObject tutorialFilters() {
        JsonObject d = new JsonObject();
        JsonArray category = new JsonArray();
        for (JsonObject t : tags) {
            JsonObject o = new JsonObject();
            o.addProperty("id", str(t, "id"));
            o.addProperty("name", str(t, "name"));
            category.add(o);
        }
        Set<String> degrees = new LinkedHashSet<>();
        for (JsonObject v : videos) {
            if ("1".equals(str(v, "teach")) && !str(v, "degree").isEmpty()) {
                degrees.add(str(v, "degree"));
            }
        }
        JsonArray degree = new JsonArray();
        for (String name : degrees) {
            JsonObject o = new JsonObject();
            o.addProperty("id", name);
            o.addProperty("name", name);
            degree.add(o);
        }
        d.add("category", category);
        d.add("degree", degree);
        d.add("genre", new JsonArray());
        return d;
    }

    private JsonArray flatTags() {
        JsonArray a = new JsonArray();
        int pos = 0;
        for (JsonObject t : tags) {
            a.add(tag(t, pos++));
        }
        return a;
    }

    private JsonObject tag(JsonObject t, int position) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(t, "id"));
        o.addProperty("name", str(t, "name"));
        o.addProperty("color", str(t, "color"));
        o.addProperty("background", "#FFFFFF");
        o.addProperty("style", "0");
        o.addProperty("position", String.valueOf(position));
        o.addProperty("pic", "{base}files/tag/" + str(t, "id") + ".png");
        return o;
    }

    private JsonObject hotSearch() {
        JsonObject d = new JsonObject();
        d.add("hot_search", keywords(hotSearch));
        d.add("hot_keyword", keywords(hotKeyword));
        d.addProperty("feedback_url", feedbackUrl);
        return d;
    }

    private static JsonArray keywords(List<String> words) {
        JsonArray a = new JsonArray();
        for (String w : words) {
            JsonObject o = new JsonObject();
            o.addProperty("keyword", w);
            a.add(o);
        }
        return a;
    }

    /** Songs (type 1) and users (type 2) whose name holds the key. */
    private JsonArray suggest(String key) {
        JsonArray a = new JsonArray();
        if (key.isEmpty()) {
            return a;
        }
        for (JsonObject s : search(songs, key)) {
            JsonObject o = new JsonObject();
            o.addProperty("pid", str(s, "id"));
            o.addProperty("keyword", str(s, "name"));
            o.addProperty("type", "1");
            o.addProperty("uid", "0");
            o.addProperty("pic", "{base}files/song/" + str(s, "id") + ".png");
            a.add(o);
        }
        for (JsonObject u : search(users, key)) {
            JsonObject o = new JsonObject();
            o.addProperty("pid", "0");
            o.addProperty("keyword", str(u, "name"));
            o.addProperty("type", "2");
            o.addProperty("uid", str(u, "uid"));
            o.addProperty("pic", avatar(u));
            a.add(o);
        }
        return a;
    }

    /** The home page: the section list, each section's first videos under its index, and banners. */
    private JsonObject homeIndex(String me) {
        JsonObject d = new JsonObject();
        JsonArray list = new JsonArray();
        for (JsonObject section : homeSections) {
            JsonObject o = new JsonObject();
            List<JsonObject> items = section(section, me);
            List<JsonObject> first = items.subList(0, Math.min(items.size(), pageSize));
            o.addProperty("index", str(section, "index"));
            o.addProperty("title", str(section, "title"));
            o.addProperty("more", items.size() > first.size() ? 1 : 0);
            o.addProperty("buttom", num(section, "buttom_open") > 0 ? 1 : 0);
            o.addProperty("buttom_open", num(section, "buttom_open"));
            o.addProperty("buttom_name", str(section, "buttom_name"));
            o.addProperty("endid", first.isEmpty() ? "" : str(first.get(first.size() - 1), "id"));
            list.add(o);
            d.add(str(section, "index"), toArray(first));
        }
        d.add("index_list", list);
        JsonArray banner = new JsonArray();
        for (JsonObject b : banners) {
            banner.add(b.deepCopy());
        }
        d.add("banner", banner);
        // the teaching courses' part shows when there are teaching videos
        d.addProperty("courses_news", where(videos, v -> "1".equals(str(v, "teach"))).isEmpty() ? 0 : 1);
        return d;
    }

    /** All videos of a home section: teaching ones or all, sorted by the section's field. */
    private List<JsonObject> section(JsonObject section, String me) {
        List<JsonObject> list = where(videos, v -> str(section, "teach").isEmpty() || str(section, "teach").equals(str(v, "teach")));
        String sort = str(section, "sort");
        return sort.isEmpty() ? videos(list, me) : sorted(videos(list, me), "hits".equals(sort) ? "hits_total" : sort);
    }

    /** A song as a short-video music item, with is_fav for the caller. */
    private JsonObject tinySong(JsonObject s, String me) {
        JsonObject o = song(s);
        o.addProperty("is_fav", songFavs.contains(me + ">" + str(s, "id")) ? 1 : 0);
        // the short-video song list counts the length in seconds ("04:45" is 285)
        String[] mmss = str(s, "duration").split(":");
        o.addProperty("duration", mmss.length == 2 ? Integer.parseInt(mmss[0]) * 60 + Integer.parseInt(mmss[1]) : 0);
        o.addProperty("genre", 1);
        o.addProperty("showType", "2");
        return o;
    }

    /** A theme (activity) as its page shows it: title, description, cover, how many people danced to it, share link. */
    private JsonObject activeInfo(JsonObject a) {
        JsonObject o = a.deepCopy();
        Set<String> people = new LinkedHashSet<>();
        for (JsonObject v : search(liteVideos, str(a, "key"))) {
            people.add(str(v, "uid"));
        }
        o.addProperty("title", str(a, "name"));
        o.addProperty("content", str(a, "desc"));
        o.addProperty("pic", str(a, "coverpath"));
        o.addProperty("num", String.valueOf(people.size()));
        o.addProperty("share_url", "{base}active/" + str(a, "id"));
        return o;
    }

    // ---- paging, search and lookups

    /**
     * One page of items: after the item whose id is "endid" when that is given (not "0"), else page
     * "page" (1-based) of a fixed size. Past the end the list is empty.
     */
    private JsonObject page(List<JsonObject> items, Map<String, String> p) {
        return page(items, p, pageSize);
    }

    private JsonObject page(List<JsonObject> items, Map<String, String> p, int pageSize) {
        String endid = p(p, "endid");
        int from = 0;
        if (!endid.isEmpty() && !"0".equals(endid)) {
            from = items.size();
            for (int i = 0; i < items.size(); i++) {
                if (endid.equals(str(items.get(i), "id")) || endid.equals(str(items.get(i), "vid"))) {
                    from = i + 1;
                    break;
                }
            }
        } else {
            int page = 1;
            try {
                page = Math.max(1, Integer.parseInt(p(p, "page")));
            } catch (NumberFormatException ignored) {
                // no page: the first one
            }
            from = Math.min(items.size(), (page - 1) * pageSize);
        }
        List<JsonObject> slice = items.subList(from, Math.min(items.size(), from + pageSize));
        String last = slice.isEmpty() ? "" : str(slice.get(slice.size() - 1), "id");
        return reply(OK, "", toArray(slice), pageSize, last);
    }

    /** Records whose text fields hold the key; "_" counts as a space (the app sends spaces as "_"). */
    private List<JsonObject> search(List<JsonObject> list, String key) {
        String k = key.replace('_', ' ').trim().toLowerCase(Locale.ROOT);
        if (k.isEmpty()) {
            return new ArrayList<>(list);
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) {
            String text = str(o, "title") + " " + str(o, "name") + " " + str(o, "keyword") + " " + str(o, "tag")
                    + " " + str(o, "team") + " " + str(user(str(o, "uid")), "name") + " " + str(song(str(o, "mp3")), "name");
            if (text.toLowerCase(Locale.ROOT).contains(k)) {
                out.add(o);
            }
        }
        return out;
    }

    /** The rows that pass the test, in their order. */
    private static List<JsonObject> where(List<JsonObject> rows, java.util.function.Predicate<JsonObject> test) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject row : rows) {
            if (test.test(row)) {
                list.add(row);
            }
        }
        return list;
    }

    /** Each row made into another, in their order. */
    private static List<JsonObject> map(List<JsonObject> rows, java.util.function.Function<JsonObject, JsonObject> f) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject row : rows) {
            list.add(f.apply(row));
        }
        return list;
    }

    private List<JsonObject> users(List<JsonObject> seedUsers, String me) {
        return map(seedUsers, u -> user(u, me));
    }

    private List<JsonObject> videos(List<JsonObject> seedVideos, String me) {
        return map(seedVideos, v -> video(v, me));
    }

    /** Copy sorted by a field, largest first (numbers by value, other text by text). */
    private static List<JsonObject> sorted(List<JsonObject> list, final String field) {
        List<JsonObject> out = new ArrayList<>(list);
        Collections.sort(out, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                String x = str(a, field);
                String y = str(b, field);
                if (x.matches("\\d+") && y.matches("\\d+")) {
                    return Long.compare(Long.parseLong(y), Long.parseLong(x));
                }
                return y.compareTo(x);
            }
        });
        return out;
    }

    private JsonObject newUser(String name, String avatar) {
        JsonObject u = new JsonObject();
        u.addProperty("uid", String.valueOf(nextId++));
        u.addProperty("name", name);
        u.addProperty("avatar", avatar);
        u.addProperty("daren", 0);
        u.addProperty("level", "1");
        u.addProperty("cent", "0");
        users.add(u);
        return u;
    }

    private JsonObject message(String to, String from, String type, String vid, String content) {
        if (to.isEmpty() || to.equals(from)) {
            return null;
        }
        JsonObject m = new JsonObject();
        m.addProperty("id", String.valueOf(nextId++));
        m.addProperty("touid", to);
        m.addProperty("fromuid", from);
        m.addProperty("type", type);
        m.addProperty("vid", vid);
        m.addProperty("content", content);
        m.addProperty("time", now());
        messages.add(m);
        return m;
    }

    /** The caller: the user a login token names, else the "uid" parameter. */
    private String me(Map<String, String> p) {
        String uid = tokens.get(p(p, "token"));
        if (uid == null) {
            uid = p(p, "uid");
        }
        return "0".equals(uid) ? "" : uid;
    }

    private String avatar(JsonObject u) {
        if (u == null) {
            return "";
        }
        String a = str(u, "avatar");
        return a.isEmpty() ? "{base}files/avatar/" + str(u, "uid") + ".png" : a;
    }

    private JsonObject user(String uid) {
        return find(users, "uid", uid);
    }

    private JsonObject video(String vidOrId) {
        JsonObject v = find(videos, "vid", vidOrId);
        v = v != null ? v : find(videos, "id", vidOrId);
        v = v != null ? v : find(liteVideos, "vid", vidOrId);
        return v != null ? v : find(liteVideos, "id", vidOrId);
    }

    private JsonObject song(String id) {
        return find(songs, "id", id);
    }

    private List<String> favList(String uid) {
        return favs.computeIfAbsent(uid, k -> new ArrayList<>());
    }

    private static JsonObject find(List<JsonObject> list, String field, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (JsonObject o : list) {
            if (value.equals(str(o, field))) {
                return o;
            }
        }
        return null;
    }

    private static JsonObject ok(JsonElement datas) {
        return reply(OK, "", datas, 0, "");
    }

    private static JsonObject fail(String msg) {
        return reply(FAIL, msg, JsonNull.INSTANCE, 0, "");
    }

    private static JsonObject reply(int code, String msg, JsonElement datas, int pagesize, String endid) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        r.add("datas", datas);
        r.addProperty("pagesize", pagesize);
        r.addProperty("endid", endid);
        return r;
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            a.add(o);
        }
        return a;
    }

    /** The first non-empty value among the keys, or "". */
    private static String p(Map<String, String> p, String... keys) {
        for (String k : keys) {
            String v = p.get(k);
            if (v != null && !v.isEmpty()) {
                return v;
            }
        }
        return "";
    }

    private static String str(JsonObject o, String k) {
        if (o == null || !o.has(k) || o.get(k).isJsonNull()) {
            return "";
        }
        return o.get(k).getAsString();
    }

    private static long num(JsonObject o, String k) {
        try {
            return Long.parseLong(str(o, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject obj(JsonObject o, String k) {
        return o.has(k) ? o.getAsJsonObject(k) : new JsonObject();
    }

    private static JsonArray array(JsonObject o, String k) {
        return o.has(k) ? o.getAsJsonArray(k) : new JsonArray();
    }

    private static List<JsonObject> list(JsonObject o, String k) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array(o, k)) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static List<String> strings(JsonObject o, String k) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : array(o, k)) {
            list.add(e.getAsString());
        }
        return list;
    }

    private static String pair(JsonElement e) {
        return e.getAsJsonArray().get(0).getAsString() + ">" + e.getAsJsonArray().get(1).getAsString();
    }

    /** Positive when version a is newer than b ("1.10.0" is newer than "1.9"). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int m = i < x.length ? parseInt(x[i]) : 0;
            int n = i < y.length ? parseInt(y[i]) : 0;
            if (m != n) {
                return Integer.compare(m, n);
            }
        }
        return 0;
    }

    private static int parseInt(String s) {
        String digits = s.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
