/*
 * Drives the app by text steps against a stub server to check the message centre and the screens
 * it opens. It covers the badge beside each row, the activity feed's refresh and paging, the
 * comment list with replies and @-mentions, the dance Q&A conversation, the official account, the
 * player's comment popup and the missing-music form. Each test starts on a freshly seeded server
 * through freshServer, because reading and sending messages change what the server holds. Results
 * are read from on-screen texts, toasts, the top activity and request counts. ask and commentsOf
 * show what the server hands to another query or to another account.
 */
package com.bokecc.dance;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bokecc.dance.activity.AtFansActivity;
import com.bokecc.dance.activity.DanceFeedbackActivity;
import com.bokecc.dance.activity.FansActivity;
import com.bokecc.dance.activity.FeedbackMessageDetailActivity;
import com.bokecc.dance.activity.IxdaTiaGuanfangActivity;
import com.bokecc.dance.activity.LoginActivity;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.activity.MessageActivity;
import com.bokecc.dance.activity.MessageTeamActivity;
import com.bokecc.dance.activity.PopupActivity;
import com.bokecc.dance.activity.UserProfileActivity;
import com.bokecc.dance.activity.WebViewActivity;
import com.bokecc.dance.app.MusicMissActivity;
import com.bokecc.dance.player.DancePlayActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Scanner;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Messages and feedback: the message centre, comments/praise/likes, dance Q&A, the official account, the comment popup, missing music. */
public class MessageJobsTest extends AppHost {

    /**
     * Step command that opens the message centre directly, shared by the tests and by commentsOf.
     */
    private static final String CENTRE = "start " + MessageActivity.class.getName();

    /** Each test meets the server as seeded (reading and sending change it). */
    @Before
    public void freshServer() {
        // Stopping and starting again drops whatever the previous test sent or marked read, so the
        // badge counts and list sizes asserted below start from the seed.
        server.stop();
        startServer();
    }

    /**
     * Logs in as the account the seeded messages are addressed to, the uid 1001 that the queries
     * in ask and the extra seed entries use.
     */
    private void login() {
        startApp();
        step("start " + LoginActivity.class.getName());
        step("type edtphone 13800000001");
        step("type edtpsd yan1001");
        step("tap tvSubmit");
    }

    /**
     * An exact match against one visible text, since List.contains uses equals: a longer text that
     * merely contains it does not count.
     */
    private boolean shown(String text) {
        return texts().contains(text);
    }

    /** What the server answers for an API query, as another client would see it. */
    private String ask(String query) throws Exception {
        // Goes to the stub server's api.php over HTTP without the app, so the assertion sees what
        // was stored rather than what the screen echoes; try-with-resources closes the stream even
        // when reading throws.
        try (InputStream in = new URL(server.getBaseUrl() + "api.php?" + query).openStream()) {
            // With the \A delimiter the whole body is one token, so next() returns all of it; an
            // empty body would make next() throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** The texts of the comments list of another account's message centre (its login screen opened with the phone). */
    private List<String> commentsOf(String phone, String password) {
        // The phone number comes in as an extra on the login screen, so only the password is
        // typed.
        step("start " + LoginActivity.class.getName() + " phone=" + phone);
        step("type edtpsd " + password);
        step("tap tvSubmit");
        step(CENTRE);
        // Opens the comments row of that account's centre, so the returned texts are that list's
        // rows as that account sees them.
        step("tap 评论/回复/@");
        return texts();
    }

    private void assertTop(Class<? extends Activity> screen) {
        // The top activity's string is the failure message, so a mismatch names the screen that is
        // actually on top.
        assertTrue(String.valueOf(top()), screen.isInstance(top()));
    }

    @Test
    public void loggedOutCentreOffersLogin() {
        startApp();
        step(CENTRE);
        assertTrue(shown("去登录"));
        // Logged out, the centre must not ask the server for badge counts.
        assertFalse(server.requests().contains("message/count"));
        step("tap tv_tologin");
        assertTop(LoginActivity.class);
    }

    @Test
    public void centreShowsBadgesAndFeedRefreshesAndRowsOpenTheirLists() {
        login();
        step(CENTRE);
        List<String> t = texts();
        // comment 7, praise 2, likes 2, official 4, Q&A 4 (shown: the user has conversations); no fans or team news
        assertEquals(t.toString(), "7", t.get(t.indexOf("评论/回复/@") + 1));
        assertEquals("2", t.get(t.indexOf("评论被赞") + 1));
        assertEquals("4", t.get(t.indexOf("官方消息") + 1));
        assertEquals("4", t.get(t.indexOf("舞友答疑") + 1));
        assertEquals("官方消息", t.get(t.indexOf("新粉丝") + 1));
        assertEquals("活动", t.get(t.indexOf("舞队消息") + 1));
        assertTrue(t.contains("夏日广场舞大赛"));
        // A pull-to-refresh must issue exactly one more feed request than the count after opening.
        int loads = count("active/lists");
        step("pull srl_container");
        assertEquals(loads + 1, count("active/lists"));
        // The seeded feed is shorter than a page, so after scrolling to its end the footer says
        // there is no more.
        step("scroll recycler_view");
        assertTrue(shown("水兵舞挑战"));
        assertTrue("one short page: the feed ends", shown("没有更多了"));

        step("tap 评论/回复/@");
        assertTop(MessageTeamActivity.class);
        // msgtype picks the list MessageTeamActivity shows: 0 for comments here, 2 for likes
        // below.
        assertEquals(0, top().getIntent().getIntExtra("msgtype", -1));
        step("back");
        t = texts();
        // Opening the list clears its badge, so the comments title is now followed directly by the
        // next row's title.
        assertEquals("the badge is cleared", "评论被赞", t.get(t.indexOf("评论/回复/@") + 1));
        step("tap 喜欢");
        assertEquals(2, top().getIntent().getIntExtra("msgtype", -1));
        step("back");
        step("tap 新粉丝");
        assertTop(FansActivity.class);
        step("back");
        step("tap 官方消息");
        assertTop(IxdaTiaGuanfangActivity.class);
        step("back");
        step("tap 舞友答疑");
        assertTop(DanceFeedbackActivity.class);
    }

    @Test
    public void badgesAreCappedAsEachRowSaysAndTheFeedPages() throws Exception {
        // Loads the default seed as raw JSON so that extra messages, chats and feed items can be
        // appended before the server restarts on it.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray messages = seed.getAsJsonArray("messages");
        JsonArray chats = seed.getAsJsonArray("chats");
        JsonArray actives = seed.getAsJsonArray("actives");
        // 100 comments to uid 1001 on top of the 7 seeded make 107. The ids are "9" followed by i,
        // so each one differs from the others.
        for (int i = 0; i < 100; i++) {
            messages.add(JsonParser.parseString("{\"id\":\"9" + i + "\",\"touid\":\"1001\",\"fromuid\":\"1003\",\"type\":\"comment\",\"vid\":\"A1B2C3D4E5F60006\",\"content\":\"c\",\"time\":\"2017-06-12 08:00:00\"}"));
        }
        // 97 praises on top of the 2 seeded make exactly 99, which must still show as a plain
        // number.
        for (int i = 0; i < 97; i++) {
            messages.add(JsonParser.parseString("{\"id\":\"8" + i + "\",\"touid\":\"1001\",\"fromuid\":\"1003\",\"type\":\"praise\",\"vid\":\"A1B2C3D4E5F60006\",\"content\":\"\",\"time\":\"2017-06-12 08:00:00\"}"));
        }
        // 95 unread chats from uid 1002 take the Q&A count from 4 to 99, which that row already
        // shows as 99+.
        for (int i = 0; i < 95; i++) {
            chats.add(JsonParser.parseString("{\"id\":\"7" + i + "\",\"from\":\"1002\",\"to\":\"1001\",\"content\":\"q\",\"time\":\"2017-06-12 08:00:00\",\"read\":0}"));
        }
        // 6 more feed items turn the short first feed page into a full one, so the app must ask
        // for the next page.
        for (int i = 0; i < 6; i++) {
            actives.add(JsonParser.parseString("{\"id\":\"6" + i + "\",\"name\":\"活动" + i + "\",\"desc\":\"d\",\"coverpath\":\"\"}"));
        }
        // The enlarged seed goes to a temp file whose path reaches the restarted server through
        // SEED_PROPERTY.
        File file = File.createTempFile("seed", ".json");
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty(StubServer.SEED_PROPERTY, file.getPath());
        try {
            server.stop();
            startServer();
        } finally {
            // Cleared in finally so the enlarged seed does not carry over to later server starts,
            // even if this restart throws.
            System.clearProperty(StubServer.SEED_PROPERTY);
        }
        login();
        step(CENTRE);
        List<String> t = texts();
        // The comment row shows 107 as 99+, while 99 praises stay 99. So the comment row caps only
        // above 99, unlike the Q&A row.
        assertEquals("107 comments: over 99", "99+", t.get(t.indexOf("评论/回复/@") + 1));
        assertEquals("99 praises stay as they are", "99", t.get(t.indexOf("评论被赞") + 1));
        assertEquals("the Q&A row caps from 99 on", "99+", t.get(t.indexOf("舞友答疑") + 1));

        // Scrolling the feed past the full first page brings a second active/lists request, 2
        // counting the load on opening, and the short second page ends the feed.
        step("scroll recycler_view 3");
        assertEquals("a full page asks for the next", 2, count("active/lists"));
        assertTrue(shown("没有更多了"));
    }

    @Test
    public void pushLaunchReportsTheClickAndBackGoesHome() {
        login();
        // Opens the centre as a notification would, with extras for the type and job id that the
        // click report must echo.
        launch(new Intent().setClassName(app(), MessageActivity.class.getName())
                .putExtra("notification", true).putExtra("EXTRA_WEBVIEW_TYPE", "10").putExtra("job_id", "77"));
        settle(1);
        String report = null;
        // Keeps the last top/count_plush event recorded; null means the click was never reported.
        for (String e : server.events()) {
            if (e.startsWith("top/count_plush")) report = e;
        }
        // The report must carry job_id and type from the launch extras, plus tag=1.
        assertTrue(String.valueOf(report), report != null && report.contains("job_id=77") && report.contains("type=10") && report.contains("tag=1"));
        // Back from a centre opened by a push must land on the home screen.
        step("back");
        assertTop(MainActivity.class);
    }

    @Test
    public void commentsPageAndReplyWithMentionsAfterTheTextChecks() throws Exception {
        login();
        step(CENTRE);
        step("tap 评论/回复/@");
        // The ListView is fetched once, so the later counts follow the same adapter as pages load.
        ListView list = (ListView) find("listView");
        assertEquals("a page of 5 and the footer", 6, list.getCount());
        // Scrolling to the end loads the next page of comments.
        step("scroll listView");
        assertEquals("the short second page ends the list", 8, list.getCount());
        // Tapping a comment opens the reply bar, with the commenter's name in the hint.
        step("tap 音乐好听");
        assertEquals(View.VISIBLE, find("layoutsend").getVisibility());
        assertEquals("回复 老王爱跳舞", ((TextView) find("edtReply")).getHint().toString());

        // Text of spaces only counts as empty.
        step("type edtReply    ");
        step("tap tvSend");
        assertEquals("请输入回复内容", toast());
        // new char[601] is all '\0', so replace fills every slot, giving 601 characters: one over
        // the 600 the toast names.
        step("type edtReply " + new String(new char[601]).replace('\0', '跳'));
        step("tap tvSend");
        assertEquals("字数不能超过600哦", toast());

        // The @ button opens the mention picker. Picking an account and 完成 returns to this list
        // with @name and two spaces appended to the typed text.
        step("type edtReply 一起跳");
        step("tap iv_comment_at");
        assertTop(AtFansActivity.class);
        step("tap 星光舞蹈团");
        step("tap 完成");
        assertTop(MessageTeamActivity.class);
        assertEquals("一起跳 @星光舞蹈团  ", ((TextView) find("edtReply")).getText().toString());
        step("tap tvSend");
        assertEquals("评论成功", toast());
        // A sent reply marks its row as answered.
        assertTrue(shown("已回复"));
        // the user replied to logs in and reads the mention as the input wrote it: @name, the id hidden
        List<String> replied = commentsOf("13800000004", "wang1004");
        // The reader must see the mention as @name, and the mentioned account's id must not appear
        // in the text.
        assertTrue("the reply reaches the one replied to: " + replied, replied.stream().anyMatch(t -> t.contains("一起跳") && t.contains("@星光舞蹈团") && !t.contains("TD1005")));
    }

    @Test
    public void messageRowsOpenVideoOrSpaceAndDeletedVideosSaySo() {
        login();
        step(CENTRE);
        step("tap 评论/回复/@");
        // The avatar opens the profile of the sender, uid 1003 in the seed.
        step("tap avatar");
        assertTop(UserProfileActivity.class);
        assertEquals(1003, top().getIntent().getIntExtra("uid", 0));
        step("back");
        step("tap iv_video_pic");
        assertTop(DancePlayActivity.class);
        step("back");
        // The comment on a deleted video is further down the list. Tapping it shows a toast
        // instead of opening the player.
        step("scroll listView");
        step("tap 这个视频怎么看不了了");
        assertEquals("视频已删除", toast());
        step("back");

        step("tap 评论被赞");
        assertTrue(shown("给你点赞"));
        assertTrue("the praised comment", shown("太美了"));
        step("back");
        step("tap 喜欢");
        assertTrue(shown("喜欢了你"));
        // The likes list has no reply bar: isShown is false even though the layout can be found.
        assertFalse("no replying to likes", find("layoutsend").isShown());
    }

    @Test
    public void danceQaConversationPagesRepliesCopiesAndTellsWhoAsked() throws Exception {
        login();
        step(CENTRE);
        step("tap 舞友答疑");
        List<String> t = texts();
        // In the conversation list, an unread contact is followed by a 新 mark; a contact with
        // everything read has other text after the name.
        assertEquals("unread: new", "新", t.get(t.indexOf("星光舞蹈团") + 1));
        assertFalse("all read: no mark", t.get(t.indexOf("阳光舞队") + 1).equals("新"));

        step("tap 星光舞蹈团");
        assertTop(FeedbackMessageDetailActivity.class);
        assertTrue(shown("这周先学水兵舞基础步伐"));
        ListView list = (ListView) find("listView");
        // The detail opens with 5 rows; the next two pulls prepend older messages, making 7.
        assertEquals(5, list.getCount());
        step("pull swipe_refresh_layout");
        step("pull swipe_refresh_layout");
        assertEquals("older messages come on top", 7, list.getCount());
        assertTrue(shown("欢迎来我们舞队交流"));
        // Two more pulls find nothing older, which the app reports with a toast.
        step("pull swipe_refresh_layout");
        step("pull swipe_refresh_layout");
        assertEquals("已经没有消息了", toast());

        // A long press offers 复制, which must put exactly the message text on the clipboard.
        step("press 欢迎来我们舞队交流");
        step("tap 复制");
        assertEquals("已复制", toast());
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("欢迎来我们舞队交流", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The avatar opens a dialog about the team. It is read through Robolectric's latest dialog
        // and dismissed before typing goes on.
        step("tap avatar");
        TextView about = ShadowDialog.getLatestDialog().findViewById(R.id.tvContent);
        assertEquals("星光舞蹈团 杭州 专业教学", about.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        step("type edtReply   ");
        step("tap tvSend");
        assertEquals("请输入回复内容", toast());
        step("type edtReply 好的收到");
        step("tap tvSend");
        // Sending adds the reply to the open list (7 to 8). The server stores it under this
        // conversation, queried by suid 1005 and uid 1001.
        assertEquals(8, list.getCount());
        assertTrue(ask("mod=feedback&ac=dance_info&suid=1005&uid=1001").contains("好的收到"));
        step("back");
        t = texts();
        // Answering clears the conversation's 新 mark.
        assertFalse("answered: the mark goes", t.get(t.indexOf("星光舞蹈团") + 1).equals("新"));

        step("tap 阳光舞队");
        // 忽略 keeps the detail screen on top and must not raise the network-failure toast; the
        // server still holds the team's message afterwards.
        step("tap 忽略");
        assertTop(FeedbackMessageDetailActivity.class);
        assertFalse("ignoring is no failure", "网络连接失败，请检查网络".equals(toast()));
        assertTrue(ask("mod=feedback&ac=dance_info&suid=1002&uid=1001").contains("套马杆的背面分解"));
    }

    @Test
    public void officialAccountTakesMessagesAndPictureRowsOpenTheirTargets() throws Exception {
        login();
        step(CENTRE);
        step("tap 官方消息");
        // As in the other reply boxes, text of spaces only is refused.
        step("type edtReply   ");
        step("tap tvSend");
        assertEquals("请输入回复内容", toast());
        step("type edtReply 怎么下载视频？");
        step("tap tvSend");
        // A sent message shows in the thread and also lands in the user's feedback list on the
        // server.
        assertEquals("留言成功", toast());
        assertTrue(shown("怎么下载视频？"));
        assertTrue(ask("mod=feedback&ac=lists&uid=1001").contains("怎么下载视频？"));

        // The pull loads older official messages. Their picture rows have different targets: a web
        // page, a profile, and after a further pull, a video.
        step("pull listView");
        step("tap 夏日广场舞大赛开始报名");
        assertTop(WebViewActivity.class);
        step("back");
        step("tap 推荐舞者");
        assertTop(UserProfileActivity.class);
        step("back");
        step("pull listView");
        step("tap 本周推荐");
        assertTop(DancePlayActivity.class);
    }

    @Test
    public void commentPopupChecksTheTextThenSendsIt() throws Exception {
        login();
        // what the player's comment bar sends
        launch(new Intent().setClassName(app(), PopupActivity.class.getName())
                .putExtra("vid", "A1B2C3D4E5F60002").putExtra("commentflag", true));
        step("type edtReply   ");
        step("tap tvSend");
        assertEquals("请输入回复内容", toast());
        step("type edtReply " + new String(new char[601]).replace('\0', '舞'));
        step("tap tvSend");
        assertEquals("字数不能超过600哦", toast());
        // The popup is held before the successful send, because it finishes once the comment is
        // accepted.
        Activity popup = top();
        step("type edtReply 分解得很清楚");
        step("tap tvSend");
        assertEquals("评论成功", toast());
        assertTrue(popup.isFinishing());
        assertTrue("the video's dancer reads it", commentsOf("13800000002", "sun1002").contains("分解得很清楚"));
    }

    @Test
    public void missingMusicNeedsLoginAndANameAndIsRecorded() throws Exception {
        startApp();
        step("start " + MusicMissActivity.class.getName());
        step("type edtMusicName 站着等你三千年");
        step("type edtMusicAuthor 王琪");
        // Logged out, submitting toasts and opens the login screen. After logging in the form is
        // back on top with its fields kept, so the next submit goes through.
        step("tap tvSubmit");
        assertEquals("请先登录", toast());
        assertTop(LoginActivity.class);
        step("type edtphone 13800000001");
        step("type edtpsd yan1001");
        step("tap tvSubmit");
        assertTop(MusicMissActivity.class);
        assertTrue("a back control is seen", find("tv_back").isShown() && ((TextView) find("tv_back")).getCompoundDrawables()[0] != null);
        step("tap tvSubmit");
        assertEquals("提交成功", toast());
        // The request is stored as a feedback entry of the form 缺少歌曲：name / author.
        assertTrue(ask("mod=feedback&ac=lists&uid=1001").contains("缺少歌曲：站着等你三千年 / 王琪"));

        step("back");
        // A fresh form opens empty. Submitting with no name is refused, and so is a name without
        // an author.
        step("start " + MusicMissActivity.class.getName());
        step("tap tvSubmit");
        assertEquals("请输入反馈内容", toast());
        step("type edtMusicName 荷塘月色");
        step("tap tvSubmit");
        assertEquals("the full form needs the author too", "请输入反馈内容", toast());
        // the short-video form asks for the name alone
        launch(new Intent().setClassName(app(), MusicMissActivity.class.getName()).putExtra("from", MusicMissActivity.FLAG_FROM_TINY));
        // This form hides the author row; its entry keeps the separator, with the author left
        // empty.
        assertFalse(find("ll_music_author").isShown());
        step("type edtMusicName 套马杆");
        step("tap tvSubmit");
        assertEquals("提交成功", toast());
        assertTrue(ask("mod=feedback&ac=lists&uid=1001").contains("缺少歌曲：套马杆 / "));
    }
}
