/*
 * Opens the privacy description screen over a started game. It checks that the screen lists the
 * agreements from the SDK's settings and that tapping an entry starts a browser view of that
 * agreement's address. It also checks that the back arrow closes the screen.
 */
package com.xy.common.xysdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.ListView;

import com.xy.AppDriver;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.fusiontsjl.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xy.server.LocalServer;
import xy.server.XyServer;

/** "隐私相关说明", opened from the user centre: the settings' agreements, each opened in the browser. */
@RunWith(RobolectricTestRunner.class)
public class XYPrivatDescriptionActivityTest {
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
    public void listsTheAgreementsAndOpensTheTappedOneInTheBrowser() {
        AppDriver driver = new AppDriver(null);
        shadowOf(driver.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity game = (MainActivity) driver.start(new Intent(driver.app, MainActivity.class));
        // The list is built from the settings, so the screen is opened only after the game has
        // fetched them.
        assertTrue(driver.runUntil(10000, () -> XYSdkPresenter.getSettings(game) != null));
        XYPrivatDescriptionActivity screen = (XYPrivatDescriptionActivity) driver.start(new Intent(game, XYPrivatDescriptionActivity.class));
        assertTrue(driver.shows("隐私相关说明"));
        assertTrue(driver.shows("用户协议"));

        ListView list = screen.findViewById(ResourceHelper.getResourceId(screen, "id", "lv_private"));
        // Position 1 is the privacy agreement in the settings this server returns. The intent is
        // taken from the shadow's queue of started activities, without running a browser.
        shadowOf(list).performItemClick(1);
        Intent browser = shadowOf(driver.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.gamesdk.example/agreement/privacy.html", browser.getDataString());

        screen.findViewById(ResourceHelper.getResourceId(screen, "id", "iv_query_back")).performClick();
        // Finishing happens within the click itself, so no looper run is needed before the check.
        assertTrue(screen.isFinishing());
    }
}
