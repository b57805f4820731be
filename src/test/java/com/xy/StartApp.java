package com.xy;

import com.xy.common.xysdk.ui.XYLoginThemeActivity;
import com.xy.common.xysdk.ui.XYPermisonActivity;
import com.xy.fusiontsjl.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import xy.server.LocalServer;
import xy.server.XyServer;

/**
 * The start command (mvn -q test -Dtest=StartApp): starts the server stand-in, lets Robolectric create MyApp
 * from the manifest, launches the LAUNCHER activity and each activity the app then starts, and prints each
 * screen, dialog, toast and Unity message until MainActivity shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private static XyServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
        System.out.println("server stand-in at " + System.getProperty("xy.server"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() {
        ShadowLog.stream = System.err;
        AppDriver driver = new AppDriver(System.out);
        driver.launch();
        // The user reads the agreement and accepts it.
        driver.runUntil(20000, () -> driver.shows("同意"));
        driver.tap("同意");
        driver.runUntil(20000, () -> driver.find(MainActivity.class) != null);
        // At the first start the game asks for the phone permission; the user agrees and allows it.
        if (driver.runUntil(5000, () -> driver.find(XYPermisonActivity.class) != null)) {
            driver.tap("同意");
            driver.runUntil(5000, () -> driver.shows("确定"));
            driver.tap("确定");
            driver.runUntil(5000, () -> driver.answerPermissions(true));
        }
        driver.runUntil(3000, () -> false);
        // The game asks for the login, as it does once its first scene is up.
        System.out.println("== the game calls MainActivity.SDKLogin()");
        driver.find(MainActivity.class).SDKLogin();
        driver.runUntil(10000, () -> driver.find(XYLoginThemeActivity.class) != null);
        driver.runUntil(1000, () -> false);
    }
}
