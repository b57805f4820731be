// Stand-in for the game's server (every *.example host the SDK calls): a plain in-process HTTP server with
// in-memory state (accounts, passwords, tokens, SMS codes, real-name records, gifts, pay orders) that speaks the
// SDK's protocol: GET <path>?t=<unix seconds>&o=<CipherUtils.encrypt(params, "", t)>, answered with
// {"errNo": "0", "msg": ..., "result": {"o": <cipher of the JSON payload>, "t": <key>}}. Routes match the last
// path segment, since the hosts are placeholders that the "xy.server" property rewrites. Settings and config
// come from the JSON files under server/ on the class path (stubs/server/data). Orders stay unpaid unless a
// test calls markPaid.
package xy.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.xy.common.xysdk.util.CipherUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class XyServer {
    /** Minutes an account without real name may play (the tourist trial). */
    static final int TRIAL_MINUTES = 60;

    interface Route {
        Object handle(Req r) throws Exception;
    }

    /** One request: its path and its parameters (decrypted from "o" when present). */
    static final class Req {
        String path;
        final Map<String, String> p = new LinkedHashMap<>();
        /** Values sent under an empty name, in order (some report calls do that). */
        final List<String> blanks = new ArrayList<>();

        String get(String k) {
            String v = p.get(k);
            return v == null || v.equals("null") ? "" : v;
        }
    }

    /** A raw reply (images). */
    static final class Raw {
        final String type;
        final byte[] body;

        Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    public static final class Account {
        public String uid, account, password, mobile, token, autotoken, realname, idcard, privacyVersion;
        /** Token of a login that waits for the dynamic code (status 4); valid once secureLogin accepts the code. */
        public String pendingToken;
        public boolean registered, reportedRegister;
        /** Logins must be confirmed with the dynamic code of the token app (requireDynamicCode). */
        public boolean dynamicCode;
        public long created = System.currentTimeMillis();
        public final List<Map<String, Object>> gifts = new ArrayList<>();
    }

    public static final class Role {
        public String uid, zoneId, serverId, roleId, roleName, level;
    }

    public static final class Order {
        public String orderId, uid, money, productId, productName, serverId, serverName, roleId, roleName, roleLevel,
                cpOrderId, callbackUrl, extra1, extra2;
        public boolean paid;
        public final LocalDate date = LocalDate.now();
    }

    private final Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> dynamicCodes = new HashMap<>();
    private final Map<String, String> verifyIds = new HashMap<>();
    /** Values that replace those of the served data files: file name, then key. */
    private final Map<String, Map<String, Object>> configured = new HashMap<>();
    /** Accounts (as logged in with) the risk engine flags, with the check riskControl asks for. */
    private final Map<String, String> risky = new HashMap<>();
    /** Open risk checks: last_req id, then the account. */
    private final Map<String, String> riskChecks = new HashMap<>();
    private final Set<String> resetAllowed = new HashSet<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, String> online = new HashMap<>();
    private final List<Role> roles = new ArrayList<>();
    private final List<String> log = new ArrayList<>();
    /** Settings changed by setSetting. */
    private final Map<String, Object> settings = new HashMap<>();
    /** Popups after login (type "1" a gift, other types a notice), from loginGift.json plus the published ones. */
    private List<Map<String, Object>> popups;
    private final Map<String, Object> vipOverrides = new HashMap<>();
    private int nextUid = 100001;
    /** The build published with publishUpdate: its version name, file name under forcedupdate/ and bytes. */
    private String updateVersion, updateName;
    private byte[] updateFile;
    private Map<String, Object> updateTips;
    /** Other apps the publisher serves (e.g. the token app), by file name. */
    private final Map<String, byte[]> apps = new HashMap<>();
    private int nextOrder = 1;

    public XyServer(InetSocketAddress address) throws java.io.IOException {
        http = HttpServer.create(address, 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        // sdkinit
        routes.put("sdkConfig", r -> ok("", data("sdkConfig.json")));
        routes.put("getQudaoPackageId", r -> ok("", m("package_id", String.valueOf(((Map<?, ?>) data("sdkConfig.json")).get("package_id")))));
        routes.put("sdkSettings", this::sdkSettings);
        routes.put("getVerifyCodeImages", r -> ok("", data("verifyCodeImages.json")));
        routes.put("blackApp", r -> ok("", data("blackApp.json")));
        routes.put("checkUpdate", this::checkUpdate);
        routes.put("getUpdateTips", r -> ok("", updateTips != null ? updateTips : data("updateTips.json")));
        routes.put("apk", r -> r.path.endsWith("/" + updateName) ? new Raw("application/vnd.android.package-archive", updateFile)
                : apps.containsKey(r.path.substring(r.path.lastIndexOf('/') + 1)) ? new Raw("application/vnd.android.package-archive", apps.get(r.path.substring(r.path.lastIndexOf('/') + 1)))
                : fail("404", "no such file"));
        routes.put("getsimulator", r -> new Raw("image/png", png(240, 240)));
        routes.put("captcha", r -> new Raw("image/png", png(300, 150)));
        // accounts and login
        routes.put("getRegAccount", this::regAccount);
        routes.put("register", this::register);
        routes.put("login", this::login);
        routes.put("mobileLogin", this::mobileLogin);
        routes.put("sdkAutoLogin", this::autoLogin);
        routes.put("getAuthUserInfo", this::oneClick);
        routes.put("fetchGuestAccount", this::guest);
        routes.put("sendMobileCode", this::sendCode);
        routes.put("riskSendMobileCode", this::riskCode);
        routes.put("security", this::security);
        routes.put("secureLogin", this::secureLogin);
        routes.put("riskControl", this::riskControl);
        routes.put("captchaVerify", this::captcha);
        routes.put("riskMobileHandle", this::riskMobileHandle);
        routes.put("getMiniGameInfo", r -> ok("", m("openid", r.get("uid"), "is_login", 1, "is_bind_openid", 0, "is_play", 1)));
        // profile
        routes.put("getUserStatus", this::userStatus);
        routes.put("userVerified", this::verifyRealName);
        routes.put("getfcmstatus", this::fcmStatus);
        routes.put("getGameOnlineTimeInfo", r -> ok("", m("timeTips", "根据国家规定，未成年人仅可在周五、周六、周日的20时至21时进行游戏")));
        routes.put("getSurPayNum", this::surPayNum);
        routes.put("userPayLimitInfo", this::payLimit);
        routes.put("getUserMobile", this::userMobile);
        routes.put("authCode", this::authCode);
        routes.put("pwdSet", this::pwdSet);
        routes.put("verifyPwd", this::verifyPwd);
        routes.put("verifyCode", this::verifyCode);
        routes.put("pwdEdit", this::pwdEdit);
        routes.put("bindMobileV2", this::bindMobile);
        routes.put("changeMobilev2", this::changeMobile);
        // notices, gifts, VIP
        routes.put("tanPrivacy", this::privacy);
        routes.put("checkTipsSetting", this::tips);
        routes.put("getVipService", r -> ok("", vipService()));
        routes.put("getLoginGift", r -> ok("", m("list", popups())));
        routes.put("getNotice", r -> ok("", m("list", notices())));
        routes.put("getGiftList", r -> ok("", data("gifts.json")));
        routes.put("receiveGift", this::receiveGift);
        routes.put("giftReceiveList", r -> user(r) == null ? invalid() : ok("", m("list", user(r).gifts)));
        // pay
        routes.put("initConfig", r -> ok("", data("payConfig.json")));
        routes.put("createOrder", this::createOrder);
        routes.put("queryOrder", this::queryOrder);
        routes.put("getPayUser", this::payUser);
        routes.put("mediapostback/pay", r -> ok("", m("is_send", "0", "send_money", "0")));
        // reports: roles, online state, events, errors (recorded in the log)
        routes.put("loginSend", this::loginReport);
        routes.put("reportChannelLoginWithSign", this::loginReport);
        routes.put("gameonlineout", r -> {
            online.put(r.get("uid"), r.get("state"));
            return ok("", m());
        });
        // roles: created, entered (with level), levelled up
        routes.put("createRole", r -> ok("", role(r)));
        routes.put("reportRoleEntry", r -> ok("", role(r)));
        routes.put("updateLevel", this::updateLevel);
        for (String report : new String[]{"logingame", "openisclick",
                "loginMultiple", "blackappLog", "shumeiActive", "anderrlog"}) {
            routes.put(report, r -> ok("", m()));
        }
    }

    // ---- test-side API ----

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The last SMS code sent to mobile (null if none). */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** The code the token app would show for uid now (what secureLogin accepts). */
    public synchronized String dynamicCode(String uid) {
        String code = code6();
        dynamicCodes.put(uid, code);
        log("token code for " + uid + ": " + code);
        return code;
    }

    /** Sets a value of a served data file (e.g. "sdkSettings.json", "sdkConfig.json"), as the game's operator would. */
    public synchronized void configure(String file, String key, Object value) {
        configured.computeIfAbsent(file, f -> new HashMap<>()).put(key, value);
    }

    /**
     * The risk engine flags account (the name it logs in with): riskControl answers verdict (VERIFY,
     * MOBILE_VERIFY, BIND_MOBILE_VERIFY or REJECT) and its logins are refused (errNo 222) until it passes
     * the check.
     */
    public synchronized void flagRisk(String account, String verdict) {
        risky.put(account, verdict);
    }

    /** From now on the account's logins wait for the dynamic code of the token app (status 4, secureLogin). */
    public synchronized void requireDynamicCode(String account) {
        account(account).dynamicCode = true;
    }

    /** Creates an account as a registration would; returns it. */
    public synchronized Account addAccount(String account, String password) {
        return newAccount(account, password);
    }

    public synchronized Account account(String accountOrUid) {
        for (Account a : accounts.values()) {
            if (accountOrUid.equals(a.account) || accountOrUid.equals(a.uid)) {
                return a;
            }
        }
        return null;
    }

    public synchronized List<Order> orders() {
        return new ArrayList<>(orders.values());
    }

    /** Marks an order paid, as the payment platform's notification would. */
    public synchronized boolean markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o == null) {
            return false;
        }
        o.paid = true;
        log("order " + orderId + " paid");
        return true;
    }

    /**
     * Publishes a newer build: from now on checkUpdate tells every client on an older version ("ver") that it must
     * update, with the address of file (served as forcedupdate/name) and its md5.
     */
    public synchronized void publishUpdate(String versionName, String name, byte[] file) {
        updateVersion = versionName;
        updateName = name;
        updateFile = file.clone();
        log("update " + versionName + " published as " + name + ", md5 " + md5(updateFile));
    }

    /** Serves an app's package (e.g. the token app "mobiletoken.apk") under its file name. */
    public synchronized void publishApp(String name, byte[] file) {
        apps.put(name, file.clone());
    }

    /** Sets the help link getUpdateTips hands out: type "2" opens link as a web page, "3" notice_url as a notice. */
    public synchronized void setUpdateTips(String tips, String type, String link, String noticeUrl) {
        updateTips = m("tips", tips, "type", type, "link", link, "notice_url", noticeUrl);
    }

    /** The roles reported for uid, in the order they were first reported. */
    public synchronized List<Role> roles(String uid) {
        List<Role> list = new ArrayList<>();
        for (Role role : roles) {
            if (role.uid.equals(uid)) {
                list.add(role);
            }
        }
        return list;
    }

    /** Online state ("1"/"0") last reported for uid. */
    public synchronized String onlineState(String uid) {
        return online.get(uid);
    }

    /** Publishes a login gift (claimable as giftId), shown in the popups after login. */
    public synchronized void addLoginGift(String giftId, String title, String content) throws Exception {
        popups().add(m("id", giftId, "type", "1", "title", title, "context", content, "gift_cid", giftId,
                "gameName", "游戏", "img_title", title, "img_url", ""));
    }

    /** Publishes a notice: in the popups after login and in the notice list. */
    public synchronized void addNotice(String title, String html) throws Exception {
        popups().add(m("id", "n" + popups().size(), "type", "2", "title", title, "context", html));
    }

    /** Sets a field of the VIP customer-service popup config (vipService.json). */
    public synchronized void setVipService(String key, String value) {
        vipOverrides.put(key, value);
    }

    /** Sets one of the served settings (over stubs/server/data/sdkSettings.json), as the game's back office would. */
    public synchronized void setSetting(String key, Object value) {
        settings.put(key, value);
    }

    /** Every request handled so far ("path params") and every SMS sent. */
    public synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    // ---- sdkinit ----

    @SuppressWarnings("unchecked")
    private Object sdkSettings(Req r) throws Exception {
        Map<String, Object> reply = (Map<String, Object>) data("sdkSettings.json");
        reply.putAll(settings);
        return ok("", reply);
    }

    @SuppressWarnings("unchecked")
    private Object checkUpdate(Req r) throws Exception {
        Map<String, Object> reply = (Map<String, Object>) data("checkUpdate.json");
        if (updateFile != null && newer(updateVersion, r.get("ver"))) {
            reply.put("is_update", "1");
            reply.put("versionName", updateVersion);
            reply.put("downloadUrl", "https://www.gamesdk.example/sdkv3/forcedupdate/" + updateName);
            reply.put("fileMd5", md5(updateFile));
        }
        return ok("", reply);
    }

    /** Whether dotted version a is above b ("1.10" > "1.9"); parts that are not numbers count as 0. */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(num(x, i), num(y, i));
            if (d != 0) {
                return d > 0;
            }
        }
        return false;
    }

    private static int num(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- transport ----

    private void serve(HttpExchange ex) throws java.io.IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            String path = ex.getRequestURI().getPath();
            Route route = route(path);
            Req r = route == null ? null : parse(path, ex.getRequestURI().getRawQuery());
            Object out;
            synchronized (this) {
                if (route == null) {
                    log(path + " (no route)");
                    status = 404;
                    out = fail("404", "no such endpoint: " + path);
                } else if (r == null) {
                    log(path + " (undecryptable o)");
                    status = 400;
                    out = fail("400", "bad request");
                } else {
                    log(r.path + " " + r.p + (r.blanks.isEmpty() ? "" : " " + r.blanks));
                    out = route.handle(r);
                }
            }
            if (out instanceof Raw) {
                type = ((Raw) out).type;
                body = ((Raw) out).body;
            } else {
                body = gson.toJson(out).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = gson.toJson(fail("500", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private Route route(String path) {
        String[] seg = path.replaceAll("/+$", "").split("/");
        String last = seg.length == 0 ? "" : seg[seg.length - 1];
        if (seg.length >= 2 && routes.containsKey(seg[seg.length - 2] + "/" + last)) {
            return routes.get(seg[seg.length - 2] + "/" + last);
        }
        if (last.endsWith(".png")) {
            return routes.get("captcha");
        }
        if (last.endsWith(".apk")) {
            return routes.get("apk");
        }
        return routes.get(last);
    }

    /** The request's parameters, or null when "o" does not decrypt. */
    private Req parse(String path, String query) throws Exception {
        Req r = new Req();
        r.path = path;
        split(query, r);
        if (r.p.containsKey("o") && r.p.containsKey("t")) {
            String plain = CipherUtils.decrypt(r.p.get("o"), "", r.p.get("t"));
            if (plain == null) {
                return null;
            }
            r.p.remove("o");
            r.p.remove("t");
            split(plain, r);
        }
        return r;
    }

    private static void split(String query, Req r) {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String k = decode(pair.substring(0, eq));
            String v = decode(pair.substring(eq + 1));
            if (k.isEmpty()) {
                r.blanks.add(v);
            } else if (!r.p.containsKey(k)) {
                r.p.put(k, v);
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Success envelope with the payload encrypted the way StringUtils.AESdecrypt reads it. */
    private Map<String, Object> ok(String msg, Object payload) throws Exception {
        return m("errNo", "0", "msg", msg, "result", encrypt(payload));
    }

    private Map<String, Object> encrypt(Object payload) throws Exception {
        String t = String.valueOf(System.currentTimeMillis() / 1000);
        return m("o", CipherUtils.encrypt(gson.toJson(payload), "", t), "t", t);
    }

    private static Map<String, Object> fail(String errNo, String msg) {
        return m("errNo", errNo, "msg", msg);
    }

    private static Map<String, Object> invalid() {
        return fail("401", "登录已失效，请重新登录");
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    /** A JSON data file from server/ on the class path (or stubs/server/data when run from the project). */
    private Object data(String name) throws Exception {
        InputStream in = XyServer.class.getResourceAsStream("/server/" + name);
        if (in == null) {
            in = Files.newInputStream(new File(System.getProperty("xy.server.data", "stubs/server/data"), name).toPath());
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            Object data = gson.fromJson(reader, Object.class);
            if (configured.containsKey(name)) {
                @SuppressWarnings("unchecked") Map<String, Object> map = (Map<String, Object>) data;
                map.putAll(configured.get(name));
            }
            return data;
        }
    }

    private static byte[] png(int w, int h) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, ((x / 20 + y / 20) % 2 == 0) ? 0xd0d0d0 : 0x808080);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private void log(String line) {
        log.add(line);
        System.out.println("[xy.server] " + line);
    }

    // ---- forced update ----

    static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- accounts ----

    private String newId() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    private String code6() {
        return String.valueOf(100000 + random.nextInt(900000));
    }

    private Account newAccount(String name, String password) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.account = name;
        a.password = password;
        a.registered = true;
        accounts.put(a.uid, a);
        return a;
    }

    private Account byMobile(String mobile) {
        for (Account a : accounts.values()) {
            if (mobile.equals(a.mobile)) {
                return a;
            }
        }
        return null;
    }

    /** The account named by uid whose token (or auto-login token) matches, when a token is sent. */
    private Account user(Req r) {
        Account a = accounts.get(r.get("uid"));
        if (a == null || !r.p.containsKey("token")) {
            return a;
        }
        String t = r.get("token");
        return t.equals(a.token) || t.equals(a.autotoken) ? a : null;
    }

    /** The user as XYUserInfo reads it; each call is a new login session (new access token). */
    private Map<String, Object> session(Account a, boolean isNew) {
        String token = newId();
        if (a.dynamicCode) {
            a.pendingToken = token;
        } else {
            a.token = token;
        }
        if (a.autotoken == null) {
            a.autotoken = newId();
        }
        return m("uid", a.uid, "uname", a.account, "mobile", a.mobile == null ? "" : a.mobile,
                "isreg", isNew ? "1" : "0", "nickname", a.account, "sex", "0", "headimgurl", "", "from", "",
                "access_token", token, "autotoken", a.autotoken, "ischild", userType(a) >= 3 ? "1" : "0",
                "login_time", String.valueOf(System.currentTimeMillis() / 1000), "status", a.dynamicCode ? "4" : "0", "verifyId", "");
    }

    private boolean checkCode(String mobile, String code) {
        if (!code.isEmpty() && code.equals(smsCodes.get(mobile))) {
            smsCodes.remove(mobile);
            return true;
        }
        return false;
    }

    private String issueVerifyId(Account a) {
        String id = newId();
        verifyIds.put(id, a.uid);
        return id;
    }

    /** A free account name and a random password (a proposal; registering it is a separate call). */
    private String[] freshAccount() {
        String name;
        do {
            name = "xy" + (1000000 + random.nextInt(9000000));
        } while (account(name) != null);
        return new String[]{name, newId().substring(0, 8)};
    }

    private Object regAccount(Req r) throws Exception {
        String[] acc = freshAccount();
        return ok("", m("status", "0", "verifyId", "", "account", acc[0], "password", acc[1]));
    }

    private Object register(Req r) throws Exception {
        String name = r.get("account"), pw = r.get("password");
        if (!name.matches("[A-Za-z0-9_]{4,20}")) {
            return fail("1", "账号需为4-20位字母、数字或下划线");
        }
        if (pw.length() < 6 || pw.length() > 20) {
            return fail("1", "密码需为6-20位");
        }
        if (account(name) != null) {
            return fail("1", "该账号已被注册");
        }
        return ok("注册成功", session(newAccount(name, pw), true));
    }

    private Object login(Req r) throws Exception {
        String name = r.get("account");
        Account a = account(name);
        if (a == null) {
            a = byMobile(name);
        }
        if (a == null || a.password == null || !a.password.equals(r.get("password"))) {
            return fail("1", "账号或密码错误");
        }
        if (riskRefusal(name) != null) {
            return riskRefusal(name);
        }
        return ok("登录成功", session(a, false));
    }

    private Object mobileLogin(Req r) throws Exception {
        String mobile = r.get("mobile");
        if (riskRefusal(mobile) != null) {
            return riskRefusal(mobile);
        }
        if (!checkCode(mobile, r.get("code"))) {
            return fail("1", "验证码错误");
        }
        Account a = byMobile(mobile);
        boolean isNew = a == null;
        if (isNew) {
            a = newAccount(mobile, null);
            a.mobile = mobile;
        }
        return ok("登录成功", session(a, isNew));
    }

    private Object autoLogin(Req r) throws Exception {
        Account a = user(r);
        if (a == null || !r.p.containsKey("token")) {
            return invalid();
        }
        return ok("登录成功", session(a, false));
    }

    /** One-click login: the operator's auth code is "<confirmed number>.<nonce>" (see the CtAuth stand-in). */
    private Object oneClick(Req r) throws Exception {
        String mobile = r.get("authCode").replaceFirst("\\..*$", "");
        if (!mobile.matches("1\\d{10}") || r.get("accessCode").isEmpty()) {
            return fail("1", "一键登录失败，请使用其他方式登录");
        }
        Account a = byMobile(mobile);
        boolean isNew = a == null;
        if (isNew) {
            a = newAccount(mobile, null);
            a.mobile = mobile;
        }
        return ok("登录成功", session(a, isNew));
    }

    /**
     * Guest (trial) account: a fresh account the device may log in with; "is_reg" tells whether it has been
     * used (logged in) yet, which a fresh one has not. The reply is the plain envelope around {o, t}.
     */
    private Object guest(Req r) throws Exception {
        String[] acc = freshAccount();
        Account a = newAccount(acc[0], acc[1]);
        return m("errNo", "0", "msg", "", "result", encrypt(m("guestName", acc[0], "guestPass", acc[1], "is_reg", a.token != null ? "1" : "0")));
    }

    private Object sendCode(Req r) throws Exception {
        String mobile = r.get("mobile");
        Account named = account(r.get("account"));
        if (!mobile.matches("1\\d{10}") && named != null && named.mobile != null) {
            mobile = named.mobile;
        }
        if (!mobile.matches("1\\d{10}")) {
            return fail("1", "请输入正确的手机号");
        }
        String type = r.get("type");
        Account owner = byMobile(mobile);
        if ("4".equals(type) && owner != null) {
            return fail("1", "该手机号已绑定其他账号");
        }
        if ("2".equals(type) && owner == null) {
            return fail("1", "该手机号未绑定账号");
        }
        String code = code6();
        smsCodes.put(mobile, code);
        log("SMS to " + mobile + ": " + code);
        return ok("验证码已发送", m("status", "0", "verifyId", ""));
    }

    private Object security(Req r) throws Exception {
        Account a = user(r);
        if (a == null) {
            return invalid();
        }
        if (a.mobile == null || !checkCode(a.mobile, r.get("verifyToken"))) {
            return fail("1", "验证码错误");
        }
        return ok("验证成功", m("status", "0", "access_token", a.token, "verifyId", issueVerifyId(a)));
    }

    /** The login that waited for the dynamic code goes through: its token becomes the account's. */
    private Object secureLogin(Req r) throws Exception {
        Account a = accounts.get(r.get("uid"));
        if (a == null || !r.get("password").equals(a.pendingToken)) {
            return invalid();
        }
        String code = dynamicCodes.get(a.uid);
        if (code == null || !code.equals(r.get("code"))) {
            return fail("1", "动态密码错误");
        }
        dynamicCodes.remove(a.uid);
        a.token = a.pendingToken;
        a.pendingToken = null;
        return ok("登录成功", m("token", a.token, "status", "0", "verifyId", ""));
    }

    // ---- risk control ----

    private Object riskControl(Req r) throws Exception {
        String name = r.get("account"), verdict = risky.get(name);
        if (verdict == null) {
            return ok("", m("result", "PASS", "last_req", "", "msg", "", "mobile", ""));
        }
        String id = newId();
        riskChecks.put(id, name);
        Account a = account(name) != null ? account(name) : byMobile(name);
        String mobile = verdict.endsWith("MOBILE_VERIFY") && a != null && a.mobile != null ? a.mobile : "";
        return ok("", m("result", verdict, "last_req", id, "msg", "REJECT".equals(verdict) ? "账号存在安全风险，已限制登录" : "", "mobile", mobile));
    }

    /** Risk SMS: a code to the number the check names or the player gave. */
    private Object riskCode(Req r) throws Exception {
        String mobile = r.get("mobile");
        if (!mobile.matches("1\\d{10}")) {
            return fail("1", "请输入正确的手机号");
        }
        String code = code6();
        smsCodes.put(mobile, code);
        log("SMS to " + mobile + ": " + code);
        return ok("验证码已发送", m("status", "0", "verifyId", ""));
    }

    private Object riskMobileHandle(Req r) throws Exception {
        if (!checkCode(r.get("mobile"), r.get("code"))) {
            return fail("1", "验证码错误");
        }
        risky.remove(r.get("account"));
        return ok("验证成功", m("status", "0"));
    }

    /** errNo 222 (risk control) while the account's flag stands. */
    private Map<String, Object> riskRefusal(String name) {
        return risky.containsKey(name) ? fail("222", "账号存在安全风险，请完成验证后登录") : null;
    }

    /**
     * Captcha result. The risk SDK's captcha sends slide_status for the check of last_req; a passed check
     * that still needs the SMS answers MOBILE_VERIFY_SUCCESS. The SDK's own slider (which checks the drop
     * point itself) sends how long the drag took (sliding_time, ms), the drop point and how long the
     * piece moved: a drag that took no time, or over a minute, is not a person's. A pass clears the
     * account's flag.
     */
    private Object captcha(Req r) throws Exception {
        String name = r.get("account"), result = "PASS";
        boolean pass;
        if (r.p.containsKey("slide_status")) {
            pass = "1".equals(r.get("slide_status")) && name.equals(riskChecks.get(r.get("last_req")));
            if (pass && "MOBILE_VERIFY".equals(risky.get(name))) {
                result = "MOBILE_VERIFY_SUCCESS";
            }
        } else {
            try {
                long time = Long.parseLong(r.get("sliding_time"));
                pass = time > 0 && time <= 60000 && Integer.parseInt(r.get("sliding_value")) > 0;
            } catch (NumberFormatException e) {
                pass = false;
            }
        }
        if (!pass) {
            return fail("1", "验证失败，请重试");
        }
        if (result.equals("PASS")) {
            risky.remove(name);
        }
        return ok("验证通过", m("result", result, "last_req", r.get("last_req"), "msg", "", "mobile", ""));
    }

    // ---- profile ----

    private Object userStatus(Req r) throws Exception {
        Account a = user(r);
        if (a == null) {
            return invalid();
        }
        int type = userType(a);
        String mobile = a.mobile == null ? "" : a.mobile;
        return ok("", m("uid", a.uid, "from", "", "nickname", a.account, "sex", "0", "headimgurl", "",
                "isbang", a.idcard != null ? "1" : "0",
                "realname", a.realname == null ? "" : a.realname, "realcard", a.idcard == null ? "" : a.idcard,
                "agestatus", type == 1 ? "" : type == 2 ? "0" : "1", "ischild", type >= 3 ? "1" : "0",
                "bindPhone", mobile, "loginMobile", mobile, "pwdPhone", mobile,
                "isetpass", a.password != null ? "1" : "0", "ismodify", "1", "islogin", mobile.isEmpty() ? "0" : "1", "ischeck", "0"));
    }

    /** 1 = no real name yet, 2 = adult, 3 = under 8, 4 = 8 to 15, 5 = 16 or 17 (also the pay-limit brackets). */
    static int userType(Account a) {
        if (a.idcard == null) {
            return 1;
        }
        int age = age(a.idcard);
        return age >= 18 ? 2 : age < 8 ? 3 : age < 16 ? 4 : 5;
    }

    static int age(String idcard) {
        String birth = idcard.length() == 18 ? idcard.substring(6, 14) : "19" + idcard.substring(6, 12);
        LocalDate b = LocalDate.parse(birth, DateTimeFormatter.BASIC_ISO_DATE);
        return java.time.Period.between(b, LocalDate.now()).getYears();
    }

    /** An 18-digit ID (with its check digit) or a 15-digit one, with a real birth date in the past. */
    static boolean validId(String id) {
        try {
            if (id.matches("\\d{15}")) {
                return !LocalDate.parse("19" + id.substring(6, 12), DateTimeFormatter.BASIC_ISO_DATE).isAfter(LocalDate.now());
            }
            if (!id.matches("\\d{17}[0-9Xx]")) {
                return false;
            }
            int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (id.charAt(i) - '0') * w[i];
            }
            if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(id.charAt(17))) {
                return false;
            }
            return !LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE).isAfter(LocalDate.now());
        } catch (Exception e) {
            return false;
        }
    }

    private Object verifyRealName(Req r) throws Exception {
        Account a = user(r);
        if (a == null) {
            return invalid();
        }
        if (a.idcard != null) {
            return fail("1", "该账号已完成实名认证");
        }
        String name = r.get("name").trim(), id = r.get("idNumber").trim().toUpperCase();
        if (!name.matches("[\\u4e00-\\u9fa5·]{2,15}")) {
            return fail("1", "请输入正确的姓名");
        }
        if (!validId(id)) {
            return fail("1", "请输入正确的身份证号");
        }
        a.realname = name;
        a.idcard = id;
        int type = userType(a);
        return ok("实名认证成功", m("status", type, "usertype", type, "scene", "2".equals(r.get("behavior_type")) ? "reg" : "login",
                "source", "sdk", "unsmz_limit_login", 0, "spec_limit", type >= 3 && !minorPlayTime() ? 1 : 0, "accum_limit", 0));
    }

    /** The clock of the minors' play time (a test may fix it). */
    public static java.time.Clock clock = java.time.Clock.systemDefaultZone();

    /** Minors may play on Friday, Saturday and Sunday from 20:00 to 21:00. */
    static boolean minorPlayTime() {
        LocalDateTime now = LocalDateTime.now(clock);
        DayOfWeek d = now.getDayOfWeek();
        return (d == DayOfWeek.FRIDAY || d == DayOfWeek.SATURDAY || d == DayOfWeek.SUNDAY) && now.getHour() == 20;
    }

    private Object fcmStatus(Req r) throws Exception {
        Account a = accounts.get(r.get("uid"));
        if (a == null) {
            return invalid();
        }
        int type = userType(a);
        int left = type == 1 ? (int) Math.max(0, TRIAL_MINUTES - (System.currentTimeMillis() - a.created) / 60000) : -1;
        return ok("", m("usertype", type, "onlineTimeMi", left, "unsmz_limit_login", 1,
                "spec_limit", type >= 3 && !minorPlayTime() ? 1 : 0, "accum_limit", type == 1 && left <= 0 ? 1 : 0));
    }

    /** Monthly pay limit by bracket: none under 8, 200 from 8 to 15, 400 at 16 and 17 (yuan). */
    static int monthlyLimit(int type) {
        return type == 3 ? 0 : type == 4 ? 200 : type == 5 ? 400 : -1;
    }

    private double paidThisMonth(Account a) {
        double sum = 0;
        LocalDate now = LocalDate.now();
        for (Order o : orders.values()) {
            if (o.paid && a.uid.equals(o.uid) && o.date.getMonth() == now.getMonth() && o.date.getYear() == now.getYear()) {
                sum += Double.parseDouble(o.money);
            }
        }
        return sum;
    }

    private Object surPayNum(Req r) throws Exception {
        Account a = user(r);
        if (a == null) {
            return invalid();
        }
        int limit = monthlyLimit(userType(a));
        String tips = limit < 0 ? "" : "本月剩余可充值金额" + (int) Math.max(0, limit - paidThisMonth(a)) + "元";
        return ok("", m("payTips", tips));
    }

    /**
     * Before a minor pays money: the code of the limit it breaks, as the pay-limit dialog reads it (in both
     * spec_limit and accum_limit): 1 = under 8, who may not pay; 2 / 3 = over the single payment allowed at 8 to 15
     * (50) / 16 and 17 (100); 4 / 5 = over what is left of the month's limit at 8 to 15 / 16 and 17; 0 = may pay.
     */
    private Object payLimit(Req r) throws Exception {
        Account a = user(r);
        if (a == null) {
            return invalid();
        }
        int limit = monthlyLimit(userType(a));
        int code = minorLimit(a, money(r));
        return ok("", m("spec_limit", code, "accum_limit", code,
                "remainingamount", limit < 0 ? "" : String.valueOf((int) Math.max(0, limit - paidThisMonth(a)))));
    }

    private int minorLimit(Account a, double money) {
        int type = userType(a);
        int limit = monthlyLimit(type);
        if (limit < 0) {
            return 0;
        }
        if (limit == 0) {
            return 1;
        }
        return money > (type == 4 ? 50 : 100) ? type - 2 : paidThisMonth(a) + money > limit ? type : 0;
    }

    /** The "money" parameter in yuan; -1 when it is not a number. */
    private static double money(Req r) {
        try {
            return Double.parseDouble(r.get("money"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private Object userMobile(Req r) throws Exception {
        Account a = account(r.get("account"));
        if (a == null) {
            return fail("1", "账号不存在");
        }
        if (a.mobile == null) {
            return fail("204", "该账号未绑定手机");
        }
        return ok("", m("mobile", a.mobile));
    }

    private Object authCode(Req r) throws Exception {
        Account a = account(r.get("account"));
        if (a == null || a.mobile == null || !checkCode(a.mobile, r.get("code"))) {
            return fail("1", "验证码错误");
        }
        resetAllowed.add(a.uid);
        return ok("验证成功", m("status", "0", "verifyId", issueVerifyId(a)));
    }

    private Object pwdSet(Req r) throws Exception {
        Account a = account(r.get("account"));
        if (a == null || !resetAllowed.remove(a.uid)) {
            return fail("1", "请先验证手机");
        }
        a.password = r.get("password");
        return ok("密码设置成功", m("status", "0"));
    }

    private Object verifyPwd(Req r) throws Exception {
        Account a = user(r);
        if (a == null) {
            return invalid();
        }
        if (a.password == null || !a.password.equals(r.get("password"))) {
            return fail("1", "密码错误");
        }
        return ok("验证成功", m("status", "0", "verifyId", issueVerifyId(a)));
    }

    private Object verifyCode(Req r) throws Exception {
        Account a = user(r);
        if (a == null) {
            return invalid();
        }
        String mobile = r.get("mobile").matches("1\\d{10}") ? r.get("mobile") : String.valueOf(a.mobile);
        if (!checkCode(mobile, r.get("verifyToken"))) {
            return fail("1", "验证码错误");
        }
        return ok("验证成功", m("status", "0", "verifyId", issueVerifyId(a)));
    }

    private boolean useVerifyId(Account a, String id) {
        return a.uid.equals(verifyIds.remove(id));
    }

    private Object pwdEdit(Req r) throws Exception {
        Account a = user(r);
        if (a == null) {
            return invalid();
        }
        if (!useVerifyId(a, r.get("verifyId"))) {
            return fail("1", "请先完成验证");
        }
        a.password = r.get("password");
        return ok("密码修改成功", m("status", "0", "access_token", a.token, "verifyId", ""));
    }

    private Object bindMobile(Req r) throws Exception {
        Account a = user(r);
        if (a == null) {
            return invalid();
        }
        String mobile = r.get("mobile");
        if (byMobile(mobile) != null) {
            return fail("1", "该手机号已绑定其他账号");
        }
        if (!checkCode(mobile, r.get("code"))) {
            return fail("1", "验证码错误");
        }
        a.mobile = mobile;
        return ok("绑定成功", m("status", "0", "islogin", "1", "verifyId", ""));
    }

    private Object changeMobile(Req r) throws Exception {
        Account a = user(r);
        if (a == null) {
            return invalid();
        }
        String mobile = r.get("mobile");
        if (!useVerifyId(a, r.get("verifyId"))) {
            return fail("1", "请先验证原手机号");
        }
        if (byMobile(mobile) != null) {
            return fail("1", "该手机号已绑定其他账号");
        }
        if (!checkCode(mobile, r.get("code"))) {
            return fail("1", "验证码错误");
        }
        a.mobile = mobile;
        return ok("换绑成功", m("status", "0", "islogin", "1", "verifyId", ""));
    }

    // ---- notices and gifts ----

    /** Agreement prompt: shown when the user agreed to an older version; "is_agree=yes" records the version. */
    private Object privacy(Req r) throws Exception {
        Account a = user(r);
        if (a == null) {
            return invalid();
        }
        String version = r.get("privacy_version");
        boolean show = a.privacyVersion != null && !version.isEmpty() && !version.equals(a.privacyVersion);
        if ("yes".equals(r.get("is_agree")) || a.privacyVersion == null) {
            a.privacyVersion = version;
        }
        return ok("", m("is_tan", show ? "1" : "0"));
    }

    private List<Map<String, Object>> giftCatalogue() throws Exception {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Object g : (List<?>) ((Map<?, ?>) data("gifts.json")).get("list")) {
            @SuppressWarnings("unchecked") Map<String, Object> gift = (Map<String, Object>) g;
            all.add(gift);
        }
        for (Map<String, Object> p : popups()) {
            if ("1".equals(p.get("type"))) {
                all.add(p);
            }
        }
        return all;
    }

    private List<Map<String, Object>> popups() throws Exception {
        if (popups == null) {
            popups = new ArrayList<>();
            for (Object g : (List<?>) ((Map<?, ?>) data("loginGift.json")).get("list")) {
                @SuppressWarnings("unchecked") Map<String, Object> popup = (Map<String, Object>) g;
                popups.add(popup);
            }
        }
        return popups;
    }

    private List<Map<String, Object>> notices() throws Exception {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> p : popups()) {
            if (!"1".equals(p.get("type"))) {
                list.add(p);
            }
        }
        return list;
    }

    private Map<String, Object> vipService() throws Exception {
        @SuppressWarnings("unchecked") Map<String, Object> config = (Map<String, Object>) data("vipService.json");
        config.putAll(vipOverrides);
        return config;
    }

    private static String giftId(Map<String, Object> g) {
        return String.valueOf(g.containsKey("giftId") ? g.get("giftId") : g.get("gift_cid"));
    }

    private boolean claimed(Account a, String giftId) {
        for (Map<String, Object> g : a.gifts) {
            if (giftId.equals(g.get("giftId"))) {
                return true;
            }
        }
        return false;
    }

    /** Red dot on the gift menu: some catalogue gift is not claimed yet. */
    private Object tips(Req r) throws Exception {
        Account a = user(r);
        if (a == null) {
            return invalid();
        }
        boolean open = false;
        for (Object g : (List<?>) ((Map<?, ?>) data("gifts.json")).get("list")) {
            @SuppressWarnings("unchecked") Map<String, Object> gift = (Map<String, Object>) g;
            open |= !claimed(a, giftId(gift));
        }
        return ok("", m("tips", open ? "1" : "0"));
    }

    private Object receiveGift(Req r) throws Exception {
        Account a = user(r);
        if (a == null) {
            return invalid();
        }
        String id = r.get("giftId");
        Map<String, Object> gift = null;
        for (Map<String, Object> g : giftCatalogue()) {
            if (id.equals(giftId(g))) {
                gift = g;
            }
        }
        if (gift == null) {
            return fail("1", "礼包不存在");
        }
        if (claimed(a, id)) {
            return fail("1", "您已领取过该礼包");
        }
        Object mobileOnly = gift.get("is_mobile_cdk");
        if (mobileOnly instanceof Number && ((Number) mobileOnly).intValue() == 1 && a.mobile == null) {
            return fail("1", "绑定手机后才能领取本礼包哦~");
        }
        String code = id.toUpperCase() + newId().substring(0, 8).toUpperCase();
        Object name = gift.containsKey("giftName") ? gift.get("giftName") : gift.get("title");
        a.gifts.add(m("giftId", id, "gameName", gift.get("gameName"), "giftName", name, "icon", gift.get("icon"), "giftContent", code));
        return ok("领取成功", m("status", 0, "giftContent", code));
    }

    // ---- pay ----

    private Object createOrder(Req r) throws Exception {
        Account a = user(r);
        if (a == null) {
            return invalid();
        }
        double money = money(r);
        if (money < 0) {
            return fail("1", "金额错误");
        }
        if (minorLimit(a, money) != 0) {
            return fail("1", "根据国家规定，当前充值金额超出未成年人充值限额");
        }
        Order o = new Order();
        o.orderId = "XY" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%06d", nextOrder++);
        o.uid = a.uid;
        o.money = r.get("money");
        o.productId = r.get("product_id");
        o.productName = r.get("product_name");
        o.serverId = r.get("server_id");
        o.serverName = r.get("server_name");
        o.roleId = r.get("role_id");
        o.roleName = r.get("role_name");
        o.roleLevel = r.get("role_level");
        o.cpOrderId = r.get("cp_order_id");
        o.callbackUrl = r.get("callback_url");
        o.extra1 = r.get("extra1");
        o.extra2 = r.get("extra2");
        orders.put(o.orderId, o);
        return ok("", orderJson(o));
    }

    private static Map<String, Object> orderJson(Order o) {
        return m("order_id", o.orderId, "cp_order_id", o.cpOrderId, "money", o.money, "product_name", o.productName, "status", o.paid ? "1" : "0");
    }

    private Object queryOrder(Req r) throws Exception {
        Order o = orders.get(r.get("order_id"));
        return o == null || !o.uid.equals(r.get("uid")) ? fail("1", "订单不存在") : ok("", orderJson(o));
    }

    /** Plain (unencrypted) reply: errNo "1" when the user has a paid order, with the total paid. */
    private Object payUser(Req r) {
        double sum = 0;
        for (Order o : orders.values()) {
            if (o.paid && o.uid.equals(r.get("uid"))) {
                sum += Double.parseDouble(o.money);
            }
        }
        return m("errNo", sum > 0 ? "1" : "0", "msg", "", "result", m("money", sum == Math.floor(sum) ? String.valueOf((long) sum) : String.valueOf(sum)));
    }

    /** A role of a user on a server, added when first reported; later reports update its name and level. */
    private Object role(Req r) {
        Role role = findRole(r.get("uid"), r.get("sid"), r.get("role_id"));
        if (role == null) {
            role = new Role();
            role.uid = r.get("uid");
            role.serverId = r.get("sid");
            role.roleId = r.get("role_id");
            roles.add(role);
        }
        role.zoneId = r.get("zone_id");
        role.roleName = r.get("role_name");
        if (r.p.containsKey("level")) {
            role.level = r.get("level");
        }
        return m();
    }

    private Object updateLevel(Req r) throws Exception {
        Role role = findRole(r.get("uid"), null, r.get("role_id"));
        if (role == null) {
            return fail("1", "no such role");
        }
        role.level = r.get("level");
        return ok("", m());
    }

    private Role findRole(String uid, String serverId, String roleId) {
        for (Role role : roles) {
            if (role.uid.equals(uid) && role.roleId.equals(roleId) && (serverId == null || role.serverId.equals(serverId))) {
                return role;
            }
        }
        return null;
    }

    /**
     * Channel login report (plain): the two unnamed values are the timestamp and the sign, which is the device
     * string encrypted with the timestamp. "is_reg" = "1" the first time a newly registered account is reported.
     */
    private Object loginReport(Req r) throws Exception {
        String a = "0";
        if (r.blanks.size() >= 2) {
            String plain = CipherUtils.decrypt(r.blanks.get(1), "", r.blanks.get(0));
            String head = plain == null ? "" : plain.replaceFirst("^uid=", "");
            Account best = null;
            for (Account acc : accounts.values()) {
                if (head.startsWith(acc.uid) && (best == null || acc.uid.length() > best.uid.length())) {
                    best = acc;
                }
            }
            if (best != null && best.registered && !best.reportedRegister) {
                best.reportedRegister = true;
                a = "1";
            }
        }
        return m("errNo", "0", "msg", "", "result", m("is_reg", a));
    }
}
