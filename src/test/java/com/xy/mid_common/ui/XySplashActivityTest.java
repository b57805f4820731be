/*
 * Starts XySplashActivity with the class-wide local server running and taps the agree button. It
 * then allows the phone permission when the app asks for it and waits for the game's MainActivity.
 * The test ends by checking that both splash activities passed on the way are finishing.
 */
package com.xy.mid_common.ui;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.xy.AppDriver;
import com.xy.GameSplashActivity;
import com.xy.fusiontsjl.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xy.server.LocalServer;
import xy.server.XyServer;

/** The second splash flow: agreement, update check, the phone permission, then the game. */
@RunWith(RobolectricTestRunner.class)
public class XySplashActivityTest {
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
    public void agreementThenPermissionEntersTheGame() {
        // Unlike the agreement page test, no permission is granted beforehand, so the app's own
        // request has to be answered below.
        AppDriver driver = new AppDriver(null);
        driver.start(new Intent(driver.app, XySplashActivity.class));
        // Waits until the agreement prompt shows its agree button before tapping it.
        assertTrue(driver.runUntil(10000, () -> driver.shows("同意")));
        driver.tap("同意");
        // This channel asks for the phone permission once an hour before the game; the user allows it.
        assertTrue(driver.runUntil(10000, () -> driver.answerPermissions(true)));

        assertTrue(driver.runUntil(10000, () -> driver.find(MainActivity.class) != null));
        // find must return both splash activities here, or isFinishing throws; each one must have
        // closed once the game started.
        assertTrue(driver.find(XySplashActivity.class).isFinishing());
        assertTrue(driver.find(GameSplashActivity.class).isFinishing());
    }
}
