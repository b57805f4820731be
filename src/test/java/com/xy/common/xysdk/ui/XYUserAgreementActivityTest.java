package com.xy.common.xysdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.ResourceHelper;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.Permission;
import java.time.Duration;
import java.util.List;

import xy.server.LocalServer;
import xy.server.XyServer;

/** The SDK's agreement screen: asked for before the login when the settings say so, and after a new version. */
@RunWith(RobolectricTestRunner.class)
public class XYUserAgreementActivityTest {
    private static XyServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void servedSettings() {
        server.setSetting("agreementSet", "1");
    }

    /** SDKLogin with the agreement asked before the login (agreementSet "2") and not yet answered. */
    private static SdkGame atAgreementBeforeLogin() {
        server.setSetting("agreementSet", "2");
        SdkGame session = new SdkGame();
        assertTrue(session.driver.runUntil(10000, () -> session.driver.top() instanceof XYUserAgreementActivity));
        assertNull(XYLoginCenter.callback);
        return session;
    }

    @Test
    public void acceptedAgreementLetsTheLoginGoOnIntoTheGame() throws Exception {
        SdkGame session = atAgreementBeforeLogin();
        XYUserAgreementActivity agreement = (XYUserAgreementActivity) session.driver.top();
        session.driver.tap("同意");

        assertTrue(agreement.isFinishing());
        assertEquals(1, PreferenceUtils.getUserAgreem(session.app()));
        server.addAccount("agree01", "pw123456");
        session.login("agree01", "pw123456");
        assertEquals(XYLoginThemeActivity.class.getName(), session.driver.heldIntents.get(0).getComponent().getClassName());
        assertTrue(session.driver.runUntil(10000, session::loggedIntoGame));
    }

    @Test
    public void refusedAgreementCountsDownAndLeavesTheApp() {
        SdkGame session = atAgreementBeforeLogin();
        session.driver.tap("拒绝");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        List<String> toasts = session.driver.toasts();
        assertEquals("拒绝将无法使用应用，即将退出APP（1）", toasts.get(toasts.size() - 1));

        SecurityManager system = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            fail("the app did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(system);
        }
        Intent home = shadowOf(session.app()).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(0, PreferenceUtils.getUserAgreem(session.app()));
        assertNull(XYLoginCenter.callback);
    }

    @Test
    public void newAgreementVersionAcceptedAfterLoginIsRecordedOnTheServer() throws Exception {
        // The account agreed to an older version than the served "1".
        server.addAccount("update01", "pw123456").privacyVersion = "0";
        SdkGame session = new SdkGame();
        session.login("update01", "pw123456");

        assertTrue(session.driver.runUntil(10000, () -> session.driver.shows("用户协议更新提示")));
        XYUserAgreementActivity agreement = (XYUserAgreementActivity) session.driver.top();
        session.driver.tap("同意");
        assertTrue(session.driver.runUntil(10000, agreement::isFinishing));
        assertEquals("1", server.account("update01").privacyVersion);
    }

    @Test
    public void privacyLinkOpensTheAgreementAndThePrivacyPolicy() {
        SdkGame session = atAgreementBeforeLogin();
        XYUserAgreementActivity agreement = (XYUserAgreementActivity) session.driver.top();
        TextView privacyLine = agreement.findViewById(ResourceHelper.getResourceId(agreement, "id", "xyyou_tv_useragreement_privacy"));
        Spanned line = (Spanned) privacyLine.getText();
        line.getSpans(0, line.length(), ClickableSpan.class)[0].onClick(privacyLine);

        assertTrue(session.driver.runUntil(5000, () -> session.driver.top() instanceof XYUserAgreementPrivacyActivity));
        XYUserAgreementPrivacyActivity documents = (XYUserAgreementPrivacyActivity) session.driver.top();
        assertTrue(session.driver.shows("用户协议及隐私协议"));
        assertEquals("https://www.gamesdk.example/agreement/user.html", shadowOf(documents.webView).getLastLoadedUrl());
        session.driver.tap("隐私政策");
        assertEquals("https://www.gamesdk.example/agreement/privacy.html", shadowOf(documents.webView).getLastLoadedUrl());
        documents.findViewById(ResourceHelper.getResourceId(documents, "id", "xyyou_iv_useragreementprivacy_back")).performClick();
        assertTrue(documents.isFinishing());
        assertTrue(session.driver.top() == agreement);
    }
}
