/*
 * Switches on risk control for password logins in the server settings. Before each login, the test
 * flags a new account with a verdict and checks what the login screen does. flaggedLogin sets the
 * verdict and starts the game with a login attempt. The steps the verdict asks for, such as
 * passCaptcha, go to awaitLogin. VERIFY leads to the captcha. MOBILE_VERIFY leads to a phone
 * number, then the captcha, then a code. REJECT leads to a refusal.
 */
package com.xy.common.xysdk.ui;

import static com.xy.AppDriver.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.xy.AppDriver;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import xy.server.LocalServer;
import xy.server.XyServer;

/**
 * Risk control on the ishumei platform for password logins: a login the risk engine flags goes through the
 * check it asks for (the ishumei captcha, or a phone code) before it logs in; a rejected one does not.
 */
@RunWith(RobolectricTestRunner.class)
public class RiskControlLoginTest {
    private static XyServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
        server.configure("sdkSettings.json", "risk_control_status", "1");
        server.configure("sdkSettings.json", "risk_control_plat", "shumei");
        // These two settings go in as a list and a map, not as strings, so the settings hold them
        // as structured values.
        server.configure("sdkSettings.json", "risk_control_select", List.of("2"));
        server.configure("sdkSettings.json", "risk_control_ext", Map.of("orgnization", "xyorg", "android_public_key", "xykey"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private AppDriver driver;

    private XYLoginThemeActivity flaggedLogin(XyServer.Account account, String verdict) {
        // The verdict is set before the game starts, so the very first password login is the
        // flagged one.
        server.flagRisk(account.account, verdict);
        driver = AppDriver.startGame(null);
        // Every account in this class is created with secret99, so this one password serves all
        // tests.
        return driver.tryLogin(account.account, "secret99");
    }

    /** Waits for the risk captcha dialog and passes its check. */
    private void passCaptcha() {
        assertTrue("the captcha", driver.runUntil(10000, () -> AppDriver.dialog() != null));
        // The captcha's clickable element is the first child of the first child of this host view.
        // Clicking it passes the check in this setup.
        LinearLayout host = view(AppDriver.dialog().getWindow().getDecorView(), "xy_ll_xywebview_captcha");
        ((ViewGroup) host.getChildAt(0)).getChildAt(0).performClick();
        // A short run lets the dialog's result reach the login flow before the caller goes on.
        driver.runUntil(300, () -> false);
    }

    @Test
    public void flaggedLoginPassesTheCaptchaAndLogsIn() throws Exception {
        // nanoTime modulo 100000 gives a name such as risky48213, new on a server that is shared
        // by the whole class.
        XyServer.Account account = server.addAccount("risky" + System.nanoTime() % 100000, "secret99");
        flaggedLogin(account, "VERIFY");
        driver.awaitLogin(this::passCaptcha);

        JSONObject msg = XYLoginThemeActivityTest.lastLogin();
        assertEquals(account.uid, msg.getString("uid"));
        assertEquals(account.token, msg.getString("token"));
    }

    @Test
    public void loginFlaggedForAPhoneCheckAsksTheNumberAndTheCodeSentToIt() throws Exception {
        XyServer.Account account = server.addAccount("risky" + System.nanoTime() % 100000, "secret99");
        // When nanoTime is non-negative, 10000000 plus a remainder below 90000000 is always eight
        // digits, so the result is an eleven-digit number that starts with 137.
        String mobile = "137" + (10000000 + System.nanoTime() % 90000000);
        XYLoginThemeActivity login = flaggedLogin(account, "MOBILE_VERIFY");
        driver.awaitLogin(() -> {
            // Step 9: the number, then the captcha; the code goes to that number (step 10).
            EditText phone = view(login, "xy_et_phone_login");
            assertTrue("the phone step", driver.runUntil(10000, phone::isShown));
            phone.setText(mobile);
            driver.click(login, "xy_btn_action_login");
            passCaptcha();
            assertTrue("the SMS", driver.runUntil(10000, () -> server.smsCode(mobile) != null && view(login, "xy_cv_code_login").isShown()));
            String code = server.smsCode(mobile);
            driver.pastTapGuard();
            LinearLayout boxes = view(login, "xy_cv_code_login");
            // Each box takes one character of the code, so the code needs at least as many
            // characters as there are boxes.
            for (int i = 0; i < boxes.getChildCount(); i++) {
                ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
            }
        });

        assertEquals(account.uid, XYLoginThemeActivityTest.lastLogin().getString("uid"));
    }

    @Test
    public void rejectedLoginIsRefused() {
        XyServer.Account account = server.addAccount("risky" + System.nanoTime() % 100000, "secret99");
        XYLoginThemeActivity login = flaggedLogin(account, "REJECT");

        assertTrue("the refusal", driver.runUntil(10000, () -> "账号存在安全风险，已限制登录".equals(ShadowToast.getTextOfLatestToast())));
        // Two more idle seconds give a late login callback time to appear before the test checks
        // that none came.
        driver.runUntil(2000, () -> false);
        assertTrue(AppDriver.unity("Run_LoginSuccessCallBack").isEmpty());
        // The password field is still shown, so the screen stayed on the password login after the
        // refusal.
        assertTrue(view(login, "xy_et_password_login").isShown());
    }
}
