/*
 * Runs the whole start of the app as a walkthrough that prints what happens, not as a check.
 * AppDriver is given System.out and reports each step while the test drives it. Only the agreement
 * and MainActivity are hard requirements, since runUntil returns false on timeout and the later
 * waits ignore that result. So the permission step, the verify-code images and the login screen
 * may be missing and the run still completes. A failure of SDKLogin is printed and not thrown.
 */
package com.xy;

import com.xy.common.xysdk.data.XY2Settings;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.ui.XYLoginThemeActivity;
import com.xy.common.xysdk.ui.XYPermisonActivity;
import com.xy.common.xysdk.ui.XYSdkPresenter;
import com.xy.fusiontsjl.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import xy.server.LocalServer;
import xy.server.XyServer;

/**
 * The start command, {@code mvn -q test -Dtest=StartApp} (the name does not end in Test, so the test command
 * leaves it out): starts the server stand-in, lets Robolectric create MyApp from the manifest, launches the
 * LAUNCHER activity and each activity the app then starts, and prints each screen, dialog, toast and Unity
 * message until MainActivity is up, then until the login screen the game asks for shows. It taps only what a
 * user taps on the way: the agreement's 同意, the phone-permission notice's 同意 and 确定, and allows the
 * permission in the system dialog. The game is landscape.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class StartApp {
    private static XyServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
        System.out.println("== server stand-in at " + System.getProperty("xy.server"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() {
        // With System.out the driver prints what it sees; the tests pass null to keep quiet.
        AppDriver driver = new AppDriver(System.out);
        driver.launch();
        if (!driver.runUntil(20000, () -> driver.shows("同意"))) {
            throw new AssertionError("the agreement did not show");
        }
        driver.tap("同意");
        if (!driver.runUntil(20000, () -> driver.find(MainActivity.class) != null)) {
            throw new AssertionError("MainActivity did not show");
        }
        // At the first start the game asks for the phone permission; the user agrees and allows it.
        if (driver.runUntil(5000, () -> driver.find(XYPermisonActivity.class) != null)) {
            driver.tap("同意");
            driver.runUntil(5000, () -> driver.shows("确定"));
            driver.tap("确定");
            // answerPermissions is the condition itself, so it is retried on each pass until it
            // reports true.
            driver.runUntil(5000, () -> driver.answerPermissions(true));
        }
        // verifyCodeImages is filled from a server reply; waiting for it lets the summary below
        // report the loaded state.
        driver.runUntil(10000, () -> XYSdkPresenter.verifyCodeImages != null);
        // A condition that never holds just runs the looper for 1 s so that late replies settle.
        driver.runUntil(1000, () -> false);
        XY2Settings settings = XYSdkPresenter.getSettings(driver.find(MainActivity.class));
        // Each part prints missing, or 0 images, when its value is null, so the summary line never
        // throws.
        System.out.println("== SDK: config " + (XYSdkPresenter.config != null ? "loaded" : "missing")
                + "; settings " + (settings != null ? "theme " + settings.XYTheme + ", agreement " + settings.agreementUrl : "missing")
                + "; verify-code images " + (XYSdkPresenter.verifyCodeImages != null ? XYSdkPresenter.verifyCodeImages.pics.size() : 0)
                + "; theme colour " + XYTheme.mainColor);

        // The game asks for the login once its first scene is up.
        System.out.println("== the game calls MainActivity.SDKLogin()");
        // A runtime exception from the login call is printed so the walkthrough still ends
        // normally.
        try {
            driver.find(MainActivity.class).SDKLogin();
            driver.runUntil(10000, () -> driver.find(XYLoginThemeActivity.class) != null);
            driver.runUntil(1000, () -> false);
        } catch (RuntimeException e) {
            System.out.println("== the login screen does not open: " + e);
        }
    }
}
