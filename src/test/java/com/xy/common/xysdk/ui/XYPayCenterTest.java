/*
 * Exercises a payment end to end. The game's SDKPay call opens XYPayDialogActivity, which may
 * first demand a real name or refuse a minor who is over the limit. Confirming then places an
 * order on the local server, and the payment app's return deep link leads either to an order query
 * or to a cancel. The helpers share one AppDriver, game and results list per test, and they run in
 * order: loggedIn, then pay, which installs the recording callback, then confirmOrder, which needs
 * the pay button enabled, then paymentAppReturns, which waits until a result is recorded. The
 * server lives for the whole class, so each test uses its own account and order ids.
 */
package com.xy.common.xysdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.xy.AppDriver;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.fusiontsjl.MainActivity;
import com.xy.mid_common.config.XyConfig;
import com.xy.mid_common.utils.XyUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import xy.server.LocalServer;
import xy.server.XyServer;

/**
 * The game's payment: MainActivity.SDKPay → XYFunction → XYSdk → XYSdkPresenter → XYPayCenter → the gates → the
 * pay screen → the order at the server stand-in → the result back to XYFunction's pay callback (MainActivity's
 * MidCallback for pay is empty, so the result is read where XYFunction receives it).
 */
@RunWith(RobolectricTestRunner.class)
public class XYPayCenterTest {
    private static XyServer server;
    /**
     * Replaced by loggedIn in every test; the other helpers use whichever driver the last login
     * made.
     */
    private AppDriver driver;
    private MainActivity game;
    /** What the pay callback received: "complete <orderId>" or "error <message>". */
    private final List<String> results = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void freshProcess() {
        // As in a new process (Robolectric keeps static state between tests): the game's double-call guard has
        // seen no call yet (AppDriver.startGame resets the SDK's).
        ReflectionHelpers.setStaticField(XyUtil.class, "lastClickTime", 0L);
    }

    @Test
    public void verifiedAdultPaysAndThePaidOrderEndsInPayComplete() throws Exception {
        // Thirty years old with a real name already on file, so no real-name step stands between
        // pay and confirmOrder.
        XyServer.Account account = loggedIn("pay_adult", LocalDate.now().minusYears(30));
        pay("6", "cp-1001");

        XyServer.Order order = confirmOrder("cp-1001");
        // The order carries exactly what pay sent, field by field. The extras "null" and "x2"
        // arrive as "" and "x2", so the string "null" is stored as an empty extra1.
        assertEquals(Arrays.asList(account.uid, "6", "item6", "60元宝", "s1", "一区", "role01", "剑客", "30", "https://game.example/pay/notify", "", "x2"),
                Arrays.asList(order.uid, order.money, order.productId, order.productName, order.serverId, order.serverName,
                        order.roleId, order.roleName, order.roleLevel, order.callbackUrl, order.extra1, order.extra2));
        // Marked paid before the payment app returns, so the order query that follows errCode 0000
        // finds it paid and the callback gets onPayComplete with the server's order id.
        server.markPaid(order.orderId);
        paymentAppReturns("0000");

        assertEquals(Arrays.asList("complete " + order.orderId), results);
        assertTrue(driver.find(XYPayDialogActivity.class).isFinishing());
    }

    @Test
    public void unpaidOrderEndsInPayError() throws Exception {
        loggedIn("pay_unpaid", LocalDate.now().minusYears(30));
        pay("6", "cp-2001");
        XyServer.Order order = confirmOrder("cp-2001");
        // Same return code as the paid case, but the order stays unpaid, so the server's answer
        // becomes the error text.
        paymentAppReturns("0000");

        assertEquals(Arrays.asList("error 订单尚未支付"), results);
        assertFalse(order.paid);
        assertTrue(driver.find(XYPayDialogActivity.class).isFinishing());
        // Proves the error came from a real order query carrying this order id, not from the
        // return code alone.
        assertTrue(server.log().stream().anyMatch(l -> l.startsWith("/sdkv3/pay/queryOrder") && l.contains(order.orderId)));
    }

    @Test
    public void unverifiedAccountIsSentToRealNameThenTheSamePaymentGoesOn() throws Exception {
        loggedIn("pay_unverified", null);
        pay("6", "cp-3001");
        // Kept before the real-name flow so the check at the end can show that the very same
        // screen is back on top.
        XYPayDialogActivity payScreen = driver.find(XYPayDialogActivity.class);
        verifyRealNameForPayment(LocalDate.now().minusYears(25));

        // The pay button, disabled while the real name was missing, becomes enabled without a new
        // SDKPay call: the held payment resumes.
        assertTrue(driver.runUntil(5000, () -> payScreen.findViewById(id("xyyou_bt_pay")).isEnabled()));
        assertEquals(payScreen, driver.top());
        XyServer.Order order = confirmOrder("cp-3001");
        assertEquals("6", order.money);
        // The name typed on the form reaches the account, which had none before.
        assertEquals("张三", server.account("pay_unverified").realname);
    }

    @Test
    public void minorOverTheLimitGetsThePayLimitDialog() throws Exception {
        // A minor can log in only in the hours minors may play; the real name given for the payment makes one.
        loggedIn("pay_minor", null);
        // 68 is above the 50 that the dialog's text names as the single-payment limit under 16,
        // and the 12-year-old's ID number given below makes the account such a minor.
        pay("68", "cp-4001");
        verifyRealNameForPayment(LocalDate.now().minusYears(12));

        assertTrue(driver.runUntil(5000, () -> driver.shows("知道了")));
        XYAntiAddictionActivity dialog = driver.find(XYAntiAddictionActivity.class);
        // The limit dialog is opened with usertype 6, while the real-name prompt in
        // verifyRealNameForPayment is opened with 7.
        assertEquals(6, dialog.getIntent().getIntExtra("usertype", 0));
        assertTrue(AppDriver.texts(dialog.getWindow().getDecorView()).toString().contains("未满16周岁单次充值限50元"));
        driver.tap("知道了");
        // The return value is ignored; the assertion on results below is the check.
        driver.runUntil(2000, () -> !results.isEmpty());

        assertTrue(driver.find(XYPayDialogActivity.class).isFinishing());
        assertEquals(Arrays.asList("error 支付已取消"), results);
        // Refused before ordering: no order with this cp order id reaches the server.
        assertTrue(server.orders().stream().noneMatch(o -> "cp-4001".equals(o.cpOrderId)));
    }

    @Test
    public void paySwitchedOffRepeatedCallAndFailedPaymentApp() throws Exception {
        loggedIn("pay_rules", LocalDate.now().minusYears(30));
        // The switch is static, so it is restored in finally; otherwise every later test in the
        // same process would find payment refused.
        XyConfig.is_pay = "0";
        try {
            game.SDKPay("6", "", "剑客", "item6", "60元宝", "role01", "s1", "cp-5000", "", "", "", "一区", "30");
        } finally {
            XyConfig.is_pay = "1";
        }
        // A condition that is never true turns runUntil into a plain 300 ms run, long enough for
        // the toast to be posted.
        driver.runUntil(300, () -> false);
        assertTrue(driver.toasts().contains("该游戏已限制支付，谢谢！"));
        assertNull(driver.find(XYPayDialogActivity.class));
        // The refused call counts for the double-call guard too: the next call comes a second later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The game calls twice in a row: the second call, within a second of the first, is dropped.
        pay("6", "cp-5001");
        XYPayDialogActivity first = driver.find(XYPayDialogActivity.class);
        // Issued right after pay, inside the one-second guard, with a different cp order id. The
        // screen found afterwards is still the first one, so this call opened nothing.
        game.SDKPay("6", "", "剑客", "item6", "60元宝", "role01", "s1", "cp-5002", "", "", "", "一区", "30");
        driver.runUntil(300, () -> false);
        assertEquals(first, driver.find(XYPayDialogActivity.class));

        // The payment app reports the user's cancel: the payment ends without asking the server.
        XyServer.Order order = confirmOrder("cp-5001");
        // errCode 1000 yields 用户取消支付 at once, and the log check below shows that no order query
        // was made.
        paymentAppReturns("1000");
        assertEquals(Arrays.asList("error 用户取消支付"), results);
        assertFalse(server.log().stream().anyMatch(l -> l.startsWith("/sdkv3/pay/queryOrder") && l.contains(order.orderId)));
    }

    // ---- the way there ----

    /** The pay screen holds the payment and asks for real name first; the user gives it for someone born on birth. */
    private void verifyRealNameForPayment(LocalDate birth) {
        // Found before the prompt appears, to check that its pay button stays disabled while the
        // real name is asked for.
        XYPayDialogActivity payScreen = driver.find(XYPayDialogActivity.class);
        assertTrue(driver.runUntil(5000, () -> driver.shows("立即实名")));
        assertEquals(7, driver.find(XYAntiAddictionActivity.class).getIntent().getIntExtra("usertype", 0));
        assertFalse(payScreen.findViewById(id("xyyou_bt_pay")).isEnabled());
        driver.tap("立即实名");
        assertTrue(driver.runUntil(5000, () -> driver.top() instanceof XYRealNameActivity));
        XYRealNameActivity realName = (XYRealNameActivity) driver.top();
        ((EditText) realName.findViewById(id("et_name"))).setText("张三");
        ((EditText) realName.findViewById(id("et_card"))).setText(idCard(birth));
        driver.tap("确定");
        // The form finishing is the sign that the server accepted it; callers then check what the
        // pay screen does next.
        assertTrue(driver.runUntil(5000, realName::isFinishing));
    }

    /**
     * Starts the game, lets it ask for the login and logs the account in on the login screen, until the game has
     * the login. birth null leaves the account without real name.
     */
    private XyServer.Account loggedIn(String name, LocalDate birth) throws Exception {
        XyServer.Account account = server.addAccount(name, "pw123456");
        // The real name is stored straight on the server's account, so the login already sees a
        // verified user of that age.
        if (birth != null) {
            account.realname = "李四";
            account.idcard = idCard(birth);
        }
        // A fresh game per test; freshProcess resets the static guard that startGame leaves alone.
        driver = AppDriver.startGame(null);
        game = driver.game;
        driver.login(name, "pw123456");
        // The getUserStatus request for this uid marks the end of the login exchange. The 300 ms
        // after it lets the replies settle before pay is called.
        assertTrue(driver.runUntil(5000, () -> server.log().stream().anyMatch(l -> l.startsWith("/sdkv3/profile/getUserStatus") && l.contains("uid=" + account.uid))));
        driver.runUntil(300, () -> false);
        return account;
    }

    /**
     * The game asks to pay money for item6 (60元宝) of role01 剑客 (level 30) on server s1 一区, under its order id, with
     * its notify address and extras ("null", which the game means as none, and "x2").
     */
    private void pay(String money, String cpOrderId) {
        // Counting activities first makes the wait below need a newly started screen, not one left
        // from an earlier pay call in the same test.
        int before = driver.activities.size();
        game.SDKPay(money, "", "剑客", "item6", "60元宝", "role01", "s1", cpOrderId, "https://game.example/pay/notify", "null", "x2", "一区", "30");
        assertTrue(driver.runUntil(5000, () -> driver.activities.size() > before && driver.find(XYPayDialogActivity.class) != null));
        XYPayDialogActivity screen = driver.find(XYPayDialogActivity.class);
        // The screen shows the product name, and the money followed by 元, e.g. "6" as "6元".
        assertEquals("60元宝", text(screen, "xyyou_tv_pay_product"));
        assertEquals(money + "元", text(screen, "xyyou_tv_pay_money"));
        // Wraps whatever callback is installed once the screen is up: each result is recorded in
        // results, then passed on unchanged to the game's callback.
        XYPayCallback toGame = XYPayCenter.instance().payCallback;
        XYPayCenter.instance().payCallback = new XYPayCallback() {
            @Override
            public void onPayComplete(String orderId) {
                results.add("complete " + orderId);
                toGame.onPayComplete(orderId);
            }

            @Override
            public void onPayError(String msg) {
                results.add("error " + msg);
                toGame.onPayError(msg);
            }
        };
    }

    /** Confirms the order on the pay screen once the checks have passed; returns it as the stand-in has it. */
    private XyServer.Order confirmOrder(String cpOrderId) {
        XYPayDialogActivity screen = driver.find(XYPayDialogActivity.class);
        // Waits until the pay button is enabled; it stays disabled while the real name is still
        // missing, as verifyRealNameForPayment checks.
        assertTrue(driver.runUntil(5000, () -> screen.findViewById(id("xyyou_bt_pay")).isEnabled()));
        driver.tap("确认支付");
        assertTrue(driver.runUntil(5000, () -> driver.shows("已完成支付")));
        List<XyServer.Order> orders = server.orders();
        // The newest order on the server is taken as the one just placed, and the cp order id
        // assertion below guards that assumption.
        XyServer.Order order = orders.get(orders.size() - 1);
        assertEquals(cpOrderId, order.cpOrderId);
        // The order id the server assigned also appears in the pay screen's state text.
        assertTrue(text(screen, "xyyou_tv_pay_state").contains(order.orderId));
        return order;
    }

    /** The payment app returns to the game through the deep link the manifest registers. */
    private void paymentAppReturns(String errCode) {
        // errCode is the only part the tests vary: 0000 leads to an order query, while 1000 ends
        // as a user cancel without one. errStr is left empty.
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("xyyg2tap://alipay?errCode=" + errCode + "&errStr="));
        ResolveInfo target = driver.app.getPackageManager().resolveActivity(back, 0);
        // Resolving first checks that the manifest's intent filter sends this link to
        // AlipayTargetActivity; the component is then set so the start goes straight there.
        assertEquals(AlipayTargetActivity.class.getName(), target.activityInfo.name);
        back.setComponent(new ComponentName(target.activityInfo.packageName, target.activityInfo.name));
        driver.start(back);
        // Returns only once the pay callback has recorded a result.
        assertTrue(driver.runUntil(5000, () -> !results.isEmpty()));
    }

    private int id(String name) {
        // Ids are found by name through ResourceHelper rather than through an R class.
        return ResourceHelper.getResourceId(driver.app, "id", name);
    }

    private String text(android.app.Activity screen, String id) {
        return ((android.widget.TextView) screen.findViewById(id(id))).getText().toString();
    }

    /** An 18-digit ID card number with its check digit for someone born on birth. */
    static String idCard(LocalDate birth) {
        // Six fixed digits, the birth date as yyyyMMdd (BASIC_ISO_DATE) and a fixed 123 make the
        // 17 digits that the check digit is computed over.
        String s = "110101" + birth.format(DateTimeFormatter.BASIC_ISO_DATE) + "123";
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (s.charAt(i) - '0') * w[i];
        }
        // The weighted sum mod 11 picks the check character by index: a remainder of 0 gives 1, 2
        // gives X, and 10 gives 2.
        return s + "10X98765432".charAt(sum % 11);
    }
}
