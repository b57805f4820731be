/*
 * Checks that the game's helpService call opens the service activity with a web page built from
 * the logged-in user's id and the given server, role name and role id. The role name must appear
 * percent-encoded as UTF-8. Only the start, the middle parameters and the end of the URL are
 * checked, so other parameters in between are allowed.
 */
package com.xy.fusiontsjl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.xy.AppDriver;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.ui.XYServiceActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xy.server.LocalServer;
import xy.server.XyServer;

@RunWith(RobolectricTestRunner.class)
public class HelpServiceTest {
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
    public void helpServiceOpensServicePageWithTheRole() throws Exception {
        AppDriver driver = AppDriver.startGame(null);
        server.addAccount("help01", "pw123456");
        XYUserInfo user = driver.login("help01", "pw123456");

        driver.game.helpService(user.id, "s9", "勇者", "r77");
        assertTrue(driver.runUntil(5000, () -> driver.top() instanceof XYServiceActivity));
        // Robolectric's WebView shadow records the last URL it was asked to load.
        String url = shadowOf((WebView) AppDriver.view(driver.top(), "xyyou_wv_webview")).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://service.example/kfsys?type=h5&uid=" + user.id + "&"));
        // The role name is checked in its UTF-8 percent-encoded form, and roleid must be the last
        // parameter.
        assertTrue(url, url.contains("&sid=s9&rolename=%E5%8B%87%E8%80%85&") && url.endsWith("&roleid=r77"));
    }
}
