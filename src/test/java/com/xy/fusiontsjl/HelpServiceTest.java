package com.xy.fusiontsjl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.ui.GameLogin;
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
        MainActivity game = GameLogin.game();
        XYUserInfo user = GameLogin.login(server, "help01");

        game.helpService(user.id, "s9", "勇者", "r77");
        XYServiceActivity page = GameLogin.open(XYServiceActivity.class).get();
        String url = shadowOf((WebView) GameLogin.view(page, "xyyou_wv_webview")).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://service.example/kfsys?type=h5&uid=" + user.id + "&"));
        assertTrue(url, url.contains("&sid=s9&rolename=勇者&") && url.endsWith("&roleid=r77"));
    }
}
