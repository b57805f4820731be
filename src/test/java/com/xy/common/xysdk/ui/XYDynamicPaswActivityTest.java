package com.xy.common.xysdk.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import xy.server.LocalServer;
import xy.server.XyServer;

/** Dynamic code: an account secured by the token app logs in with the code the app shows. */
@RunWith(RobolectricTestRunner.class)
public class XYDynamicPaswActivityTest {
    private static final byte[] TOKEN_APP = new byte[64 * 1024];
    private static XyServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        for (int i = 0; i < TOKEN_APP.length; i++) {
            TOKEN_APP[i] = (byte) (i * 7);
        }
        server = LocalServer.start();
        server.publishApp("mobiletoken.apk", TOKEN_APP);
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

    /** A password login of an account that needs the dynamic code: the code screen opens. */
    private XYDynamicPaswActivity codeScreen(XyServer.Account account) {
        server.requireDynamicCode(account.account);
        game = TestGame.start();
        XYLoginThemeActivityTest.submit(game, XYLoginThemeActivityTest.accountStep(game), account.account, "secret99");
        XYDynamicPaswActivity screen = game.await(XYDynamicPaswActivity.class);
        assertEquals("当前帐号：" + account.account, TestGame.<TextView>view(screen, "tv_account").getText().toString());
        return screen;
    }

    private static void enter(XYDynamicPaswActivity screen, String code) {
        LinearLayout boxes = TestGame.view(screen, "xyyou_verification_codeview");
        for (int i = 0; i < boxes.getChildCount(); i++) {
            ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        }
    }

    @Test
    public void theTokenAppsCodeLogsTheAccountIn() throws Exception {
        XyServer.Account account = server.addAccount("secured" + System.nanoTime() % 100000, "secret99");
        XYDynamicPaswActivity screen = codeScreen(account);
        enter(screen, server.dynamicCode(account.uid));

        JSONObject msg = game.loginSuccess();
        assertEquals(account.uid, msg.getString("uid"));
        assertEquals(account.token, msg.getString("token"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wrongCodeIsRefusedAndTheScreenStays() {
        XyServer.Account account = server.addAccount("secured" + System.nanoTime() % 100000, "secret99");
        XYDynamicPaswActivity screen = codeScreen(account);
        String code = server.dynamicCode(account.uid);
        enter(screen, code.equals("123456") ? "654321" : "123456");

        game.until("the refusal", () -> "动态密码错误".equals(ShadowToast.getTextOfLatestToast()));
        game.pump(Duration.ofSeconds(2));
        assertFalse(screen.isFinishing());
        assertTrue(TestGame.unity("Run_LoginSuccessCallBack").isEmpty());
        assertEquals(null, account.token);
    }

    @Test
    public void getCodeWithoutTheTokenAppDownloadsAndInstallsIt() throws Exception {
        XYDynamicPaswActivity screen = codeScreen(server.addAccount("secured" + System.nanoTime() % 100000, "secret99"));
        game.click(screen, "xyyou_bt_get_pasw");
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        game.pump(Duration.ofMillis(200));
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        shadowOf(game.app).grantPermissions(asked.requestedPermissions);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        Intent[] install = new Intent[1];
        game.until("the package installer", () -> {
            Intent next;
            while ((next = shadowOf(game.app).getNextStartedActivity()) != null) {
                if (Intent.ACTION_VIEW.equals(next.getAction())) {
                    install[0] = next;
                }
            }
            return install[0] != null;
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(new File(game.app.getFilesDir(), "apk"), "mobiletoken.apk");
        assertArrayEquals(TOKEN_APP, Files.readAllBytes(apk.toPath()));
    }
}
