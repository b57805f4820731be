package com.xy.common.xysdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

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

    private TestGame game;

    @After
    public void closeGame() {
        game.end();
    }

    /** A password login on the login screen, then the game is started again (the saved account stays). */
    private XyServer.Account loggedInBefore() throws Exception {
        XyServer.Account account = server.addAccount("saved" + System.nanoTime() % 100000, "secret99");
        game = TestGame.start();
        XYLoginThemeActivityTest.submit(game, XYLoginThemeActivityTest.accountStep(game), account.account, "secret99");
        game.loginSuccess();
        game.end();
        game = TestGame.start();
        return account;
    }

    @Test
    public void nextStartLogsTheSavedAccountInByItself() throws Exception {
        XyServer.Account account = loggedInBefore();
        String oldToken = account.token;
        game.login();
        XYAutoLoginActivity auto = game.await(XYAutoLoginActivity.class);
        assertEquals("亲爱的玩家 " + account.account, TestGame.<TextView>view(auto, "xy_tv_account_autologin").getText().toString());

        JSONObject msg = game.loginSuccess();
        assertEquals(account.uid, msg.getString("uid"));
        // A new session at the server, from the saved token.
        assertTrue(!oldToken.equals(account.token));
        assertEquals(account.token, msg.getString("token"));
    }

    @Test
    public void switchAccountStopsTheAutoLoginAndOpensTheSwitcher() throws Exception {
        loggedInBefore();
        game.login();
        XYAutoLoginActivity auto = game.await(XYAutoLoginActivity.class);
        // The server has logged the account in; the screen hands the login on 2 s later unless switched.
        game.until("the auto-login reply", () -> server.log().stream().anyMatch(l -> l.startsWith("/sdkv3/account/sdkAutoLogin ")));
        game.pump(Duration.ofMillis(500));
        game.click(auto, "xy_btn_switch_autologin");

        XYChangeAccountActivity switcher = game.await(XYChangeAccountActivity.class);
        assertTrue(auto.isFinishing());
        game.pump(Duration.ofSeconds(4));
        assertTrue(TestGame.unity("Run_LoginSuccessCallBack").isEmpty());
        assertTrue(TestGame.view(switcher, "xy_btn_action_changeAccount").isShown());
    }
}
