package com.xy.common.xysdk.ui;

import static com.xy.common.xysdk.ui.AccountScreens.click;
import static com.xy.common.xysdk.ui.AccountScreens.game;
import static com.xy.common.xysdk.ui.AccountScreens.passwordLogin;
import static com.xy.common.xysdk.ui.AccountScreens.text;
import static com.xy.common.xysdk.ui.AccountScreens.type;
import static com.xy.common.xysdk.ui.AccountScreens.typeCode;
import static com.xy.common.xysdk.ui.AccountScreens.until;
import static com.xy.common.xysdk.ui.AccountScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.xy.common.xysdk.LoginRecord;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.widget.LocalAccountStore;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import xy.server.LocalServer;
import xy.server.XyServer;

@RunWith(RobolectricTestRunner.class)
public class XYForgetPWActivityTest {
    private static XyServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void noGameListener() {
        XYLoginCenter.callback = null;
    }

    /** Opens the screen as the login screen's "忘记密码" does, and enters account (steps 1 and 2). */
    private static XYForgetPWActivity enterAccount(String account) {
        XYForgetPWActivity screen = Robolectric.buildActivity(XYForgetPWActivity.class).setup().get();
        click(screen, "xy_btn_zizhu_forgetpw");
        type(screen, "xy_et_account_forgetpw", account);
        click(screen, "xy_btn_action_forgetpw");
        return screen;
    }

    private static XYForgetPWActivity askCode(String account) throws Exception {
        final XYForgetPWActivity screen = enterAccount(account);
        until("the code sent", () -> text(screen, "xy_tv_send_forgetpw").endsWith("秒后重发"));
        return screen;
    }

    @Test
    public void resetsThePasswordBySmsCodeAndLogsInWithTheNewOne() throws Exception {
        game();
        server.addAccount("forget01", "oldpass1").mobile = "13900000001";
        final List<XYUserInfo> loggedIn = new ArrayList<>();
        XYLoginCenter.callback = new XYLoginCallback() {
            public void onLoginSuccess(XYUserInfo userInfo) {
                loggedIn.add(userInfo);
            }

            public void onLoginCancel() {
            }

            public void onLoginError(String msg) {
            }

            public void onLogout() {
            }

            public void refresh() {
            }

            public void indexWeb() {
            }
        };

        XYForgetPWActivity screen = askCode("forget01");
        assertEquals("139****0001", text(screen, "xy_tv_phone_forgetpw"));
        typeCode(screen, "xy_cv_code_forgetpw", server.smsCode("13900000001"));
        until("the new-password step", () -> view(screen, "xy_ll_password_forgetpw").getVisibility() == View.VISIBLE);
        type(screen, "xy_et_password_login", "newpass22");
        click(screen, "xy_btn_action_forgetpw");

        // Step 5 logs in by itself with the new password and hands the user to the game.
        until("the login", () -> !loggedIn.isEmpty());
        assertEquals(View.VISIBLE, view(screen, "xy_rl_succ_forgetpw").getVisibility());
        assertEquals("forget01", loggedIn.get(0).account);
        assertEquals(server.account("forget01").uid, loggedIn.get(0).id);
        assertTrue(screen.isFinishing());
        LoginRecord saved = new LocalAccountStore(screen).getAccounts().get(0);
        assertEquals("newpass22", saved.getPassword());
        assertEquals("账号或密码错误", passwordLogin(screen, "forget01", "oldpass1").getString("msg"));
    }

    @Test
    public void aWrongCodeIsRefusedWithTheServersMessage() throws Exception {
        game();
        server.addAccount("forget02", "oldpass1").mobile = "13900000002";
        XYForgetPWActivity screen = askCode("forget02");
        ShadowToast.reset();

        typeCode(screen, "xy_cv_code_forgetpw", "000000");
        until("the reply", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(screen, "xy_rl_verify_forgetpw").getVisibility());
        assertEquals(View.GONE, view(screen, "xy_ll_password_forgetpw").getVisibility());
    }

    @Test
    public void anAccountWithoutAPhoneIsToldSoAndGetsNoCodeInput() throws Exception {
        game();
        server.addAccount("forget03", "oldpass1");
        final XYForgetPWActivity screen = enterAccount("forget03");
        until("the verify step", () -> view(screen, "xy_rl_verify_forgetpw").getVisibility() == View.VISIBLE);
        assertEquals("该账号未绑定手机", text(screen, "xy_tv_status_forgetpw"));
        assertEquals(screen.getString(ResourceHelper.getResourceId(screen, "string", "xyyou2_bindPhone_tip")), text(screen, "xy_tv_phone_forgetpw"));
        assertEquals(View.GONE, view(screen, "xy_cv_code_forgetpw").getVisibility());
        assertEquals(View.GONE, view(screen, "xy_btn_action_forgetpw").getVisibility());
    }
}
