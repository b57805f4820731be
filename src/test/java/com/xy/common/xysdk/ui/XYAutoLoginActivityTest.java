/*
 * Checks the auto-login screen that opens on a second start after a password login. loggedInBefore
 * logs a new account in during one game start and then starts the game again, which keeps the
 * saved account. autoLogin calls SDKLogin and waits for the auto-login screen. One test lets that
 * screen finish and compares the login result with the server's account. The other test presses
 * switch account before the screen hands the login on.
 */
package com.xy.common.xysdk.ui;

import static com.xy.AppDriver.text;
import static com.xy.AppDriver.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xy.AppDriver;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xy.server.LocalServer;
import xy.server.XyServer;

/** Auto-login: after a login on the login screen, the next start logs the saved account in by itself. */
@RunWith(RobolectricTestRunner.class)
public class XYAutoLoginActivityTest {
    private static XyServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private AppDriver driver;

    /** A password login on the login screen, then the game is started again (the saved account stays). */
    private XyServer.Account loggedInBefore() {
        // The nanoTime suffix keeps each test's account new on the server that the class shares.
        XyServer.Account account = server.addAccount("saved" + System.nanoTime() % 100000, "secret99");
        AppDriver.startGame(null).login(account.account, "secret99");
        driver = AppDriver.startGame(null);
        return account;
    }

    /** The game's SDKLogin: the auto-login screen opens. */
    private XYAutoLoginActivity autoLogin() {
        driver.sdkLogin();
        assertTrue(driver.runUntil(10000, () -> driver.top() instanceof XYAutoLoginActivity));
        return (XYAutoLoginActivity) driver.top();
    }

    @Test
    public void nextStartLogsTheSavedAccountInByItself() throws Exception {
        XyServer.Account account = loggedInBefore();
        // Read before the auto-login, because the server gives account.token a new value when it
        // logs the account in again.
        String oldToken = account.token;
        driver.awaitLogin(() -> assertEquals("亲爱的玩家 " + account.account, text(autoLogin(), "xy_tv_account_autologin")));

        JSONObject msg = XYLoginThemeActivityTest.lastLogin();
        assertEquals(account.uid, msg.getString("uid"));
        // A new session at the server, from the saved token.
        assertTrue(!oldToken.equals(account.token));
        assertEquals(account.token, msg.getString("token"));
    }

    @Test
    public void switchAccountStopsTheAutoLoginAndOpensTheSwitcher() {
        loggedInBefore();
        XYAutoLoginActivity auto = autoLogin();
        // The server has logged the account in; the screen hands the login on 2 s later unless switched.
        assertTrue(driver.runUntil(10000, () -> server.log().stream().anyMatch(l -> l.startsWith("/sdkv3/account/sdkAutoLogin "))));
        driver.runUntil(500, () -> false);
        driver.click(auto, "xy_btn_switch_autologin");

        assertTrue(driver.runUntil(5000, () -> driver.top() instanceof XYChangeAccountActivity));
        XYChangeAccountActivity switcher = (XYChangeAccountActivity) driver.top();
        assertTrue(auto.isFinishing());
        // Four seconds is past the 2 s delay, so a handoff that was not stopped would have sent
        // its login success by now.
        driver.runUntil(4000, () -> false);
        assertTrue(AppDriver.unity("Run_LoginSuccessCallBack").isEmpty());
        assertTrue(view(switcher, "xy_btn_action_changeAccount").isShown());
    }
}
