/*
 * Covers the standard real-name form, reached three ways: when a tourist trial has expired at
 * login, from the user centre, and from the in-game trial banner. It then checks what verification
 * leads to for an adult, for a minor and for a bad ID number. trialOver and submitRealName are
 * shared with the themed-form test, and idNumber builds ages relative to today so that the tests
 * keep working as time passes. Results are read from the local server's accounts and from the
 * Unity messages the game receives.
 */
package com.xy.common.xysdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static com.xy.AppDriver.text;
import static com.xy.AppDriver.view;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.xy.AppDriver;
import com.xy.common.xysdk.XYSdk;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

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

    /** The game started and an account whose tourist trial is over logging in: 立即实名 on the dialog that asks for the real name. */
    static AppDriver trialOver(XyServer server, String account) {
        AppDriver driver = AppDriver.startGame(null);
        // Backdating creation by 61 × 60,000 ms puts the account one minute past the 60-minute
        // trial the banner counts down, so the login asks for the real name.
        server.addAccount(account, "pw123456").created -= 61 * 60_000L;
        driver.tryLogin(account, "pw123456");
        assertTrue(driver.runUntil(10000, () -> driver.shows("立即实名")));
        driver.tap("立即实名");
        return driver;
    }

    /** As trialOver, up to the real-name form. */
    private static AppDriver trialOverAtRealNameForm(String account) {
        AppDriver driver = trialOver(server, account);
        assertTrue(driver.runUntil(5000, () -> driver.top() instanceof XYRealNameActivity));
        return driver;
    }

    private static boolean loggedIntoGame() {
        // Any Run_LoginSuccessCallBack message sent to Unity means the login reached the game.
        return !AppDriver.unity("Run_LoginSuccessCallBack").isEmpty();
    }

    /** Fills the real-name form on the top screen and sends it with its 确定 button. */
    static void submitRealName(AppDriver driver, String name, String idNumber) {
        submitRealName(driver, name, idNumber, "确定");
    }

    static void submitRealName(AppDriver driver, String name, String idNumber, String button) {
        Activity form = driver.top();
        ((EditText) view(form, "et_name")).setText(name);
        ((EditText) view(form, "et_card")).setText(idNumber);
        driver.pastTapGuard();
        driver.tap(button);
    }

    /** A valid 18-digit ID number (with its check digit) of someone who turned {@code years} a month ago. */
    static String idNumber(int years) {
        // Taking off one more month puts the birthday a month in the past, so the age is exactly
        // years whatever today's date is; idNumber(30) gives someone who turned 30 a month ago.
        String body = "110101" + LocalDate.now().minusYears(years).minusMonths(1).format(DateTimeFormatter.BASIC_ISO_DATE) + "123";
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * weights[i];
        }
        // Same check-digit rule as XYPayCenterTest.idCard, which is why a number from here passes
        // the server's check.
        return body + "10X98765432".charAt(sum % 11);
    }

    @Test
    public void adultWhoseTrialEndedVerifiesAndPassesIntoTheGame() throws Exception {
        AppDriver driver = trialOverAtRealNameForm("adult01");
        submitRealName(driver, "张三", idNumber(30));

        assertTrue(driver.runUntil(10000, XYRealNameActivityTest::loggedIntoGame));
        assertEquals("张三", server.account("adult01").realname);
    }

    @Test
    public void verifiedFromTheUserCentreShowsOnItsIdentityScreenMasked() throws Exception {
        AppDriver driver = AppDriver.startGame(null);
        server.addAccount("tourist01", "pw123456");
        // Within the trial the account plays before any real name.
        driver.login("tourist01", "pw123456");

        XYSdk.getXYUserCenter(driver.game);
        assertTrue(driver.runUntil(10000, () -> driver.shows("未实名")));
        XYUserCenterActivity centre = driver.find(XYUserCenterActivity.class);
        View realNameButton = view(centre, "rl_usercenter_realname_bck");
        realNameButton.performClick();
        assertTrue(driver.runUntil(5000, () -> driver.top() instanceof XYRealNameActivity));
        String id = idNumber(30);
        submitRealName(driver, "张三", id);
        // Verifying from the user centre returns to the same centre screen instead of entering the
        // game.
        assertTrue(driver.runUntil(10000, () -> driver.top() == centre));

        // The same row now opens the verified-identity screen instead of the form.
        realNameButton.performClick();
        assertTrue(driver.runUntil(5000, () -> driver.top() instanceof XYRealNamedActivity));
        XYRealNamedActivity identity = (XYRealNamedActivity) driver.top();
        // For 张三 only the last character stays visible.
        assertEquals("*三", text(identity, "xyyou_tv_identitycard_name"));
        // Of the 18 digits, the first two and the last two stay, with 14 stars between: 2 + 14 +
        // 2.
        assertEquals(id.substring(0, 2) + "**************" + id.substring(16), text(identity, "xyyou_tv_identitycard_id"));
    }

    @Test
    public void touristBannerOpensTheTrialFormAndGoesAwayOnceVerified() throws Exception {
        AppDriver driver = AppDriver.startGame(null);
        server.addAccount("tourist02", "pw123456");
        driver.login("tourist02", "pw123456");
        // The role enters the game: a tourist gets the trial countdown over the game.
        driver.game.SDKLoginGame(XYSdkPresenter.userInfo.id, "1", "r1", "role", "server 1", "1", "", "", "0", "", "");
        driver.runUntil(1000, () -> false);
        View link = view(driver.game, "xyyou2_ll_touristshide");
        assertTrue(link.isShown());
        assertEquals("游客体验剩余60分钟", text(driver.game, "tv_touristshide"));

        link.performClick();
        assertTrue(driver.runUntil(5000, () -> driver.top() instanceof XYRealNameActivity));
        // Opened from the banner, the form carries the countdown in its title and a 稍后认证 button
        // for putting it off.
        assertEquals("试玩倒计时：60分钟", text(driver.top(), "xyyou_tv_title"));
        assertTrue(driver.shows("稍后认证"));
        XYRealNameActivity form = (XYRealNameActivity) driver.top();
        // On this form the sending button reads 立即实名, not 确定.
        submitRealName(driver, "张三", idNumber(30), "立即实名");
        assertTrue(driver.runUntil(10000, form::isFinishing));
        assertEquals("张三", server.account("tourist02").realname);
        // The banner hides once the account is verified.
        assertFalse(link.isShown());
    }

    @Test
    public void minorWhoseTrialEndedVerifiesAndGetsTheDialogOfItsAge() throws Exception {
        // A Monday noon: outside the hours minors may play.
        XyServer.clock = Clock.fixed(LocalDateTime.of(2026, 12, 14, 12, 0).atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault());
        try {
            AppDriver driver = trialOverAtRealNameForm("minor01");
            // idNumber(10) makes the account a 10-year-old.
            submitRealName(driver, "李四", idNumber(10));

            assertTrue(driver.runUntil(10000, () -> driver.top() instanceof XYAntiAddictionActivity));
            XYAntiAddictionActivity dialog = (XYAntiAddictionActivity) driver.top();
            // Outside the allowed hours the minor gets the dialog with usertype 4, which offers
            // 退出登录 and ends its notice with the allowed hours.
            assertEquals(4, dialog.getIntent().getIntExtra("usertype", 0));
            assertTrue(driver.shows("退出登录"));
            String notice = text(dialog, "xyyou_tv_realname");
            assertTrue(notice, notice.endsWith("规定仅周五、周六、周日及法定节假日20时至21时可游戏"));
            driver.runUntil(1000, () -> false);
            // A one-second run shows that the login never reaches the game.
            assertFalse(loggedIntoGame());
        } finally {
            XyServer.clock = Clock.systemDefaultZone();
        }
    }

    @Test
    public void invalidIdNumberIsRefusedWithItsMessage() throws Exception {
        AppDriver driver = trialOverAtRealNameForm("wrongid01");
        String valid = idNumber(30);

        // Too short: refused on the form, nothing is sent.
        submitRealName(driver, "王五", valid.substring(0, 14));
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
        // Right length, wrong check digit: refused by the server with its message.
        submitRealName(driver, "王五", valid.substring(0, 17) + (valid.charAt(17) == '1' ? '2' : '1'));
        assertTrue(driver.runUntil(10000, () -> "请输入正确的身份证号".equals(ShadowToast.getTextOfLatestToast())));

        assertTrue(driver.top() instanceof XYRealNameActivity);
        // Neither attempt stored an ID number on the account.
        assertNull(server.account("wrongid01").idcard);
        assertFalse(loggedIntoGame());
    }
}
