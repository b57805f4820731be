package com.xy.common.xysdk.ui;

import static com.xy.common.xysdk.ui.AccountScreens.click;
import static com.xy.common.xysdk.ui.AccountScreens.game;
import static com.xy.common.xysdk.ui.AccountScreens.logIn;
import static com.xy.common.xysdk.ui.AccountScreens.logInByPhone;
import static com.xy.common.xysdk.ui.AccountScreens.passwordLogin;
import static com.xy.common.xysdk.ui.AccountScreens.started;
import static com.xy.common.xysdk.ui.AccountScreens.text;
import static com.xy.common.xysdk.ui.AccountScreens.type;
import static com.xy.common.xysdk.ui.AccountScreens.typeCode;
import static com.xy.common.xysdk.ui.AccountScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.xy.common.xysdk.util.ResourceHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import xy.server.LocalServer;
import xy.server.XyServer;

@RunWith(RobolectricTestRunner.class)
public class XYSetthePasswordActivityTest {
    private static XyServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Waits for "是否立即重新登录？" after the new password is saved; its 好的 button. */
    private static View reloginNow(Activity screen) throws Exception {
        final int ok = ResourceHelper.getResourceId(screen, "id", "xyyou_tv_cancel_dialog");
        until("the re-login question", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(ok) != null);
        TextView button = ShadowDialog.getLatestDialog().findViewById(ok);
        assertEquals("好的", button.getText().toString());
        return button;
    }

    @Test
    public void aLoggedInUserChangesThePasswordWithTheOldOneAndTheOldOneIsThenRefused() throws Exception {
        BaseControlActivity game = game();
        logIn(game, "change01", server.addAccount("change01", "oldpass1").password);

        // The user centre's "帐号管理", then its password row, which reads 修改密码 once the account status is in.
        XYLoginCenter.instance().accountManagement(game);
        final XYAccountManagementActivity manage = started(game, XYAccountManagementActivity.class).get();
        until("the account status", () -> text(manage, "xyyou_tv_account_password").equals("修改密码"));
        click(manage, "xyyou_tv_account_password");
        final XYSetthePasswordActivity screen = started(manage, XYSetthePasswordActivity.class).get();

        click(screen, "xyyou_rl_password_change_options_password");
        assertEquals("输入原密码", text(screen, "xyyou_tv_title"));
        type(screen, "xyyou_edit_account_setnewpassword", "oldpass1");
        click(screen, "xyyou_bt_confirm");
        until("the new-password step", () -> text(screen, "xyyou_tv_title").equals("请设置新密码"));
        type(screen, "xyyou_edit_account_setnewpassword", "newpass22");
        click(screen, "xyyou_bt_confirm");

        // "是否立即重新登录？" → 好的: the account screens close and the user is logged out.
        reloginNow(screen).performClick();
        until("the account screens to close", () -> manage.isFinishing() && screen.isFinishing());
        assertNull(XYLoginCenter.getUser());

        assertEquals("账号或密码错误", passwordLogin(game, "change01", "oldpass1").getString("msg"));
        assertEquals("0", passwordLogin(game, "change01", "newpass22").getString("errNo"));
    }

    @Test
    public void aPhoneUserSetsAPasswordBySmsCodeAndThenLogsInWithIt() throws Exception {
        BaseControlActivity game = game();
        logInByPhone(game, server, "13600000001");
        XYLoginCenter.instance().accountManagement(game);
        final XYAccountManagementActivity manage = started(game, XYAccountManagementActivity.class).get();
        until("the account status", () -> text(manage, "xyyou_tv_account_loginphone").equals("登录手机：136****0001"));
        assertEquals("设置密码", text(manage, "xyyou_tv_account_password"));
        click(manage, "xyyou_tv_account_password");
        final XYSetthePasswordActivity screen = started(manage, XYSetthePasswordActivity.class).get();

        assertEquals("136****0001", text(screen, "xyyou_tv_inbind_phone"));
        click(screen, "xyyou_bt_inbind_phone");
        until("the code step", () -> server.smsCode("13600000001") != null && text(screen, "xyyou_tv_title").equals("输入短信验证码"));
        typeCode(screen, "xyyou_verificationcodeview", server.smsCode("13600000001"));
        until("the new-password step", () -> text(screen, "xyyou_tv_title").equals("请设置新密码"));
        type(screen, "xyyou_edit_account_setnewpassword", "newpass33");
        click(screen, "xyyou_bt_confirm");
        reloginNow(screen);

        assertEquals("0", passwordLogin(game, "13600000001", "newpass33").getString("errNo"));
    }
}
