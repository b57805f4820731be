/*
 * Checks that fetching the settings applies the theme the server names, and that the default theme
 * is applied when the server is down. fetchSettings first puts the static theme state into known
 * wrong values. It then fetches the settings and waits until XYLoginCenter marks a theme as
 * applied. Both tests therefore read values that this fetch set.
 */
package com.xy.common.xysdk.ui;

import static org.junit.Assert.assertEquals;

import com.xy.common.xysdk.Await;
import com.xy.common.xysdk.ChannelConfig2;
import com.xy.common.xysdk.data.XYTheme;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import xy.server.LocalServer;
import xy.server.XyServer;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {
    private static XyServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Asks for the settings, as the screens do, with the theme values spoiled and no theme applied yet. */
    private static BaseControlActivity fetchSettings() throws Exception {
        // These statics outlive a test. Without this reset, a theme loaded earlier would satisfy
        // the asserts with no load at all.
        XYTheme.mainColor = "#000000";
        XYTheme.UIWidth = 0;
        ChannelConfig2.themePath = "";
        XYLoginCenter.instance().isXYTheme = false;
        XYSdkPresenter.setSettings(null);
        BaseControlActivity activity = Robolectric.buildActivity(BaseControlActivity.class).setup().get();
        XYSdkPresenter.getSettings(activity);
        Await.until("theme", () -> XYLoginCenter.instance().isXYTheme);
        return activity;
    }

    @Test
    public void themeNamedBySettingsIsLoaded() throws Exception {
        BaseControlActivity activity = fetchSettings();
        assertEquals("xy3default", XYSdkPresenter.getSettings(activity).XYTheme);
        assertEquals("#FF7A1A", XYTheme.mainColor);
        assertEquals(340, XYTheme.UIWidth);
        assertEquals("xy3default/", ChannelConfig2.themePath);
    }

    @Test
    public void defaultThemeIsLoadedWhenSettingsFail() throws Exception {
        // With the server stopped, the fetch fails. The finally block starts a new server so that
        // stopServer still has one to stop.
        server.stop();
        try {
            fetchSettings();
            // The default theme has the same values that the settings name in the other test.
            assertEquals("#FF7A1A", XYTheme.mainColor);
            assertEquals(340, XYTheme.UIWidth);
            assertEquals("xy3default/", ChannelConfig2.themePath);
        } finally {
            server = LocalServer.start();
        }
    }
}
