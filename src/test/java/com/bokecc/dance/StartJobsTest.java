/*
 * Checks how a launch reaches the main screen with the server up, offline, or unreachable, and how
 * the main screen's tabs and back key behave. Request counts come from the shared server's log.
 */
package com.bokecc.dance;

import com.bokecc.basic.utils.AccountManager;
import com.bokecc.dance.activity.MainActivity;
import com.ixdatia.datasdk.app.ApiClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The start jobs: online and offline start, the two tabs, leaving with back twice. */
public class StartJobsTest extends AppHost {

    @Test
    public void onlineStartShowsHomeFeedAndKeepsRegisteredUid() {
        // Counted before launch, so any rise shows that start itself registered the device.
        int regist = count("main/regist");
        startApp();

        assertTrue(top() instanceof MainActivity);
        List<String> texts = texts();
        assertTrue(texts.toString(), texts.contains("最炫民族风 广场舞入门"));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("大家都在搜：")));
        List<String> requests = server.requests();
        assertTrue(requests.contains("main/ab_start"));
        assertTrue(requests.contains("main/screen_home"));
        assertTrue(count("main/regist") > regist);
        // Start gives the device a user id but does not log it in.
        assertFalse(AccountManager.getUserId().isEmpty());
        assertFalse(AccountManager.isLogin());
    }

    @Test
    public void offlineStartOpensHomeWithoutAsking() {
        int before = server.requests().size();
        step("offline");
        startApp();

        assertTrue(top() instanceof MainActivity);
        assertTrue(texts().contains("首页"));
        assertFalse(texts().contains("最炫民族风 广场舞入门"));
        // Offline, the launch sends no request at all, so the count is unchanged.
        assertEquals(before, server.requests().size());
    }

    @Test
    public void unreachableServerStillReachesHome() {
        // Port 1 on the local host refuses connections, so every request fails and start must
        // still reach the main screen.
        ApiClient.resetBaseUrl("http://127.0.0.1:1/");
        startApp();

        assertTrue(top() instanceof MainActivity);
    }

    @Test
    public void tabsSwitchAndBackTwiceLeaves() {
        startApp();
        step("tap 我的");
        assertTrue(texts().contains("点击登录"));

        step("tap 首页");
        assertTrue(texts().contains("达人新舞"));
        int homeLoads = count("home/index");
        step("tap 首页");
        assertTrue("tapping the selected home tab reloads it", count("home/index") > homeLoads);

        step("back");
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof MainActivity);
        // 2.5 s passes, longer than the 2 s the back-twice window allows, so the next back only
        // warns again.
        settle(2.5);
        step("back");
        assertTrue("a back more than 2 s later only warns again", top() instanceof MainActivity);
        step("back");
        // A second back within the window closes the last screen and leaves no top activity.
        assertNull(top());
    }
}
