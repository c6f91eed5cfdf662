/*
 * Opens the short-video screens through start commands and links, then checks them against what
 * the server returns. Checks cover titles, people counts, the sort order shown by the first
 * video's author, paging, and the intents left behind. The grid helpers read the rcv_attention
 * RecyclerView, where position 0 is the header and videos start at 1. The theme form test also
 * checks input filtering, saving, the result handed back, and the daily limit.
 */
package com.bokecc.dance;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.activity.ShareActivity;
import com.bokecc.dance.activity.StartThemeActivitiesActivity;
import com.bokecc.dance.activity.UserProfileActivity;
import com.bokecc.dance.models.ActiveModel;
import com.bokecc.dance.player.DancePlayLiteTinyActivity;
import com.bokecc.tinyvideo.activity.ExampleTinyVideoActivity;
import com.bokecc.tinyvideo.activity.TinyVideoActiveActivity;
import com.bokecc.tinyvideo.activity.TinyVideoSongActivity;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;

import org.junit.Test;

import java.time.Duration;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The short-video pages: a song's videos, a theme's videos, starting a theme, a collection, the songs to shoot with. */
public class TinyVideoJobsTest extends AppHost {

    /** The videos in the grid (its rows but the header). */
    private int videos() {
        // Adapter items minus the header: an adapter with 6 items holds 5 videos.
        return ((RecyclerView) find("rcv_attention")).getAdapter().getItemCount() - 1;
    }

    /** The author's name on the grid's first video. */
    private String firstAuthor() {
        RecyclerView grid = (RecyclerView) find("rcv_attention");
        // Position 1 is the first video, because the header sits at 0.
        return ((TextView) grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_name)).getText().toString();
    }

    private String text(String id) {
        return ((TextView) find(id)).getText().toString();
    }

    @Test
    public void aSongsPageFromTheSongListShowsItsPeopleAndVideos() {
        // A media file is set up for the song before the song list opens, so tapping the song
        // shows no play-failure toast.
        step("media files/mp3/301.mp3 30000");
        step("start com.bokecc.tinyvideo.activity.TinyVideoSongActivity");
        step("tap 最炫民族风");
        assertTrue(texts().contains("示范"));
        assertFalse("音乐播放失败".equals(ShadowToast.getTextOfLatestToast()));
        step("tap 示范");
        assertTrue(top() instanceof ExampleTinyVideoActivity);
        assertEquals("最炫民族风", text("title"));
        assertEquals("7", text("tv_people"));
        // The header row holds 5 avatars, while tv_people shows 7.
        assertEquals(5, ((RecyclerView) find("rec_header_view")).getAdapter().getItemCount());

        // an avatar of the header opens that user's space
        step("tap imageview");
        assertTrue(top() instanceof UserProfileActivity);
        step("back");

        // hottest first, or newest first
        assertEquals("舞蹈小燕", firstAuthor());
        step("tap 最新");
        assertEquals("丽丽学跳舞", firstAuthor());

        // a video opens the short-video player with it
        View cover = ((RecyclerView) find("rcv_attention")).findViewHolderForAdapterPosition(1).itemView;
        cover.performClick();
        // The tap's intent is read from the shadow app, so the player's class and the video id can
        // be checked without running the player.
        Intent play = shadowOf(app()).getNextStartedActivity();
        assertEquals(DancePlayLiteTinyActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("C1D2E3F4A5B60007", play.getStringExtra("id"));

        // five a page; the second page is the last
        assertEquals(5, videos());
        int pages = count("lite/get_mp3_lite_video");
        step("scroll rcv_attention 3");
        assertEquals(7, videos());
        assertEquals(pages + 1, count("lite/get_mp3_lite_video"));
    }

    @Test
    public void shootingNeedsACameraAndALinkWithTypeZeroGoesHomeOnBack() {
        // A link with type=0 opens the example page. Back from it goes to the main screen instead
        // of closing the app.
        step("open evdaroscheme://tinymp3?type=0&mp3id=304&source=push&client_module=link");
        assertTrue(top() instanceof ExampleTinyVideoActivity);
        assertEquals(2, videos());
        step("tap tv_paishe");
        // With no camera feature the shoot button only shows a toast.
        assertEquals("当前设备不支持拍小视频", ShadowToast.getTextOfLatestToast());

        // with a camera the song goes to the recorder (which this build does not have)
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        step("tap tv_paishe");
        // leftWith holds the record action, carrying song 304 as a serialized TinyMp3ItemModel.
        assertEquals(IntentUtils.ACTION_RECORD_TINY_VIDEO, leftWith.getAction());
        assertEquals("304", ((TinyMp3ItemModel) leftWith.getSerializableExtra("tinymp3")).getId());

        step("back");
        assertTrue(top() instanceof MainActivity);
    }

    @Test
    public void aThemesPageShowsItsHeaderAndVideosAndShares() {
        // Opens theme 401 by link. Sorting and paging follow the same 5-then-2 pattern as the song
        // page, with lite/theme_video requests.
        step("open evdaroscheme://tinyactive?type=1&pid=401&source=link&client_module=theme");
        assertTrue(top() instanceof TinyVideoActiveActivity);
        assertEquals("#夏日广场舞大赛#", text("title"));
        assertEquals("上传你的广场舞视频", text("tv_header_view"));
        assertEquals("7", text("tv_people"));
        assertEquals("舞蹈小燕", firstAuthor());
        step("tap 最新");
        assertEquals("丽丽学跳舞", firstAuthor());
        assertEquals(5, videos());
        int pages = count("lite/theme_video");
        step("scroll rcv_attention 3");
        assertEquals(7, videos());
        assertEquals(pages + 1, count("lite/theme_video"));

        find("ivfinish").performClick();
        Intent share = shadowOf(app()).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The share intent points at the theme's page and carries its title.
        assertTrue(share.getStringExtra("targetUrl").endsWith("active/401"));
        assertTrue(share.getStringExtra("title").contains("#夏日广场舞大赛#"));

        // a theme the server does not know shows no videos and no title
        step("open evdaroscheme://tinyactive?type=1&pid=999");
        assertEquals(0, videos());
        assertEquals("", text("title"));
    }

    @Test
    public void startingAThemeChecksItsFieldsSavesItAndHandsItBack() {
        login("13800000002", "sun1002");
        step("start com.bokecc.dance.activity.StartThemeActivitiesActivity");
        step("tap tvfinish");
        // Tapping finish with both fields empty only shows the toast.
        assertEquals("活动名称和描述都不能为空", ShadowToast.getTextOfLatestToast());
        // Input containing '#' is rejected whole, so the name stays empty.
        step("type edt_activity_name 晨练#打卡");
        assertEquals("", text("edt_activity_name"));
        step("type edt_activity_name 一二三四五六七八九十十一");
        // Eleven characters are cut to the first ten.
        assertEquals("一二三四五六七八九十", text("edt_activity_name"));
        StringBuilder longText = new StringBuilder();
        // 12 repeats of a 9-character phrase make 108 characters, which the field cuts to 100.
        for (int i = 0; i < 12; i++) longText.append("一起来跳广场舞吧，");
        step("type edt_activity_des " + longText);
        assertEquals(100, text("edt_activity_des").length());

        // Spaces are dropped on save: the name comes back without them, and later the description
        // does too.
        step("type edt_activity_name 晨练 打卡");
        step("type edt_activity_des 每天 早上 跳");
        Activity screen = top();
        step("tap tvfinish");
        assertTrue(screen.isFinishing());
        // Saving finishes the form with RESULT_OK and hands the saved theme back in the "data"
        // bundle.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Bundle data = shadowOf(screen).getResultIntent().getBundleExtra("data");
        ActiveModel.Active active = (ActiveModel.Active) data.getSerializable("active");
        assertEquals("晨练打卡", active.name);
        assertFalse(active.id.isEmpty());

        // reopened for that theme, the form holds what was saved
        step("start com.bokecc.dance.activity.StartThemeActivitiesActivity id=" + active.id);
        // Reopened with the saved theme's id, the form is filled with what was saved.
        assertEquals("晨练打卡", text("edt_activity_name"));
        assertEquals("每天早上跳", text("edt_activity_des"));

        // ten a day: the eleventh is refused before it is sent
        for (int i = 2; i <= 11; i++) {
            ((EditText) find("edt_activity_name")).setText("主题" + i);
            ((EditText) find("edt_activity_des")).setText("描述" + i);
            // Submits themes 2 to 11. With the one saved above, the tenth submission fills the
            // day's limit and the eleventh is refused.
            find("tvfinish").performClick();
            settle(0.5);
            // A new form opens only after an accepted theme. The refused eleventh leaves its form
            // on top, showing the limit toast.
            if (i <= 10) step("start com.bokecc.dance.activity.StartThemeActivitiesActivity");
        }
        assertTrue(top() instanceof StartThemeActivitiesActivity);
        assertEquals("一天最多只能发起10个活动，明天再来吧", ShadowToast.getTextOfLatestToast());
        // Ten adds in all: the first theme plus the nine accepted in the loop.
        assertEquals(10, count("active/add"));
    }

    @Test
    public void aCollectionShowsItsVideosOrItsEmptyView() {
        // Collection 1 shows 7 videos and hides the empty view. Collection 3 shows none and shows
        // the empty view.
        step("start com.bokecc.tinyvideo.activity.TinyVideoCollectionActivity oid=1 vtype=1");
        assertEquals("我们为你精心挑选的视频", text("title"));
        assertEquals(7, videos());
        assertFalse(find("ll_empty_view").isShown());
        step("start com.bokecc.tinyvideo.activity.TinyVideoCollectionActivity oid=3 vtype=1");
        assertEquals(0, videos());
        assertTrue(find("ll_empty_view").isShown());
    }

    @Test
    public void theSongListFavouritesNeedAnAccountAndTheListIsKeptForOffline() {
        step("start com.bokecc.tinyvideo.activity.TinyVideoSongActivity");
        assertTrue(texts().contains("月亮之上"));
        step("tap iv_song_select");
        // Logged out, favouriting only toasts, and opening the favourites tab sends no lite/myfav
        // request.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        step("tap 我的收藏");
        assertEquals(0, count("lite/myfav"));

        login("13800000005", "star1005");
        step("start com.bokecc.tinyvideo.activity.TinyVideoSongActivity");
        int favs = count("lite/fav");
        step("tap iv_song_select");
        // Logged in, each favourite tap sends one more lite/fav.
        assertEquals(favs + 1, count("lite/fav"));
        step("tap 我的收藏");
        assertEquals(1, count("lite/myfav"));
        assertEquals("最炫民族风", text("tv_song_title"));
        step("tap iv_song_select");
        // The same button on the favourites tab sends lite/unfav. ivphoto is then visible and
        // stays visible after switching tabs.
        assertEquals(1, count("lite/unfav"));
        assertTrue(find("ivphoto").isShown());
        step("tap 热门音乐");
        step("tap 我的收藏");
        assertTrue(find("ivphoto").isShown());

        // offline the list saved from the last visit shows at once; with no song on the device the
        // screen then says so
        step("offline");
        launch(new Intent(app(), TinyVideoSongActivity.class));
        // Launched directly and idled only 200 ms, so the list saved from the last visit must show
        // before any network attempt ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(texts().contains("月亮之上"));
        settle(1);
        // After a second the failed fetch shows the network toast and hides rec_view.
        assertEquals("请检查网络是否连接", ShadowToast.getTextOfLatestToast());
        assertFalse(find("rec_view").isShown());
    }
}
