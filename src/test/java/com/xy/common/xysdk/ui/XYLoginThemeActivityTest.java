package com.xy.common.xysdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.xy.common.xysdk.data.XY2Settings;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.mid_common.config.XyConfig;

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

    private TestGame game;

    @After
    public void closeGame() {
        game.end();
    }

    @Test
    public void quickRegistrationLogsTheNewAccountIn() throws Exception {
        game = TestGame.start();
        game.login();
        XYLoginThemeActivity login = game.await(XYLoginThemeActivity.class);
        game.click(login, "xy_ll_btnaccount_login");
        game.click(login, "xy_tv_register_login");
        EditText account = TestGame.view(login, "xy_et_account_login");
        game.until("a trial account", () -> account.length() > 0);
        String name = account.getText().toString();
        TestGame.<CheckBox>view(login, "xy_cb_select_registerlogin").setChecked(true);
        game.click(login, "xy_btn_action_login");
        game.until("the new-account step", () -> server.account(name) != null && !TestGame.view(login, "xy_et_account_login").isEnabled());
        game.click(login, "xy_btn_action_login");

        JSONObject msg = game.loginSuccess();
        XyServer.Account created = server.account(name);
        assertEquals(created.uid, msg.getString("uid"));
        assertEquals(created.token, msg.getString("token"));
    }

    @Test
    public void passwordLoginLogsTheAccountIn() throws Exception {
        XyServer.Account account = server.addAccount("pwuser" + System.nanoTime() % 100000, "secret99");
        game = TestGame.start();
        XYLoginThemeActivity login = accountStep(game);
        submit(game, login, account.account, "secret99");

        JSONObject msg = game.loginSuccess();
        assertEquals(account.uid, msg.getString("uid"));
        assertEquals(account.token, msg.getString("token"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        XyServer.Account account = server.addAccount("wrongpw" + System.nanoTime() % 100000, "secret99");
        game = TestGame.start();
        XYLoginThemeActivity login = accountStep(game);
        submit(game, login, account.account, "secret00");

        game.until("the refusal", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        game.pump(Duration.ofSeconds(2));
        assertTrue(TestGame.unity("Run_LoginSuccessCallBack").isEmpty());
        assertFalse(login.isFinishing());
        assertTrue(TestGame.view(login, "xy_et_password_login").isShown());
    }

    @Test
    public void emptyPasswordIsAskedForAndNothingIsSent() {
        game = TestGame.start();
        XYLoginThemeActivity login = accountStep(game);
        long logins = loginRequests();
        submit(game, login, "someone", "");

        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        game.pump(Duration.ofSeconds(2));
        assertEquals(logins, loginRequests());
        assertTrue(TestGame.unity("Run_LoginSuccessCallBack").isEmpty());
    }

    @Test
    public void phoneCodeLoginLogsTheNumbersAccountIn() throws Exception {
        String mobile = "139" + (10000000 + System.nanoTime() % 90000000);
        game = TestGame.start();
        game.login();
        XYLoginThemeActivity login = game.await(XYLoginThemeActivity.class);
        TestGame.<EditText>view(login, "xy_et_phone_login").setText(mobile);
        TestGame.<CheckBox>view(login, "xy_cb_select_phonelogin").setChecked(true);
        game.click(login, "xy_btn_action_login");
        game.until("the SMS", () -> server.smsCode(mobile) != null && TestGame.view(login, "xy_cv_code_login").isShown());
        String code = server.smsCode(mobile);
        LinearLayout boxes = TestGame.view(login, "xy_cv_code_login");
        for (int i = 0; i < boxes.getChildCount(); i++) {
            ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        }

        JSONObject msg = game.loginSuccess();
        XyServer.Account account = server.account(mobile);
        assertEquals(account.uid, msg.getString("uid"));
        assertEquals(account.token, msg.getString("token"));
    }

    @Test
    public void logoutTellsTheGameAndTheNextLoginOpensALoginScreen() throws Exception {
        XyServer.Account account = server.addAccount("leaver" + System.nanoTime() % 100000, "secret99");
        game = TestGame.start();
        submit(game, accountStep(game), account.account, "secret99");
        game.loginSuccess();

        game.main.SDKLogout();
        game.until("Run_LoginOutCallBack", () -> !TestGame.unity("Run_LoginOutCallBack").isEmpty());
        game.pump(Duration.ofSeconds(3));
        game.login();
        // With the account saved at login, the saved-account screen comes first.
        game.started(XYChangeAccountActivity.class);
    }

    @Test
    public void loginIsRefusedWhenTheGameBarsIt() {
        game = TestGame.start();
        XyConfig.is_login = "0";
        try {
            game.login();
            game.pump(Duration.ofSeconds(3));
        } finally {
            XyConfig.is_login = "1";
        }
        assertEquals("该游戏已限制登陆了，谢谢！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game.app).getNextStartedActivity());
    }

    @Test
    public void oneClickModeTwoFallsBackToTheLoginScreen() {
        game = TestGame.start();
        XY2Settings settings = XYSdkPresenter.getSettings(game.main);
        String mode = settings.autologin;
        settings.autologin = "2";
        StringUtils.isOneClickLogin = true;
        try {
            game.login();
            game.started(XYLoginThemeActivity.class);
        } finally {
            settings.autologin = mode;
            StringUtils.isOneClickLogin = false;
        }
    }

    @Test
    public void passwordStrengthIsJudgedOnceAfterReturningToRegistration() {
        game = TestGame.start();
        XYLoginThemeActivity login = accountStep(game);
        EditText account = TestGame.view(login, "xy_et_account_login");
        game.click(login, "xy_tv_register_login");
        game.until("a trial account", () -> account.length() > 0);
        game.click(login, "xy_btn_back_login");
        game.click(login, "xy_tv_register_login");
        game.until("a trial account", () -> account.length() > 0);
        ShadowToast.reset();
        TestGame.<EditText>view(login, "xy_et_password_login").setText("密码不合规范");
        game.pump(Duration.ofMillis(500));

        assertEquals("输入不符合规范", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    private static long loginRequests() {
        return server.log().stream().filter(line -> line.startsWith("/sdkv3/account/login ")).count();
    }

    /** SDKLogin, then the login screen's account link: the account/password step. */
    private static XYLoginThemeActivity accountStep(TestGame game) {
        game.login();
        XYLoginThemeActivity login = game.await(XYLoginThemeActivity.class);
        game.click(login, "xy_ll_btnaccount_login");
        return login;
    }

    private static void submit(TestGame game, XYLoginThemeActivity login, String account, String password) {
        TestGame.<EditText>view(login, "xy_et_account_login").setText(account);
        TestGame.<EditText>view(login, "xy_et_password_login").setText(password);
        game.click(login, "xy_btn_action_login");
    }
}
