/*
 * Drives the app through the work that runs around its screens and checks the results. Each test
 * sets up the shared server, mainly its screen_home answer and its published release. It then
 * starts or restarts the app and checks the top screen, the visible texts, files on disk, and the
 * events and requests the server recorded. restart ends the process before starting again, so
 * stored preferences and downloaded files carry over between launches; this is how a test sees ad
 * show limits and cached files. The helpers are small filters over the server's event log and over
 * a directory listing.
 */
package com.bokecc.dance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.FileUtils;
import com.bokecc.basic.utils.Md5Hasher;
import com.bokecc.dance.activity.GuideVideoActivity;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.activity.SplashActivity;
import com.bokecc.dance.activity.WebViewActivity;
import com.bokecc.dance.pay.PayBroadcastReceiver;
import com.bokecc.dance.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What runs around the screens: the splash ads (image, video, web page) as the server's screen_home names
 * them, the app update, the player libraries, push messages and their clicks, the WeChat pay result, the
 * picture prefetch and the guide video.
 */
public class ShellJobsTest extends AppHost {

    /**
     * Runs after every test, so each test starts with no ad from screen_home (an empty id) and
     * with release 0.0.0 and flag 0, unless the test sets its own values first.
     */
    @After
    public void defaultServer() {
        server.showScreen("");
        server.publishRelease("0.0.0", 0);
    }

    /** The app is closed and started again from the launcher; what it stored stays. */
    private void restart() {
        // Ending the process first makes the next start a fresh launch, not a return to screens
        // that are still running.
        endProcess();
        startApp();
    }

    private boolean onMain() {
        return top() instanceof MainActivity;
    }

    /**
     * Keeps the server's order, so index lookups work after a saved count. With 3 earlier push
     * arrivals, get(3) is the first arrival this test caused.
     */
    private List<String> events(String prefix) {
        List<String> out = new ArrayList<>();
        for (String e : server.events()) {
            if (e.startsWith(prefix)) out.add(e);
        }
        return out;
    }

    /**
     * Replaces the whole content of the file. Tests use it to plant an effect file, or to damage a
     * cached video or package so its MD5 no longer matches.
     */
    private static void write(File f, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The MD5 of the file's contents. Cached ad videos are expected to be named by this digest
     * plus ".mp4".
     */
    private static String md5(File f) {
        return Md5Hasher.getInstance().hashFile(f.getAbsolutePath());
    }

    private static List<String> names(File dir) {
        List<String> out = new ArrayList<>();
        // listFiles returns null when the directory is missing or can't be read; an empty array
        // stands in, so the result is an empty list.
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) out.add(f.getName());
        return out;
    }

    @Test
    public void imageAdCountsDownOpensItsPageAndStopsAtItsCap() {
        // Ad 501 is an image ad. Over three launches the test checks its countdown, its one
        // exposure report, the skip, the image tap, and that the third launch no longer shows it.
        server.showScreen("501");
        startApp();
        assertTrue(top() instanceof SplashActivity);
        // The first visible text must be the skip label, then whitespace and the seconds left. The
        // texts go into the failure message so the screen contents show up when it fails.
        assertTrue(texts().toString(), texts().get(0).matches("跳过\\s+\\d+"));
        assertEquals(1, events("emptylog/exposure").size());
        step("tap tv_to_index");
        assertTrue(top() instanceof MainActivity);

        // The second launch shows the ad again. Tapping the image opens its page, and the page URL
        // carries a source= parameter.
        restart();
        step("tap iv_ad");
        assertTrue(top() instanceof WebViewActivity);
        assertTrue(texts().contains("广场舞大赛报名"));
        assertTrue(top().getIntent().getStringExtra("EXTRA_WEBVIEW_URL").contains("source="));
        step("back");
        assertTrue("the page was opened over the main screen", top() instanceof MainActivity);

        restart();
        assertTrue("shown as often as show_time allows", top() instanceof MainActivity);
        // Two exposures after three launches: the first two showed the ad and the third went
        // straight to the main screen.
        assertEquals(2, events("emptylog/exposure").size());
    }

    @Test
    public void imageAdEndsOnItsOwnAndAnEmptyTimeLeavesAtOnce() {
        // Ad 502 is never tapped here, so only the end of its countdown can reach the main screen.
        server.showScreen("502");
        startApp();
        assertTrue(top() instanceof SplashActivity);
        settleUntil(this::onMain);
        assertTrue("the countdown's end opens the main screen", top() instanceof MainActivity);

        // Ad 503 has an empty show time. The app moves on at once and logs no exposure carrying
        // oid=503.
        server.showScreen("503");
        restart();
        assertTrue(top() instanceof MainActivity);
        assertFalse(events("emptylog/exposure").toString().contains("oid=503"));
    }

    @Test
    public void imageAdWithAnEffectShowsOnlyWhenTheEffectIsOnTheDevice() throws IOException {
        // Ad 504 needs an effect file. The first launch asks lite/sticker_info, finds no file, and
        // skips the ad.
        server.showScreen("504");
        startApp();
        assertTrue("the effect's file is not on the device: the main screen", onMain());
        assertTrue(server.requests().contains("lite/sticker_info"));

        // The file has the expected name and arbitrary content, and that is enough for the next
        // launch to show the ad.
        write(new File(FileUtils.getStickerDir(), "801_petals.zip"), "effect");
        restart();
        assertTrue(top() instanceof SplashActivity);
        assertTrue(texts().toString(), texts().get(0).matches("跳过\\s+\\d+"));
        // the next test meets the server as seeded (its ad counts start from none)
        server.stop();
        startServer();
    }

    @Test
    public void videoAdPlaysOnlyACachedFileWhoseDigestMatches() throws IOException {
        server.showScreen("601");
        File dir = new File(FileUtils.getAdVideoDir());
        // Empties the ad video directory, so the first launch has nothing cached and get(0) below
        // is the file this launch downloads.
        for (String n : names(dir)) new File(dir, n).delete();
        startApp();
        assertTrue("not cached yet: the main screen", top() instanceof MainActivity);
        // The download finishes after the main screen is up, so the test settles until exactly one
        // file is in the directory.
        settleUntil(() -> names(dir).size() == 1);
        File video = new File(dir, names(dir).get(0));
        assertEquals(video.getName(), md5(video) + ".mp4");

        restart();
        assertTrue(top() instanceof SplashActivity);
        // the system recreates the screen while the ad shows (a configuration change): the ad is restored
        Bundle state = new Bundle();
        // Takes the top activity off the host's stack, saves its state into the bundle, and takes
        // it through pause, stop and destroy. The destroyed instance is kept only for its intent.
        Activity shown = stack.remove(stack.size() - 1).saveInstanceState(state).pause().stop().destroy().get();
        // A new SplashActivity, built from the same intent and the saved bundle, takes its place
        // on the stack.
        stack.add(Robolectric.buildActivity(SplashActivity.class, shown.getIntent()).setup(state));
        step("video 8000");
        // The skip label still shows after the video step, so the rebuilt screen kept the ad
        // instead of moving on.
        assertTrue(texts().toString(), texts().get(0).matches("跳过\\s+\\d+"));
        settleUntil(this::onMain);
        assertTrue("the video's end opens the main screen", top() instanceof MainActivity);

        // The file keeps its name but gets new content, so its digest no longer matches. The next
        // launch skips the ad and downloads until name and digest agree again.
        write(video, "damaged");
        restart();
        assertTrue(top() instanceof MainActivity);
        settleUntil(() -> video.getName().equals(md5(video) + ".mp4"));
        assertEquals("downloaded again", video.getName(), md5(video) + ".mp4");
    }

    @Test
    public void webAdShowsItsPageForReturningUsersAndKeepsOwnLinksInTheApp() {
        // Ad 701 is a web page. On the very first launch it is not shown and no ad/stat event is
        // logged.
        server.showScreen("701");
        startApp();
        assertTrue("a new user goes straight on", top() instanceof MainActivity);
        assertTrue(events("ad/stat").isEmpty());

        restart();
        assertTrue(top() instanceof SplashActivity);
        assertTrue(texts().toString(), texts().get(0).matches("跳过\\s+\\d+"));
        List<String> stats = events("ad/stat");
        // Showing the page logs exactly two stats, types 0 and 1. The link tap below adds a third,
        // type 2, which is why index 2 is read next.
        assertTrue(stats.toString(), stats.size() == 2 && stats.toString().contains("stat_type=0") && stats.toString().contains("stat_type=1"));
        // A link to the server's own host opens in the app's web screen.
        step("link http://127.0.0.1/h5/festival/join");
        assertTrue(top() instanceof WebViewActivity);
        assertTrue(events("ad/stat").get(2).contains("stat_type=2"));

        restart();
        step("link https://www.example.com/elsewhere");
        assertTrue("an outside link ends the ad", top() instanceof MainActivity);

        // Ad 702 has an empty page and ad 703 has a time that is not a number. Both are skipped on
        // launch.
        server.showScreen("702");
        restart();
        assertTrue("an empty page ends the ad at once", top() instanceof MainActivity);

        server.showScreen("703");
        restart();
        assertTrue("a time that is no number ends the ad at once", top() instanceof MainActivity);
    }

    @Test
    public void updateIsDownloadedCheckedAndOfferedForInstall() throws IOException {
        // Release 9.0.0 with flag 0 makes the app fetch the package on start and then offer it in
        // a dialog with a close button.
        server.publishRelease("9.0.0", 0);
        startApp();
        File apk = new File(app().getDir("apk", Context.MODE_PRIVATE), "dance.apk");
        // The dialog opens only after the download, so the test settles until a dialog exists and
        // then checks that the package file is there.
        settleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(apk.exists());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.iv_app_close).isShown());
        dialog.findViewById(R.id.tv_app_install).performClick();
        settle(1);
        // Install leaves the app with a view intent of the package-archive type, recorded by the
        // host in leftWith.
        assertEquals(Intent.ACTION_VIEW, leftWith.getAction());
        assertEquals("application/vnd.android.package-archive", leftWith.getType());
        dialog.findViewById(R.id.iv_app_close).performClick();
        assertFalse(dialog.isShowing());

        // A damaged package plus release 9.1.0 with flag 1. On restart the stored file fails its
        // check and is downloaded again before a new dialog opens.
        write(apk, "damaged");
        server.publishRelease("9.1.0", 1);
        restart();
        // The wait compares by identity with the first dialog, so it ends only when a different
        // dialog has been shown.
        settleUntil(() -> ShadowDialog.getLatestDialog() != dialog);
        String md5 = md5(apk);
        // The package's digest must differ from the digest of the damaging text, which shows the
        // file was replaced.
        assertFalse("a file whose md5 doesn't match is downloaded again", md5.equals(Md5Hasher.getInstance().hashString("damaged")));
        Dialog forced = ShadowDialog.getLatestDialog();
        assertTrue(forced != dialog && forced.isShowing());
        assertFalse("a forced update has no close button", forced.findViewById(R.id.iv_app_close).isShown());
    }

    @Test
    public void playerLibrariesAreFetchedAndUnpacked() {
        startApp();
        File libs = app().getDir("libs", Context.MODE_PRIVATE);
        // Settles until one unpacked library appears, then checks that the archive and all four
        // libraries are in the directory.
        settleUntil(() -> names(libs).contains("libijkplayer.so"));
        List<String> files = names(libs);
        assertTrue(files.toString(), files.contains("ijkplayer.zip") && files.contains("libijkplayer.so")
                && files.contains("libijkffmpeg.so") && files.contains("libijksdl.so") && files.contains("libijksoundtouch.so"));
        // AppPrefs.hasSo records that the libraries loaded. None of these files loads, so it stays
        // false.
        assertFalse("the stand-in files hold no machine code, so none loads and the flag stays off",
                AppPrefs.hasSo(app()));
    }

    /**
     * Starts the push intent service with a message body. Each test appends a JSON message whose
     * custom field is itself JSON, escaped as a string.
     */
    private static final String PUSH = "start com.bokecc.dance.xmpush.UMPushIntentService body=";

    @Test
    public void pushIsReportedShownAndItsNotificationTappedOrSwiped() {
        startApp();
        // Counts taken before any push, so the lookups below read only events this test causes.
        int arrivals = events("emptylog/push_arrival").size(), clicks = events("top/count_plush").size();
        // Type 4 with a url and job 88. The arrival report carries type and job, and vid=-1
        // because the message names no video.
        step(PUSH + "{\"msg_id\":\"uu01\",\"display_type\":\"custom\",\"body\":{\"title\":\"新舞上线\",\"text\":\"荷塘月色\",\"custom\":\"{\\\"type\\\":\\\"4\\\",\\\"param\\\":{\\\"url\\\":\\\"http://127.0.0.1/h5/new\\\",\\\"job_id\\\":\\\"88\\\"}}\"}}");
        String arrival = events("emptylog/push_arrival").get(arrivals);
        assertTrue(arrival, arrival.contains("type=4") && arrival.contains("job_id=88") && arrival.contains("vid=-1"));
        assertEquals("新舞上线", notifications().getActiveNotifications()[0].getNotification().extras.getString("android.title"));
        step("notification tap");
        assertTrue(top() instanceof WebViewActivity);
        assertEquals("http://127.0.0.1/h5/new", top().getIntent().getStringExtra("EXTRA_WEBVIEW_URL"));
        // A tap logs a click with tag=1.
        assertTrue(events("top/count_plush").get(clicks).contains("tag=1"));
        step("back");

        step(PUSH + "{\"msg_id\":\"uu02\",\"display_type\":\"custom\",\"body\":{\"title\":\"周榜更新\",\"text\":\"看看谁上榜\",\"custom\":\"{\\\"type\\\":\\\"1\\\",\\\"param\\\":{\\\"job_id\\\":\\\"89\\\"}}\"}}");
        step("notification swipe");
        // Index clicks + 1: the tap came first, so the swipe's event, tag=2 with job 89, is the
        // second one.
        String dismissed = events("top/count_plush").get(clicks + 1);
        assertTrue(dismissed, dismissed.contains("tag=2") && dismissed.contains("job_id=89"));

        step(PUSH + "{\"msg_id\":\"uu03\",\"display_type\":\"custom\",\"body\":{\"title\":\"无参数\",\"custom\":\"{\\\"type\\\":\\\"2\\\"}\"}}");
        // arrivals + 2 means only the first two messages were reported. The third, which has no
        // param, adds no arrival.
        assertEquals("a message without param is neither reported nor shown", arrivals + 2, events("emptylog/push_arrival").size());
        // No notification is left: the first was tapped, the second swiped, and the third never
        // posted.
        assertEquals(0, notifications().getActiveNotifications().length);
    }

    @Test
    public void aThemePushOpensThatThemesPage() {
        startApp();
        // Type 6 with pid 401 opens that theme's short-video page. The click event carries tag,
        // type and job.
        step(PUSH + "{\"msg_id\":\"uu06\",\"display_type\":\"custom\",\"body\":{\"title\":\"夏日大赛\",\"text\":\"来参赛\",\"custom\":\"{\\\"type\\\":\\\"6\\\",\\\"param\\\":{\\\"pid\\\":\\\"401\\\",\\\"job_id\\\":\\\"91\\\"}}\"}}");
        step("notification tap");
        assertTrue(top() instanceof com.bokecc.tinyvideo.activity.TinyVideoActiveActivity);
        assertTrue(texts().contains("#夏日广场舞大赛#"));
        List<String> clicks = events("top/count_plush");
        String click = clicks.get(clicks.size() - 1);
        assertTrue(click, click.contains("tag=1") && click.contains("type=6") && click.contains("job_id=91"));
    }

    /** A vendor's (Huawei's) notification click as its system hands it to the app: the push library's message in "extras" (p the app, i its id, b the message, f its flags). */
    private String vendorClick(String message) {
        try {
            // The extras hold a one-element JSON array. The id is "v" plus the message length, so
            // "not-json" (8 characters) gets id v8.
            return "start com.bokecc.dance.activity.PushClickActivity extras=" + new org.json.JSONArray().put(new org.json.JSONObject()
                    .put("p", app().getPackageName()).put("i", "v" + message.length()).put("b", message).put("f", 160));
        } catch (org.json.JSONException e) {
            // JSONObject.put declares the checked JSONException, so it is rethrown unchecked to
            // keep the helper's signature plain.
            throw new RuntimeException(e);
        }
    }

    @Test
    public void vendorPushClicksOpenTheScreenTheirTypeNames() {
        startApp();
        // A type 4 click opens the web screen titled with the message's title.
        step(vendorClick("{\"msg_id\":\"uu11\",\"display_type\":\"custom\",\"body\":{\"title\":\"活动\",\"custom\":\"{\\\"type\\\":\\\"4\\\",\\\"param\\\":{\\\"url\\\":\\\"http://127.0.0.1/h5/act\\\"}}\"}}"));
        settleUntil(() -> top() instanceof WebViewActivity);
        assertTrue(top() instanceof WebViewActivity);
        assertTrue(texts().contains("活动"));
        step("back");

        int before = stack.size();
        step(vendorClick("not-json"));
        settleUntil(this::onMain);
        // Exactly one new screen, the main one, opens for a message that is not JSON.
        assertTrue("an unreadable message opens the main screen", top() instanceof MainActivity && stack.size() == before + 1);

        before = stack.size();
        // A click from another vendor's receiver, type 1 with job 90, logs a click with that push
        // channel and opens one more main screen.
        step("start com.bokecc.vivopush.PushMessageReceiverImpl command=notification_clicked params={\"type\":\"1\",\"job_id\":\"90\"}");
        List<String> clicks = events("top/count_plush");
        String click = clicks.get(clicks.size() - 1);
        assertTrue(click, click.contains("tag=1") && click.contains("push_channel=vivo") && click.contains("job_id=90"));
        assertTrue(top() instanceof MainActivity && stack.size() == before + 1);
    }

    @Test
    public void weChatPayResultIsCheckedWithTheServerAndHeardByListeners() {
        // heard[0] counts successes and heard[1] failures. An array lets the anonymous listener
        // change them.
        final int[] heard = new int[2];
        PayBroadcastReceiver.PayResultListener listener = new PayBroadcastReceiver.PayResultListener() {
            public void onPaySuccess() {
                heard[0]++;
            }

            public void onPayFailure() {
                heard[1]++;
            }
        };
        // The listener list is static and outlives the test, so the finally block removes the
        // listener even if an assertion fails.
        PayBroadcastReceiver.listeners.add(listener);
        try {
            startApp();
            // Result code 0 makes the app ask pay/wx_sync_result. This server answers unpaid, so
            // one failure is heard and the pay screen closes.
            step("wxpay 0 wx201707010001");
            assertTrue(server.requests().contains("pay/wx_sync_result"));
            assertEquals("the server answers unpaid", 0, heard[0]);
            assertEquals(1, heard[1]);
            assertFalse(top() instanceof WXPayEntryActivity);

            int checks = server.requests().size();
            step("wxpay -2 wx201707010002");
            assertEquals("a cancelled payment fails without asking", 2, heard[1]);
            // Only requests logged after the saved count are searched, so the earlier check can't
            // match. Code -2 fails without asking the server.
            assertFalse(server.requests().subList(checks, server.requests().size()).contains("pay/wx_sync_result"));
        } finally {
            PayBroadcastReceiver.listeners.remove(listener);
        }
    }

    @Test
    public void picturesArePrefetchedOnWifiOnly() {
        startApp();
        File dir = new File(FileUtils.getBackgroundDir());
        // The background picture directory is emptied, so the listing below holds only files this
        // service run fetched.
        for (String n : names(dir)) new File(dir, n).delete();
        step("online");
        step("start com.bokecc.dance.services.DancePictureDownloadService");
        settleUntil(() -> names(dir).size() >= 6);
        List<String> files = names(dir);
        // Each of the ids 1 and 3 must have both its suffixed picture and its plain one.
        assertTrue(files.toString(), files.contains("1_0_1_s.png") && files.contains("1.png")
                && files.contains("3_0_3_s.png") && files.contains("3.png"));

        for (String n : names(dir)) new File(dir, n).delete();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow ConnectivityManager now reports a connected mobile network instead of wifi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        step("start com.bokecc.dance.services.DancePictureDownloadService");
        settle(1);
        // After a second of settling the emptied directory is still empty.
        assertTrue("nothing is fetched on a mobile network", names(dir).isEmpty());
    }

    @Test
    public void guideVideoPlaysUnderItsCountdownAndIgnoresBack() {
        startApp();
        step("start com.bokecc.dance.activity.GuideVideoActivity");
        assertTrue(top() instanceof GuideVideoActivity);
        assertTrue(texts().toString(), texts().get(0).matches("跳过\\s+\\d+"));
        step("back");
        // Back while the guide video plays leaves the screen in place. Only the video step leads
        // on to the main screen.
        assertTrue(top() instanceof GuideVideoActivity);
        step("video 1000");
        settleUntil(this::onMain);
        assertTrue("the video's end opens the main screen", top() instanceof MainActivity);
    }

    @Test
    public void appPackageServicesDownloadAndInstall() {
        startApp();
        String apk = new File(app().getDir("apk", Context.MODE_PRIVATE), "other.apk").getAbsolutePath();
        // Downloads the server's package to the given path, then leaves the app with a view intent
        // whose data is set.
        step("start com.bokecc.dance.services.DownLoadAppService downurl=" + server.getBaseUrl() + "files/dance-update.apk downpath=" + apk);
        settleUntil(() -> leftWith != null && Intent.ACTION_VIEW.equals(leftWith.getAction()));
        assertTrue(new File(apk).length() > 0);
        assertEquals(Intent.ACTION_VIEW, leftWith.getAction());
        assertNotNull(leftWith.getData());

        // Cleared, so the check below can only see the intent the installer service sends.
        leftWith = null;
        step("start com.bokecc.dance.services.InstallerService FilePackageName=" + apk);
        assertEquals("application/vnd.android.package-archive", leftWith.getType());
    }
}
