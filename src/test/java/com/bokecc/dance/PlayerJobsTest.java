/*
 * Runs the app's video players against the stub server, with Robolectric shadows for the media
 * player, WebView, toasts, dialogs and the network. It covers the online player and its move to a
 * later URL, the short-video pager, the local-file player and the inline feed player, plus
 * sharing, reporting and downloading. Helpers unwrap the on-screen IjkVideoView down to Android's
 * MediaPlayer to read the source it opened, and read the resource an ImageView's drawable came
 * from. Server effects are checked as request counts or through event, which matches a recorded
 * report by its path and its space-separated parameters. Several tests begin with openFirstVideo,
 * which opens the first home video on mobile data.
 */
package com.bokecc.dance;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bokecc.dance.activity.LoginActivity;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.activity.MoreVideoActivity;
import com.bokecc.dance.activity.ReportVideoActivity;
import com.bokecc.dance.activity.ShareActivity;
import com.bokecc.dance.activity.UserProfileActivity;
import com.bokecc.dance.activity.localPlayer.IJKLocalVideoPlayerActivity;
import com.bokecc.dance.player.DancePlayActivity;
import com.bokecc.dance.player.DancePlayLiteTinyActivity;
import com.ixdatia.ijk.widget.IjkVideoView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;


import tv.danmaku.ijk.media.player.AndroidMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The players (online, short-video pager, local file, inline feed) and what hangs off them: share, report, comment input, download. */
public class PlayerJobsTest extends AppHost {

    /**
     * Id of the first home-list video. Its media is registered as 285000 ms, and the seek and
     * local-player times below are derived from that.
     */
    private static final String V1 = "A1B2C3D4E5F60001";

    /** A report the server kept: "mod/ac" with these parameters. */
    private boolean event(String request, String... params) {
        // The path must be followed by a space, so a longer path with the same start does not
        // match. Each parameter must appear as a whole space-delimited token; the space appended
        // to the event lets the last one match. So type=2 is found in "video/report vid=X type=2"
        // but not where the event has type=20.
        return server.events().stream().anyMatch(e -> e.startsWith(request + " ")
                && java.util.Arrays.stream(params).allMatch(q -> (e + " ").contains(" " + q + " ")));
    }

    private IjkVideoView video() {
        return (IjkVideoView) find("video_view");
    }

    /** The source the player on screen opened. */
    private DataSource playing() {
        // The casts assume the view runs an AndroidMediaPlayer. The shadow of its internal
        // MediaPlayer holds the DataSource that was set, which tests compare with
        // DataSource.toDataSource of the expected URL.
        return shadowOf(((AndroidMediaPlayer) video().getIMediaPlayer()).getInternalMediaPlayer()).getDataSource();
    }

    private int image(String id) {
        // Robolectric records the resource id a drawable was created from, so icon state is
        // compared as R.drawable ids.
        return shadowOf(((ImageView) find(id)).getDrawable()).getCreatedFromResId();
    }

    /** From the home list to the player, on mobile data: the play button asks first. */
    private void openFirstVideo() {
        // Registers V1's first URL as playable media of 285000 ms, that is 4:45, before the app
        // starts.
        step("media files/video/" + V1 + "_1.mp4 285000");
        startApp();
        // Tapping the play-count text opens the video from the home list.
        step("tap 1.5万次播放");
        assertTrue(top() instanceof DancePlayActivity);
        // On mobile data the player waits behind the no-wifi button and asks before streaming;
        // 继续播放 confirms.
        step("tap play_btn_nowifi");
        step("tap 继续播放");
        settle(2);
    }

    @Test
    public void playerPlaysItsControlsAndFullScreen() {
        openFirstVideo();
        assertTrue(video().isPlaying());
        assertEquals(DataSource.toDataSource(server.getBaseUrl() + "files/video/" + V1 + "_1.mp4"), playing());

        // Waits at most 20 × 0.5 = 10 s for the controls to hide, so the following touch is the
        // thing that brings them back.
        for (int i = 0; i < 20 && find("skbProgress").isShown(); i++) settle(0.5); // the controls hide a while after the start
        step("touch video_view 1 0.2 0.3");
        assertTrue("a tap on the video shows the controls", find("skbProgress").isShown());
        step("tap btnPlay");
        assertFalse(video().isPlaying());
        assertEquals(R.drawable.icon_play, image("btnPlay"));
        // Another screen covers the player and back uncovers it; the user's pause must survive
        // that.
        step("start com.bokecc.dance.activity.BlackActivity");
        step("back");
        assertFalse("a video paused by the user stays paused when its screen comes back", video().isPlaying());
        step("touch skbProgress");
        // Touching the seekbar lands at its middle: half of 285000 ms is 142500, with 3000 ms
        // allowed either way.
        assertEquals("seeks to the middle", 142500, video().getCurrentPosition(), 3000);
        step("tap btnPlay");
        assertTrue(video().isPlaying());

        step("tap tv_slower");
        assertEquals(0xffff5050, ((TextView) find("tv_slower")).getCurrentTextColor());
        step("tap tv_mirror");
        // Mirroring flips the render view, the video view's first child, to scaleX -1.
        assertEquals(-1f, ((ViewGroup) video()).getChildAt(0).getScaleX(), 0f);
        step("tap playScreenSizeBtn");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, top().getRequestedOrientation());
        // In full screen the header wrapper takes the whole window height.
        assertEquals(top().getWindow().getDecorView().getHeight(), find("header_wrapper").getLayoutParams().height);
        step("back");
        assertEquals("back leaves full screen first", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, top().getRequestedOrientation());
        assertTrue(top() instanceof DancePlayActivity);
        step("back");
        assertTrue(top() instanceof MainActivity);
    }

    @Test
    public void playerMovesToTheNextUrlAndRetriesAnEmptyList() {
        step("online");
        // Only the second URL of this video is registered as media, so the first one fails and the
        // player must move on.
        step("media files/video/A1B2C3D4E5F60002_2.mp4 211000");
        startApp();
        step("start com.bokecc.dance.player.DancePlayActivity id=A1B2C3D4E5F60002");
        settle(3);
        assertTrue("the first URL fails, the second plays", video().isPlaying());
        assertEquals(DataSource.toDataSource(server.getBaseUrl() + "files/video/A1B2C3D4E5F60002_2.mp4"), playing());
        step("back");

        // Video 0011 comes back with no URLs. The URL list is fetched twice (lists + 2) before the
        // user gets the toast.
        int lists = count("video/mp4");
        step("start com.bokecc.dance.player.DancePlayActivity id=A1B2C3D4E5F60011");
        settle(2);
        assertEquals("an empty list is asked for once more", lists + 2, count("video/mp4"));
        assertTrue(ShadowToast.showedToast("无法播放此视频，请检查网络状态"));
        assertFalse(video().isPlaying());
        step("back");

        // An id the server does not know gives its own toast.
        step("start com.bokecc.dance.player.DancePlayActivity id=NOSUCHVIDEO");
        assertTrue(ShadowToast.showedToast("视频不存在"));
    }

    /** The address the similar-videos page below the player loaded. */
    private String similarUrl() {
        // Looks only among the list's attached children for the WebView row and returns its last
        // loaded URL, or null if none is attached.
        ListView list = (ListView) find("listView");
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof WebView) return shadowOf((WebView) list.getChildAt(i)).getLastLoadedUrl();
        }
        return null;
    }

    @Test
    public void infoHeaderFavouritesRelatedListAndSimilarPage() throws Exception {
        step("online");
        step("media files/video/A1B2C3D4E5F60012_1.mp4 285000");
        openFirstVideo();
        assertTrue(texts().toString(), texts().containsAll(java.util.Arrays.asList("最炫民族风 广场舞入门", "2个视频", "1.5万次播放", "最炫民族风 完整版表演")));
        // The similar page is requested with the video id in the path and again as vid, followed
        // by further parameters after &.
        assertTrue(similarUrl().startsWith(server.getBaseUrl() + "h5/similar/" + V1 + "?vid=" + V1 + "&"));

        // Logged out, favouriting only toasts.
        step("tap ll_fav");
        assertTrue("favourites need an account", ShadowToast.showedToast("请先登录"));
        step("tap layoutwatch");
        assertTrue(top() instanceof UserProfileActivity);
        assertTrue(texts().contains("舞蹈小燕"));
        step("back");

        step("tap 最炫民族风 完整版表演");
        assertTrue(top() instanceof DancePlayActivity);
        assertEquals("最炫民族风 完整版表演", ((TextView) find("tv_video_title")).getText().toString());
        // Logging in from the player returns to it, so favouriting now works.
        login("13800000001", "yan1001");
        assertTrue(top() instanceof DancePlayActivity);
        step("tap ll_fav");
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.icon_collect_p, image("iv_fav"));
        // A second tap undoes the first, and each server call is made exactly once.
        step("tap ll_fav");
        assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("fav/add"));
        assertEquals(1, count("fav/cancel"));

        // the similar page links the dancer's other video in the app's scheme: following the link plays it
        step("media files/video/A1B2C3D4E5F60005_1.mp4 600000");
        // Fetches the similar page's HTML directly and takes its first href, which must be a link
        // to video 0005 in the app's own scheme.
        String page = new String(new java.net.URL(similarUrl()).openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        java.util.regex.Matcher link = java.util.regex.Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        assertTrue(page, link.find() && link.group(1).startsWith(app().getString(R.string.tangdouspeedscheme) + "://video?vid=A1B2C3D4E5F60005&"));
        // Following that link inside the app opens the player on video 0005, whose media was
        // registered just before.
        step("link " + link.group(1));
        settle(1);
        assertEquals("十分钟燃脂健身操", ((TextView) find("tv_video_title")).getText().toString());
        assertTrue(video().isPlaying());
    }

    @Test
    public void tinyPagerPlaysLoopsLikesAndOffersToFollow() {
        step("online");
        // The clip lasts 4000 ms, so after settle(4) it must have looped to still be playing.
        step("media files/video/A1B2C3D4E5F60002_1.mp4 4000");
        startApp();
        step("start com.bokecc.dance.player.DancePlayLiteTinyActivity id=A1B2C3D4E5F60002");
        // This touch counts as a like. Logged out, it opens login with a toast, and the two backs
        // leave login and then the pager.
        step("touch video_view 2 0.3 0.3");
        assertTrue("a like asks for an account", top() instanceof LoginActivity);
        assertTrue(ShadowToast.showedToast("登录后才能点赞哦"));
        step("back");
        step("back");

        login("13800000003", "mei1003");
        step("start com.bokecc.dance.player.DancePlayLiteTinyActivity id=A1B2C3D4E5F60002");
        settle(4);
        assertTrue("plays through the proxy and loops past its 4 s", video().isPlaying());
        assertTrue(texts().containsAll(java.util.Arrays.asList("阳光舞队", "小苹果 分解教学", "180")));
        // Logged in, the same touch raises the shown count from 180 to 181, with one video/good
        // request.
        step("touch video_view 2 0.3 0.3");
        assertTrue(texts().contains("181"));
        assertEquals(1, count("video/good"));
        step("back");
        // the third video of the same dancer: leaving offers to follow her
        step("start com.bokecc.dance.player.DancePlayLiteTinyActivity id=A1B2C3D4E5F60007");
        settle(2);
        step("back");
        step("start com.bokecc.dance.player.DancePlayLiteTinyActivity id=A1B2C3D4E5F60009");
        settle(2);
        // The pager is held so that it can be checked after the back press, which here must not
        // close it.
        android.app.Activity player = top();
        step("back");
        // the offer shows on the still open pager; following then ends it with the dancer's uid for its caller
        assertTrue(top() == player && !player.isFinishing());
        android.app.Dialog offer = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof com.bokecc.basic.dialog.FollowDialog && offer.isShowing());
        View follow = null;
        // Finds the dialog's 关注 button among its touchable views; if several match, the last one
        // wins.
        for (View v : offer.getWindow().getDecorView().getTouchables()) {
            if (v instanceof TextView && "关注".equals(((TextView) v).getText().toString())) follow = v;
        }
        follow.performClick();
        settle(1);
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
        assertEquals(1830, shadowOf(player).getResultCode());
    }

    @Test
    public void localPlayerControlsAndGestures() {
        // V1's local path is registered as 285000 ms media, which the screen shows as 04:45.
        String file = "/sdcard/dance/" + V1 + ".mp4";
        step("media " + file + " 285000");
        startApp();
        step("start com.bokecc.dance.activity.localPlayer.IJKLocalVideoPlayerActivity itemLocation=" + file + " itemTitle=最炫民族风 itemVid=" + V1);
        assertTrue(top() instanceof IJKLocalVideoPlayerActivity);
        assertTrue(texts().contains("最炫民族风") && texts().contains("04:45"));
        // The file starts playing, so this tap pauses it and the skip buttons are checked against
        // a position that does not move.
        step("tap player_play");
        assertFalse(video().isPlaying());
        int at = video().getCurrentPosition();
        step("tap player_overlay_forward");
        // Forward and backward each move 10000 ms, so together they cancel out.
        assertEquals(at + 10000, video().getCurrentPosition());
        step("tap player_overlay_backward");
        assertEquals(at, video().getCurrentPosition());
        step("tap player_play");
        assertTrue(video().isPlaying());
        step("touch player_overlay_seekbar");
        // Touching the seekbar lands near its middle, 142500 ms, within 20000 ms.
        assertTrue(Math.abs(video().getCurrentPosition() - 142500) < 20000);

        // tvAB toggles the A-B bar: the first tap shows it, the second hides it.
        step("tap tvAB");
        assertTrue(find("player_overlay_seekbarAB").isShown());
        step("tap tvAB");
        assertFalse(find("player_overlay_seekbarAB").isShown());
        step("tap tvMirror");
        assertEquals(-1f, ((ViewGroup) video()).getChildAt(0).getScaleX(), 0f);
        step("scroll video_menu");
        // The window's screenBrightness defaults to -1 (no override), so a positive value shows
        // that the drag set it.
        assertTrue("an upward drag on the left brightens", top().getWindow().getAttributes().screenBrightness > 0);
        step("tap tv_back");
        assertTrue(top() instanceof MainActivity);
    }

    @Test
    public void shareSheetGoesThroughWeChat() {
        step("online");
        openFirstVideo();
        step("tap ll_share");
        assertTrue(top() instanceof ShareActivity);
        assertTrue(texts().containsAll(java.util.Arrays.asList("分享到", "微信好友", "朋友圈")));
        step("tap 微信好友");
        // Without WeChat the share is refused with a toast, and the sheet closes back to the
        // player.
        assertEquals("本机未安装微信，请安装微信后分享", ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof DancePlayActivity);

        // Once WeChat is faked as installed and the share is reported ok, the app toasts success
        // and reports the share with the vid.
        step("wechat install");
        step("tap ll_share");
        step("tap 朋友圈");
        step("wechat share ok");
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(event("top/ushare", "vid=" + V1));
        assertTrue(top() instanceof DancePlayActivity);
    }

    @Test
    public void reportsGoToTheServerWithTheirReason() {
        startApp();
        step("start com.bokecc.dance.activity.ReportVideoActivity EXTRA_VID=" + V1);
        // With no reason chosen the request still goes out. The toast is the server's refusal, and
        // the screen stays open.
        step("tap tv_send_report");
        assertEquals("no reason chosen: the server's answer", "请选择举报原因", ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof ReportVideoActivity);
        step("tap 侵权盗版");
        step("tap tv_send_report");
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof MainActivity);
        // 侵权盗版 is sent as type=2.
        assertTrue(server.events().toString(), event("video/report", "vid=" + V1, "type=2"));

        // The server does not know comment 9999 and answers 评论不存在. 返回 leaves before the known
        // comment 5001 is reported with 其他, sent as type=0.
        step("start com.bokecc.dance.activity.ReportCommentActivity EXTRA_VID=" + V1 + " EXTRA_CID=9999");
        step("tap 人身攻击");
        step("tap tv_send_report");
        assertEquals("评论不存在", ShadowToast.getTextOfLatestToast());
        step("tap 返回");
        step("start com.bokecc.dance.activity.ReportCommentActivity EXTRA_VID=" + V1 + " EXTRA_CID=5001");
        step("tap 其他");
        step("tap tv_send_report");
        assertTrue(event("message/video_comment_report", "cid=5001", "type=0"));
        assertTrue(top() instanceof MainActivity);
    }

    @Test
    public void downloadChecksAccountNetworkAndWifiBeforeHandingOver() {
        openFirstVideo();
        // Logged out, download only toasts.
        step("tap ll_download");
        assertTrue(ShadowToast.showedToast("请先登录"));
        login("13800000001", "yan1001");
        // Offline, a dialog asks the user to check the connection.
        step("offline");
        step("tap ll_download");
        assertTrue(texts().toString(), find("请确认你的网络是否连接？") != null);
        step("tap 知道了");
        ShadowToast.reset();
        // Fakes a connected mobile network so the download reaches its mobile-data prompt, then
        // sets the API client's base URL to the stub server.
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_MOBILE, 0, true, android.net.NetworkInfo.State.CONNECTED));
        com.ixdatia.datasdk.app.ApiClient.resetBaseUrl(server.getBaseUrl());
        // The download is confirmed, permission is granted, then it is asked for and confirmed
        // again. Only one mp3-info request is made in all, and the title ends up in the download
        // database.
        step("tap ll_download");
        step("tap 继续下载");
        step("allow");
        step("tap ll_download");
        step("tap 继续下载");
        assertEquals("已下载，去我的-我的下载查看", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("video_upload/get_mp3_info"));
        assertTrue(com.bokecc.dance.sdk.DownloadDbManager.contains("最炫民族风 广场舞入门"));
    }

    @Test
    public void inlineFeedPlayerPlaysInItsRow() {
        step("media files/video/A1B2C3D4E5F60003_1.mp4 268000");
        startApp();
        // Opens the picked-videos list with isBType set, where the rows play inline.
        step("start com.bokecc.dance.activity.MoreVideoActivity action=jingxuan title=每日精选 category=0 isBType:bool=true");
        assertTrue(top() instanceof MoreVideoActivity);
        assertTrue(texts().contains("荷塘月色 正面演示"));
        // Offline, confirming playback gives a toast instead of playing.
        step("offline");
        step("tap fl_cover_play");
        step("tap 继续播放");
        assertEquals("请检查网络后再试", ShadowToast.getTextOfLatestToast());

        step("online");
        step("tap fl_cover_play");
        settle(1);
        // The row's IjkVideoView sits two levels inside media_wrapper_view.
        IjkVideoView row = (IjkVideoView) ((ViewGroup) ((ViewGroup) find("media_wrapper_view")).getChildAt(0)).getChildAt(0);
        assertTrue(row.isPlaying());
        step("tap playScreenSizeBtn");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, top().getRequestedOrientation());
        // Full screen moves the row's player container out of the list and into the activity's
        // content view.
        assertEquals(top().findViewById(android.R.id.content), ((View) row.getParent()).getParent());
        // the full-screen button shown is the playing row's
        ((View) row.getParent()).findViewById(R.id.playScreenSizeBtn).performClick();
        settle(1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, top().getRequestedOrientation());
        // Leaving full screen puts the container back under the wrapper, still playing.
        assertEquals(find("media_wrapper_view"), row.getParent().getParent());
        assertTrue(row.isPlaying());
    }
}
