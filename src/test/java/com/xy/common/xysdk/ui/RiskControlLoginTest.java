package com.xy.common.xysdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.xy.common.xysdk.util.ResourceHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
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
        server.configure("sdkSettings.json", "risk_control_select", List.of("2"));
        server.configure("sdkSettings.json", "risk_control_ext", Map.of("orgnization", "xyorg", "android_public_key", "xykey"));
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

    private XYLoginThemeActivity flaggedLogin(XyServer.Account account, String verdict) {
        server.flagRisk(account.account, verdict);
        game = TestGame.start();
        XYLoginThemeActivity login = XYLoginThemeActivityTest.accountStep(game);
        XYLoginThemeActivityTest.submit(game, login, account.account, "secret99");
        return login;
    }

    /** Waits for the risk captcha dialog and passes its check. */
    private void passCaptcha(XYLoginThemeActivity login) {
        game.until("the captcha", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        LinearLayout host = dialog.findViewById(ResourceHelper.getResourceId(login, "id", "xy_ll_xywebview_captcha"));
        ((ViewGroup) host.getChildAt(0)).getChildAt(0).performClick();
        game.pump(Duration.ofMillis(300));
    }

    @Test
    public void flaggedLoginPassesTheCaptchaAndLogsIn() throws Exception {
        XyServer.Account account = server.addAccount("risky" + System.nanoTime() % 100000, "secret99");
        XYLoginThemeActivity login = flaggedLogin(account, "VERIFY");
        passCaptcha(login);

        JSONObject msg = game.loginSuccess();
        assertEquals(account.uid, msg.getString("uid"));
        assertEquals(account.token, msg.getString("token"));
    }

    @Test
    public void loginFlaggedForAPhoneCheckAsksTheNumberAndTheCodeSentToIt() throws Exception {
        XyServer.Account account = server.addAccount("risky" + System.nanoTime() % 100000, "secret99");
        String mobile = "137" + (10000000 + System.nanoTime() % 90000000);
        XYLoginThemeActivity login = flaggedLogin(account, "MOBILE_VERIFY");
        // Step 9: the number, then the captcha; the code goes to that number (step 10).
        EditText phone = TestGame.view(login, "xy_et_phone_login");
        game.until("the phone step", phone::isShown);
        phone.setText(mobile);
        game.click(login, "xy_btn_action_login");
        passCaptcha(login);
        game.until("the SMS", () -> server.smsCode(mobile) != null && TestGame.view(login, "xy_cv_code_login").isShown());
        String code = server.smsCode(mobile);
        // The finish button drops a press within 1 s of wall-clock time of the last one (BaseControlActivity.isFastClick).
        Thread.sleep(1100);
        LinearLayout boxes = TestGame.view(login, "xy_cv_code_login");
        for (int i = 0; i < boxes.getChildCount(); i++) {
            ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        }

        JSONObject msg = game.loginSuccess();
        assertEquals(account.uid, msg.getString("uid"));
    }

    @Test
    public void rejectedLoginIsRefused() {
        XyServer.Account account = server.addAccount("risky" + System.nanoTime() % 100000, "secret99");
        XYLoginThemeActivity login = flaggedLogin(account, "REJECT");

        game.until("the refusal", () -> "账号存在安全风险，已限制登录".equals(ShadowToast.getTextOfLatestToast()));
        game.pump(Duration.ofSeconds(2));
        assertTrue(TestGame.unity("Run_LoginSuccessCallBack").isEmpty());
        assertTrue(TestGame.view(login, "xy_et_password_login").isShown());
    }
}
