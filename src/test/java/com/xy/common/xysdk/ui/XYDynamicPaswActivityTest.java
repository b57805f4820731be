/*
 * Checks the dynamic-code screen that appears when the local server marks an account as needing a
 * code. A correct code logs in and a wrong one is refused. The get-code button either keeps the
 * screen when a token app is installed or downloads the app when it is not. codeScreen() marks the
 * account on the server, starts the game and tries a password login, so it must come before any
 * other step of a test. enter() fills the code boxes, and the server both issues the code and
 * serves the app bytes published in the class setup.
 */
package com.xy.common.xysdk.ui;

import static com.xy.AppDriver.text;
import static com.xy.AppDriver.view;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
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

import java.io.File;
import java.nio.file.Files;

import xy.server.LocalServer;
import xy.server.XyServer;

/** Dynamic code: an account secured by the token app logs in with the code the app shows. */
@RunWith(RobolectricTestRunner.class)
public class XYDynamicPaswActivityTest {
    /**
     * 64 KiB that the server publishes as mobiletoken.apk; the download test compares the saved
     * file with it byte for byte.
     */
    private static final byte[] TOKEN_APP = new byte[64 * 1024];
    private static XyServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // A fixed pattern, so a truncated or reordered download fails the comparison; the int
        // product keeps only its low byte, so i = 40 gives 280 and stores 24.
        for (int i = 0; i < TOKEN_APP.length; i++) {
            TOKEN_APP[i] = (byte) (i * 7);
        }
        server = LocalServer.start();
        // Published only after the bytes are filled.
        server.publishApp("mobiletoken.apk", TOKEN_APP);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private AppDriver driver;

    /** A password login of an account that needs the dynamic code: the code screen opens. */
    private XYDynamicPaswActivity codeScreen(XyServer.Account account) {
        // Marked before the login, so the server's answer to the password sends the SDK to the
        // code screen.
        server.requireDynamicCode(account.account);
        driver = AppDriver.startGame(null);
        driver.tryLogin(account.account, "secret99");
        assertTrue(driver.runUntil(10000, () -> driver.top() instanceof XYDynamicPaswActivity));
        XYDynamicPaswActivity screen = (XYDynamicPaswActivity) driver.top();
        assertEquals("当前帐号：" + account.account, text(screen, "tv_account"));
        return screen;
    }

    private static void enter(XYDynamicPaswActivity screen, String code) {
        LinearLayout boxes = view(screen, "xyyou_verification_codeview");
        // One character per box, so the code must be at least as long as the box count or
        // substring throws.
        for (int i = 0; i < boxes.getChildCount(); i++) {
            ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        }
    }

    @Test
    public void theTokenAppsCodeLogsTheAccountIn() throws Exception {
        XyServer.Account account = server.addAccount("secured" + System.nanoTime() % 100000, "secret99");
        XYDynamicPaswActivity screen = codeScreen(account);
        driver.awaitLogin(() -> enter(screen, server.dynamicCode(account.uid)));

        JSONObject msg = XYLoginThemeActivityTest.lastLogin();
        assertEquals(account.uid, msg.getString("uid"));
        assertEquals(account.token, msg.getString("token"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wrongCodeIsRefusedAndTheScreenStays() {
        XyServer.Account account = server.addAccount("secured" + System.nanoTime() % 100000, "secret99");
        XYDynamicPaswActivity screen = codeScreen(account);
        String code = server.dynamicCode(account.uid);
        // Always differs from the real code: if the server's code is 123456, 654321 is entered
        // instead.
        enter(screen, code.equals("123456") ? "654321" : "123456");

        assertTrue("the refusal", driver.runUntil(10000, () -> "动态密码错误".equals(ShadowToast.getTextOfLatestToast())));
        // Two more seconds, so a late login or finish would still show in the checks below.
        driver.runUntil(2000, () -> false);
        assertFalse(screen.isFinishing());
        assertTrue(AppDriver.unity("Run_LoginSuccessCallBack").isEmpty());
        // The account never got a token from the server.
        assertEquals(null, account.token);
    }

    @Test
    public void getCodeWithATokenAppThatHasNoLauncherKeepsTheCodeScreen() {
        XyServer.Account account = server.addAccount("secured" + System.nanoTime() % 100000, "secret99");
        XYDynamicPaswActivity screen = codeScreen(account);
        // A package with no activities, so the token app counts as installed but has nothing to
        // launch.
        PackageInfo tokenApp = new PackageInfo();
        tokenApp.packageName = "com.xy.mobiletoken";
        tokenApp.applicationInfo = new ApplicationInfo();
        tokenApp.applicationInfo.packageName = tokenApp.packageName;
        shadowOf(driver.app.getPackageManager()).installPackage(tokenApp);

        driver.click(screen, "xyyou_bt_get_pasw");
        // The click reaches the server as a logged request naming openisclick, CodeClick and the
        // account's uid.
        assertTrue("the click is recorded", driver.runUntil(5000, () -> server.log().stream()
                .anyMatch(l -> l.contains("openisclick") && l.contains("CodeClick") && l.contains(account.uid))));
        assertEquals(screen, driver.top());
        // No install offer either, since the package is present.
        assertEquals(null, AppDriver.dialog());
    }

    @Test
    public void getCodeWithoutTheTokenAppDownloadsAndInstallsIt() throws Exception {
        XYDynamicPaswActivity screen = codeScreen(server.addAccount("secured" + System.nanoTime() % 100000, "secret99"));
        driver.click(screen, "xyyou_bt_get_pasw");
        AlertDialog offer = (AlertDialog) AppDriver.dialog();
        assertNotNull("the offer to install the token app", offer);
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A short pause after the positive button before the permission request is answered.
        driver.runUntil(200, () -> false);
        assertTrue(driver.answerPermissions(true));

        // Up to 20 s for the download to finish and a view intent to show among the intents the
        // driver holds.
        assertTrue("the package installer", driver.runUntil(20000,
                () -> driver.heldIntents.stream().anyMatch(i -> Intent.ACTION_VIEW.equals(i.getAction()))));
        Intent install = driver.heldIntents.stream().filter(i -> Intent.ACTION_VIEW.equals(i.getAction())).findFirst().get();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The SDK stores the file under filesDir/apk with the name it was published under.
        File apk = new File(new File(driver.app.getFilesDir(), "apk"), "mobiletoken.apk");
        assertArrayEquals(TOKEN_APP, Files.readAllBytes(apk.toPath()));
    }
}
