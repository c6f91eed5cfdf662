/*
 * Drives the app through its profile, space, follow, blacklist and friend-picking screens by
 * scripted steps against a mock server shared by all tests. Each test starts the app, often logs
 * in, and then checks what the screens show, the toasts raised and how many requests of each kind
 * reached the server. The @Before hook records how many requests the server already holds, and the
 * overridden count reads only the requests after that mark, so request totals start at zero in
 * every test. Helpers bind a phone, test view visibility, read a space's cover and find a row's
 * followed mark.
 */
package com.bokecc.dance;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.bokecc.basic.utils.AccountManager;
import com.bokecc.dance.activity.AtFansActivity;
import com.bokecc.dance.activity.CropSpaceImageActivity;
import com.bokecc.dance.activity.LoginActivity;
import com.bokecc.dance.activity.MyCollectActivity;
import com.bokecc.dance.activity.NearbyPersonActivity;
import com.bokecc.dance.activity.ProfileActivity;
import com.bokecc.dance.activity.SetActivity;
import com.bokecc.dance.activity.UpdateSpaceBgActivity;
import com.bokecc.dance.activity.UserProfileActivity;
import com.bokecc.dance.activity.WebViewActivity;
import com.ixdatia.datasdk.model.Members;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab, settings, user spaces and following. */
public class ProfileJobsTest extends AppHost {

    /** Logs in with the phone and password on the login screen. */
    /** Binds a new phone number on the bind screen the app opened, with the code texted to it. */
    private void bindPhone(String phone) {
        // The code has to be requested before the sms step can fill it in for the same number, and
        // the password is typed twice, once in each of the two password fields, before the bind is
        // confirmed.
        step("type edtphone " + phone);
        step("tap tvget_code");
        step("sms edtAutoCode " + phone);
        step("type edtpsd pass" + phone);
        step("type edtpsded pass" + phone);
        step("tap tvok");
        step("tap 知道了");
    }

    /** The server is shared by the tests: requests count from this test's start. */
    private int firstRequest;

    @Before
    public void markRequests() {
        // Runs before every test, so the mark is the log size at that test's start, whatever
        // earlier tests sent.
        firstRequest = server.requests().size();
    }

    @Override
    protected int count(String request) {
        // Counts exact matches only, from the mark to the end: with 7 requests logged before the
        // test and 3 since, only those 3 are compared.
        List<String> requests = server.requests();
        int n = 0;
        for (String r : requests.subList(firstRequest, requests.size())) {
            if (r.equals(request)) n++;
        }
        return n;
    }

    private boolean shown(String id) {
        View v = find(id);
        // A missing view counts as not shown; View.isShown is also false when any ancestor is
        // hidden, not only the view itself.
        return v != null && v.isShown();
    }

    @Test
    public void mineTabShowsTheAccountAndOpensItsScreens() {
        startApp();
        login("13800000001", "yan1001");
        step("tap 我的");
        // The account's name and its points label both have to appear on the mine tab; the whole
        // text list is the failure message.
        assertTrue(texts().toString(), texts().contains("舞蹈小燕") && texts().contains("120积分"));

        step("tap 我的积分");
        assertTrue(top() instanceof WebViewActivity);
        step("back");
        step("tap 我的收藏");
        assertTrue(top() instanceof MyCollectActivity);
        step("back");
        step("tap 设置");
        assertTrue(top() instanceof SetActivity);
        // The settings screen labels the app version as "V " followed by DeviceInfo.appVersion.
        assertTrue(texts().contains("V " + com.bokecc.dance.app.DeviceInfo.appVersion));
        assertNotNull(((ImageView) find("iv_logo")).getDrawable());
        step("tap 关于我们");
        assertTrue(top() instanceof WebViewActivity);
        assertTrue(texts().contains("关于我们"));
    }

    @Test
    public void userSpaceShowsItsHeaderAndPagesItsVideos() {
        startApp();
        step("start com.bokecc.dance.activity.UserProfileActivity uid=1004");
        List<String> texts = texts();
        assertTrue(texts.toString(), texts.contains("老王爱跳舞") && texts.contains("退休生活") && texts.contains("晨练太极扇"));
        // Opening the space loads its first page of videos with one request.
        assertEquals(1, count("video/space_show"));
        step("scroll rcv_attention 2");
        // Scrolling near the end asks for the next page.
        assertEquals(2, count("video/space_show"));
        step("scroll rcv_attention 2");
        assertTrue(texts().toString(), texts().contains("踢毽子 一"));
        assertEquals("a short page ends the paging", 2, count("video/space_show"));

        step("back");
        // The user request count is taken before the second launch, so the check below is relative
        // to it.
        int users = count("user/space_user");
        step("start com.bokecc.dance.activity.UserProfileActivity uid=abc");
        assertTrue("a uid that is no number shows nobody", top() instanceof UserProfileActivity);
        // The space still asks for the user once, even for a uid that is not a number.
        assertEquals(users + 1, count("user/space_user"));
        assertFalse(texts().contains("老王爱跳舞"));
    }

    @Test
    public void avatarIsPickedCroppedAndUploadedOnceThePhoneIsBound() {
        startApp();
        step("start com.bokecc.dance.activity.ProfileActivity");
        step("tap layout_avatar");
        // Logged out, the avatar row sends the user to the login screen; the two backs leave it
        // and the profile screen.
        assertTrue("logged out: login first", top() instanceof LoginActivity);
        step("back");
        step("back");
        step("wechat install");
        step("tap 我的");
        step("tap 点击登录");
        step("wechat auth avatar3");
        step("start com.bokecc.dance.activity.ProfileActivity");
        step("tap layout_avatar");
        // A WeChat login has no phone bound, so the avatar is refused with a toast until bindPhone
        // runs.
        assertEquals("请先绑定手机号，才可以修改头像", ShadowToast.getTextOfLatestToast());
        bindPhone("13900000003");
        assertTrue(top() instanceof ProfileActivity);

        step("tap layout_avatar");
        step("allow");
        step("tap 从相册选择");
        step("gallery 100x90");
        // A 100x90 picture is below 120 on both sides and is rejected.
        assertEquals("请选择宽或高不能小于120图片", ShadowToast.getTextOfLatestToast());
        step("tap tvfinish");
        // With the picture rejected there is nothing to save, so finishing only warns.
        assertEquals("请先选择图片后,再保存图片", ShadowToast.getTextOfLatestToast());
        step("back");

        step("tap layout_avatar");
        step("tap 拍照");
        step("camera 640x480");
        step("tap rotateClockWise");
        step("tap tvfinish");
        // Waits for the upload; the saved avatar URL then holds the user id followed by an
        // underscore.
        settle(2);
        assertTrue(top() instanceof ProfileActivity);
        assertTrue(AccountManager.getAvatar(), AccountManager.getAvatar().contains("/files/avatar/" + AccountManager.getUserId() + "_"));
        assertEquals(1, count("user/updateavatar"));
    }

    @Test
    public void personaliseSavesThreeChoicesOnly() {
        startApp();
        login("13800000001", "yan1001");
        step("start com.bokecc.dance.activity.ProfileActivity");
        // The profile screen shows the account's level.
        assertTrue("the account's level: the mine tab shows none, my info does", texts().contains("Lv.5"));
        step("tap layout_personalise");
        step("tap 领队");
        step("tap 初学");
        step("tap tvfinish");
        assertEquals("请完善个人资料", ShadowToast.getTextOfLatestToast());
        // With only role and level picked, nothing is sent to the server.
        assertEquals(0, count("user/update_info"));
        step("tap 60岁以上");
        step("tap tvfinish");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof ProfileActivity);
        // Each saved choice is kept in AccountManager as a string code.
        assertEquals("1", AccountManager.getDanceRole());
        assertEquals("1", AccountManager.getDanceLevel());
        assertEquals("3", AccountManager.getAgeRange());
    }

    /** The cover of user 1005's space as the space screen gets it (the profile of its header). */
    private String spaceCover() {
        // Reads the adapter's private field named header by reflection, so it depends on that
        // field and its Profileinfo type; the back afterwards returns to the screen the caller was
        // on.
        step("start com.bokecc.dance.activity.UserProfileActivity uid=1005");
        Object adapter = ((android.support.v7.widget.RecyclerView) find("rcv_attention")).getAdapter();
        String cover = org.robolectric.util.ReflectionHelpers.<com.ixdatia.datasdk.model.Profileinfo>getField(adapter, "header").space_pic;
        step("back");
        return cover;
    }

    @Test
    public void spaceCoverIsCroppedAndUploadedOrReset() {
        startApp();
        login("13800000005", "star1005");
        File temp = new File(Environment.getExternalStorageDirectory(), "space_cover.jpg");
        // The screen is given the file to write the photo to through its tempfile extra.
        launch(new Intent(app(), UpdateSpaceBgActivity.class).putExtra("tempfile", temp));
        step("tap layout_camera");
        step("camera 800x600");
        // A camera picture goes to the crop screen before any upload.
        assertTrue(top() instanceof CropSpaceImageActivity);
        step("tap tvfinish");
        settle(2);
        assertEquals("更换成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("user/update_space_pic"));
        // After a successful upload the cover screen has closed.
        assertFalse(top() instanceof UpdateSpaceBgActivity);
        assertTrue("the new cover is the space's", spaceCover().contains("/files/space_pic/1005_"));

        launch(new Intent(app(), UpdateSpaceBgActivity.class).putExtra("tempfile", temp));
        // Choosing the default cover sends a second cover update.
        step("tap layout_default");
        settle(1);
        assertEquals(2, count("user/update_space_pic"));
        // The default cover is stored as an empty string.
        assertEquals("the default cover again", "", spaceCover());

        // The photo viewer is opened with an image URL served by the mock server and must show a
        // drawable once it has loaded.
        step("start com.bokecc.dance.activity.PhotoActivity DetailActivity:image=" + server.getBaseUrl() + "files/avatar/1005.png");
        settle(1);
        assertNotNull(((ImageView) find("image")).getDrawable());
    }

    @Test
    public void fansAndFollowingPageFollowAndOpenSpaces() {
        startApp();
        login("13800000001", "yan1001");
        step("start com.bokecc.dance.activity.FansActivity suid=1001 fan:bool=true");
        // The first fans page of user 1001 does not yet hold the later fan.
        assertTrue(texts().toString(), texts().contains("粉丝") && texts().contains("红梅姐"));
        assertFalse(texts().contains("秋菊"));
        step("scroll listView");
        // One scroll brings a second page request.
        assertEquals(2, count("user/fans"));
        step("scroll listView");
        assertTrue(texts().toString(), texts().contains("秋菊"));
        // The second page is short, so a further scroll asks for nothing more.
        assertEquals("a short page ends the paging", 2, count("user/fans"));

        step("tap ll_follow");
        // The first follow button shown sends one follow request.
        assertEquals(1, count("user/follow_user"));
        step("tap 秋菊");
        assertTrue(top() instanceof UserProfileActivity);
        assertTrue(texts().contains("秋菊"));
        step("back");
        // a follow made elsewhere (a player's follow button) shows on the row last opened only when it is that row's user
        app().sendBroadcast(new Intent("com.bokecc.dance.profile.follow").putExtra("uid", "1002"));
        // Each settle lets the broadcast receiver run before the row is checked.
        settle(0.5);
        assertFalse(followedRow("秋菊"));
        app().sendBroadcast(new Intent("com.bokecc.dance.profile.follow").putExtra("uid", "1014"));
        settle(0.5);
        assertTrue(followedRow("秋菊"));
        step("back");

        // Without the fan flag the screen lists whom user 1006 follows, which includes the
        // logged-in account.
        step("start com.bokecc.dance.activity.FansActivity suid=1006");
        assertTrue(texts().toString(), texts().contains("关注") && texts().contains("舞蹈小燕"));
        step("tap ll_follow");
        // The logged-in account cannot follow itself.
        assertEquals("不能关注自己", ShadowToast.getTextOfLatestToast());
    }

    private boolean followedRow(String name) {
        // Climbs from the name's view to the nearest ancestor that holds an ivFollowed view, that
        // is the row, so the mark checked is that row's and not the first one on screen.
        View row = find(name);
        while (row.findViewById(R.id.ivFollowed) == null) row = (View) row.getParent();
        return row.findViewById(R.id.ivFollowed).isShown();
    }

    @Test
    public void atFriendsPicksUpToTenAndReturnsThem() {
        startApp();
        login("13800001006", "pw1006");
        step("start com.bokecc.dance.activity.AtFansActivity suid=1006");
        String[] names = {"舞蹈小燕", "阳光舞队", "红梅姐", "老王爱跳舞", "星光舞蹈团", "梅花舞队", "快乐老李", "春燕姐", "丽丽学跳舞", "晨光舞团"};
        for (String name : names) {
            // A name not yet on screen is scrolled to before it is tapped.
            if (find(name) == null) step("scroll listView");
            step("tap " + name);
        }
        if (find("阿芳") == null) step("scroll listView");
        step("tap 阿芳");
        // An eleventh pick is refused with a toast and is not added.
        assertEquals("最多只能@10个好友哦", ShadowToast.getTextOfLatestToast());
        step("tap rl_at_search");
        step("type et_at 阿");
        // Typing in the search box narrows the list to matching names.
        assertTrue(texts().toString(), texts().contains("阿芳") && !texts().contains("红梅姐"));
        step("tap tv_at_cancel");

        // Kept before finishing, since top() no longer returns the picker afterwards.
        AtFansActivity picker = (AtFansActivity) top();
        step("tap tvfinish");
        @SuppressWarnings("unchecked")
        ArrayList<Members> picked = (ArrayList<Members>) shadowOf(picker).getResultIntent().getSerializableExtra("atuser");
        // Exactly the ten accepted picks come back in the result's atuser extra.
        assertEquals(10, picked.size());

        // In active mode the screen lists topics and an entry to start a new one.
        step("start com.bokecc.dance.activity.AtFansActivity active:bool=true");
        assertTrue(texts().toString(), texts().contains("#夏日广场舞大赛#") && texts().contains("+ 发起新活动"));
        step("tap 发起新活动");
        assertEquals("com.bokecc.dance.activity.StartThemeActivitiesActivity", top().getClass().getName());
    }

    @Test
    public void nearbyNeedsALocationAndFollowsAtOnce() {
        startApp();
        login("13800000001", "yan1001");
        step("start com.bokecc.dance.activity.RecommendFollowActivity");
        assertTrue(texts().toString(), texts().contains("阳光舞队"));
        step("tap ll_follow");
        // One follow from the recommended list.
        assertEquals(1, count("user/follow_user"));
        step("tap 附近的人");
        assertTrue(top() instanceof NearbyPersonActivity);
        // With no location set, nearby shows its empty state.
        assertTrue("no location: the empty state", shown("ll_empty_nearby"));
        step("back");
        step("back");

        step("location 23.1 113.3");
        step("start com.bokecc.dance.activity.ProfileActivity");
        step("tap layout_address");
        step("allow");
        settle(2);
        // After permission is allowed, the device location is stored in GlobalApplication.
        assertEquals(23.1, com.bokecc.dance.app.GlobalApplication.mLocationData.lat, 0.001);
        // the screen reads the place once, 2 s after the tap: asked again now that the location may be read
        step("tap layout_address");
        step("wait 2");
        assertTrue(texts().toString(), texts().contains("越秀区 广州市"));
        step("start com.bokecc.dance.activity.NearbyPersonActivity");
        assertFalse(shown("ll_empty_nearby"));
        // the nearest first: 广州, 长沙, 武汉, each with its distance from the device's place
        List<String> rows = texts();
        assertTrue(rows.toString(), rows.indexOf("红梅姐") >= 0 && rows.indexOf("红梅姐") < rows.indexOf("阿芳") && rows.indexOf("阿芳") < rows.indexOf("春燕姐"));
        // The text right after a name in the row is its distance.
        assertEquals("5.3km", rows.get(rows.indexOf("红梅姐") + 1));
        step("tap ll_follow");
        // Two follows in total: the recommended one and this nearby one.
        assertEquals(2, count("user/follow_user"));
        assertTrue(shown("ivFollowed"));
        // an unfollow made elsewhere of another user leaves the row last tapped as it is
        app().sendBroadcast(new Intent("com.bokecc.dance.profile.unfollow").putExtra("uid", "1002"));
        settle(0.5);
        assertTrue(shown("ivFollowed"));

        // The more screen for user 1001 shows related recommendations.
        step("start com.bokecc.dance.activity.UserProfileMoreActivity suid=1001");
        assertTrue(texts().toString(), texts().contains("相关推荐") && texts().contains("老王爱跳舞"));
    }

    @Test
    public void followedUsersFeedPagesAndPlays() {
        startApp();
        login("13800001006", "pw1006");
        step("start com.bokecc.dance.activity.MyAttentionActivity action=follow");
        assertTrue(texts().toString(), texts().contains("最炫民族风 完整版表演"));
        // The feed's first page comes from one request.
        assertEquals(1, count("video/follow_video"));
        step("scroll rcv_attention 2");
        assertTrue(count("video/follow_video") > 1);
        // down to the last, short page: no "loading" row stays under it
        step("scroll rcv_attention 6");
        // Four page requests in all: the last page is short and ends the paging.
        assertEquals(4, count("video/follow_video"));
        assertFalse("no lasting loading row", texts().contains("正在加载…"));
        // Tapping a video's description opens the player.
        step("tap tv_des");
        assertEquals("com.bokecc.dance.player.DancePlayActivity", top().getClass().getName());
    }

    @Test
    public void blacklistListsAndRemoves() {
        startApp();
        login("13800000001", "yan1001");
        step("start com.bokecc.dance.activity.BlackActivity");
        // Both blocked users start in the list, each with a remove button.
        assertTrue(texts().toString(), texts().contains("老王爱跳舞") && texts().contains("红梅姐"));
        step("tap 移除");
        assertEquals("移除黑名单成功", ShadowToast.getTextOfLatestToast());
        // One remove button is left after removing one user.
        assertEquals(1, texts().stream().filter("移除"::equals).count());
        step("back");
        step("start com.bokecc.dance.activity.BlackActivity");
        // Reopening the screen reloads the list, and the removal still holds.
        assertEquals(1, texts().stream().filter("移除"::equals).count());
    }

    @Test
    public void mineActivityHostsTheMineTab() {
        startApp();
        step("start com.bokecc.dance.activity.MineActivity");
        // Logged out, the mine tab inside MineActivity shows the login prompt and the settings
        // entry.
        assertTrue(texts().toString(), texts().contains("点击登录") && texts().contains("设置"));
    }
}
