/*
 * Exercises the agreement screens against a local server whose agreementSet setting selects when
 * the agreement is asked. Tests reach the agreement before the login, at start with or without a
 * callback, or as an update prompt after login. They tap buttons by their shown text, then check
 * the answer stored through PreferenceUtils, the login callback, the server's recorded privacy
 * version and which activity is on top. Two tests start a fresh process and open screens before
 * any settings arrive, and the refusal test swaps in a SecurityManager to catch the process exit.
 */
package com.xy.common.xysdk.ui;

import static com.xy.AppDriver.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.xy.AppDriver;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.StringUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.security.Permission;
import java.time.Duration;
import java.util.List;

import xy.server.LocalServer;
import xy.server.XyServer;

/**
 * The SDK's agreement screens: asked for before the login when the settings say so, after a new version, and at
 * the start (in the game's orientation).
 */
@RunWith(RobolectricTestRunner.class)
public class XYUserAgreementActivityTest {
    /**
     * Shared by every test in the class, so settings changed on it carry over unless reset.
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

    /**
     * Runs after every test to put agreementSet back to "1", since atAgreementBeforeLogin switches
     * it to "2" on the shared server and the next test must not inherit that.
     */
    @After
    public void servedSettings() {
        server.setSetting("agreementSet", "1");
    }

    /** SDKLogin with the agreement asked before the login (agreementSet "2") and not yet answered. */
    private static AppDriver atAgreementBeforeLogin() {
        server.setSetting("agreementSet", "2");
        AppDriver driver = AppDriver.startGame(null);
        // sdkLogin rather than tryLogin: the agreement has to appear before any credentials are
        // entered.
        driver.sdkLogin();
        assertTrue(driver.runUntil(10000, () -> driver.top() instanceof XYUserAgreementActivity));
        // No callback yet, so the login has not gone on while the agreement is unanswered.
        assertNull(XYLoginCenter.callback);
        return driver;
    }

    @Test
    public void acceptedAgreementLetsTheLoginGoOnIntoTheGame() throws Exception {
        AppDriver driver = atAgreementBeforeLogin();
        XYUserAgreementActivity agreement = (XYUserAgreementActivity) driver.top();
        driver.tap("同意");

        assertTrue(agreement.isFinishing());
        // 1 is the stored value for an accepted agreement; the refusal test expects 0.
        assertEquals(1, PreferenceUtils.getUserAgreem(driver.app));
        // The login goes on by itself: the login screen opens, where the player logs in.
        assertTrue(driver.runUntil(10000, () -> driver.top() instanceof XYLoginThemeActivity));
        XYLoginThemeActivity login = (XYLoginThemeActivity) driver.top();
        server.addAccount("agree01", "pw123456");
        driver.awaitLogin(() -> {
            // The login screen may open on another tab; the account tab is clicked only when the
            // password field is hidden, so the click never switches away from it.
            if (!view(login, "xy_et_password_login").isShown()) {
                driver.click(login, "xy_ll_btnaccount_login");
            }
            ((EditText) view(login, "xy_et_account_login")).setText("agree01");
            ((EditText) view(login, "xy_et_password_login")).setText("pw123456");
            driver.click(login, "xy_btn_action_login");
        });
    }

    @Test
    public void refusedAgreementCountsDownAndLeavesTheApp() {
        AppDriver driver = atAgreementBeforeLogin();
        driver.tap("拒绝");
        // 3.5 s of looper time lets the countdown toasts run down to the last one before the exit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        List<String> toasts = driver.toasts();
        assertEquals("拒绝将无法使用应用，即将退出APP（1）", toasts.get(toasts.size() - 1));

        // The current manager is kept so finally can restore it and later tests run without the
        // replacement.
        SecurityManager system = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Turns System.exit into an exception that carries the status, so the test
                // survives and can check the exit code.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The remaining second of the countdown; if no exit call reaches the manager, fail
            // reports it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            fail("the app did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(system);
        }
        // Before the exit the app is expected to have started the home screen.
        Intent home = shadowOf(driver.app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(0, PreferenceUtils.getUserAgreem(driver.app));
        assertNull(XYLoginCenter.callback);
    }

    @Test
    public void newAgreementVersionAcceptedAfterLoginIsRecordedOnTheServer() throws Exception {
        // The account agreed to an older version than the served "1".
        server.addAccount("update01", "pw123456").privacyVersion = "0";
        AppDriver driver = AppDriver.startGame(null);
        driver.tryLogin("update01", "pw123456");

        assertTrue(driver.runUntil(10000, () -> driver.shows("用户协议更新提示")));
        XYUserAgreementActivity agreement = (XYUserAgreementActivity) driver.top();
        driver.tap("同意");
        assertTrue(driver.runUntil(10000, agreement::isFinishing));
        // Accepting must reach the server, which records the served version on the account.
        assertEquals("1", server.account("update01").privacyVersion);
    }

    @Test
    public void privacyLinkOpensTheAgreementAndThePrivacyPolicy() {
        AppDriver driver = atAgreementBeforeLogin();
        XYUserAgreementActivity agreement = (XYUserAgreementActivity) driver.top();
        TextView privacyLine = view(agreement, "xyyou_tv_useragreement_privacy");
        Spanned line = (Spanned) privacyLine.getText();
        // The first clickable span in the privacy line opens the documents page; calling onClick
        // directly avoids locating the span on screen.
        line.getSpans(0, line.length(), ClickableSpan.class)[0].onClick(privacyLine);

        assertTrue(driver.runUntil(5000, () -> driver.top() instanceof XYUserAgreementPrivacyActivity));
        XYUserAgreementPrivacyActivity documents = (XYUserAgreementPrivacyActivity) driver.top();
        assertTrue(driver.shows("用户协议及隐私协议"));
        assertEquals("https://www.gamesdk.example/agreement/user.html", shadowOf(documents.webView).getLastLoadedUrl());
        driver.tap("隐私政策");
        assertEquals("https://www.gamesdk.example/agreement/privacy.html", shadowOf(documents.webView).getLastLoadedUrl());
        view(documents, "xyyou_iv_useragreementprivacy_back").performClick();
        assertTrue(documents.isFinishing());
        // Back closes only the documents page and leaves the same agreement instance on top.
        assertTrue(driver.top() == agreement);
    }

    @Test
    public void updatePromptOpenedBeforeTheSettingsStillAnswersItsButtons() {
        // freshProcess and a new AppDriver skip the game start, so no settings request has
        // completed when the prompt opens.
        AppDriver.freshProcess();
        AppDriver driver = new AppDriver(null);
        // The agreement-update prompt opens as the login center opens it, before the SDK's settings have come in.
        XYUserAgreementActivity prompt = (XYUserAgreementActivity) driver.start(
                new Intent(driver.app, XYUserAgreementActivity.class).putExtra("code", "3"));
        driver.tap("拒绝");
        assertTrue(driver.shows("是否确认退出登录？"));
        driver.tap("取消");
        // Cancel in the confirmation leaves the prompt open.
        assertFalse(prompt.isFinishing());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeAgreementShownBeforeTheSettingsTakesTheAnswer() {
        AppDriver.freshProcess();
        AppDriver driver = new AppDriver(null);
        Activity game = driver.start(new Intent(driver.app, Activity.class));
        // A one-element array lets the lambda record the callback, since captured locals must be
        // effectively final.
        boolean[] agreed = {false};
        // The agreement at start, shown before the SDK's settings have come in.
        StringUtils.showUserAgrement(game, () -> agreed[0] = true);
        assertTrue(driver.runUntil(5000, () -> driver.top() instanceof XYUserAgreementLandActivity));
        driver.tap("同意");

        assertTrue(agreed[0]);
        assertTrue(driver.runUntil(2000, () -> driver.top() == game));
        assertEquals(1, PreferenceUtils.getUserAgreem(driver.app));
    }

    @Test
    public void agreementAtStartClosesWhenTheGameGaveNoCallback() {
        AppDriver driver = AppDriver.startGame(null);
        // A null callback: the screen must still close and hand control back to the game.
        XYSdk.showUserAgrement(driver.game, null);
        assertTrue(driver.runUntil(10000, () -> driver.top() instanceof XYUserAgreementPortraitActivity));
        driver.tap("同意");

        assertTrue(driver.runUntil(2000, () -> driver.top() == driver.game));
        assertEquals(1, PreferenceUtils.getUserAgreem(driver.app));
    }

    @Test
    public void privacyPageBackStepsBackInThePageOrClosesIt() {
        AppDriver driver = atAgreementBeforeLogin();
        TextView privacyLine = view(driver.top(), "xyyou_tv_useragreement_privacy");
        Spanned line = (Spanned) privacyLine.getText();
        line.getSpans(0, line.length(), ClickableSpan.class)[0].onClick(privacyLine);
        assertTrue(driver.runUntil(5000, () -> driver.top() instanceof XYUserAgreementPrivacyActivity));
        XYUserAgreementPrivacyActivity documents = (XYUserAgreementPrivacyActivity) driver.top();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // With history, back steps back in the WebView once instead of closing the page.
        shadowOf(documents.webView).setCanGoBack(true);
        documents.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(documents.webView).getGoBackInvocations());
        assertFalse(documents.isFinishing());

        // A later press, not a quick second one, on the first page.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        shadowOf(documents.webView).setCanGoBack(false);
        documents.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // Without history, a single later press closes the page.
        assertTrue(documents.isFinishing());
    }
}
