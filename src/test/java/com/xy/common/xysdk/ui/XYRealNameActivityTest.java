package com.xy.common.xysdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.util.ResourceHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;

import xy.server.LocalServer;
import xy.server.XyServer;

@RunWith(RobolectricTestRunner.class)
public class XYRealNameActivityTest {
    private static XyServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Logs in an account whose tourist trial is over and opens the real-name form from the dialog that asks for it. */
    private static SdkGame trialOverAtRealNameForm(String account) throws Exception {
        SdkGame session = new SdkGame();
        server.addAccount(account, "pw123456").created -= 61 * 60_000L;
        session.login(account, "pw123456");
        assertTrue(session.driver.runUntil(10000, () -> session.driver.shows("立即实名")));
        session.driver.tap("立即实名");
        assertTrue(session.driver.runUntil(5000, () -> session.driver.top() instanceof XYRealNameActivity));
        return session;
    }

    @Test
    public void adultWhoseTrialEndedVerifiesAndPassesIntoTheGame() throws Exception {
        SdkGame session = trialOverAtRealNameForm("adult01");
        session.submitRealName("张三", SdkGame.idNumber(30));

        assertTrue(session.driver.runUntil(10000, session::loggedIntoGame));
        assertEquals("张三", server.account("adult01").realname);
    }

    @Test
    public void verifiedFromTheUserCentreShowsOnItsIdentityScreenMasked() throws Exception {
        SdkGame session = new SdkGame();
        server.addAccount("tourist01", "pw123456");
        session.login("tourist01", "pw123456");
        // Within the trial the account plays before any real name.
        assertTrue(session.driver.runUntil(10000, session::loggedIntoGame));

        XYSdk.getXYUserCenter(session.game);
        assertTrue(session.driver.runUntil(10000, () -> session.driver.shows("未实名")));
        XYUserCenterActivity centre = session.driver.find(XYUserCenterActivity.class);
        View realNameButton = centre.findViewById(ResourceHelper.getResourceId(centre, "id", "rl_usercenter_realname_bck"));
        realNameButton.performClick();
        assertTrue(session.driver.runUntil(5000, () -> session.driver.top() instanceof XYRealNameActivity));
        String id = SdkGame.idNumber(30);
        session.submitRealName("张三", id);
        assertTrue(session.driver.runUntil(10000, () -> session.driver.top() == centre));

        realNameButton.performClick();
        assertTrue(session.driver.runUntil(5000, () -> session.driver.top() instanceof XYRealNamedActivity));
        XYRealNamedActivity identity = (XYRealNamedActivity) session.driver.top();
        assertEquals("*三", text(identity, "xyyou_tv_identitycard_name"));
        assertEquals(id.substring(0, 2) + "**************" + id.substring(16), text(identity, "xyyou_tv_identitycard_id"));
    }

    @Test
    public void touristBannerOpensTheTrialFormAndGoesAwayOnceVerified() throws Exception {
        SdkGame session = new SdkGame();
        server.addAccount("tourist02", "pw123456");
        session.login("tourist02", "pw123456");
        assertTrue(session.driver.runUntil(10000, session::loggedIntoGame));
        // The role enters the game: a tourist gets the trial countdown over the game.
        session.game.SDKLoginGame(XYSdkPresenter.userInfo.id, "1", "r1", "role", "server 1", "1", "", "", "0", "", "");
        session.driver.runUntil(1000, () -> false);
        View link = session.game.findViewById(ResourceHelper.getResourceId(session.game, "id", "xyyou2_ll_touristshide"));
        assertTrue(link.isShown());
        assertEquals("游客体验剩余60分钟", text(session.game, "tv_touristshide"));

        link.performClick();
        assertTrue(session.driver.runUntil(5000, () -> session.driver.top() instanceof XYRealNameActivity));
        assertEquals("试玩倒计时：60分钟", text(session.driver.top(), "xyyou_tv_title"));
        assertTrue(session.driver.shows("稍后认证"));
        XYRealNameActivity form = (XYRealNameActivity) session.driver.top();
        session.submitRealName("张三", SdkGame.idNumber(30), "立即实名");
        assertTrue(session.driver.runUntil(10000, form::isFinishing));
        assertEquals("张三", server.account("tourist02").realname);
        assertFalse(link.isShown());
    }

    @Test
    public void minorWhoseTrialEndedVerifiesAndGetsTheDialogOfItsAge() throws Exception {
        // A Monday noon: outside the hours minors may play.
        XyServer.clock = Clock.fixed(LocalDateTime.of(2026, 12, 14, 12, 0).atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault());
        try {
            SdkGame session = trialOverAtRealNameForm("minor01");
            session.submitRealName("李四", SdkGame.idNumber(10));

            assertTrue(session.driver.runUntil(10000, () -> session.driver.top() instanceof XYAntiAddictionActivity));
            XYAntiAddictionActivity dialog = (XYAntiAddictionActivity) session.driver.top();
            assertEquals(4, dialog.getIntent().getIntExtra("usertype", 0));
            assertTrue(session.driver.shows("退出登录"));
            String notice = text(dialog, "xyyou_tv_realname");
            assertTrue(notice, notice.endsWith("规定仅周五、周六、周日及法定节假日20时至21时可游戏"));
            session.driver.runUntil(1000, () -> false);
            assertFalse(session.loggedIntoGame());
        } finally {
            XyServer.clock = Clock.systemDefaultZone();
        }
    }

    @Test
    public void invalidIdNumberIsRefusedWithItsMessage() throws Exception {
        SdkGame session = trialOverAtRealNameForm("wrongid01");
        String valid = SdkGame.idNumber(30);

        // Too short: refused on the form, nothing is sent.
        session.submitRealName("王五", valid.substring(0, 14));
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
        // Right length, wrong check digit: refused by the server with its message.
        session.submitRealName("王五", valid.substring(0, 17) + (valid.charAt(17) == '1' ? '2' : '1'));
        assertTrue(session.driver.runUntil(10000, () -> "请输入正确的身份证号".equals(ShadowToast.getTextOfLatestToast())));

        assertTrue(session.driver.top() instanceof XYRealNameActivity);
        assertNull(server.account("wrongid01").idcard);
        assertFalse(session.loggedIntoGame());
    }

    private static String text(android.app.Activity activity, String id) {
        return ((TextView) activity.findViewById(ResourceHelper.getResourceId(activity, "id", id))).getText().toString();
    }
}
