/*
 * Checks the home tab by driving the running app with named steps: the feed's refresh, paging,
 * offline page and taps, the search bar, and the shortcut screens it opens. Tests start the app,
 * tap or scroll, then assert on the top activity, its intent extras, the visible texts, and a
 * server path's count read before and after an action. The helpers narrow down what is read. shows
 * looks for a text anywhere, tapPictureUnder clicks the picture beside a label, and pageTexts
 * keeps only the ViewPager page in view.
 */
package com.bokecc.dance;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bokecc.dance.activity.CategoryActivity;
import com.bokecc.dance.activity.DanceSongActivity;
import com.bokecc.dance.activity.DanceTeamActivity;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.activity.MoreVideoActivity;
import com.bokecc.dance.activity.NewActivity;
import com.bokecc.dance.activity.SearchActivity2;
import com.bokecc.dance.activity.SongActivity;
import com.bokecc.dance.activity.SongVideoActivity;
import com.bokecc.dance.activity.SortActivity;
import com.bokecc.dance.activity.SpecialTopListActivity;
import com.bokecc.dance.activity.UserProfileActivity;
import com.bokecc.dance.activity.VideosCompilationsActivity;
import com.bokecc.dance.activity.WebViewActivity;
import com.bokecc.dance.activity.WeekTopActivity;
import com.bokecc.dance.player.DancePlayActivity;
import com.bokecc.dance.views.CustomViewPager;
import com.ixdatia.datasdk.model.Videoinfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The home tab's jobs: the feed, its search bar and shortcuts, and the list screens they open. */
public class HomeJobsTest extends AppHost {

    private boolean shows(String text) {
        return texts().contains(text);
    }

    /** A finger on the text of a picture cell lands on the picture under it. */
    private void tapPictureUnder(String name) {
        // The picture is taken as the first child of the label's parent; a cell holding another
        // view first would click that view instead.
        View label = find(name);
        ((ViewGroup) label.getParent()).getChildAt(0).performClick();
        settle(1);
    }

    /** The texts of the pager's page on screen (the pages beside it are kept too). */
    private List<String> pageTexts() {
        // ViewPager keeps the pages beside the current one as children; the page on screen is the
        // child whose left edge equals the scroll. With pages W wide and item 1 current, scrollX
        // is W and only the child at left W is read.
        CustomViewPager pager = (CustomViewPager) find("view_pager");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) collect(pager.getChildAt(i), out);
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        // Adds shown TextViews depth first in child order, so the list follows layout order;
        // hidden TextViews are skipped, but the walk still goes into every group.
        if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void homeFeedPullsToRefreshAndPagesUntilTheServerHasNoMore() {
        startApp();
        // The count is read after startup, so the pull must add exactly one home/index request.
        int loads = count("home/index");
        step("pull pull_layout");
        assertEquals(loads + 1, count("home/index"));

        step("scroll recycler_view 20");
        int pages = count("home/index");
        assertTrue(pages >= loads + 4);   // the seed's videos take pages 1 to 3 or more, then an empty page
        // the pages were appended: the header and the seed's dozen videos or more
        assertTrue(((RecyclerView) find("recycler_view")).getAdapter().getItemCount() > 12);
        step("scroll recycler_view 3");
        assertEquals("an empty page ends the paging", pages, count("home/index"));
    }

    @Test
    public void homeTabTappedAgainGoesToTheTopWithTheFirstPage() {
        startApp();
        RecyclerView list = (RecyclerView) find("recycler_view");
        // The first page's item count is kept to check that the tab tap replaces the list rather
        // than adding to it.
        int firstPage = list.getAdapter().getItemCount();
        step("scroll recycler_view 2");
        assertTrue(list.getAdapter().getItemCount() > firstPage);
        step("tap tab_home");
        assertEquals("page 1 replaces the list", firstPage, list.getAdapter().getItemCount());
        // Position 0 as the first visible item means the list is back at its top.
        assertEquals(0, ((android.support.v7.widget.LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    public void homeFeedShowsTheCachedPageOfflineAndToastsAtTheEnd() {
        // The first, online start lets the app keep the home page; the second starts offline, so
        // the feed can only come from what was kept.
        startApp();
        endProcess();
        step("offline");
        startApp();

        assertTrue(top() instanceof MainActivity);
        assertTrue(shows("最炫民族风 广场舞入门"));
        step("scroll recycler_view 3");
        // Scrolling to the end offline asks for another page, which fails with the network toast.
        assertEquals("网络连接失败!请检查网络是否打开", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeVideoOpensThePlayerAndAvatarTheUsersSpace() {
        startApp();
        step("tap tv_video_name");
        assertTrue(top() instanceof DancePlayActivity);
        // The player gets the tapped item as a serializable videoinfo extra; the first home video
        // is A1B2C3D4E5F60001.
        Videoinfo video = (Videoinfo) top().getIntent().getSerializableExtra("videoinfo");
        assertEquals("A1B2C3D4E5F60001", video.vid);

        // A restart puts the avatar tap on a fresh home screen instead of the player.
        endProcess();
        startApp();
        step("tap iv_face");
        assertTrue(top() instanceof UserProfileActivity);
        assertEquals(1001, top().getIntent().getIntExtra("uid", 0));
    }

    @Test
    public void searchBarAndHotKeywordsOpenSearch() {
        startApp();
        // The bar shows a keyword after 大家都在搜：, and search gets only the keyword, cut after the
        // prefix by its length.
        String bar = ((TextView) find("tv_search")).getText().toString();
        assertTrue(bar, bar.startsWith("大家都在搜："));
        step("tap search");
        assertTrue(top() instanceof SearchActivity2);
        assertEquals(bar.substring("大家都在搜：".length()), top().getIntent().getStringExtra("keyword"));
        // Each default is the opposite of the expected value, so the asserts prove the extra was
        // set: the bar opens search without running it, and a hot keyword runs it.
        assertFalse(top().getIntent().getBooleanExtra("is_search", true));
        step("back");
        step("tap 套马杆");
        assertTrue(top() instanceof SearchActivity2);
        assertEquals("套马杆", top().getIntent().getStringExtra("keyword"));
        assertTrue(top().getIntent().getBooleanExtra("is_search", false));
    }

    @Test
    public void sortShowsTagGroupsAndATagItsVideosPageByPage() {
        startApp();
        step("tap 分类");
        assertTrue(top() instanceof SortActivity);
        assertTrue(shows("广场舞") && shows("入门") && shows("水兵舞"));

        // 入门 lists 最炫民族风 广场舞入门 but not 小苹果 分解教学, so the category screen shows only that tag's
        // videos.
        tapPictureUnder("入门");
        assertTrue(top() instanceof CategoryActivity);
        assertTrue(shows("最炫民族风 广场舞入门"));
        assertFalse(shows("小苹果 分解教学"));
        step("back");

        // Two scrolls bring the 民族 tag into view before its picture is tapped.
        step("scroll rcv_category 2");
        tapPictureUnder("民族");
        // With the first page counted, scrolling the list to its end must add exactly one
        // search/all_video request.
        int pages = count("search/all_video");
        assertTrue(shows("荷塘月色 正面演示") && shows("蒙古舞 手臂练习"));
        step("scroll rcv_attention 2");
        assertEquals(pages + 1, count("search/all_video"));
        assertFalse("no lasting loading row", shows("正在加载…"));

        step("tap 荷塘月色 正面演示");
        assertTrue(top() instanceof DancePlayActivity);
    }

    @Test
    public void danceTeamListsExpertsUntilAnEmptyPageAndOpensTheirSpace() {
        startApp();
        step("tap 达人");
        assertTrue(top() instanceof DanceTeamActivity);
        assertTrue(shows("舞蹈小燕") && shows("阳光舞队") && shows("星光舞蹈团"));
        assertFalse(shows("红梅姐"));
        int pages = count("top/team_recommend_index");
        step("scroll listView 2");
        // the three experts fit one page; the empty second page ends the paging
        assertEquals(pages + 1, count("top/team_recommend_index"));

        // A team opens its space with its uid, 1002 for 阳光舞队.
        step("tap 阳光舞队");
        assertTrue(top() instanceof UserProfileActivity);
        assertEquals(1002, top().getIntent().getIntExtra("uid", 0));
    }

    @Test
    public void songChartMarksTheTopThreeRefreshReplacesRowsAndASongOpensItsVideos() {
        startApp();
        step("tap 舞曲");
        assertTrue(top() instanceof SongActivity);
        List<String> rows = texts();
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("1", "最炫民族风", "5", "月亮之上")));
        // Ranks 1 to 3 are drawn in 0xffff5050 and later ranks in 0xff333333; 3 and 4 test both
        // sides of that cut.
        int red = ((TextView) find("3")).getCurrentTextColor();
        assertEquals(0xffff5050, red);
        assertEquals(0xff333333, ((TextView) find("4")).getCurrentTextColor());

        int loads = count("top/mp3_rank");
        // After the pull, the rows must equal those before it, so a refresh replaces the rows
        // rather than adding a second copy.
        step("pull listView");
        step("wait 1");
        assertEquals(loads + 1, count("top/mp3_rank"));
        assertEquals(rows, texts());

        step("tap 小苹果");
        assertTrue(top() instanceof CategoryActivity);
        assertTrue(shows("小苹果 分解教学") && shows("水兵舞 花样转身"));
    }

    @Test
    public void weekTopRanksByTheWeeksPlaysPagesAndTitleScrollsToTop() {
        startApp();
        step("tap 周榜");
        assertTrue(top() instanceof WeekTopActivity);
        List<String> first = texts();
        // Each rank label precedes its video: 第1名, then 小苹果 分解教学, then 第2名.
        assertTrue(first.indexOf("第1名") < first.indexOf("小苹果 分解教学"));
        assertTrue(first.indexOf("小苹果 分解教学") < first.indexOf("第2名"));

        step("scroll recycler_view 8");
        // Eight scrolls load at least a second page and move 第1名 off screen; tapping the title
        // must bring it back.
        assertTrue(count("video/top") >= 2);
        assertFalse(shows("第1名"));
        step("tap title");
        assertTrue(shows("第1名"));
    }

    @Test
    public void newDancesShowExpertsVideosNewestFirstPagingOnTheLastId() {
        startApp();
        step("tap 达人新舞");
        assertTrue(top() instanceof NewActivity);
        List<String> first = texts();
        // 蒙古舞 手臂练习 above 水兵舞 花样转身 is the newest-first order.
        assertTrue(first.indexOf("蒙古舞 手臂练习") < first.indexOf("水兵舞 花样转身"));
        assertTrue(shows("2017-06-17"));
        assertFalse(shows("十分钟燃脂健身操"));   // not an expert's video

        step("scroll recycler_view 8");
        // the second page starts after the last video of the first: the oldest expert videos
        assertTrue(texts().toString(), shows("最炫民族风 广场舞入门"));
    }

    @Test
    public void feedbackButtonOpensTheServersPage() {
        startApp();
        step("tap 提意见");
        assertTrue(top() instanceof WebViewActivity);
        // The URL is the server's base URL plus h5/feedback, so it follows whichever server the
        // test started.
        assertEquals(server.getBaseUrl() + "h5/feedback", top().getIntent().getStringExtra("EXTRA_WEBVIEW_URL"));
        assertTrue(shows("提意见"));
    }

    @Test
    public void expertsByTypeAndTheTwoTabsOfASongsOrTeamsVideos() {
        startApp();
        // type=2 lists teams under the given title and no songs; type=9 without a title shows 舞曲
        // and no teams.
        step("start com.bokecc.dance.activity.DanceSongActivity type=2 title=舞队");
        assertTrue(top() instanceof DanceSongActivity);
        assertTrue(shows("舞队") && shows("星光舞蹈团"));
        assertFalse(shows("小苹果"));
        step("back");
        step("start com.bokecc.dance.activity.DanceSongActivity type=9");
        assertTrue(shows("舞曲"));
        assertFalse(shows("星光舞蹈团"));
        step("back");

        // A team's video screen has the 最热 and 最新 tabs and lists only its videos.
        step("start com.bokecc.dance.activity.SongVideoActivity type=2 pid=1002 name=阳光舞队");
        assertTrue(top() instanceof SongVideoActivity);
        assertTrue(shows("最热") && shows("最新") && shows("月亮之上 团队表演"));
        assertFalse(shows("蒙古舞 手臂练习"));
        step("back");

        // a link with a pid opens the second tab (最新, ranked) of the videos searched by its name
        step("open " + app().getString(R.string.tangdouscheme) + "://songvideo?pid=304&name=套马杆&type=1");
        step("wait 1");
        assertTrue(top() instanceof SongVideoActivity);
        // Item 1 is the second tab.
        assertEquals(1, ((CustomViewPager) find("view_pager")).getCurrentItem());
        assertTrue(shows("套马杆 背面分解"));
        step("back");

        // from a push: the team's videos with its picture over the tabs, on the second tab; the click is reported
        step("start com.bokecc.dance.activity.SongVideoActivity notification:bool=true type=1 pid=1002 name=阳光舞队");
        step("wait 1");
        assertTrue(find("song_headerview").isShown());
        assertEquals(1, ((CustomViewPager) find("view_pager")).getCurrentItem());
        // Only the second tab's texts are read, because the pager keeps the first tab laid out
        // too; 水兵舞 花样转身 must show there, above 小苹果 分解教学.
        List<String> newest = pageTexts();
        assertTrue(newest.toString(), newest.indexOf("水兵舞 花样转身") >= 0 && newest.indexOf("水兵舞 花样转身") < newest.indexOf("小苹果 分解教学"));
        assertTrue(server.requests().contains("top/count_plush"));
    }

    @Test
    public void otherVersionsOpenByTheirIntentsAndShowTheirLists() {
        startApp();
        step("start com.bokecc.dance.activity.MoreVideoActivity title=一周热门 action=gcw_hot");
        assertTrue(top() instanceof MoreVideoActivity);
        List<String> rows = texts();
        // gcw_hot lists 小苹果 分解教学 above 最炫民族风 完整版表演.
        assertTrue(rows.indexOf("小苹果 分解教学") < rows.indexOf("最炫民族风 完整版表演"));
        step("back");

        step("start com.bokecc.dance.activity.SpecialTopListActivity title=阳光舞队 pid=1002 action=special");
        assertTrue(top() instanceof SpecialTopListActivity);
        // The special list shows its end marker 没有更多了 below its videos.
        assertTrue(shows("小苹果 分解教学") && shows("没有更多了"));
        step("back");

        step("start com.bokecc.dance.activity.VideosCompilationsActivity");
        assertTrue(top() instanceof VideosCompilationsActivity);
        assertTrue(shows("蒙古舞 手臂练习"));
        assertFalse(shows("十分钟燃脂健身操"));   // no tutorial
        // the advanced ones, the most played first
        step("tap 进阶");
        step("tap 最多播放");
        rows = texts();
        assertFalse(rows.contains("蒙古舞 手臂练习"));
        assertTrue(rows.toString(), rows.indexOf("套马杆 背面分解") >= 0 && rows.indexOf("套马杆 背面分解") < rows.indexOf("水兵舞 花样转身"));
        // a load that fails says so
        server.stop();
        // Clearing toasts first makes settleUntil wait for a toast from this pull, not one shown
        // earlier.
        ShadowToast.reset();
        step("pull listView");
        settleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("网络连接失败!请检查网络是否打开", ShadowToast.getTextOfLatestToast());
        // The server is started again, so anything run after this test finds it up.
        startServer();
    }

    @Test
    public void listScreensOfflineSayTheNetworkIsDown() {
        startApp();
        step("offline");
        step("tap 分类");
        assertTrue(top() instanceof SortActivity);
        assertEquals("网络连接失败!请检查网络是否打开", ShadowToast.getTextOfLatestToast());
        step("back");
        // Each screen's toast is checked after a reset, so an earlier toast with the same text
        // cannot pass the check.
        ShadowToast.reset();
        step("tap 舞曲");
        assertEquals("网络连接失败!请检查网络是否打开", ShadowToast.getTextOfLatestToast());
        step("back");
        step("start com.bokecc.dance.activity.CategoryActivity name=民族");
        // CategoryActivity reports the missing network with its own, shorter text.
        assertEquals("请检查网络是否连接", ShadowToast.getTextOfLatestToast());
    }
}
