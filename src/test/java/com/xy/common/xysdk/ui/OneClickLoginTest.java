package com.xy.common.xysdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.chinatelecom.account.sdk.CtAuth;
import cn.com.chinatelecom.account.sdk.ui.MiniAuthActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import xy.server.LocalServer;
import xy.server.XyServer;

/**
 * One-click login: with the operator's one-click login configured (China Telecom app id and key, autologin
 * "1") and this phone's number known to the operator, login opens its auth page over an empty screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OneClickLoginTest {
    private static final String NUMBER = "13812345678";
    private static XyServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
        server.configure("sdkConfig.json", "tyappid", "8148612606");
        server.configure("sdkConfig.json", "tyappkey", "mCnd7BePmQ1c9cTFO2ZCvkAxVFO5WaXs");
        server.configure("sdkSettings.json", "autologin", "1");
        System.setProperty(CtAuth.NUMBER_PROPERTY, NUMBER);
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(CtAuth.NUMBER_PROPERTY);
        server.stop();
    }

    private TestGame game;

    @After
    public void closeGame() {
        game.end();
    }

    private MiniAuthActivity authPage() {
        game = TestGame.start();
        game.login();
        game.await(XYEmptyActivity.class);
        MiniAuthActivity page = game.await(MiniAuthActivity.class);
        assertEquals("138****5678", TestGame.<TextView>view(page, "ct_account_desensphone").getText().toString());
        return page;
    }

    @Test
    public void thisPhonesNumberLogsIn() throws Exception {
        MiniAuthActivity page = authPage();
        TestGame.<CheckBox>view(page, "ct_auth_privacy_checkbox").setChecked(true);
        game.click(page, "ct_account_login_btn");

        JSONObject msg = game.loginSuccess();
        XyServer.Account account = server.account(NUMBER);
        assertEquals(account.uid, msg.getString("uid"));
        assertEquals(account.token, msg.getString("token"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void loginNeedsTheAgreementTicked() {
        MiniAuthActivity page = authPage();
        long asked = authRequests();
        game.click(page, "ct_account_login_btn");

        assertEquals("请先勾选协议", ShadowToast.getTextOfLatestToast());
        game.pump(Duration.ofSeconds(2));
        assertEquals(asked, authRequests());
        assertFalse(page.isFinishing());
    }

    private static long authRequests() {
        return server.log().stream().filter(l -> l.startsWith("/xyapi/autoLogin/getAuthUserInfo ")).count();
    }

    @Test
    public void otherLoginFallsBackToTheLoginScreen() {
        MiniAuthActivity page = authPage();
        game.click(page, "ct_account_other_login_way");

        game.await(XYLoginThemeActivity.class);
        assertTrue(page.isFinishing());
    }
}
