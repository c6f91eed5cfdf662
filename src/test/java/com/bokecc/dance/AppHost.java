package com.bokecc.dance;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.bokecc.dance.activity.SplashActivity;
import com.ixdatia.datasdk.app.ApiClient;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host's part for the start command and the tests: the stand-in server on 127.0.0.1 with the app
 * pointed at it before the app starts, launching the activities the app starts, finishing those it finishes,
 * and user steps. Steps: tap ID_OR_TEXT | type ID TEXT | back | wait SECONDS | start CLASS [key=value ...] | offline | online
 * (start: key:bool=true gives a boolean extra, key:MODEL_CLASS={json} a model another screen would hand over)
 * | allow (the permission dialog's allow) | ime ID (the keyboard's action key) | scroll ID [N] (drag the view up N times)
 * | pull ID (drag the view down: pull to refresh) | press ID_OR_TEXT (a long press)
 * | media URL_OR_PATH DURATION_MS (the device's decoder: the player can open that source; a relative path is on the server)
 * | touch ID_OR_TEXT [N [FX FY]] (N quick finger taps, 100 ms apart, on the view, at FX,FY of its width and height, else
 *   its middle: a double tap is "touch X 2")
 * | sms ID PHONE (types the verification code the server texted to PHONE into the field)
 * | wechat install|auth CODE|auth cancel|auth denied|share ok|share cancel (the device's WeChat and its answers)
 * | qq install|auth ID|auth cancel|auth fail (the device's QQ and its answer to the app's sign-in: QQ user ID lets it in)
 * | video DURATION_MS (the decoder opens the VideoView on screen) | link URL (a link in the web page on screen is followed)
 * | wxpay ERRCODE PREPAYID (WeChat returns a pay result) | notification tap|swipe (the latest notification)
 * | gallery WxH (the gallery answers the app's pick with a WxH picture) | camera WxH (the camera takes a WxH photo)
 * | location LAT LON | location off (the device's location fix; its geocoder names the place: DeviceGeocoder) | open URI (the system opens a link of the app)
 * ("start" of a service starts it, of a receiver sends it the intent: a push, a notification swiped away)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = DeviceGeocoder.class)
@org.robolectric.annotation.experimental.LazyApplication(org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON)
public abstract class AppHost {

    protected static StubServer server;
    /** WeChat's signing certificate, which the WeChat SDK checks on the installed app. */
    private static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";
    protected final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private final Set<ServiceConnection> connected = new HashSet<>();
    private int shot;
    /** The media the device can decode (the "media" step), by source. */
    private final Map<String, ShadowMediaPlayer.MediaInfo> media = new HashMap<>();
    private String lastToast;
    private final java.util.Set<Integer> shownNotices = new java.util.HashSet<>();
    /** The last intent the app sent out of itself (to a gallery, a camera), and the screen that sent it. */
    protected Intent leftWith;
    private Activity leftFrom;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        ApiClient.resetBaseUrl(server.getBaseUrl());
        com.bokecc.basic.social.WeixinLogin.weixinApiBaseUrl = server.getBaseUrl();
        com.tencent.connect.UserInfo.graphBaseUrl = server.getBaseUrl();
        com.bokecc.dance.update.SoLoadTask.soZipUrl = server.getBaseUrl() + "files/ijkplayer.zip";
    }

    /** The device's shared storage: one folder for the whole run, as the app keeps its paths while it runs; each test finds it empty. */
    private static File storage;

    /** The device: its id, its shared storage mounted, 32 GB with 8 GB free, the primary storage volume. */
    @Before
    public void device() {
        // the device's own id, which the system gives every device (the app starts after this: it loads lazily)
        android.provider.Settings.Secure.putString(null, android.provider.Settings.Secure.ANDROID_ID, "5e1c0a7d93b2f468");
        if (storage == null) storage = Environment.getExternalStorageDirectory();
        empty(storage);
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the display draws a frame every 16 ms of app time (not at once, which never lets an endless animation rest)
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        ShadowStatFs.registerStats(storage, 8 << 20, 2 << 20, 2 << 20);
        shadowOf(app().getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("emulated", storage,
                "内部存储", android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
    }

    private static void empty(File dir) {
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (f.isDirectory()) empty(f);
            f.delete();
        }
    }

    /** Starts the app as the launcher does and lets the splash run its course. */
    protected void startApp() {
        if (processEnded) {
            // a new process: the Application's start task reads the download records back from storage (SdkManager.init);
            // the rest of its onCreate registers with the one Application object the host keeps, so it is not run twice
            com.bokecc.dance.update.TaskExecutor.executeTask(((com.bokecc.dance.app.GlobalApplication) app()).new SdkInitTask(app()), "");
            processEnded = false;
        }
        launch(new Intent(Intent.ACTION_MAIN).setClassName(app().getPackageName(), SplashActivity.class.getName()));
        settle(3);
    }

    private boolean processEnded;

    /** The process ends: every activity still alive is stopped and destroyed. */
    @After
    public void endProcess() {
        processEnded = true;
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).pause().stop().destroy();
        }
        stack.clear();
        for (ServiceController<? extends Service> c : services.values()) {
            if (!shadowOf(c.get()).isStoppedBySelf()) c.destroy();
        }
        services.clear();
        ApiClient.resetBaseUrl(server.getBaseUrl());
        // the next process starts with nothing in memory: the account is read from storage again, the
        // file provider's roots are those of the next device
        forget(com.bokecc.basic.utils.AccountManager.class, "account");
        forget(android.support.v4.content.FileProvider.class, "sCache");
        // nor the short-video player's open database of seen dancers and the videos it counted
        forget(com.bokecc.dance.greendao.helper.UserVideoDbHelper.class, "daoSession");
        forget(com.bokecc.dance.player.views.PlayerPanel.class, "COUNTED_VIDS");
        // nor the download records it held
        forget(com.bokecc.dance.sdk.DownloadDbManager.class, "downloadCache");
    }

    private static void forget(Class<?> cls, String staticField) {
        try {
            java.lang.reflect.Field f = cls.getDeclaredField(staticField);
            f.setAccessible(true);
            if (f.get(null) instanceof Map) {
                ((Map<?, ?>) f.get(null)).clear();
            } else if (f.get(null) instanceof java.util.Collection) {
                ((java.util.Collection<?>) f.get(null)).clear();
            } else {
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    protected void step(String step) {
        String[] p = step.split("\\s+", 3);
        switch (p[0]) {
            case "tap":
                View v = find(step.substring(4).trim());
                if (v == null) throw new AssertionError("no view " + step);
                // a touch goes up to the nearest view that takes clicks; on a list's row the list reports the item click
                while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
                if (!v.isClickable() && v.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int row = list.getPositionForView(v);
                    list.performItemClick(v, row, list.getItemIdAtPosition(row));
                } else {
                    v.performClick();
                }
                break;
            case "allow": {
                // the user allows what the system's permission dialog asks of the screen on top
                ShadowActivity.PermissionsRequest asked = shadowOf(top()).getLastRequestedPermission();
                shadowOf(app()).grantPermissions(asked.requestedPermissions);
                top().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
                break;
            }
            case "ime": {
                // the keyboard's action key (search, go, done...) for the field
                TextView field = (TextView) find(p[1]);
                field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
                break;
            }
            case "scroll": {
                // a finger drags the view up by most of its height, slowly (no fling), N times, from its last shown row at most
                View view = find(p[1]);
                for (int n = p.length > 2 ? Integer.parseInt(p[2]) : 1; n > 0; n--) {
                    drag(view);
                    settle(0.5);
                }
                break;
            }
            case "pull": {
                // a finger drags the view down by most of its height and lets go (pull to refresh)
                View view = find(p[1]);
                drag(view, 0.1f, 0.9f);
                // the device draws frames meanwhile: the refresh spinner's view animation runs on them
                for (int i = 0; i < 10; i++) {
                    frame();
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                }
                break;
            }
            case "press": {
                // a long press on the view
                View view = find(step.substring(6).trim());
                if (view == null) throw new AssertionError("no view " + step);
                view.performLongClick();
                break;
            }
            case "type":
                ((EditText) find(p[1])).setText(p.length > 2 ? p[2] : "");
                break;
            case "back":
                top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "wait":
                settle(Double.parseDouble(p[1]), true);
                return;
            case "start":
                Intent intent = new Intent().setClassName(app().getPackageName(), p[1]);
                for (String kv : p.length > 2 ? p[2].split("\\s+") : new String[0]) {
                    int eq = kv.indexOf('=');
                    String key = kv.substring(0, eq);
                    int c = key.indexOf(':');
                    if (c < 0 || !key.endsWith(":bool") && key.indexOf('.', c) < 0) { // a plain key may hold ':' too
                        intent.putExtra(key, kv.substring(eq + 1));
                    } else if (key.endsWith(":bool")) {
                        intent.putExtra(key.substring(0, c), Boolean.parseBoolean(kv.substring(eq + 1)));
                    } else { // key:CLASS={json}: a model of the app, as another screen hands it over
                        try {
                            intent.putExtra(key.substring(0, c), (java.io.Serializable) new com.google.gson.Gson().fromJson(kv.substring(eq + 1), Class.forName(key.substring(c + 1))));
                        } catch (ClassNotFoundException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
                deliver(intent);
                break;
            case "open":
                // the system opens a link of the app's scheme (a VIEW intent) with the screen whose filter takes it
                launch(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(p[1])));
                break;
            case "video": {
                // the device's decoder opens the video on screen, p[1] ms long; it ends once that time has played
                ShadowVideoView video = shadowOf((VideoView) byClass(top().getWindow().getDecorView(), VideoView.class));
                video.setDuration(Integer.parseInt(p[1]));
                if (video.getOnPreparedListener() != null) video.getOnPreparedListener().onPrepared(null);
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (video.getCurrentVideoState() == ShadowVideoView.START && video.getOnCompletionListener() != null) video.getOnCompletionListener().onCompletion(null);
                }, Integer.parseInt(p[1]));
                break;
            }
            case "sms":
                // the text message the phone got: the user types its verification code into the field
                ((EditText) find(p[1])).setText(StubServer.verifyCode(p[2]));
                break;
            case "wechat": {
                // the device's WeChat: "install" puts it on the device; "auth CODE|cancel|denied" and "share ok|cancel"
                // hand its answer to the app's last request back to the app's entry activity
                if (p[1].equals("install")) {
                    android.content.pm.PackageInfo wx = new android.content.pm.PackageInfo();
                    wx.packageName = "com.tencent.mm";
                    wx.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature(WECHAT_CERT)};
                    shadowOf(app().getPackageManager()).installPackage(wx);
                    // its "send to a friend" screen, which takes the files other apps send
                    ComponentName send = new ComponentName(wx.packageName, "com.tencent.mm.ui.tools.ShareImgUI");
                    android.content.IntentFilter filter = android.content.IntentFilter.create(Intent.ACTION_SEND, "*/*");
                    filter.addCategory(Intent.CATEGORY_DEFAULT);
                    shadowOf(app().getPackageManager()).addActivityIfNotPresent(send);
                    shadowOf(app().getPackageManager()).addIntentFilterForActivity(send, filter);
                    return;
                }
                BaseResp resp = p[1].equals("share") ? new com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Resp() : new com.tencent.mm.opensdk.modelmsg.SendAuth.Resp();
                resp.errCode = p[2].equals("cancel") ? BaseResp.ErrCode.ERR_USER_CANCEL : p[2].equals("denied") ? BaseResp.ErrCode.ERR_AUTH_DENIED : BaseResp.ErrCode.ERR_OK;
                if (resp instanceof com.tencent.mm.opensdk.modelmsg.SendAuth.Resp && resp.errCode == 0) {
                    ((com.tencent.mm.opensdk.modelmsg.SendAuth.Resp) resp).code = p[2];
                }
                launch(fromWeChat(resp, app().getPackageName() + ".wxapi.WXEntryActivity"));
                break;
            }
            case "qq": {
                // the device's QQ: "install" puts it on the device; "auth ID|cancel|fail" is its sign-in screen's answer to
                // the app (QQ user ID lets the app in, the user backs out, QQ refuses), handed back to the screen that asked
                if (p[1].equals("install")) {
                    android.content.pm.PackageInfo qq = new android.content.pm.PackageInfo();
                    qq.packageName = "com.tencent.mobileqq";
                    shadowOf(app().getPackageManager()).installPackage(qq);
                    return;
                }
                Intent answer = p[2].equals("cancel") ? null : new Intent().putExtra("key_response", p[2].equals("fail")
                        ? "{\"ret\":110406,\"msg\":\"user refused the app\"}" : server.qqAuthorize(leftWith.getStringExtra("client_id"), p[2]));
                giveResult(leftFrom, leftWith, answer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
                break;
            }
            case "notification": {
                // the user taps (tap) or swipes away (swipe) the latest notification; either removes it
                StatusBarNotification[] active = notifications().getActiveNotifications();
                StatusBarNotification n = active[active.length - 1];
                notifications().cancel(n.getId());
                PendingIntent pi = p[1].equals("tap") ? n.getNotification().contentIntent : n.getNotification().deleteIntent;
                deliver(shadowOf(pi).getSavedIntent());
                break;
            }
            case "link": {
                // the user follows a link in the web page on screen: the page's client decides, else the page loads it
                android.webkit.WebView page = (android.webkit.WebView) byClass(top().getWindow().getDecorView(), android.webkit.WebView.class);
                if (!shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, p[1])) page.loadUrl(p[1]);
                break;
            }
            case "wxpay": {
                // WeChat hands the pay result (error code, prepay id) back to the app's pay entry
                PayResp resp = new PayResp();
                resp.errCode = Integer.parseInt(p[1]);
                resp.prepayId = p.length > 2 ? p[2] : "";
                launch(fromWeChat(resp, app().getPackageName() + ".wxapi.WXPayEntryActivity"));
                break;
            }
            case "gallery":
            case "camera": {
                // the gallery hands back a picture of WxH pixels it holds; the camera takes one into the file the app named
                String[] size = p[1].split("x");
                Bitmap picture = Bitmap.createBitmap(Integer.parseInt(size[0]), Integer.parseInt(size[1]), Bitmap.Config.ARGB_8888);
                picture.eraseColor(0xff3ba5f9);
                Intent data = null;
                try {
                    if (p[0].equals("gallery")) {
                        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "IMG_" + shot + ".png");
                        file.getParentFile().mkdirs();
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
                        }
                        data = new Intent().setData(android.net.Uri.fromFile(file));
                    } else {
                        android.net.Uri output = leftWith.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
                        try (java.io.OutputStream out = app().getContentResolver().openOutputStream(output)) {
                            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        }
                    }
                } catch (java.io.IOException e) {
                    throw new RuntimeException(e);
                }
                giveResult(leftFrom, leftWith, Activity.RESULT_OK, data);
                break;
            }
            case "location": {
                // the device's location services: "location LAT LON" has a fix there, "location off" is switched off;
                // the device's geocoder (DeviceGeocoder) names the place of a fix
                android.location.LocationManager lm = (android.location.LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
                shadowOf(lm).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, !p[1].equals("off"));
                shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, !p[1].equals("off"));
                if (!p[1].equals("off")) {
                    android.location.Location fix = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
                    fix.setLatitude(Double.parseDouble(p[1]));
                    fix.setLongitude(Double.parseDouble(p[2]));
                    fix.setTime(System.currentTimeMillis());
                    shadowOf(lm).simulateLocation(fix);
                }
                return;
            }
            case "touch":
                View t = find(p[1]);
                if (t == null) throw new AssertionError("no view " + step);
                int[] at = new int[2];
                t.getLocationInWindow(at);
                String[] q = step.split("\\s+");
                float x = at[0] + t.getWidth() * (q.length > 3 ? Float.parseFloat(q[3]) : 0.5f);
                float y = at[1] + t.getHeight() * (q.length > 4 ? Float.parseFloat(q[4]) : 0.5f);
                for (int i = 0; i < (q.length > 2 ? Integer.parseInt(q[2]) : 1); i++) {
                    long now = android.os.SystemClock.uptimeMillis();
                    top().getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                    top().getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                }
                // a second for the screen to answer the touch, the device drawing frames meanwhile (view animations run
                // on them; a controls bar hides again after a few seconds)
                for (int i = 0; i < 10; i++) {
                    frame();
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                }
                settle(0.1);
                return;
            case "media": {
                String src = p[1].startsWith("/") || p[1].contains("://") ? p[1] : server.getBaseUrl() + p[1];
                ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(Integer.parseInt(p[2]), 500);
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(src), info);
                // the decoder also knows that media by its bytes when it comes another way (a proxy, a downloaded copy)
                media.put(src, info);
                ShadowMediaPlayer.setMediaInfoProvider(this::decode);
                return;
            }
            case "offline":
            case "online":
                ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
                boolean online = p[0].equals("online");
                shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
                // With no network, requests fail too: a closed port on this machine.
                ApiClient.resetBaseUrl(online ? server.getBaseUrl() : "http://127.0.0.1:1/");
                return;
            default:
                throw new AssertionError("unknown step " + step);
        }
        settle(1);
    }

    /** The device's decoder reading a source it was not told of: media it knows, come another way, known by its first bytes. */
    private ShadowMediaPlayer.MediaInfo decode(DataSource source) {
        try {
            java.lang.reflect.Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            byte[] head = head((String) f.get(source));
            for (Map.Entry<String, ShadowMediaPlayer.MediaInfo> known : media.entrySet()) {
                try {
                    if (java.util.Arrays.equals(head, head(known.getKey()))) return known.getValue();
                } catch (java.io.IOException e) {
                    // that one is not there (yet)
                }
            }
        } catch (Exception e) {
            // not readable: not playable
        }
        return null;
    }

    private byte[] head(String source) throws java.io.IOException {
        try (java.io.InputStream in = source.contains("://") ? new java.net.URL(source).openStream() : new java.io.FileInputStream(source)) {
            byte[] head = new byte[512];
            int n = 0;
            for (int r; n < head.length && (r = in.read(head, n, head.length - n)) > 0; ) n += r;
            return java.util.Arrays.copyOf(head, n);
        }
    }

    /** A drag up by most of the view's height, from 90% down it or from the last shown row when the rows end higher (a short list). */
    private void drag(View view) {
        View rows = byClass(view, AdapterView.class);
        if (rows == null) rows = byClass(view, android.support.v7.widget.RecyclerView.class);
        float from = 0.9f;
        if (rows != null && ((ViewGroup) rows).getChildCount() > 0 && view.getHeight() > 0) {
            View last = ((ViewGroup) rows).getChildAt(((ViewGroup) rows).getChildCount() - 1);
            int[] row = new int[2];
            int[] top = new int[2];
            last.getLocationInWindow(row);
            view.getLocationInWindow(top);
            from = Math.min(from, (row[1] - top[1] + last.getHeight() / 2f) / view.getHeight());
        }
        drag(view, from, from - 0.8f);
    }

    /** One frame of the screen on top, drawn at the current time, as the device's display does. */
    private void frame() {
        View root = top().getWindow().getDecorView();
        if (root.getWidth() == 0) return;
        org.robolectric.util.ReflectionHelpers.setField(org.robolectric.util.ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** A slow drag from one height to another, as fractions of the view's height. */
    protected void drag(View view, float fromPart, float toPart) {
        float x = view.getWidth() / 2f;
        float from = view.getHeight() * fromPart;
        float to = view.getHeight() * toPart;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 100, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 1500, MotionEvent.ACTION_UP, x, to, 0));
    }

    /** Runs the main looper for the given seconds of app time, letting network replies arrive, and launches started activities. */
    protected void settle(double seconds) {
        settle(seconds, false);
    }

    /** Lets app time pass until the condition holds (at most about a minute of real time). */
    protected void settleUntil(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 120 && !done.getAsBoolean(); i++) settle(0.5);
    }

    /** With appTime just that much app time passes, as on a device (the wall clock runs slower meanwhile); else it runs 100 ms a turn for those wall seconds. */
    protected void settle(double seconds, boolean appTime) {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        long appEnd = SystemClock.uptimeMillis() + (long) (seconds * 1000);
        // a screen that came up (or back) in the last turn is drawn, a frame at least, before the user can touch it
        boolean cameUp = false;
        int extraTurns = 10;
        do {
            long turn = appTime ? Math.min(100, appEnd - SystemClock.uptimeMillis()) : 100;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(cameUp ? Math.max(16, turn) : turn));
            // the shadow hands out the most recent start first: launch and run them in the order they were started
            List<Intent> started = new ArrayList<>();
            Intent next;
            while ((next = shadowOf(app()).getNextStartedActivity()) != null) started.add(0, next);
            for (Intent i : started) launch(i);
            cameUp = !started.isEmpty();
            started.clear();
            while ((next = shadowOf(app()).getNextStartedService()) != null) started.add(0, next);
            for (Intent i : started) runService(i);
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    ActivityController<? extends Activity> c = stack.remove(i);
                    c.pause().stop().destroy();
                    if (!stack.isEmpty() && i == stack.size()) {
                        // the screen below gets the finished one's result if it started it for one
                        stack.get(i - 1).restart();
                        giveResult(stack.get(i - 1).get(), c.get().getIntent(), shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                        stack.get(i - 1).resume();
                        cameUp = true;
                    }
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while ((appTime ? SystemClock.uptimeMillis() < appEnd : System.nanoTime() < end) || cameUp && --extraTurns >= 0);
    }

    protected void launch(Intent intent) {
        ComponentName cn = intent.getComponent();
        if (cn == null) cn = intent.resolveActivity(app().getPackageManager());
        if (cn == null || !cn.getPackageName().equals(app().getPackageName())) {
            System.out.println("== left the app: " + intent);
            leftWith = intent;
            leftFrom = top();
            return;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(targetOf(cn));
            if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            // the system holds the screen in the orientation the manifest gives the activity
            int orientation = app().getPackageManager().getActivityInfo(new ComponentName(app(), cls), 0).screenOrientation;
            if (orientation != android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) c.get().setRequestedOrientation(orientation);
            stack.add(c.setup());
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** A result goes back to the screen that asked for it with startActivityForResult (with the request code it used). */
    private void giveResult(Activity caller, Intent request, int resultCode, Intent data) {
        try {
            Object instrumentation = org.robolectric.shadow.api.Shadow.extract(((android.app.ActivityThread) org.robolectric.RuntimeEnvironment.getActivityThread()).getInstrumentation());
            java.lang.reflect.Method m = instrumentation.getClass().getDeclaredMethod("getTargetAndRequestCodeForIntent", Intent.class);
            m.setAccessible(true);
            Object asked = m.invoke(instrumentation, request);
            java.lang.reflect.Field code = asked.getClass().getDeclaredField("requestCode");
            code.setAccessible(true);
            if (code.getInt(asked) < 0) return;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return; // not started for a result
        }
        shadowOf(caller).receiveResult(request, resultCode, data);
    }

    /** The system hands an intent to the component it names: an activity is launched, a service started, a receiver sent it. */
    protected void deliver(Intent intent) {
        try {
            Class<?> cls = Class.forName(targetOf(intent.getComponent()));
            if (Service.class.isAssignableFrom(cls)) {
                app().startService(intent);
            } else if (BroadcastReceiver.class.isAssignableFrom(cls)) {
                ((BroadcastReceiver) cls.newInstance()).onReceive(app(), intent);
            } else {
                launch(intent);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** A started service runs as the system runs it: created once (again after it stopped itself with nothing bound to it), then given the start. */
    @SuppressWarnings("unchecked")
    private void runService(Intent intent) {
        // the system runs only a service the app's manifest declares (by its class, or by a filter that takes the intent)
        android.content.pm.ResolveInfo declared = app().getPackageManager().resolveService(intent, 0);
        if (declared == null) return;
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(declared.serviceInfo.name);
            ServiceController<? extends Service> c = services.get(cls);
            if (c == null || shadowOf(c.get()).isStoppedBySelf() && bound().isEmpty()) {
                services.put(cls, c = Robolectric.buildService(cls, intent).create());
                connect(c.get(), intent);
            }
            c.withIntent(intent).startCommand(0, services.size() + (int) (SystemClock.uptimeMillis() & 0xffff));
            // an IntentService handles the start on its own worker thread, which the device lets finish
            if (c.get() instanceof android.app.IntentService) shadowOf((Looper) org.robolectric.util.ReflectionHelpers.getField(c.get(), "mServiceLooper")).idle();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Binds of a running service get its binder: those to come, and those made before it ran (Robolectric
     * answered them without one; it lists bound services with the started ones, so those ran it here).
     */
    private void connect(Service service, Intent intent) {
        ComponentName cn = new ComponentName(app(), service.getClass());
        IBinder binder = service.onBind(intent);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(cn), cn, binder);
        for (ServiceConnection conn : bound()) {
            if (connected.add(conn)) conn.onServiceConnected(cn, binder);
        }
    }

    private List<ServiceConnection> bound() {
        List<ServiceConnection> bound = new ArrayList<>(shadowOf(app()).getBoundServiceConnections());
        bound.removeAll(shadowOf(app()).getUnboundServiceConnections());
        return bound;
    }

    /** An activity alias of the manifest leads to its target activity. */
    private String targetOf(ComponentName cn) {
        try {
            String target = app().getPackageManager().getActivityInfo(cn, 0).targetActivity;
            if (target != null) return target;
        } catch (PackageManager.NameNotFoundException e) {
            // no activity of the manifest: the class named
        }
        return cn.getClassName();
    }

    /** The intent WeChat sends back to the app's entry activity with a response, signed as its SDK checks. */
    protected Intent fromWeChat(BaseResp resp, String entry) {
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=" + app().getString(R.string.WEIXIN_APP_ID);
        int sdk = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        return new Intent().setClassName(app().getPackageName(), entry).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, "com.tencent.mm"));
    }

    protected NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private View byClass(View v, Class<?> cls) {
        if (cls.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = byClass(((ViewGroup) v).getChildAt(i), cls);
                if (r != null) return r;
            }
        }
        return null;
    }

    protected android.app.Application app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    protected Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** A view by its id name, else the first shown TextView whose text equals (then contains) the given text. */
    /** How many times the app made this request of the server. */
    protected int count(String request) {
        int n = 0;
        for (String r : server.requests()) {
            if (r.equals(request)) n++;
        }
        return n;
    }

    /** Logs in on the login screen with a phone and a password. */
    protected void login(String phone, String password) {
        step("start com.bokecc.dance.activity.LoginActivity");
        step("type edtphone " + phone);
        step("type edtpsd " + password);
        step("tap tvSubmit");
    }

    protected String toast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    protected View find(String idOrText) {
        View v = find(window(), idOrText);
        return v != null ? v : find(top().getWindow().getDecorView(), idOrText);
    }

    private View find(View root, String idOrText) {
        int id = app().getResources().getIdentifier(idOrText, "id", app().getPackageName());
        View v = id != 0 ? root.findViewById(id) : null;
        if (v == null) v = byText(root, idOrText, true);
        if (v == null) v = byText(root, idOrText, false);
        return v;
    }

    /** The activity a window belongs to (a dialog's or popup's context wraps it). */
    private static Activity owner(View root) {
        android.content.Context c = root.getContext();
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    /** The window on top, which the user sees and touches first: the latest shown dialog, popup or activity window. */
    protected View window() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            View root = windows.getRootView(names[i]);
            if (root != null && root.isShown() && owner(root) == top()) return root;
        }
        return top().getWindow().getDecorView();
    }

    private View byText(View v, String text, boolean exact) {
        if (!v.isShown()) return null;
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString();
            if (exact ? t.equals(text) : t.contains(text)) return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = byText(((ViewGroup) v).getChildAt(i), text, exact);
                if (r != null) return r;
            }
        }
        return null;
    }

    protected List<String> texts() {
        List<String> out = new ArrayList<>();
        if (top() != null) collect(top().getWindow().getDecorView(), out);
        return out;
    }

    private void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    protected void print(String step) {
        Activity a = top();
        System.out.println("== step: " + step);
        System.out.println("   activity: " + (a == null ? "(none)" : a.getClass().getSimpleName()));
        System.out.println("   texts: " + texts());
        if (a != null && window() != a.getWindow().getDecorView()) {
            List<String> over = new ArrayList<>();
            collect(window(), over);
            System.out.println("   window on top: " + over);
        }
        for (StatusBarNotification n : notifications().getActiveNotifications()) {
            if (shownNotices.add(n.getId())) {
                System.out.println("   notification: " + n.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " / " + n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) System.out.println("   toast: " + toast);
        lastToast = toast;
        if (a == null) return;
        View root = a.getWindow().getDecorView();
        if (root.getWidth() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screens", "target/screens"));
        dir.mkdirs();
        File png = new File(dir, String.format("%02d-%s.png", shot++, step.replaceAll("[^A-Za-z0-9]+", "_")));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        System.out.println("   screen: " + png.getPath());
    }
}
