/*
 * Opens the game's MainActivity under Robolectric, with a local server started once for the class,
 * and waits until the SDK has loaded its settings. It then opens the agreement page and checks
 * which URL its WebView loads first and which after the privacy tab is tapped. Last, it checks
 * that back, pressed while the WebView has history, goes back inside the WebView and leaves the
 * activity open.
 */
package com.xy.mid_common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.xy.AppDriver;
import com.xy.common.xysdk.ui.XYSdkPresenter;
import com.xy.fusiontsjl.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import xy.server.LocalServer;
import xy.server.XyServer;

/** The agreement and privacy page the game opens with MainActivity.showUserAgrement. */
@RunWith(RobolectricTestRunner.class)
public class XYUserNewAgreementPrivacyActivityTest {
    /**
     * Shared by every test in the class: started before the first test and stopped after the last.
     */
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
    public void gameOpensTheAgreementPagesAndBackGoesBackInThePage() {
        AppDriver driver = new AppDriver(null);
        // The phone permission is granted before launch, so this test never answers a permission
        // request.
        shadowOf(driver.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity game = (MainActivity) driver.start(new Intent(driver.app, MainActivity.class));
        // The page is opened only after XYSdkPresenter has settings for the game, and the test
        // fails if they do not arrive within the limit.
        assertTrue(driver.runUntil(10000, () -> XYSdkPresenter.getSettings(game) != null));
        game.showUserAgrement();
        // The page is a separate activity on top of the game, so the test waits until the driver
        // sees it as the top activity.
        assertTrue(driver.runUntil(5000, () -> driver.top() instanceof XYUserNewAgreementPrivacyActivity));
        XYUserNewAgreementPrivacyActivity page = (XYUserNewAgreementPrivacyActivity) driver.top();
        WebView web = page.webview;
        // The shadow records the last URL passed to the WebView, so this checks the user agreement
        // is the first thing loaded.
        assertEquals("https://www.gamesdk.example/agreement/user.html", shadowOf(web).getLastLoadedUrl());
        driver.tap("隐私政策");
        // The same WebView object now holds the privacy URL, so the tap switched pages in place
        // rather than opening another activity.
        assertEquals("https://www.gamesdk.example/agreement/privacy.html", shadowOf(web).getLastLoadedUrl());

        // A page followed inside: back returns to the page before and the screen stays. (The page
        // takes a back within 1 s of the device's start for a second press.)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Marks the WebView as having history, the case in which back should stay in the page.
        shadowOf(web).setCanGoBack(true);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Exactly one goBack shows the key went to the WebView, and the next check shows the
        // activity did not also close.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
    }
}
