package com.xy.common.xysdk.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.Gson;
import com.xy.common.xysdk.LoginRecord;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.widget.LocalAccountStore;
import com.ys.soul.Soul;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import xy.server.LocalServer;
import xy.server.XyServer;

@RunWith(RobolectricTestRunner.class)
public class SavedAccountsTest {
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
    public void accountSavedAtLoginIsWhatTheAccountListReadsBack() throws Exception {
        BaseControlActivity game = Robolectric.buildActivity(BaseControlActivity.class).setup().get();
        StringUtils.gameActivity = game;
        server.addAccount("xytest01", "pw123456");
        // The password login as the login screen sends it and reads the reply.
        String url = StringUtils.AESencryption(game, new StringBuilder("&account=xytest01&password=pw123456"), "https://www.gamesdk.example/sdkv3/account/login");
        JSONObject result = new JSONObject(Soul.loopGet(url).execute().body().string()).getJSONObject("result");
        XYUserInfo user = new Gson().fromJson(StringUtils.AESdecrypt(result.getString("o"), result.getString("t")), XYUserInfo.class);
        user.account = "xytest01";
        user.password = "pw123456";
        user.type = "0";
        XYSdkPresenter.userInfo = user;

        XYLoginCenter.instance().completeLogin(game, user);
        // The next start's login request (pending, normal type) reads the saved accounts
        // (LoginCheckTask -> AccountMergeCallback -> realLogin).
        XYLoginCenter.loginPending = true;
        StringUtils.loginType = 0;
        XYLoginCenter.instance().switchAccount(game, null, true);

        assertEquals(XYChangeAccountActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        List<LoginRecord> records = new LocalAccountStore(game).getAccounts();
        assertEquals(1, records.size());
        assertEquals("xytest01", records.get(0).getAccount());
        assertEquals("pw123456", records.get(0).getPassword());
        assertEquals(user.token, records.get(0).getToken());
    }
}
