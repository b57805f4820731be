/*
 * Covers screens that show web pages, reached from the ball menu, the user centre and the login
 * screen. They are the VIP page, the gift web page, the token app's help page and the
 * customer-service page. Pages are driven through their WebView shadows and the JavaScript bridges
 * they register under "JS". An installed package is added through the package manager shadow, so
 * the help page's two outcomes can both be reached. The class's server is set up once with the
 * member item in the ball menu and the VIP service switch on.
 */
package com.xy.common.xysdk.ui;

import static com.xy.AppDriver.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.xy.AppDriver;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import xy.server.LocalServer;
import xy.server.XyServer;

@RunWith(RobolectricTestRunner.class)
public class MemberAndWebScreensTest {
    private static XyServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The settings are made before any test starts a game, so every test's menu and user
        // centre see them.
        server = LocalServer.start();
        // The ball menu has the member app's help ("会员"); the user centre shows the VIP icon.
        server.setSetting("floatSwitchSet", Arrays.asList("1", "2", "3", "5"));
        server.setVipService("vip_kfchat_ball", "1");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * The same as FloatBallTest's helper, but without the device fingerprint and the sensors.
     */
    private static AppDriver loggedIn(String account) {
        AppDriver driver = AppDriver.startGame(null);
        server.addAccount(account, "pw123456");
        driver.login(account, "pw123456");
        return driver;
    }

    @Test
    public void vipIconPromptLinksOpenTheWebPageOrSayComingSoon() throws Exception {
        AppDriver driver = loggedIn("member02");

        // The ball opens its menu; the ball at the side of the menu opens the user centre.
        View menu = FloatBallTest.openMenu(driver);
        FloatBallTest.tap(view(menu, "float_menu_left_iv"));
        assertTrue(driver.runUntil(5000, () -> driver.top() instanceof XYUserCenterActivity));
        // The VIP icon of the user centre: no "don't show" row.
        driver.click(driver.top(), "iv_vip");
        assertTrue(driver.runUntil(5000, () -> driver.top() instanceof XYVIPServiceNew));
        XYVIPServiceNew vip = (XYVIPServiceNew) driver.top();
        // The VIP page opened from the icon hides its click row.
        assertEquals(View.GONE, view(vip, "xyyou_lly_vip_click").getVisibility());
        driver.click(vip, "iv_about_vipservice");
        assertTrue(driver.runUntil(5000, () -> driver.toasts().contains("敬请期待~")));

        driver.click(vip, "iv_get_gift");
        assertTrue(driver.runUntil(5000, () -> driver.top() instanceof XYGPointsActivity));
        XYGPointsActivity page = (XYGPointsActivity) driver.top();
        WebView web = view(page, "xyyou2_web_Activity");
        assertEquals("https://www.gamesdk.example/vip/gift.html", shadowOf(web).getLastLoadedUrl());
        // Links of the page open in the page, not in a browser.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.gamesdk.example/vip/more.html"));
        ((XYGPointsActivity.JsBridge) shadowOf(web).getJavascriptInterface("JS")).xyclosewebview();
        // The bridge's close call finishes the page directly.
        assertTrue(page.isFinishing());
    }

    @Test
    public void helpPageOffersTheTokenAppWhenItIsMissing() throws Exception {
        AppDriver driver = loggedIn("member03");

        GiftCentreTest.tapBallMenu(driver, "会员");
        assertTrue(driver.runUntil(5000, () -> driver.top() instanceof XYHelpActivity));
        XYHelpActivity help = (XYHelpActivity) driver.top();
        WebView web = view(help, "wb_app_download");
        assertEquals("https://token.gamesdk.example/Lpage/index.html", shadowOf(web).getLastLoadedUrl());
        ((XYHelpActivity.JsBridge) shadowOf(web).getJavascriptInterface("JS")).appDownload();
        // With no token app installed, the bridge call shows a dialog instead of starting
        // anything.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("未检测到"));
        // The server also logs the download action. It can arrive after the dialog, so it is
        // awaited.
        assertTrue(driver.runUntil(10000, () -> server.log().stream().anyMatch(l -> l.contains("action=BallFunction_DownApp_Android"))));
    }

    @Test
    public void helpPageBeforeAnyLoginOpensTheTokenAppOnceInstalled() throws Exception {
        AppDriver driver = AppDriver.startGame(null);
        // No one has logged in in this process yet.
        XYSdkPresenter.userInfo = null;
        // Both user fields are static and are cleared so the process looks as if no one has logged
        // in. currentUser is set through reflection.
        ReflectionHelpers.setStaticField(XYLoginCenter.class, "currentUser", null);
        XYLoginThemeActivity login = driver.openLogin();
        // The login screen can open on another form; the account button brings up the form that
        // has the forgot-password link.
        if (!view(login, "xy_tv_forgetpw_login").isShown()) {
            driver.click(login, "xy_ll_btnaccount_login");
        }
        driver.click(login, "xy_tv_forgetpw_login");
        assertTrue(driver.runUntil(5000, () -> driver.top() instanceof XYForgetPWActivity));
        // The token app is not installed yet: its help page opens.
        driver.click(driver.top(), "xy_btn_app_forgetpw");
        assertTrue(driver.runUntil(5000, () -> driver.top() instanceof XYHelpActivity));
        WebView web = view(driver.top(), "wb_app_download");

        // The player installs the token app and taps the page's button again.
        PackageInfo app = new PackageInfo();
        app.packageName = "com.xy.mobiletoken";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        // The package gets a main activity with a launcher filter, so a launch intent for it can
        // resolve to that activity.
        ShadowPackageManager packages = shadowOf(driver.app.getPackageManager());
        packages.installPackage(app);
        ComponentName main = new ComponentName(app.packageName, "com.xy.mobiletoken.MainActivity");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        ((XYHelpActivity.JsBridge) shadowOf(web).getJavascriptInterface("JS")).appDownload();

        // Once the package is present, the same bridge call starts the token app's main activity.
        assertEquals(main, shadowOf(driver.app).getNextStartedActivity().getComponent());
    }

    @Test
    public void serviceBackStepsBackInThePageAndADoublePressCloses() throws Exception {
        AppDriver driver = AppDriver.startGame(null);
        // The game's customer-service button.
        driver.game.helpService("", "s1", "勇者", "r1");
        assertTrue(driver.runUntil(5000, () -> driver.top() instanceof XYServiceActivity));
        XYServiceActivity page = (XYServiceActivity) driver.top();
        WebView web = view(page, "xyyou_wv_webview");
        // The page's history is made to report a previous page.
        shadowOf(web).setCanGoBack(true);

        // The first back press goes back once within the page and leaves the screen open.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        // The second press finishes the page even though the history still reports a previous
        // page, so the close comes from the repeated press.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }
}
