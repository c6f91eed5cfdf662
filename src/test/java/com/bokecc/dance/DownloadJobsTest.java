/*
 * Drives the app through download, local-file, collection, watch-history, short-video and draft
 * jobs by named steps, then checks screens, toasts, stored statuses and files on disk. Most tests
 * start the app, log in and reach a screen through the private helpers. download opens a player
 * from a list and taps 下载, and openMine backs out to the main screen and picks an entry under 我的.
 * choose, open and tapIn drive a dialog, a folder list or one list row. Status is read from
 * DownloadDbManager by title: the tests expect 100 while queued, 200 while downloading, 300 when
 * paused, and 400 when done with StubServer.VIDEO_BYTES on disk. Several tests end the process and
 * start again to check what is kept.
 */
package com.bokecc.dance;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bokecc.basic.dialog.FollowDialog;
import com.bokecc.basic.permission.PermissionHelper;
import com.bokecc.basic.utils.DownloadFileUtils;
import com.bokecc.basic.utils.FileUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.activity.DownloadDialogActivity;
import com.bokecc.dance.activity.localPlayer.IJKLocalVideoPlayerActivity;
import com.bokecc.dance.entity.UserVideo;
import com.bokecc.dance.greendao.helper.UserVideoDbHelper;
import com.bokecc.dance.sdk.DownloadDbManager;
import com.bokecc.dance.views.DonutProgress;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloads, local files, history, collection and drafts. */
public class DownloadJobsTest extends AppHost {

    /**
     * TITLE and SECOND are the videos opened by the play counts 1.5万次播放 and 1.3万次播放; they also
     * name the downloaded files through video().
     */
    private static final String TITLE = "最炫民族风 广场舞入门";
    private static final String SECOND = "最炫民族风 完整版表演";

    /** On the player page (opened from a list by the video's play count) the user taps 下载, allowing storage once. */
    private void download(String hits) {
        // Goes online first, so a test that went offline earlier can still reach the list and the
        // download.
        step("online");
        step("tap " + hits);
        step("tap ll_download");
        // Without storage permission the first tap only raises the request; after allow, the
        // button must be tapped again or no download starts.
        if (!PermissionHelper.hasPermission(app())) {
            step("allow");
            step("tap ll_download");
        }
    }

    /**
     * Steps back until MainActivity is on top, since the 我的 tab is looked for on that screen.
     */
    private void openMine(String entry) {
        while (!(top() instanceof com.bokecc.dance.activity.MainActivity)) step("back");
        step("tap 我的");
        step("tap " + entry);
    }

    private File video(String title) {
        // A download is expected in the download folder as its title plus .mp4, for example 最炫民族风
        // 广场舞入门.mp4; the folder is read on each call, so a changed storage choice is followed.
        return new File(DownloadFileUtils.getDownloadPath(), title + ".mp4");
    }

    private int status(String title) {
        // Reads the stored row for the title; once a row is deleted get returns null and this call
        // would throw, so code that expects a row to be gone calls DownloadDbManager.get directly.
        return DownloadDbManager.get(title).getStatus();
    }

    @Test
    public void downloadsQueueLandInTheFolderAndSurviveARestart() {
        startApp();
        login("13800000003", "mei1003");
        download("1.5万次播放");
        assertEquals("已下载，去我的-我的下载查看", toast());
        // The first download starts at once, so its status is already 200 when the toast shows.
        assertEquals(200, status(TITLE));
        step("tap 1.3万次播放");
        step("tap ll_download");
        assertEquals("a second video waits while the first downloads", 100, status(SECOND));
        settleUntil(() -> status(TITLE) == 400);
        assertEquals(400, status(TITLE));
        // A finished file must hold exactly StubServer.VIDEO_BYTES, so a file cut short fails
        // here.
        assertEquals(StubServer.VIDEO_BYTES, video(TITLE).length());
        // The second video leaves 100 only once the first is done, and is expected to pass through
        // 200 before it reaches 400.
        settleUntil(() -> status(SECOND) != 100);
        assertEquals(200, status(SECOND));
        settleUntil(() -> status(SECOND) == 400);
        assertEquals(400, status(SECOND));
        assertEquals(StubServer.VIDEO_BYTES, video(SECOND).length());

        // The modification time is kept to prove that tapping 下载 on a finished video leaves its
        // file untouched.
        long saved = video(SECOND).lastModified();
        step("tap ll_download");
        assertEquals("a downloaded video is not fetched again", saved, video(SECOND).lastModified());

        // After the process ends and starts again, both titles must still be listed and the first
        // must still be stored as 400.
        endProcess();
        startApp();
        openMine("我的下载");
        assertTrue(texts().containsAll(Arrays.asList(TITLE, SECOND)));
        assertEquals(400, status(TITLE));
    }

    @Test
    public void myDownloadsPauseResumeAndPlayTheMusic() {
        startApp();
        login("13800000003", "mei1003");
        download("1.5万次播放");
        openMine("我的下载");
        // A second of running lets the download write some bytes, so the donut progress is above
        // zero.
        settle(1);
        assertTrue(texts().contains(TITLE));
        assertTrue("its progress shows", ((DonutProgress) find("progressbar")).getProgress() > 0);
        step("tap layout_video");
        assertEquals("a tap pauses", 300, status(TITLE));
        assertTrue(find("ivPause").isShown());
        // The size at the pause is compared after two more seconds; any growth would mean the
        // download kept writing.
        long paused = video(TITLE).length();
        settle(2);
        assertEquals(paused, video(TITLE).length());
        step("tap layout_video");
        assertEquals("a tap goes on", 200, status(TITLE));
        settleUntil(() -> status(TITLE) == 400);
        assertEquals(400, status(TITLE));
        assertEquals(StubServer.VIDEO_BYTES, video(TITLE).length());
        // ShadowMediaPlayer needs media info registered for a data source before that source can
        // be played; 285000 ms is the duration it reports for the finished video.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video(TITLE).getPath()), new ShadowMediaPlayer.MediaInfo(285000, 0));
        step("tap layout_video");
        assertTrue("a finished video plays in the local player", top() instanceof IJKLocalVideoPlayerActivity);
        // The local player receives the file's full path in itemLocation.
        assertEquals(video(TITLE).getPath(), top().getIntent().getStringExtra("itemLocation"));
        step("back");

        // The music is looked for next to the video, as the title plus .mp3 in the same folder,
        // and its row should switch to icon_down_playing once it plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(DownloadFileUtils.getDownloadPath() + "/" + TITLE + ".mp3"),
                new ShadowMediaPlayer.MediaInfo(180000, 0));
        step("tap layout_audio");
        assertEquals(R.drawable.icon_down_playing, shadowOf(((ImageView) find("ivstart_audio")).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aMissingFileDownloadsAgainAndEditModeDeletes() {
        startApp();
        login("13800000003", "mei1003");
        download("1.5万次播放");
        settleUntil(() -> status(TITLE) == 400);
        openMine("我的下载");
        // With the file behind a finished download removed, tapping the row should queue the
        // download again instead of playing it.
        assertTrue(video(TITLE).delete());
        step("tap layout_video");
        assertEquals("文件已经不存在，正在重新为你下载", toast());
        settleUntil(() -> status(TITLE) == 400);
        assertEquals(400, status(TITLE));
        assertEquals(StubServer.VIDEO_BYTES, video(TITLE).length());

        // ivfinish switches the list to edit mode; tapping the row selects it, so the delete
        // button counts one selection.
        step("tap ivfinish");
        step("tap layout_video");
        step("tap 删除（1）");
        settle(1);
        assertEquals("删除成功", toast());
        assertNull(DownloadDbManager.get(TITLE));
        assertFalse(video(TITLE).exists());
        // After the video row is deleted, the title still shows once, for the music row, so the
        // music is kept.
        assertEquals("the music downloaded with it stays", 1, Collections.frequency(texts(), TITLE));
    }

    /**
     * Opens DownloadDialogActivity for the video, taps each named view, confirms with tvok and
     * returns the result flag, or -1 if none was set. The dialog is held before the taps because
     * confirming finishes it, and top() would then be another screen.
     */
    private int choose(com.bokecc.dance.models.Videoinfo video, String... taps) {
        launch(new Intent(app(), DownloadDialogActivity.class).putExtra("videoinfo", video));
        Activity dialog = top();
        for (String tap : taps) step("tap " + tap);
        step("tap tvok");
        return shadowOf(dialog).getResultIntent().getIntExtra("flag", -1);
    }

    @Test
    public void downloadChoiceGivesVideoMusicOrBothAndReportsMissingMusic() {
        startApp();
        com.bokecc.dance.models.Videoinfo video = new com.bokecc.dance.models.Videoinfo();
        video.vid = "A1B2C3D4E5F60008";
        video.mp3url = server.getBaseUrl() + "files/mp3/301.mp3";
        // Both boxes start ticked: no taps gives TYPE_DOWNLOAD_ALL, unticking the video leaves
        // TYPE_DOWNLOAD_AUDIO, and unticking both gives 0.
        assertEquals(DownloadDialogActivity.TYPE_DOWNLOAD_ALL, choose(video));
        assertEquals(DownloadDialogActivity.TYPE_DOWNLOAD_AUDIO, choose(video, "layoutVideo"));
        assertEquals(0, choose(video, "layoutVideo", "layoutAudio"));

        // With an empty mp3url the music box cannot be ticked, so tapping it still gives video
        // only, and the feedback link is offered instead.
        video.mp3url = "";
        assertEquals("no music to tick", DownloadDialogActivity.TYPE_DOWNLOAD_VIDEO, choose(video, "layoutAudio"));
        // The add_no_mp3 count is read before the tap, so the check is on the single report this
        // tap adds.
        int reports = count("video/add_no_mp3");
        assertEquals(DownloadDialogActivity.TYPE_DOWNLOAD_VIDEO, choose(video, "舞曲缺失，点此反馈"));
        assertEquals(reports + 1, count("video/add_no_mp3"));
        assertEquals("感谢反馈，尽快为您补全舞曲哦~", toast());
        step("offline");
        choose(video, "舞曲缺失，点此反馈");
        assertEquals("nothing is sent offline", reports + 1, count("video/add_no_mp3"));
    }

    /** Scrolls the folder list to the entry and taps it. */
    private void open(String name) {
        // The items are File objects; a row whose name matches is selected so the list scrolls it
        // into view, and the short settle lets it be laid out before the tap looks for its text.
        ListView list = (ListView) find("listView1");
        for (int i = 0; i < list.getCount(); i++) {
            if (((File) list.getItemAtPosition(i)).getName().equals(name)) list.setSelection(i);
        }
        settle(0.2);
        step("tap " + name);
    }

    @Test
    public void storageChoiceSetsTheDownloadFolderAndTheBrowserRefusesAGoneFolder() throws IOException {
        startApp();
        // A fresh temporary directory acts as the SD card; getCanonicalFile resolves links in the
        // temp path so it matches the path the app stores and the names walked below.
        File sd = Files.createTempDirectory("sdcard").toFile().getCanonicalFile();
        shadowOf(app().getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("0A1B-2C3D", sd,
                "SD卡", android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(false).setIsRemovable(true).build());
        // 1<<20 blocks in all, 1<<18 free and available: at ShadowStatFs's 4096-byte blocks the
        // free space is 2^30 bytes, about 1.07 billion, which the dialog is expected to show as
        // 1.1 GB.
        ShadowStatFs.registerStats(sd, 1 << 20, 1 << 18, 1 << 18);
        step("start com.bokecc.dance.activity.PathDialogActivity");
        assertTrue(texts().toString(), texts().containsAll(Arrays.asList("剩余空间：8.6 GB", "剩余空间：1.1 GB")));
        // Tapping layoutAudio and confirming is expected to make the card's root the download
        // folder.
        step("tap layoutAudio");
        step("tap tvok");
        assertEquals(sd.getPath(), DownloadFileUtils.getDownloadPath());

        // Two folders go on the card: Movies to pick, and gone to delete after the browser has
        // listed it.
        assertTrue(new File(sd, "Movies").mkdir() && new File(sd, "gone").mkdir());
        step("start com.bokecc.dance.activity.DirectorySelectActivity");
        Activity browser = top();
        step("tap 上一级");
        // substring(1) drops the leading slash so split yields no empty first name; a card at
        // /tmp/sdcard1 is opened as tmp, then sdcard1.
        for (String name : sd.getPath().substring(1).split("/")) open(name);
        // gone is deleted after its parent is shown, so its row is still listed when it is opened
        // and the browser must refuse it.
        assertTrue(new File(sd, "gone").delete());
        open("gone");
        assertEquals("当前目录不可用，请选择其他目录", toast());
        open("Movies");
        step("tap ok");
        // The picked folder comes back in the browser's result intent under directory.
        assertEquals(new File(sd, "Movies").getPath(), shadowOf(browser).getResultIntent().getStringExtra("directory"));
    }

    @Test
    public void aFolderOpensItsFilesAndAFileIsSentToTheAppNamed() throws IOException {
        startApp();
        File dir = new File(DownloadFileUtils.getDownloadPath());
        File dance = new File(dir, "dance.mp4");
        // A few bytes each are enough, since the folder page lists names and opening a file only
        // builds an intent.
        Files.write(dance.toPath(), new byte[]{1, 2, 3});
        Files.write(new File(dir, "song.mp3").toPath(), new byte[]{4});
        step("start com.bokecc.dance.activity.DirectoryFileActivity path=" + dir);
        assertTrue(texts().containsAll(Arrays.asList("dance.mp4", "song.mp3")));
        step("tap dance.mp4");
        // Opening the video leaves the app with a view intent whose URI comes from the app's file
        // provider, not a raw file path.
        assertEquals(Intent.ACTION_VIEW, leftWith.getAction());
        assertEquals("video/*", leftWith.getType());
        assertTrue(leftWith.getData().toString().startsWith("content://com.evdaro.dance.fileprovider/"));

        step("start com.bokecc.dance.activity.SendfileActivity path=" + dance);
        // Without WeChat, sharing stops at a toast; after the wechat install step the same tap
        // sends the file to WeChat's share screen as EXTRA_STREAM.
        step("tap 微信好友");
        assertEquals("检测未安装微信程序,请下载该程序后分享", toast());
        step("wechat install");
        step("tap 微信好友");
        assertEquals(Intent.ACTION_SEND, leftWith.getAction());
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", leftWith.getComponent().getClassName());
        assertNotNull(leftWith.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void collectionPagesAndRemovingOneRemovesItOnTheServer() {
        startApp();
        login("13800000005", "star1005");
        openMine("我的收藏");
        // Date headers are expected between this user's videos, with 2017-07-05 above SECOND.
        assertTrue(texts().containsAll(Arrays.asList("2017-07-05", SECOND, "蒙古舞 手臂练习", "2017-07-04")));
        // 取消收藏 asks for confirmation and 确定 removes SECOND.
        step("tap 取消收藏");
        step("tap 确定");
        assertEquals("取消收藏成功", toast());
        assertFalse(texts().contains(SECOND));
        assertTrue("the day moves to the next video", texts().indexOf("2017-07-05") < texts().indexOf("蒙古舞 手臂练习"));
        // The fav/lists count is read before scrolling, so exactly one more page request is
        // expected.
        int pages = count("fav/lists");
        step("scroll listView");
        assertEquals("the next page loads", pages + 1, count("fav/lists"));
        // Opening the collection again reloads it; SECOND staying gone shows the removal reached
        // the server, not only the list on screen.
        openMine("我的收藏");
        assertTrue(texts().contains("蒙古舞 手臂练习"));
        assertFalse(texts().contains(SECOND));

        step("offline");
        step("scroll listView");
        settle(1);
        assertEquals("网络连接失败!请检查网络是否打开", toast());
    }

    @Test
    public void watchHistoryListsTheVideosWatchedByDayPlaysAndDeletes() {
        // The media steps give both watched videos' files a playable length before the app starts.
        step("online");
        step("media files/video/A1B2C3D4E5F60001_1.mp4 285000");
        step("media files/video/A1B2C3D4E5F60012_1.mp4 285000");
        startApp();
        login("13800000003", "mei1003");
        openMine("观看历史");
        // A new history is empty, and its edit mode shows no select-all control.
        assertTrue(texts().contains("暂无观看记录哦"));
        step("tap ivfinish");
        assertFalse("nothing to edit", find("tv_all_select").isShown());
        step("back");
        step("tap 首页");
        step("tap 1.5万次播放");
        settle(2);
        step("tap 1.3万次播放");
        settle(2);
        openMine("观看历史");
        // History is grouped under a yyyy-MM-dd day header, so today's header is built the same
        // way to find it.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA).format(new java.util.Date());
        // The slice from today's header to SECOND must be exactly header, TITLE, SECOND.
        assertEquals(Arrays.asList(today, TITLE, SECOND), texts().subList(texts().indexOf(today), texts().indexOf(SECOND) + 1));
        step("tap " + SECOND);
        assertTrue(top() instanceof com.bokecc.dance.player.DancePlayActivity);
        step("back");
        // In edit mode, tapping TITLE selects it, 全选 selects both, and tapping TITLE again
        // deselects it, so 删除（1） removes only SECOND.
        step("tap ivfinish");
        step("tap " + TITLE);
        step("tap 全选");
        step("tap " + TITLE);
        step("tap 删除（1）");
        assertFalse(texts().contains(SECOND));
        assertTrue("the video tapped off again stays", texts().containsAll(Arrays.asList(today, TITLE)));
    }

    private void watchTiny(String vid) {
        // Opens the short-video player for one video and closes it; each open is expected to add
        // one to the dancer's stored view count.
        step("start com.bokecc.dance.player.DancePlayLiteTinyActivity id=" + vid);
        step("back");
    }

    @Test
    public void shortVideoPlayerKeepsItsCountOfADancersVideosAcrossARestart() {
        step("online");
        // The three videos are by one dancer; each gets a 4000 ms media length so its player can
        // prepare.
        String[] vids = {"A1B2C3D4E5F60003", "A1B2C3D4E5F60004", "A1B2C3D4E5F60010"};
        for (String vid : vids) step("media files/video/" + vid + "_1.mp4 4000");
        startApp();
        watchTiny(vids[0]);
        watchTiny(vids[1]);
        // Ending the process after two views checks that the count of two is read back from
        // storage.
        endProcess();
        startApp();
        watchTiny(vids[2]);
        // the offer shows on the still open player; closing it ends the screen
        Activity player = top();
        assertTrue(player.getClass().getSimpleName().equals("DancePlayLiteTinyActivity") && !player.isFinishing());
        android.app.Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue("the count read back makes this the third: an offer to follow", offer instanceof FollowDialog && offer.isShowing());
        // Backing out of the offer closes it, and the player is expected to finish along with it.
        offer.onBackPressed();
        settle(1);
        assertTrue(player.isFinishing());
        endProcess();
        UserVideo seen = UserVideoDbHelper.get("1005");
        assertEquals("3", seen.getNum());
        assertEquals("the offer is stored", "1", seen.getTips());
    }

    private File draft(String name, long daysAgo) throws IOException {
        File f = new File(FileUtils.getDraftsPath(), name);
        Files.write(f.toPath(), new byte[]{1});
        // 86400000 ms is one day, so daysAgo 2 sets the time 172,800,000 ms before now; the list
        // is expected to put newer drafts first.
        assertTrue(f.setLastModified(System.currentTimeMillis() - daysAgo * 86400000L));
        return f;
    }

    @Test
    public void draftsListNewestFirstOpenSendAndDelete() throws IOException {
        startApp();
        step("start com.bokecc.dance.activity.DraftsActivity");
        assertTrue("no drafts: the way to record one", texts().contains("去拍小视频"));
        step("back");

        // A draft's fields sit in its name, separated by --; the extras asserted below for 荷塘月色
        // expect type 1, category 3 and beauty level 2, all found among these fields.
        draft("荷塘月色--7--1--0--3--2.mp4", 2);
        File newest = draft("小苹果--5--2.mp4", 0);
        // An .m4a of the same base name is a track, not a draft: it must not be listed, yet
        // deleting 小苹果 must remove it too.
        File track = draft("小苹果--5.m4a", 0);
        step("start com.bokecc.dance.activity.DraftsActivity");
        assertTrue(texts().indexOf("小苹果") < texts().indexOf("荷塘月色"));
        assertFalse("a track is no draft", texts().toString().contains("m4a"));
        step("tap 小苹果");
        assertEquals(IntentUtils.ACTION_EDIT_DRAFT, leftWith.getAction());
        assertEquals(newest.getPath(), leftWith.getStringExtra("path"));
        // Every row has its own tvsend, so the button is found inside the 荷塘月色 row rather than by
        // id on the whole screen.
        tapIn("荷塘月色", "tvsend");
        assertEquals(IntentUtils.ACTION_SEND_DRAFT, leftWith.getAction());
        assertEquals("荷塘月色", leftWith.getStringExtra("title"));
        assertEquals("1", leftWith.getStringExtra("type"));
        assertEquals("3", leftWith.getStringExtra("category"));
        assertEquals("2", leftWith.getStringExtra("beauty_level"));

        step("tap ivfinish");
        step("tap 小苹果");
        step("tap 删除（1）");
        assertEquals(getString(R.string.text_del_success), toast());
        assertFalse(newest.exists() || track.exists());
        assertFalse(texts().contains("小苹果"));
        assertTrue(texts().contains("荷塘月色"));
    }

    private String getString(int id) {
        return app().getString(id);
    }

    /** Taps the view named id in the list row that shows text. */
    private void tapIn(String text, String id) {
        // Climbs from the text's view to the row whose parent is the AdapterView, then finds the
        // id by resource name inside that row and clicks it. The text must sit inside a list:
        // otherwise the walk reaches a parent that is not a View, and the cast fails.
        View row = find(text);
        while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
        row.findViewById(app().getResources().getIdentifier(id, "id", app().getPackageName())).performClick();
        settle(1);
    }
}
