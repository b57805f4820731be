package com.xy.common.xysdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.xy.common.xysdk.util.ResourceHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xy.server.LocalServer;
import xy.server.XyServer;

/** The server-themed real-name form, which the settings ask for by giving its images. */
@RunWith(RobolectricTestRunner.class)
public class XYNewRealNameActivityTest {
    private static XyServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
        server.setSetting("realname_auth_icon", "https://www.gamesdk.example/images/realname_bg.png");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void themedFormVerifiesAnAdultIntoTheGame() throws Exception {
        SdkGame session = new SdkGame();
        server.addAccount("themed01", "pw123456").created -= 61 * 60_000L;
        session.login("themed01", "pw123456");
        assertTrue(session.driver.runUntil(10000, () -> session.driver.shows("立即实名")));
        session.driver.tap("立即实名");
        assertTrue(session.driver.runUntil(5000, () -> session.driver.top() instanceof XYNewRealNameActivity));

        Activity form = session.driver.top();
        ((EditText) form.findViewById(id(form, "xy_et_name_newrealnameActivity"))).setText("赵六");
        ((EditText) form.findViewById(id(form, "xy_et_idcard_newrealnameActivity"))).setText(SdkGame.idNumber(25));
        form.findViewById(id(form, "xy_iv_confirm_newrealnameActivity")).performClick();

        assertTrue(session.driver.runUntil(10000, session::loggedIntoGame));
        assertEquals("赵六", server.account("themed01").realname);
    }

    private static int id(Activity activity, String name) {
        return ResourceHelper.getResourceId(activity, "id", name);
    }
}
