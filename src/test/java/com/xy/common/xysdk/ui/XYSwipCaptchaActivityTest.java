/*
 * Drives the slider captcha end to end against a local server set so that password logins on the
 * xy platform go through risk control. Each test flags a fresh account, starts the game, logs in
 * and waits for the captcha activity and its picture. It then drags the SeekBar with synthetic
 * touch events. The gap position is read from the view by reflection, so a drag can land on it
 * exactly or miss it by a chosen amount. The count of captchaVerify requests in the server log
 * tells whether the client sent the slide to the server.
 */
package com.xy.common.xysdk.ui;

import static com.xy.AppDriver.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.xy.AppDriver;
import com.xy.common.xysdk.util.captchalib.SwipeCaptchaView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import xy.server.LocalServer;
import xy.server.XyServer;

/**
 * Risk control on the game's own ("xy") platform for password logins: the login first passes the slider
 * captcha (pictures from getVerifyCodeImages), whose result the server checks (captchaVerify).
 */
@RunWith(RobolectricTestRunner.class)
public class XYSwipCaptchaActivityTest {
    /**
     * Shared by all tests in the class and configured once before any of them, so every account
     * created here meets the same risk-control settings.
     */
    private static XyServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
        server.configure("sdkSettings.json", "risk_control_status", "1");
        server.configure("sdkSettings.json", "risk_control_plat", "xy");
        server.configure("sdkSettings.json", "risk_control_select", List.of("2"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Set by captcha() and used by slide(), so slide() only works after captcha() has run in the
     * same test.
     */
    private AppDriver driver;

    /** A flagged account's password login: the captcha opens and shows its picture. */
    private XYSwipCaptchaActivity captcha(XyServer.Account account) {
        // The flag is set before the game starts, so the login request already meets the mark and
        // is routed to the captcha.
        server.flagRisk(account.account, "VERIFY");
        driver = AppDriver.startGame(null);
        driver.tryLogin(account.account, "secret99");
        assertTrue(driver.runUntil(10000, () -> driver.top() instanceof XYSwipCaptchaActivity));
        XYSwipCaptchaActivity captcha = (XYSwipCaptchaActivity) driver.top();
        SwipeCaptchaView picture = view(captcha, "swipeCaptchaView");
        // The picture comes in asynchronously; the slide tests need the gap that comes with it, so
        // they wait for it here.
        assertTrue("the captcha picture", driver.runUntil(10000, () -> picture.getDrawable() != null));
        return captcha;
    }

    /** Drags the slider from its start to the piece position x (px), taking a moment, and lets go. */
    private void slide(XYSwipCaptchaActivity captcha, int x) {
        SeekBar bar = view(captcha, "dragBar");
        // The track is the bar's width minus both paddings, and a value x maps to left + width * x
        // / max; with left 20, width 600 and max 600, x 150 lands at 20 + 600 * 150 / 600 = 170
        // px.
        float left = bar.getPaddingLeft(), width = bar.getWidth() - left - bar.getPaddingRight();
        float to = left + width * x / bar.getMax(), y = bar.getHeight() / 2f;
        // All events share this down time so the bar treats them as one gesture.
        long down = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, left, y, 0));
        // Five moves 100 ms of looper time apart spread the drag over about half a second, each
        // one fifth further; from 20 to 170 they land at 50, 80, 110, 140 and 170.
        for (int i = 1; i <= 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            bar.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, left + (to - left) * i / 5, y, 0));
        }
        bar.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, to, y, 0));
        // A condition that never holds just lets the looper run for 300 ms, so the release is
        // handled before the caller checks the outcome.
        driver.runUntil(300, () -> false);
    }

    /** Where the gap is: the drop point that completes the picture. */
    private static int gap(XYSwipCaptchaActivity captcha) throws Exception {
        // gapX is private to SwipeCaptchaView, hence reflection; renaming that field breaks this
        // helper.
        Field gapX = SwipeCaptchaView.class.getDeclaredField("gapX");
        gapX.setAccessible(true);
        return gapX.getInt(view(captcha, "swipeCaptchaView"));
    }

    private static long captchaChecks() {
        // The trailing space keeps paths that merely begin with the same text from being counted.
        return server.log().stream().filter(l -> l.startsWith("/sdkv3/account/captchaVerify ")).count();
    }

    @Test
    public void flaggedLoginPassesTheSliderAndLogsIn() throws Exception {
        // nanoTime modulo 100000 gives a suffix of up to five digits, so each test tends to get a
        // new account on the shared server.
        XyServer.Account account = server.addAccount("slider" + System.nanoTime() % 100000, "secret99");
        XYSwipCaptchaActivity captcha = captcha(account);
        int gap = gap(captcha);
        // awaitLogin wraps the slide so the test waits for the login result that the slide sets
        // off.
        driver.awaitLogin(() -> slide(captcha, gap));

        JSONObject msg = XYLoginThemeActivityTest.lastLogin();
        assertEquals(account.uid, msg.getString("uid"));
        assertEquals(account.token, msg.getString("token"));
        assertTrue(captcha.isFinishing());
    }

    @Test
    public void slideThatMissesTheGapIsRefused() throws Exception {
        XyServer.Account account = server.addAccount("slider" + System.nanoTime() % 100000, "secret99");
        XYSwipCaptchaActivity captcha = captcha(account);
        // Taken before the slide so that only requests caused by this slide are compared
        // afterwards.
        long checks = captchaChecks();
        // Dropping 40 px short of the gap is expected to be refused on the device, with no
        // captchaVerify request sent.
        slide(captcha, gap(captcha) - 40);

        assertEquals("验证失败，请重试", ShadowToast.getTextOfLatestToast());
        // Gives any late request two seconds to show up before the count is compared.
        driver.runUntil(2000, () -> false);
        assertEquals(checks, captchaChecks());
        assertTrue(AppDriver.unity("Run_LoginSuccessCallBack").isEmpty());
        assertFalse(captcha.isFinishing());
        assertTrue(view(captcha, "dragBar").isEnabled());
    }
}
