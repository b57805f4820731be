/*
 * Runs the whole start path from the launcher, through the agreement screen, into the game. The
 * server has one-click login switched on, and the phone number is given as a system property under
 * CtAuth.NUMBER_PROPERTY. Each test begins with authPage, which makes a fresh process and driver
 * so that the first SDKLogin of that start opens the auth page. Each test then checks one way out
 * of that page: a login with the box ticked, a login without it, or the switch to the normal login
 * screen.
 */
package com.xy.common.xysdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.CheckBox;

import cn.com.chinatelecom.account.sdk.CtAuth;
import cn.com.chinatelecom.account.sdk.ui.MiniAuthActivity;

import com.xy.AppDriver;
import com.xy.fusiontsjl.MainActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import xy.server.LocalServer;
import xy.server.XyServer;

/**
 * One-click login: with the operator's one-click login configured (China Telecom app id and key, autologin
 * "1") and this phone's number known to the operator, the first login after a start from the launcher opens
 * its auth page over an empty screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OneClickLoginTest {
    /**
     * The number the auth page masks, and the key under which the server keeps the account that a
     * successful login must return.
     */
    private static final String NUMBER = "13812345678";
    private static XyServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
        server.configure("sdkConfig.json", "tyappid", "8148612606");
        server.configure("sdkConfig.json", "tyappkey", "mCna3HzScG8r9sAVK6AQhdRiLWG1ZfLk");
        server.configure("sdkSettings.json", "autologin", "1");
        // System properties are shared by the whole JVM, so this one is cleared again in
        // stopServer.
        System.setProperty(CtAuth.NUMBER_PROPERTY, NUMBER);
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(CtAuth.NUMBER_PROPERTY);
        server.stop();
    }

    private AppDriver driver;

    /** From the launcher through the agreement into the game, whose first SDKLogin opens the auth page. */
    private MiniAuthActivity authPage() {
        // A fresh process and a new driver for every call, so each test sees a first login after a
        // launcher start instead of a session left by an earlier test.
        AppDriver.freshProcess();
        driver = new AppDriver(null);
        shadowOf(driver.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        driver.launch();
        assertTrue(driver.runUntil(10000, () -> driver.shows("同意")));
        driver.tap("同意");
        assertTrue(driver.runUntil(10000, () -> driver.find(MainActivity.class) != null));
        driver.game = driver.find(MainActivity.class);
        // The condition is always false, so runUntil runs the full 2 s and lets the main activity
        // settle before SDKLogin.
        driver.runUntil(2000, () -> false);
        driver.sdkLogin();
        assertTrue(driver.runUntil(10000, () -> driver.top() instanceof MiniAuthActivity));
        // The auth page opens over the SDK's empty activity, which must still exist under it.
        assertTrue(driver.find(XYEmptyActivity.class) != null);
        MiniAuthActivity page = (MiniAuthActivity) driver.top();
        // 13812345678 is shown as its first three digits, four stars and its last four digits:
        // 138****5678.
        assertEquals("138****5678", AppDriver.text(page, "ct_account_desensphone"));
        return page;
    }

    @Test
    public void thisPhonesNumberLogsIn() throws Exception {
        MiniAuthActivity page = authPage();
        AppDriver.<CheckBox>view(page, "ct_auth_privacy_checkbox").setChecked(true);
        driver.click(page, "ct_account_login_btn");

        // Waits until the game has received a login-success message; the first entry is the JSON
        // that carries uid and token.
        assertTrue(driver.runUntil(10000, () -> !AppDriver.unity("Run_LoginSuccessCallBack").isEmpty()));
        JSONObject msg = new JSONObject(AppDriver.unity("Run_LoginSuccessCallBack").get(0));
        // The server's account for NUMBER supplies the uid and token that the callback must match.
        XyServer.Account account = server.account(NUMBER);
        assertEquals(account.uid, msg.getString("uid"));
        assertEquals(account.token, msg.getString("token"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void loginNeedsTheAgreementTicked() {
        MiniAuthActivity page = authPage();
        // Counts the auth requests before the click, so the count after it can show that the click
        // sent none.
        long asked = authRequests();
        driver.click(page, "ct_account_login_btn");

        assertEquals("请先勾选协议", ShadowToast.getTextOfLatestToast());
        // Two idle seconds give any request the click might have sent time to reach the server
        // log.
        driver.runUntil(2000, () -> false);
        assertEquals(asked, authRequests());
        assertFalse(page.isFinishing());
    }

    private static long authRequests() {
        // The trailing space keeps the prefix from matching longer paths that begin the same way.
        return server.log().stream().filter(l -> l.startsWith("/xyapi/autoLogin/getAuthUserInfo ")).count();
    }

    @Test
    public void otherLoginFallsBackToTheLoginScreen() {
        MiniAuthActivity page = authPage();
        driver.click(page, "ct_account_other_login_way");

        // The other-login link must lead to the SDK login screen and close the auth page behind
        // it.
        assertTrue(driver.runUntil(5000, () -> driver.top() instanceof XYLoginThemeActivity));
        assertTrue(page.isFinishing());
    }
}
