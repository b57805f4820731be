/*
 * Drives an adult account whose tourist trial has run out through the themed real-name form. With
 * the realname_auth_icon setting on the local server, 立即实名 leads to XYNewRealNameActivity instead
 * of the plain form. Confirming a name and a 25-year-old's ID number lets the login reach the game
 * and stores the name on the account.
 */
package com.xy.common.xysdk.ui;

import static com.xy.AppDriver.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.xy.AppDriver;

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
        // Set once for the class, before any account logs in, so the settings the SDK fetches
        // already carry the image.
        server.setSetting("realname_auth_icon", "https://www.gamesdk.example/images/realname_bg.png");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void themedFormVerifiesAnAdultIntoTheGame() throws Exception {
        AppDriver driver = XYRealNameActivityTest.trialOver(server, "themed01");
        assertTrue(driver.runUntil(5000, () -> driver.top() instanceof XYNewRealNameActivity));

        Activity form = driver.top();
        ((EditText) view(form, "xy_et_name_newrealnameActivity")).setText("赵六");
        ((EditText) view(form, "xy_et_idcard_newrealnameActivity")).setText(XYRealNameActivityTest.idNumber(25));
        driver.pastTapGuard();
        driver.click(form, "xy_iv_confirm_newrealnameActivity");

        assertTrue(driver.runUntil(10000, () -> !AppDriver.unity("Run_LoginSuccessCallBack").isEmpty()));
        assertEquals("赵六", server.account("themed01").realname);
    }
}
