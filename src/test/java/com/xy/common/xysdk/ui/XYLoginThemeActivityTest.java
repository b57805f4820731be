/*
 * Drives the login screen end to end against the local server and checks what reaches the game:
 * the JSON of Run_LoginSuccessCallBack, toasts, the activity stack and the server's request log.
 * The tests cover quick registration, password and phone-code logins, refusals, a logout followed
 * by another SDK login, and start-up states set through static settings. Tests that change a
 * static SDK setting or a system property restore it in a finally block, since those values
 * outlive the test. The other screens' tests also call lastLogin() to read the newest login
 * message.
 */
package com.xy.common.xysdk.ui;

import static com.xy.AppDriver.text;
import static com.xy.AppDriver.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import com.xy.AppDriver;
import com.xy.common.xysdk.LoginRecord;
import com.xy.common.xysdk.data.XY2Settings;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.widget.LocalAccountStore;
import com.xy.mid_common.config.XyConfig;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import xy.server.LocalServer;
import xy.server.XyServer;

/** The login screen's jobs, from the game's SDKLogin to the message the game gets. */
@RunWith(RobolectricTestRunner.class)
public class XYLoginThemeActivityTest {
    private static XyServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The newest login message the game got. */
    static JSONObject lastLogin() throws Exception {
        // The callbacks in arrival order; the last is the newest, and an empty list makes get
        // throw.
        List<String> logins = AppDriver.unity("Run_LoginSuccessCallBack");
        return new JSONObject(logins.get(logins.size() - 1));
    }

    @Test
    public void quickRegistrationLogsTheNewAccountIn() throws Exception {
        AppDriver driver = AppDriver.startGame(null);
        // A one-element array, so the lambda can hand the generated account name out.
        String[] name = new String[1];
        driver.awaitLogin(() -> {
            XYLoginThemeActivity login = driver.openLogin();
            driver.click(login, "xy_ll_btnaccount_login");
            driver.click(login, "xy_tv_register_login");
            EditText account = view(login, "xy_et_account_login");
            // Tapping register fills the account field with a trial name.
            assertTrue("a trial account", driver.runUntil(10000, () -> account.length() > 0));
            name[0] = account.getText().toString();
            // xy_cb_select_registerlogin is ticked before the first submit.
            AppDriver.<CheckBox>view(login, "xy_cb_select_registerlogin").setChecked(true);
            driver.click(login, "xy_btn_action_login");
            // The SDK saves a picture of the new account: the storage permission is explained and allowed.
            assertTrue("the storage permission", driver.runUntil(10000, () -> driver.shows("权限说明")));
            driver.tap("确定");
            assertTrue(driver.answerPermissions(true));
            // Once the account exists on the server and the field is locked, a second tap of the
            // same button logs in.
            assertTrue("the new-account step", driver.runUntil(10000, () -> server.account(name[0]) != null && !account.isEnabled()));
            driver.click(login, "xy_btn_action_login");
        });

        JSONObject msg = lastLogin();
        XyServer.Account created = server.account(name[0]);
        assertEquals(created.uid, msg.getString("uid"));
        assertEquals(created.token, msg.getString("token"));
    }

    @Test
    public void passwordLoginLogsTheAccountIn() throws Exception {
        XyServer.Account account = server.addAccount("pwuser" + System.nanoTime() % 100000, "secret99");
        AppDriver driver = AppDriver.startGame(null);
        driver.login(account.account, "secret99");

        JSONObject msg = lastLogin();
        assertEquals(account.uid, msg.getString("uid"));
        assertEquals(account.token, msg.getString("token"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        XyServer.Account account = server.addAccount("wrongpw" + System.nanoTime() % 100000, "secret99");
        AppDriver driver = AppDriver.startGame(null);
        XYLoginThemeActivity login = driver.tryLogin(account.account, "secret00");

        // The toast text is the server's refusal.
        assertTrue("the refusal", driver.runUntil(10000, () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast())));
        // Two more seconds, so a late success callback would still be caught.
        driver.runUntil(2000, () -> false);
        assertTrue(AppDriver.unity("Run_LoginSuccessCallBack").isEmpty());
        // The same login instance stays on top, with the password field still showing.
        assertSame(login, driver.top());
        assertTrue(view(login, "xy_et_password_login").isShown());
    }

    @Test
    public void emptyPasswordIsAskedForAndNothingIsSent() {
        AppDriver driver = AppDriver.startGame(null);
        // Counted before the attempt; the count must not grow.
        long logins = loginRequests();
        driver.tryLogin("someone", "");

        // Checked at once, since the empty password is refused on the device.
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        driver.runUntil(2000, () -> false);
        assertEquals(logins, loginRequests());
        assertTrue(AppDriver.unity("Run_LoginSuccessCallBack").isEmpty());
    }

    @Test
    public void phoneCodeLoginLogsTheNumbersAccountIn() throws Exception {
        // 10000000 plus a remainder below 90000000 always has eight digits, so the number is
        // eleven long; a remainder of 5 gives 13910000005.
        String mobile = "139" + (10000000 + System.nanoTime() % 90000000);
        AppDriver driver = AppDriver.startGame(null);
        driver.loginByPhone(server, mobile);

        JSONObject msg = lastLogin();
        // The server knows the new account by its phone number.
        XyServer.Account account = server.account(mobile);
        assertEquals(account.uid, msg.getString("uid"));
        assertEquals(account.token, msg.getString("token"));
    }

    @Test
    public void logoutTellsTheGameAndTheNextLoginOpensALoginScreen() throws Exception {
        XyServer.Account account = server.addAccount("leaver" + System.nanoTime() % 100000, "secret99");
        AppDriver driver = AppDriver.startGame(null);
        driver.login(account.account, "secret99");
        // The account saved at login, as the saved-account list reads it back.
        List<LoginRecord> saved = new LocalAccountStore(driver.app).getAccounts();
        assertEquals(1, saved.size());
        assertEquals(account.account, saved.get(0).getAccount());
        assertEquals("secret99", saved.get(0).getPassword());
        // The token kept with the record is the server's token for the account.
        assertEquals(account.token, saved.get(0).getToken());

        driver.game.SDKLogout();
        // Waits for the game's logout callback.
        assertTrue(driver.runUntil(5000, () -> !AppDriver.unity("Run_LoginOutCallBack").isEmpty()));
        // 3 s: also past the SDK's 2 s guard since the last SDKLogin.
        driver.runUntil(3000, () -> false);
        driver.sdkLogin();
        // The saved-account switcher opens, on the account that logged out (no login screen over it: that is
        // the set-password path, StringUtils.loginType 2; a logout sets 1).
        assertTrue(driver.runUntil(10000, () -> driver.top() instanceof XYChangeAccountActivity));
        // One more second, so a login screen opening late over the switcher would fail the check.
        driver.runUntil(1000, () -> false);
        assertTrue(driver.top() instanceof XYChangeAccountActivity);
        assertEquals(account.account, text(driver.top(), "xy_tv_account_changeAccount"));
    }

    @Test
    public void loginIsRefusedWhenTheGameBarsIt() {
        AppDriver driver = AppDriver.startGame(null);
        // A static flag read at SDKLogin, restored in finally so later tests can log in.
        XyConfig.is_login = "0";
        try {
            driver.sdkLogin();
            driver.runUntil(3000, () -> false);
        } finally {
            XyConfig.is_login = "1";
        }
        // Refused with a toast and no screen: the game stays on top as the only activity.
        assertEquals("该游戏已限制登陆了，谢谢！", ShadowToast.getTextOfLatestToast());
        assertSame(driver.game, driver.top());
        assertEquals(1, driver.activities.size());
    }

    @Test
    public void oneClickModeTwoFallsBackToTheLoginScreen() {
        AppDriver driver = AppDriver.startGame(null);
        // The settings object the SDK reads; its old mode is kept to put back.
        XY2Settings settings = XYSdkPresenter.getSettings(driver.game);
        String mode = settings.autologin;
        settings.autologin = "2";
        StringUtils.isOneClickLogin = true;
        try {
            // With autologin 2 and isOneClickLogin true, the test needs only openLogin to
            // complete; both values are reset in finally.
            driver.openLogin();
        } finally {
            settings.autologin = mode;
            StringUtils.isOneClickLogin = false;
        }
    }

    @Test
    public void loginScreenOpensWhenTheSettingsDidNotLoadAtStart() {
        // The phone has no connection while the game starts: the SDK's start requests fail.
        String address = System.getProperty("xy.server");
        // Port 1 on the local host refuses connections, so every start request fails.
        System.setProperty("xy.server", "http://127.0.0.1:1");
        AppDriver driver;
        try {
            driver = AppDriver.startGame(null);
        } finally {
            // Restored before openLogin, so the login itself reaches the local server.
            System.setProperty("xy.server", address);
        }
        XYLoginThemeActivity login = driver.openLogin();

        assertTrue(view(login, "xy_btn_action_login").isShown());
    }

    @Test
    public void passwordStrengthIsJudgedOnceAfterReturningToRegistration() {
        AppDriver driver = AppDriver.startGame(null);
        XYLoginThemeActivity login = driver.openLogin();
        driver.click(login, "xy_ll_btnaccount_login");
        EditText account = view(login, "xy_et_account_login");
        driver.click(login, "xy_tv_register_login");
        assertTrue("a trial account", driver.runUntil(10000, () -> account.length() > 0));
        // Back, then register again, so the registration view is entered a second time before the
        // password is typed.
        driver.click(login, "xy_btn_back_login");
        driver.click(login, "xy_tv_register_login");
        assertTrue("a trial account", driver.runUntil(10000, () -> account.length() > 0));
        // Toasts from the earlier steps are cleared, so the count below covers only the password
        // check.
        ShadowToast.reset();
        AppDriver.<EditText>view(login, "xy_et_password_login").setText("密码不合规范");
        // Half a second for the check to run.
        driver.runUntil(500, () -> false);

        assertEquals("输入不符合规范", ShadowToast.getTextOfLatestToast());
        // Exactly one toast, although the registration view was entered twice.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    private static long loginRequests() {
        // The trailing space keeps only the login path itself, not longer paths that start with
        // it.
        return server.log().stream().filter(line -> line.startsWith("/sdkv3/account/login ")).count();
    }
}
