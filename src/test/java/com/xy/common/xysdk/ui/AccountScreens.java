package com.xy.common.xysdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.xy.common.xysdk.Interface.XY2CodeCallback;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.util.StringUtils;
import com.ys.soul.Soul;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

import xy.server.XyServer;

/** What the account screens' tests share: views by name, typing and clicking, a logged-in user, direct server calls. */
final class AccountScreens {
    private AccountScreens() {
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T view(Activity screen, String id) {
        T v = (T) screen.findViewById(ResourceHelper.getResourceId(screen, "id", id));
        assertNotNull(id, v);
        return v;
    }

    static String text(Activity screen, String id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    static void click(Activity screen, String id) {
        view(screen, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity screen, String id, String text) {
        ((EditText) view(screen, id)).setText(text);
    }

    /** Types the code digit by digit into an XY_CodeView; the last digit submits it, as on a phone. */
    static void typeCode(Activity screen, String id, String code) {
        android.view.ViewGroup boxes = view(screen, id);
        for (int i = 0; i < code.length(); i++) {
            ((EditText) boxes.getChildAt(i)).setText(String.valueOf(code.charAt(i)));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for server replies (delivered on the main looper) while the clock runs, so delayed steps happen too. */
    static void until(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) { // about 10 s, 40 s on the looper clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out waiting for " + what);
    }

    /** Starts the screen `from` started last, with its Intent, and checks that it is the expected one. */
    static <T extends Activity> ActivityController<T> started(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(cls.getSimpleName() + " not started", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup();
    }

    /** A plain GET the way the SDK encrypts it; the reply envelope. */
    static JSONObject request(Activity ctx, String params, String url) throws Exception {
        String encrypted = StringUtils.AESencryption(ctx, new StringBuilder(params), url);
        return new JSONObject(Soul.loopGet(encrypted).execute().body().string());
    }

    static XYUserInfo user(JSONObject reply) throws Exception {
        JSONObject result = reply.getJSONObject("result");
        return new Gson().fromJson(StringUtils.AESdecrypt(result.getString("o"), result.getString("t")), XYUserInfo.class);
    }

    static JSONObject passwordLogin(Activity ctx, String account, String password) throws Exception {
        return request(ctx, "&account=" + account + "&password=" + password, "https://www.gamesdk.example/sdkv3/account/login");
    }

    /** A password login at the server, finished the way the login screen finishes it (XYLoginCenter.completeLogin). */
    static XYUserInfo logIn(BaseControlActivity game, String account, String password) throws Exception {
        JSONObject reply = passwordLogin(game, account, password);
        assertEquals(reply.toString(), "0", reply.getString("errNo"));
        XYUserInfo user = user(reply);
        user.account = account;
        user.password = password;
        user.type = "0";
        XYSdkPresenter.userInfo = user;
        XYLoginCenter.instance().completeLogin(game, user);
        return user;
    }

    /** A phone login at the server the way the login screen makes it: a type 1 code, then mobileLogin. */
    static XYUserInfo phoneLogin(BaseControlActivity ctx, XyServer server, String mobile) throws Exception {
        final boolean[] sent = {false};
        ctx.sendMobileCode("", mobile, 1, "", "", "", "", new XY2CodeCallback() {
            public void success(String verifyId) {
                sent[0] = true;
            }

            public void fail() {
            }
        });
        until("the login code", () -> sent[0]);
        return user(request(ctx, "&mobile=" + mobile + "&token=&code=" + server.smsCode(mobile) + "&type=1",
                "https://www.gamesdk.example/sdkv3/account/mobileLogin"));
    }

    /** A phone login finished as the login screen finishes it. */
    static XYUserInfo logInByPhone(BaseControlActivity game, XyServer server, String mobile) throws Exception {
        XYUserInfo user = phoneLogin(game, server, mobile);
        user.account = mobile;
        user.type = "1";
        XYSdkPresenter.userInfo = user;
        XYLoginCenter.instance().completeLogin(game, user);
        return user;
    }

    /** The game's screen, as the SDK's screens see it; no account status yet, as after a start. */
    static BaseControlActivity game() {
        BaseControlActivity game = Robolectric.buildActivity(BaseControlActivity.class).setup().get();
        StringUtils.gameActivity = game;
        StringUtils.isetpass = StringUtils.loginPhone = StringUtils.bindPhone = StringUtils.pwdPhone = null;
        return game;
    }
}
