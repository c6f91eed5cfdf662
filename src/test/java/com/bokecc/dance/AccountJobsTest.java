/*
 * Drives the account screens end to end through AppHost's step language. Each test starts the app,
 * plays both the user and the device's WeChat or QQ, and checks toasts, the screen on top,
 * AccountManager's state and the server's request counts. Validation tests type inputs in an order
 * that trips each check once, so the asserted toasts also pin down the order in which each screen
 * checks its fields. Server effects are mostly measured as the difference from a count() taken
 * just before the action.
 */
package com.bokecc.dance;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bokecc.basic.utils.AccountManager;
import com.bokecc.dance.activity.AddressChangeActivity;
import com.bokecc.dance.activity.BindPhoneNewActivity;
import com.bokecc.dance.activity.EditNickNameActivity;
import com.bokecc.dance.activity.FansActivity;
import com.bokecc.dance.activity.LoginActivity;
import com.bokecc.dance.activity.LoginPhoneActivity;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.activity.MyCollectActivity;
import com.bokecc.dance.activity.NicknameActivity;
import com.bokecc.dance.activity.OtherLoginActivity;
import com.bokecc.dance.activity.ProfileActivity;
import com.bokecc.dance.activity.RegisterActivity;
import com.bokecc.dance.activity.RegisterRecommendActivity;
import com.bokecc.dance.activity.SetNewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs: phone login, register, forgotten password, phone binding, nickname and team, WeChat login and share. */
public class AccountJobsTest extends AppHost {

    /**
     * Prefix for the start step's key:CLASS={json} form: the extra is named teaminfo, and Gson
     * reads the JSON after '=' into that model class, which is put as a Serializable. The JSON
     * must contain no spaces, since the step splits extras on whitespace.
     */
    private static final String TEAM = "teaminfo:com.ixdatia.datasdk.model.TeamInfo=";

    /** Taps every view with this id on screen (each row's own). */
    private void tapAll(View v, int id) {
        // Only a shown view is clicked, yet the walk still descends into hidden groups; children
        // of a hidden parent are never shown either, so nothing under it gets tapped.
        if (v.getId() == id && v.isShown()) v.performClick();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) tapAll(((ViewGroup) v).getChildAt(i), id);
        }
    }

    @Test
    public void phoneLoginFromALogInFirstPathLogsInAndTellsTheMineTab() {
        startApp();
        step("tap 我的");
        step("tap 首页");
        // following someone needs a login first
        step("start com.bokecc.dance.activity.FansActivity suid=1005 fan:bool=true");
        // Taken before the tap, so the +1 checked after the login counts only the follow that
        // waited for it.
        int follows = count("user/follow_user");
        step("tap 关注");
        // Logged out, the follow tap sends no request and opens the login screen instead.
        assertTrue(top() instanceof LoginActivity);
        assertEquals("请先登录，才可以关注TA哦", toast());

        // Ten digits: the phone format is checked before the password is looked at.
        step("type edtphone 1380000000");
        step("tap tvSubmit");
        assertEquals("请输入正确的手机号码", toast());
        step("type edtphone 13800000002");
        step("tap tvSubmit");
        assertEquals("请输入密码", toast());
        step("type edtpsd nothis");
        step("tap tvSubmit");
        // This rejection comes back from the server, which is why the account stays logged out.
        assertEquals("the server's message", "密码错误", toast());
        assertFalse(AccountManager.isLogin());

        step("type edtpsd sun1002");
        step("tap tvSubmit");
        assertEquals("登录成功", toast());
        // The login screen finishes on success, so the fans screen that asked for it is on top
        // again.
        assertTrue(top() instanceof FansActivity);
        assertEquals("the follow waiting for the login goes on", follows + 1, count("user/follow_user"));
        assertEquals("1002", AccountManager.getUserId());
        step("back");
        step("tap 我的");
        // The screen's texts are the failure message; account 1002's team name should show on the
        // mine tab.
        assertTrue(texts().toString(), texts().contains("阳光舞队"));
    }

    @Test
    public void afterAPhoneLoginTheLoginScreenOpensThePhoneLoginAndItsSuccessClosesBoth() {
        startApp();
        login("13800000002", "sun1002");

        // After a phone login, the generic login screen hands over to the phone login screen with
        // the last phone filled in.
        step("start com.bokecc.dance.activity.LoginActivity");
        assertTrue(top() instanceof LoginPhoneActivity);
        assertTrue("the last phone is filled in", texts().contains("13800000002"));
        step("type et_phone_password wrong");
        step("tap btn_phone_login");
        assertEquals("密码错误", toast());
        step("type et_phone_password sun1002");
        step("tap btn_phone_login");
        assertEquals("登录成功", toast());
        assertTrue(top() instanceof MainActivity);
        assertTrue(AccountManager.isLogin());
    }

    @Test
    public void registerByPhoneChecksInOrderThenSuggestsDancersToFollow() {
        startApp();
        step("start com.bokecc.dance.activity.LoginActivity");
        step("tap tvRegist");
        step("type edtphone 13800000003");
        step("tap tvget_code");
        // An already registered phone closes the register screen, leaving the login screen below
        // it on top.
        assertEquals("手机号已经注册，请直接登录", toast());
        assertTrue("a registered phone goes to login", top() instanceof LoginActivity);

        step("tap tvRegist");
        step("type edtphone 13900000001");
        step("tap tvget_code");
        assertEquals("验证码已经发送,请耐心等候", toast());
        // The code button shows a countdown and stays disabled. wait runs app time rather than
        // wall time, so the two waits add 60 s and the button returns only after both.
        assertTrue(texts().toString(), texts().stream().anyMatch(t -> t.startsWith("重新发送")));
        assertFalse(find("tvget_code").isEnabled());
        step("wait 50");
        assertFalse("still counting down", find("tvget_code").isEnabled());
        step("wait 10");
        assertTrue("the button is back after 60 s", find("tvget_code").isEnabled());
        assertTrue(texts().contains("获取验证码"));

        // Checks come in this order: phone format, a 6-digit password (12345 has 5), the code,
        // then the terms box.
        step("type edtphone 1390000000");
        step("tap tvRegister");
        assertEquals("请输入正确的手机号码", toast());
        step("type edtphone 13900000001");
        step("type edtpsd 12345");
        step("tap tvRegister");
        assertEquals("请输入6位密码", toast());
        step("type edtpsd 123456");
        step("tap tvRegister");
        assertEquals("请输入获取的验证码", toast());
        // Types the code the server generated for this phone, read back through
        // StubServer.verifyCode.
        step("sms edtAutoCode 13900000001");
        // The box starts checked: this first tap clears it so the register is refused, and the
        // second tap checks it again.
        step("tap chkprovision");
        step("tap tvRegister");
        assertEquals("请接受服务条款后注册", toast());
        step("tap chkprovision");
        step("tap tvRegister");
        assertEquals("注册成功", toast());
        assertTrue(top() instanceof RegisterRecommendActivity);
        assertTrue(AccountManager.isLogin());
        assertTrue(texts().contains("舞蹈小燕"));

        step("back");
        // Back is swallowed on the follow suggestions; leaving takes tv_follow_all or tv_exit.
        assertTrue("back is ignored here", top() instanceof RegisterRecommendActivity);
        int follows = count("user/follow_user");
        step("tap tv_follow_all");
        assertEquals("关注成功！", toast());
        // Following all selected dancers is one follow_user request, not one per dancer.
        assertEquals(follows + 1, count("user/follow_user"));
        assertFalse(top() instanceof RegisterRecommendActivity);
        // A fresh login with the new phone and password shows that the server kept the account.
        login("13900000001", "123456");
        assertEquals("the new account logs in", "登录成功", toast());
    }

    @Test
    public void followSuggestionsWithNoneSelectedOnlyWarn() {
        startApp();
        login("13800000004", "wang1004");
        step("start com.bokecc.dance.activity.RegisterRecommendActivity");
        // Toggles every row's check once; the warning below relies on each row starting selected.
        tapAll(top().getWindow().getDecorView(), R.id.iv_check);
        int follows = count("user/follow_user");
        step("tap tv_follow_all");
        assertEquals("至少选择一个要关注的好友", toast());
        // With nothing selected, no follow request leaves the app.
        assertEquals(follows, count("user/follow_user"));
        step("tap tv_exit");
        assertTrue(top() instanceof MainActivity);
    }

    @Test
    public void forgottenPasswordIsResetWithACodeAndTheNewOneLogsIn() {
        startApp();
        step("start com.bokecc.dance.activity.LoginActivity");
        step("tap tvforget");
        step("type edtphone 13912345678");
        step("tap tvnext");
        assertEquals("手机号未注册", toast());

        step("type edtphone 13800000005");
        step("tap tvnext");
        assertTrue(top() instanceof SetNewActivity);
        // The code is sent when the set-new screen opens, so this step needs no tap.
        assertEquals("a code is sent on opening", "验证码已经发送,请耐心等候", toast());
        step("tap tvok");
        assertEquals("请输入密码", toast());
        step("type edtpsd newstar5");
        step("tap tvok");
        assertEquals("请输入获取的验证码", toast());
        // A code of 000000 is present but wrong, so the server rejects it with its own message.
        step("type edtAutoCode 000000");
        step("tap tvok");
        assertEquals("验证码错误", toast());
        step("sms edtAutoCode 13800000005");
        step("tap tvok");
        assertEquals("修改成功", toast());
        // Success closes both the set-new screen and the login screen under it.
        assertTrue("the login screen closes too", top() instanceof MainActivity);

        // The old password fails, and the login screen stays on top, so the retry below can type
        // into it directly.
        login("13800000005", "star1005");
        assertEquals("密码错误", toast());
        step("type edtpsd newstar5");
        step("tap tvSubmit");
        assertEquals("登录成功", toast());
    }

    @Test
    public void wechatUserBindsAPhoneAndThenEditsNicknameAndSignature() {
        startApp();
        step("wechat install");
        step("tap 我的");
        step("tap 点击登录");
        // The code bind1 goes into a successful SendAuth response delivered to the WeChat entry
        // activity; settle(1) gives the login requests another second.
        step("wechat auth bind1");
        settle(1);
        step("start com.bokecc.dance.activity.ProfileActivity");
        step("tap layout_nickname");
        // A nickname change needs a bound phone, so the tap redirects to the binding screen.
        assertEquals("请先绑定手机号，才可以修改昵称", toast());
        assertTrue(top() instanceof BindPhoneNewActivity);

        step("tap tvok");
        // The code must be requested before anything else is checked.
        assertEquals("请先获取验证码", toast());
        step("type edtphone 13800000001");
        step("tap tvget_code");
        // A phone already bound to another account is refused before any code is sent.
        assertEquals("当前手机号已经被绑定", toast());
        step("type edtphone 13700000001");
        step("tap tvget_code");
        step("tap tvok");
        assertEquals("请输入获取的验证码", toast());
        step("sms edtAutoCode 13700000001");
        step("type edtpsd 12345");
        step("tap tvok");
        assertEquals("请输入6位密码", toast());
        step("type edtpsd 123456");
        // edtpsded is the confirmation field and must match edtpsd.
        step("type edtpsded 123456");
        step("tap tvok");
        // The success message is a dialog, and find searches the window on top before the
        // activity's.
        assertNotNull(find("恭喜，您的手机号已经绑定成功，以后可以使用手机号登录帐号哦"));
        step("tap 知道了");
        assertTrue(top() instanceof ProfileActivity);

        step("tap layout_nickname");
        assertTrue("the phone is bound now", top() instanceof NicknameActivity);
        // Typing with no text leaves the field empty.
        step("type edtName ");
        step("tap tvfinish");
        assertTrue("empty closes without saving", top() instanceof ProfileActivity);
        step("tap layout_nickname");
        // 10+10+1 = 21 characters, one over the 20-character limit.
        step("type edtName 一二三四五六七八九十一二三四五六七八九十一");
        step("tap tvfinish");
        assertEquals("请输入20个汉字以内的昵称", toast());
        assertTrue("an over-long name stays to be shortened", top() instanceof NicknameActivity);
        step("back");
        // Counted after closing the over-long edit, so the reopened, untouched name must add no
        // change_nickname request.
        int changes = count("user/change_nickname");
        step("tap layout_nickname");
        step("tap tvfinish");
        assertEquals("unchanged closes without saving", changes, count("user/change_nickname"));
        step("tap layout_nickname");
        step("type edtName 绑定舞友");
        step("tap tvfinish");
        assertEquals("设置昵称成功", toast());
        assertTrue(texts().toString(), texts().contains("绑定舞友"));

        step("tap layout_sign");
        step("type edtsignnature 天天跳");
        step("tap tvfinish");
        assertEquals("设置签名成功", toast());
        assertTrue(texts().contains("天天跳"));
        step("tap layout_sign");
        step("tap tvfinish");
        // Submitting the signature just saved counts as unchanged and is refused.
        assertEquals("请修改签名后提交", toast());

        login("13700000001", "123456");
        assertEquals("the bound phone logs in", "登录成功", toast());
        // Logging in with the bound phone gives the same account as the WeChat login, nickname
        // included.
        assertEquals("绑定舞友", AccountManager.getName());
    }

    @Test
    public void kotlinScreenEditsTheTeamNameAndTheSignature() {
        startApp();
        login("13800000002", "sun1002");
        step("start com.bokecc.dance.activity.EditNickNameActivity " + TEAM + "{\"teamid\":\"1002\",\"name\":\"阳光舞队\"}");
        assertTrue(texts().contains("填写舞队名称"));
        // 4 + 8 = 12 characters reaches the 12-character limit, and the toast comes from typing
        // alone.
        step("type edtName 阳光舞队一二三四五六七八");
        assertEquals("最多只能输入12个文字", toast());
        // The hyphen is outside Chinese, letters, digits and underscore, so the screen stays open.
        step("type edtName 阳光-舞队");
        step("tap tvfinish");
        assertEquals("舞队名称仅支持中文、英文、数字、下划线，请重新输入", toast());
        assertTrue(top() instanceof EditNickNameActivity);
        step("type edtName 阳光舞蹈队");
        step("tap tvfinish");
        assertEquals("设置成功", toast());
        assertTrue(count("team/save_name") > 0);
        assertTrue(top() instanceof MainActivity);

        // A boolean signnature extra switches the same screen to the signature, prefilled with the
        // account's current one.
        step("start com.bokecc.dance.activity.EditNickNameActivity signnature:bool=true");
        assertTrue(texts().contains("快乐舞动"));
        step("tap tvfinish");
        assertEquals("请修改签名后提交", toast());
        step("type edtsignnature 周末公园见");
        step("tap tvfinish");
        assertEquals("设置签名成功", toast());
        // Saving also updates the account AccountManager holds in memory.
        assertEquals("周末公园见", AccountManager.getAccount().signature);
    }

    @Test
    public void wechatLoginFromTheMineTab() {
        startApp();
        step("tap 我的");
        assertTrue(texts().contains("登录查看"));
        // With no WeChat on the device, the entry tap stays on the main screen and only warns.
        step("tap 我的收藏");
        assertTrue("an entry of the tab logs in first", top() instanceof MainActivity);
        assertEquals("本机未安装微信，请先下载安装微信", toast());

        step("wechat install");
        step("tap 点击登录");
        // A cancelled auth logs nothing in, and the tab keeps offering its login.
        step("wechat auth cancel");
        settle(1);
        assertFalse(AccountManager.isLogin());
        assertTrue(texts().contains("点击登录"));

        // Another entry tap starts the WeChat login that the next answer completes.
        step("tap 观看历史");
        step("wechat auth mine8");
        settle(1);
        assertEquals("登录成功", toast());
        // A new WeChat account starts with 0 points.
        assertTrue(texts().toString(), texts().contains("微信用户mine8") && texts().contains("0积分"));
        assertEquals("wx_mine8", AccountManager.getAccount().openid);
        step("tap 我的收藏");
        assertTrue(top() instanceof MyCollectActivity);
    }

    @Test
    public void wechatLoginFromTheOtherLoginScreensClosesTheLoginScreens() {
        startApp();
        step("wechat install");
        step("start com.bokecc.dance.activity.LoginActivity");
        step("tap 其他登录方式");
        assertTrue(top() instanceof OtherLoginActivity);
        step("tap 微信登录");
        // A denied auth leaves the user on the other-login screen, logged out.
        step("wechat auth denied");
        assertTrue(top() instanceof OtherLoginActivity);
        assertFalse(AccountManager.isLogin());
        step("tap QQ登录");
        // showedToast checks any toast shown so far, not only the latest.
        assertTrue(ShadowToast.showedToast("本机未安装QQ，请先下载安装QQ"));
        step("tap 微信登录");
        step("wechat auth other3");
        settle(1);
        assertEquals("登录成功", toast());
        assertTrue(top() instanceof MainActivity);
        assertEquals("微信用户other3", AccountManager.getName());

        // EXTRA_LOGIN_TYPE goes in as the string "1", since plain keys become string extras.
        step("start com.bokecc.dance.activity.LoginThirdPartyActivity EXTRA_LOGIN_TYPE=1");
        step("tap btn_third_login");
        step("wechat auth other3");
        settle(1);
        assertTrue(top() instanceof MainActivity);
        // The same WeChat code logs into the same account rather than creating another.
        assertEquals("the same WeChat user is the same account", "微信用户other3", AccountManager.getName());
    }

    @Test
    public void qqLoginFromTheOtherLoginScreenShowsTheUserOnTheMineTab() {
        startApp();
        step("qq install");
        step("start com.bokecc.dance.activity.LoginActivity");
        step("tap 其他登录方式");
        // The QQ tap leaves the app; the host records the outgoing intent and its screen, so the
        // answer can go back as a result.
        step("tap QQ登录");
        // Cancel returns RESULT_CANCELED with no data to the screen that asked.
        step("qq auth cancel");
        assertTrue(top() instanceof OtherLoginActivity);
        assertFalse(AccountManager.isLogin());

        step("tap QQ登录");
        // The server builds the sign-in response from the outgoing intent's client_id and the QQ
        // user qq7.
        step("qq auth qq7");
        settle(1);
        assertEquals("登录成功", toast());
        assertTrue(top() instanceof MainActivity);
        step("tap 我的");
        assertTrue(texts().toString(), texts().contains("QQ用户qq7"));
        assertEquals("qq_qq7", AccountManager.getAccount().openid);
    }

    @Test
    public void wechatShareIsCountedOnceAndNotWhenCancelled() {
        startApp();
        step("wechat install");
        // Opens the item whose shown text is its duration, 04:45.
        step("tap 04:45");
        int shares = count("top/ushare");
        step("tap ll_share_friends");
        step("wechat share cancel");
        // A cancelled share sends no ushare request.
        assertEquals(shares, count("top/ushare"));

        step("tap ll_share_friends");
        step("wechat share ok");
        assertEquals("分享成功", toast());
        assertEquals(shares + 1, count("top/ushare"));
        step("tap ll_share_friends");
        step("wechat share ok");
        // A second successful share of the same video is not counted again.
        assertEquals("the same video is counted once", shares + 1, count("top/ushare"));
    }

    @Test
    public void teamAddressTakesTheLocationAndSavesTheAddress() {
        startApp();
        login("13800000002", "sun1002");
        // the device is on its mobile network (no Wi-Fi), location services off
        step("location off");
        String team = TEAM + "{\"teamid\":\"1002\",\"name\":\"阳光舞队\",\"address\":\"人民公园\"}";
        // The first opening asks for location permission; it is granted, and the screen is left
        // before anything else happens.
        step("start com.bokecc.dance.activity.AddressChangeActivity " + team);
        step("allow");
        step("back");
        step("start com.bokecc.dance.activity.AddressChangeActivity " + team);
        // With permission but location services off, the screen opens with a dialog asking for
        // location to be allowed.
        assertNotNull("location services off", find("请在定位服务中，允许“星舞”定位权限，这样附近舞友就能找到咱舞队哦"));
        step("tap 取消");

        step("location 39.9 116.4");
        step("back");
        step("start com.bokecc.dance.activity.AddressChangeActivity " + team);
        // The address comes prefilled from the team model passed in.
        assertTrue(texts().contains("人民公园"));
        step("type edtAddress ");
        step("tap tvfinish");
        assertEquals("请输入场地名称", toast());
        // An empty address warns and still closes the screen.
        assertTrue(top() instanceof MainActivity);

        step("start com.bokecc.dance.activity.AddressChangeActivity " + team);
        step("type edtAddress 人民公园东门");
        int saves = count("team/save_address");
        step("tap tvfinish");
        assertEquals("设置成功", toast());
        // One save_address request per successful save, after which the screen closes.
        assertEquals(saves + 1, count("team/save_address"));
        assertFalse(top() instanceof AddressChangeActivity);
    }
}
