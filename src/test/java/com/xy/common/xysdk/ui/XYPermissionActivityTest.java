/*
 * Runs the permission explanation screen in two ways. The first is at launch, with the agreement
 * accepted on an earlier start and the explain flag set. The second is on the game's own request
 * for the agreement, given without a callback. Both check what is saved: agreeing stores the
 * permission as granted, while refusing stores it as not granted but still records when the answer
 * was written.
 */
package com.xy.common.xysdk.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xy.AppDriver;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.fusiontsjl.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xy.server.LocalServer;
import xy.server.XyServer;

/** The permission explanation at the start, once the agreement has been accepted on an earlier start. */
@RunWith(RobolectricTestRunner.class)
public class XYPermissionActivityTest {
    private static XyServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void permissionsExplainedAndAgreedLeadIntoTheGame() {
        AppDriver driver = new AppDriver(null);
        PreferenceUtils.setUserAgreem(driver.app, true);
        // A static flag, set before launch so that the start shows the explanation instead of
        // going straight to the game.
        XYSdkPresenter.isPermissionExplain = true;
        driver.launch();
        assertTrue(driver.runUntil(10000, () -> driver.shows("权限使用说明")));
        // Only 同意 is offered at launch; the refusing button appears in the second test, as 不同意.
        assertFalse(driver.shows("拒绝"));

        driver.tap("电话权限（点击查看说明）");
        // The expanded text must equal the app's xyyou2_permission_phone string, looked up by name
        // so the check follows the resources.
        assertTrue(driver.shows(driver.app.getString(driver.app.getResources().getIdentifier("xyyou2_permission_phone", "string", driver.app.getPackageName()))));
        driver.tap("知道了");
        driver.tap("同意");

        assertTrue(driver.runUntil(10000, () -> driver.find(MainActivity.class) != null));
        assertTrue(driver.find(XYPermissionActivity.class).isFinishing());
        assertTrue(PreferenceUtils.getXYPermission(driver.app));
    }

    @Test
    public void eitherAnswerClosesTheExplanationWhenTheGameGaveNoCallback() {
        AppDriver driver = AppDriver.startGame(null);
        PreferenceUtils.setUserAgreem(driver.app, true);
        XYSdk.setRequestPermission(false, false, true);

        // The game asks for the agreement without a callback; the agreement is already accepted.
        XYSdk.showUserAgrement(driver.game, null);
        assertTrue(driver.runUntil(10000, () -> driver.top() instanceof XYPermissionActivity));
        driver.tap("不同意");
        assertTrue(driver.runUntil(2000, () -> driver.top() == driver.game));
        assertFalse(PreferenceUtils.getXYPermission(driver.app));
        // The refusal is still written: the write time is set even though the permission stays
        // false.
        assertTrue(PreferenceUtils.getPermissionsWriteTime(driver.app) > 0);

        // Asking again reopens the screen, so a refusal does not keep it from coming back, and
        // this time 同意 stores the permission.
        XYSdk.showUserAgrement(driver.game, null);
        assertTrue(driver.runUntil(10000, () -> driver.top() instanceof XYPermissionActivity));
        driver.tap("同意");
        assertTrue(driver.runUntil(2000, () -> driver.top() == driver.game));
        assertTrue(PreferenceUtils.getXYPermission(driver.app));
    }
}
