/*
 * Drives the sample game's MainActivity against a local server, covering role reports, the
 * back-key exit dialog and the black-listed app check. A fresh game is started before each test,
 * so every test has its own activity while the server and its accounts are shared by the class.
 * Views in the game and its dialogs are found by resource name through the id helper.
 */
package com.xy.fusiontsjl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.widget.TextView;

import com.xy.AppDriver;
import com.xy.common.xysdk.data.XYUserInfo;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import xy.server.LocalServer;
import xy.server.XyServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static XyServer server;
    /**
     * Both reset by startGame before every test.
     */
    private AppDriver driver;
    private MainActivity game;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void startGame() {
        driver = AppDriver.startGame(null);
        game = driver.game;
    }

    @Test
    public void roleReportsReachTheServerInTheirFields() throws Exception {
        server.addAccount("role01", "pw123456");
        final XYUserInfo user = driver.login("role01", "pw123456");

        // The arguments are positional: as the asserts below show, the second is the server id,
        // the third the role id and the fourth the role name.
        game.SDKCreateRole(user.id, "s7", "r42", "阿福", "七区", "1", "", "", "0", "1700000000", "");
        // Role reports are sent asynchronously, so the test waits until the server has stored one.
        assertTrue(driver.runUntil(10000, () -> server.roles(user.id).size() == 1));
        XyServer.Role role = server.roles(user.id).get(0);
        // "653" is not among these arguments; the test expects the value the client adds itself.
        assertEquals("653", role.zoneId);
        assertEquals("s7", role.serverId);
        assertEquals("r42", role.roleId);
        assertEquals("阿福", role.roleName);

        game.SDKLoginGame(user.id, "s7", "r42", "阿福", "七区", "5", "", "", "0", "1700000000", "");
        // Level "5" replaces the created role's "1", so the enter-game report updates the same
        // role.
        assertTrue(driver.runUntil(10000, () -> "5".equals(server.roles(user.id).get(0).level)));
        // A new account is a tourist: entering the game shows the time left over the game.
        TextView banner = game.findViewById(id("tv_touristshide"));
        assertEquals("游客体验剩余60分钟", banner.getText().toString());
        game.SDKPlayerInfo(user.id, "s7", "r42", "阿福", "七区", "6", "", "", "0", "1700000000", "");
        assertTrue(driver.runUntil(10000, () -> "6".equals(server.roles(user.id).get(0).level)));
        // Both later reports update the one role instead of adding another.
        assertEquals(1, server.roles(user.id).size());
    }

    /** Presses back until the exit dialog shows (the first press may only show the "press again" hint). */
    private Dialog openExitDialog() {
        // The latest dialog before the press, to tell a newly shown dialog from an old one.
        Dialog before = ShadowDialog.getLatestDialog();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        // No new dialog means the first press only showed the hint, so a second press is needed.
        if (ShadowDialog.getLatestDialog() == before) {
            assertEquals("  再按一次退出游戏  ", ShadowToast.getTextOfLatestToast());
            assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotSame(before, dialog);
        assertTrue(dialog.isShowing());
        assertEquals("是否确认退出游戏？", text(dialog, "xyyou_tv_content_dialog").getText().toString());
        return dialog;
    }

    private int id(String name) {
        // Looks the id up by name in the game's own package.
        return game.getResources().getIdentifier(name, "id", game.getPackageName());
    }

    private TextView text(Dialog dialog, String name) {
        return dialog.findViewById(id(name));
    }

    @Test
    public void backKeyConfirmEndsTheGame() {
        Dialog dialog = openExitDialog();
        // The confirm text sits in the view named cancel, and the cancel text in the one named ok,
        // as the two tests show.
        TextView confirm = text(dialog, "xyyou_tv_cancel_dialog");
        assertEquals("确定", confirm.getText().toString());
        confirm.performClick();
        assertFalse(dialog.isShowing());
        assertTrue(game.isFinishing());
        // The SDK's own exit follows as a broadcast (offline report, then the process ends); the test stops
        // before the main looper delivers it.
        List<Intent> sent = shadowOf(driver.app).getBroadcastIntents();
        // The latest broadcast carries close_all 1, the signal of the exit path.
        assertEquals(1, sent.get(sent.size() - 1).getIntExtra("close_all", 0));
    }

    @Test
    public void backKeyCancelKeepsTheGame() {
        Dialog dialog = openExitDialog();
        TextView cancel = text(dialog, "xyyou_tv_ok_dialog");
        assertEquals("取消", cancel.getText().toString());
        cancel.performClick();
        // The dismissal is handled on the main looper, so it is idled before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());
    }

    @Test
    public void blackListedAppStartsTheExitCountdown() throws Exception {
        PackageInfo cheat = new PackageInfo();
        cheat.packageName = "com.example.memoryeditor";
        cheat.applicationInfo = new ApplicationInfo();
        cheat.applicationInfo.packageName = cheat.packageName;
        // Installs a fake package in the shadow package manager so the check at login can find it.
        shadowOf(game.getPackageManager()).installPackage(cheat);
        // The plugin check starts again at login; the black list came with the start requests.
        server.addAccount("scan01", "pw123456");
        final XYUserInfo user = driver.login("scan01", "pw123456");

        // The game ends 4 s after the countdown starts (System.exit): the test stops before that.
        assertTrue(driver.runUntil(10000, () -> driver.toasts().contains("检测到游戏环境存在风险,3秒之后退出游戏!")
                && server.log().stream().anyMatch(line -> line.contains("/blackappLog") && line.contains("uid=" + user.id)
                && line.contains("apppackage=com.example.memoryeditor") && line.contains("appname=内存修改器"))));
    }
}
