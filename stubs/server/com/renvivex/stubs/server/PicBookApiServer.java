/*
 * Serves fixed HTML pages, a generated PNG avatar and a JSON API from one MockWebServer. Its
 * dispatch method chooses a handler from the request method plus the path after API_PATH, parses
 * the body into a JsonObject (an empty one when the body is not a JSON object) and looks up the
 * caller by the "token" header. The phone-code, WeChat, password and pad-token logins all end in
 * login, which swaps the user's token in mUsersByToken, and they check SMS codes and picture
 * captchas through checkSmsCode and answerCaptcha. Users are made on first use of a phone number
 * by userByPhone, or ahead of time by addStudent and bindWeChat, and these synchronized methods
 * share the in-memory maps with dispatch under the instance's lock. baseUrl and hostAndPort read
 * the port mServer is bound to, so they give a usable address only after start has started the
 * server.
 */
package com.renvivex.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Stands in for the PicBook API server (https://{server IP}/api/picbook/main/, ConfigServerInfo.setServerIP) and
 * for the two web pages its welcome config names: the H5 main page and the user agreement.
 *
 * It listens on 127.0.0.1 at a free port over HTTPS, with a certificate for 127.0.0.1 made at start (okhttp-tls).
 * start() makes the run trust that certificate: it adds it to the JVM's default trust store
 * (javax.net.ssl.trustStore, keeping any certificate already there), which the app's OkHttp reads when it builds
 * its client; the app's own TLS checks stay as they are.
 *
 * Every API reply is the envelope {code, message, data} (data left out when there is none): 0 ok, 1001 unknown token (header "token"), 1000 a
 * malformed request, and the login codes of ErrorCode (3001 wrong password, 3010 picture captcha needed, 3011
 * wrong captcha, 3012 wrong SMS code, 3013 expired SMS code or unknown pad token, 3014 no such user).
 * Users, SMS codes, captchas, tokens and orders live in memory. An SMS code is printed on stdout (the SMS).
 */
public final class PicBookApiServer extends Dispatcher {

    public static final String API_PATH = "/api/picbook/main/";
    public static final String MAIN_PAGE_PATH = "/magi-mobile/pic-book-app";
    public static final String PROTOCOL_PAGE_PATH = "/protocol/user.html";

    private static final long SMS_CODE_LIFETIME_MS = 5 * 60 * 1000;
    private static final int PASSWORD_FAILURES_BEFORE_CAPTCHA = 3;
    private static final String[] BOY_NAMES = {"Xiaoming", "Doudou", "Leo", "Tiantian", "Max"};
    private static final String[] GIRL_NAMES = {"Xiaohong", "Niuniu", "Mia", "Lili", "Yoyo"};

    private final MockWebServer mServer = new MockWebServer();
    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, User> mUsersByPhone = new HashMap<>();
    private final Map<String, User> mUsersByAccount = new HashMap<>();
    private final Map<String, User> mUsersByWeChat = new HashMap<>();
    private final Map<String, User> mUsersByToken = new HashMap<>();
    private final Map<String, String> mPadTokens = new HashMap<>();
    private final Map<String, String[]> mSmsCodes = new HashMap<>();
    private final Map<String, Integer> mSmsRequests = new HashMap<>();
    private final Map<String, String> mCaptchas = new HashMap<>();
    private final Map<String, Integer> mPasswordFailures = new HashMap<>();
    private final Map<String, JsonObject> mOrders = new HashMap<>();
    private int mNextUserId = 1;

    private static final class User {
        int id;
        String uid;
        String tokenId;
        String phone;
        String username;
        String photoUrl;
        String accountType;
        String passwordMd5;
        String nickname;
        int sex;
        String birthday;
    }

    /** Starts a stand-in on 127.0.0.1 (free port) and makes the run trust its certificate. */
    public static PicBookApiServer start() throws Exception {
        PicBookApiServer api = new PicBookApiServer();
        HeldCertificate certificate = new HeldCertificate.Builder()
                .commonName("PicBook API stand-in")
                .addSubjectAlternativeName("127.0.0.1")
                .build();
        HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder()
                .heldCertificate(certificate)
                .build();
        api.mServer.useHttps(serverCertificates.sslSocketFactory(), false);
        api.mServer.setDispatcher(api);
        api.mServer.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        trustForThisRun(certificate, api.mServer.getPort());
        System.out.println("[PicBook API] listening on " + api.baseUrl());
        return api;
    }

    /**
     * Adds the certificate to the JVM's default trust store, keeping what is already trusted there, and makes
     * HttpsURLConnection's default socket factory again from that store.
     */
    static synchronized void trustForThisRun(HeldCertificate certificate, int port) throws Exception {
        String type = System.getProperty("javax.net.ssl.trustStoreType", KeyStore.getDefaultType());
        String password = System.getProperty("javax.net.ssl.trustStorePassword", "loopback");
        KeyStore store = KeyStore.getInstance(type);
        String current = System.getProperty("javax.net.ssl.trustStore");
        if (current != null && new File(current).isFile()) {
            try (InputStream in = new FileInputStream(current)) {
                store.load(in, password.toCharArray());
            }
        } else {
            store.load(null, null);
        }
        store.setCertificateEntry("picbook-api-" + port, certificate.certificate());
        File file = File.createTempFile("loopback-trust", ".store");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, password.toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStoreType", type);
        System.setProperty("javax.net.ssl.trustStorePassword", password);
        System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
        // HttpsURLConnection keeps the default socket factory it made first, from the trust store of that time
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init((KeyStore) null);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    /** "127.0.0.1:port", the value for ConfigServerInfo.setServerIP. */
    public String hostAndPort() {
        return "127.0.0.1:" + mServer.getPort();
    }

    /** https://127.0.0.1:port/ */
    public String baseUrl() {
        return "https://" + hostAndPort() + "/";
    }

    /** The last SMS code sent to the phone, or null. */
    public synchronized String smsCode(String phone) {
        String[] code = mSmsCodes.get(phone);
        return code == null ? null : code[0];
    }

    /** Adds a student account (the account login sends the password's MD5). */
    public synchronized void addStudent(String username, String password) {
        User user = newUser(null, "student-account");
        user.username = username;
        user.passwordMd5 = md5(password);
        mUsersByAccount.put(username, user);
    }

    /** Issues a pad token for a student account, as the pad's user service would. */
    public synchronized void addPadToken(String padToken, String username) {
        mPadTokens.put(padToken, username);
    }

    /** A WeChat account (known here by its auth code) already bound to the user of a phone number. */
    public synchronized void bindWeChat(String authCode, String phone) {
        mUsersByWeChat.put(authCode, userByPhone(phone));
    }

    public void close() throws Exception {
        mServer.shutdown();
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        String method = request.getMethod();
        if (path.equals(MAIN_PAGE_PATH)) {
            return page(mainPage());
        }
        if (path.equals(PROTOCOL_PAGE_PATH)) {
            return page("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>User agreement</title></head>"
                    + "<body><h1>User agreement</h1><p>Served by the PicBook API stand-in.</p></body></html>");
        }
        if (path.equals("/static/avatar.png")) {
            return new MockResponse().setHeader("Content-Type", "image/png")
                    .setBody(new okio.Buffer().write(png("8", new Color(0x4CAF50))));
        }
        if (!path.startsWith(API_PATH)) {
            return new MockResponse().setResponseCode(404);
        }
        String api = method + " " + path.substring(API_PATH.length());
        JsonObject body = parse(request.getBody().readUtf8());
        User caller = mUsersByToken.get(request.getHeader("token"));
        switch (api) {
            case "GET system/mobile/welcome/config": {
                JsonObject data = new JsonObject();
                data.addProperty("picbookUrl", baseUrl() + MAIN_PAGE_PATH.substring(1));
                data.addProperty("userProtocolUrl", baseUrl() + PROTOCOL_PAGE_PATH.substring(1));
                return ok(data);
            }
            case "POST system/mobile/config": {
                if (caller == null) return unknownToken();
                JsonObject data = new JsonObject();
                data.addProperty("uid", caller.uid);
                data.addProperty("serverTime", System.currentTimeMillis());
                return ok(data);
            }
            case "POST account/dynamic-code":
                return sendSmsCode(body);
            case "GET account/captcha":
                return newCaptcha();
            case "POST account/login/dynamic-code": {
                String phone = string(body, "phone");
                int check = checkSmsCode(phone, string(body, "dynamicCode"));
                if (check != 0) return error(check, check == 3012 ? "wrong code" : "code expired");
                return login(userByPhone(phone));
            }
            case "POST account/login/wechat":
                return weChatLogin(body);
            case "POST account/login/password":
                return passwordLogin(body);
            case "POST account/login/pad-token": {
                String username = mPadTokens.get(string(body, "token"));
                if (username == null || !mUsersByAccount.containsKey(username)) return error(3013, "pad token invalid");
                return login(mUsersByAccount.get(username));
            }
            case "POST account/logout": {
                if (caller == null) return unknownToken();
                mUsersByToken.remove(caller.tokenId);
                caller.tokenId = null;
                return ok(JsonNull.INSTANCE);
            }
            case "GET account/nickname/random": {
                if (caller == null) return unknownToken();
                String sex = url.queryParameter("sex");
                String[] names = "1".equals(sex) ? BOY_NAMES : "2".equals(sex) ? GIRL_NAMES : null;
                if (names == null) return error(1000, "sex must be 1 or 2");
                JsonObject data = new JsonObject();
                data.addProperty("nickname", names[mRandom.nextInt(names.length)]);
                return ok(data);
            }
            case "PUT account/user":
                return updateUser(caller, body);
            case "POST pay/order":
                return order(caller, body);
            default:
                return new MockResponse().setResponseCode(404).setBody(envelope(404, "no such api", JsonNull.INSTANCE));
        }
    }

    private MockResponse sendSmsCode(JsonObject body) {
        String phone = string(body, "phone");
        if (!"loginDynamicCode".equals(string(body, "type")) || phone == null || !phone.matches("^1\\d{10}$")) {
            return error(1000, "bad phone or type");
        }
        // From the second request for a phone on, a picture captcha must be answered.
        if (mSmsRequests.getOrDefault(phone, 0) > 0) {
            JsonElement captcha = body.get("captcha");
            if (captcha == null || !captcha.isJsonObject()) return error(3010, "picture captcha required");
            if (!answerCaptcha(string(captcha.getAsJsonObject(), "key"), string(captcha.getAsJsonObject(), "captcha"))) {
                return error(3011, "wrong picture captcha");
            }
        }
        mSmsRequests.merge(phone, 1, Integer::sum);
        String code = String.format("%06d", mRandom.nextInt(1000000));
        mSmsCodes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis() + SMS_CODE_LIFETIME_MS)});
        System.out.println("[PicBook API] SMS to " + phone + ": your login code is " + code);
        return ok(JsonNull.INSTANCE);
    }

    /** 0 when the code is the phone's current one (it is used up), 3012 when wrong, 3013 when none or expired. */
    private int checkSmsCode(String phone, String code) {
        String[] sent = phone == null ? null : mSmsCodes.get(phone);
        if (sent == null || System.currentTimeMillis() > Long.parseLong(sent[1])) return 3013;
        if (!sent[0].equals(code)) return 3012;
        mSmsCodes.remove(phone);
        return 0;
    }

    private MockResponse newCaptcha() {
        String answer = String.format("%04d", mRandom.nextInt(10000));
        String key = UUID.randomUUID().toString();
        mCaptchas.put(key, answer);
        JsonObject data = new JsonObject();
        data.addProperty("key", key);
        data.addProperty("captcha", Base64.getEncoder().encodeToString(png(answer, new Color(0x333333))));
        return ok(data);
    }

    /** A captcha answers once, right or wrong. */
    private boolean answerCaptcha(String key, String answer) {
        String expected = key == null ? null : mCaptchas.remove(key);
        return expected != null && expected.equalsIgnoreCase(answer == null ? "" : answer.trim());
    }

    private MockResponse weChatLogin(JsonObject body) {
        String authCode = string(body, "wechatAuthCode");
        if (authCode == null || authCode.trim().isEmpty()) return error(1000, "no auth code");
        User bound = mUsersByWeChat.get(authCode);
        if (bound != null) return login(bound);
        String phone = string(body, "phone");
        if (phone == null) return error(3014, "WeChat account not bound to a phone");
        int check = checkSmsCode(phone, string(body, "dynamicCode"));
        if (check != 0) return error(check, check == 3012 ? "wrong code" : "code expired");
        User user = userByPhone(phone);
        mUsersByWeChat.put(authCode, user);
        return login(user);
    }

    private MockResponse passwordLogin(JsonObject body) {
        String username = string(body, "username");
        User user = username == null ? null : mUsersByAccount.get(username);
        if (user == null) return error(3014, "no such user");
        if (mPasswordFailures.getOrDefault(username, 0) >= PASSWORD_FAILURES_BEFORE_CAPTCHA) {
            JsonElement captcha = body.get("captchaDto");
            if (captcha == null || !captcha.isJsonObject()) return error(3010, "picture captcha required");
            if (!answerCaptcha(string(captcha.getAsJsonObject(), "key"), string(captcha.getAsJsonObject(), "captcha"))) {
                return error(3011, "wrong picture captcha");
            }
        }
        String password = string(body, "password");
        if (password == null || !password.equalsIgnoreCase(user.passwordMd5)) {
            mPasswordFailures.merge(username, 1, Integer::sum);
            return error(3001, "wrong account or password");
        }
        mPasswordFailures.remove(username);
        return login(user);
    }

    private MockResponse updateUser(User caller, JsonObject body) {
        if (caller == null) return unknownToken();
        String nickname = string(body, "nickname");
        if (nickname != null && !nickname.trim().isEmpty()) {
            caller.nickname = nickname.trim();
            caller.username = caller.nickname;
        }
        if (body.has("sex") && !body.get("sex").isJsonNull()) caller.sex = body.get("sex").getAsInt();
        if (string(body, "birthday") != null) caller.birthday = string(body, "birthday");
        if (string(body, "photoUrl") != null) caller.photoUrl = string(body, "photoUrl");
        if (body.has("randomPhotoUrl") && !body.get("randomPhotoUrl").isJsonNull() && body.get("randomPhotoUrl").getAsBoolean()) {
            caller.photoUrl = baseUrl() + "static/avatar.png";
        }
        return ok(JsonNull.INSTANCE);
    }

    private MockResponse order(User caller, JsonObject body) {
        if (caller == null) return unknownToken();
        String productId = string(body, "productId");
        int payType = body.has("payType") ? body.get("payType").getAsInt() : 0;
        int price = body.has("price") ? body.get("price").getAsInt() : 0;
        if (productId == null || productId.isEmpty() || price <= 0 || payType != 1) {
            return error(1000, "bad order");
        }
        JsonObject pay = new JsonObject();
        pay.addProperty("appId", "wx-standin");
        pay.addProperty("nonceStr", new BigInteger(64, mRandom).toString(16));
        pay.addProperty("partnerId", "standin-partner");
        pay.addProperty("prepayId", "wx" + new BigInteger(96, mRandom).toString(16));
        pay.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        pay.addProperty("sign", md5(pay.toString()));
        JsonObject order = new JsonObject();
        order.addProperty("orderId", "PB" + (mOrders.size() + 1) + "-" + caller.uid);
        order.addProperty("productId", productId);
        order.add("orderInfo", pay);
        // Orders stay unpaid: nothing here takes a payment.
        mOrders.put(order.get("orderId").getAsString(), order);
        return ok(order);
    }

    private User userByPhone(String phone) {
        User user = mUsersByPhone.get(phone);
        if (user == null) {
            user = newUser(phone, "common-account");
            mUsersByPhone.put(phone, user);
        }
        return user;
    }

    private User newUser(String phone, String accountType) {
        User user = new User();
        user.id = mNextUserId++;
        user.uid = "u" + user.id + "-" + new BigInteger(32, mRandom).toString(16);
        user.phone = phone;
        user.accountType = accountType;
        return user;
    }

    /** A new login gets a new token; the user's earlier token is forgotten. */
    private MockResponse login(User user) {
        if (user.tokenId != null) mUsersByToken.remove(user.tokenId);
        user.tokenId = UUID.randomUUID().toString().replace("-", "");
        mUsersByToken.put(user.tokenId, user);
        JsonObject data = new JsonObject();
        data.addProperty("id", user.id);
        data.addProperty("uid", user.uid);
        data.addProperty("tokenId", user.tokenId);
        data.addProperty("phone", user.phone);
        data.addProperty("username", user.username);
        data.addProperty("photoUrl", user.photoUrl);
        data.addProperty("accountType", user.accountType);
        return ok(data);
    }

    private static MockResponse page(String html) {
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(html);
    }

    /** The H5 main page: asks the app which commands it takes, then for the token, and shows what came back. */
    private static String mainPage() {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>PicBook</title></head><body>\n"
                + "<h1>PicBook</h1><p id=\"status\">waiting for the app</p><p id=\"types\"></p><p id=\"account\"></p>\n"
                + "<script>\n"
                + "function show(id, text) { document.getElementById(id).textContent = text; }\n"
                + "window.setSupportCommonType = function (types) {\n"
                + "  show('types', 'commands: ' + types);\n"
                + "  care.commonCallback(JSON.stringify({type: 30005, extras: {}}));\n"
                + "};\n"
                + "window.appEventHandler = function (event) {\n"
                + "  if (typeof event === 'string') { event = JSON.parse(event); }\n"
                + "  show('status', 'event: ' + event.actionName);\n"
                + "  if (event.actionName === 'picBookGetTokenCallback') {\n"
                + "    show('account', (event.params.token ? 'logged in' : 'no token') + ', ' + event.params.loginAccount);\n"
                + "  }\n"
                + "};\n"
                + "if (window.care) { care.checkCommonType(); } else { show('status', 'no app bridge'); }\n"
                + "</script></body></html>\n";
    }

    /** A small PNG showing the digits in seven-segment strokes (no fonts needed). */
    private static byte[] png(String digits, Color ink) {
        int w = 22 * digits.length() + 8;
        BufferedImage image = new BufferedImage(w, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xF4F4E8));
        g.fillRect(0, 0, w, 40);
        g.setColor(ink);
        // Segments a..g as {x, y, width, height} in a 16 x 28 cell.
        int[][] seg = {{2, 0, 12, 3}, {13, 1, 3, 13}, {13, 14, 3, 13}, {2, 25, 12, 3}, {0, 14, 3, 13}, {0, 1, 3, 13}, {2, 12, 12, 3}};
        String[] lit = {"abcdef", "bc", "abdeg", "abcdg", "bcfg", "acdfg", "acdefg", "abc", "abcdefg", "abcdfg"};
        for (int i = 0; i < digits.length(); i++) {
            for (char s : lit[digits.charAt(i) - '0'].toCharArray()) {
                int[] r = seg[s - 'a'];
                g.fillRect(6 + 22 * i + r[0], 6 + r[1], r[2], r[3]);
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static JsonObject parse(String text) {
        try {
            JsonElement element = JsonParser.parseString(text);
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String envelope(int code, String message, JsonElement data) {
        JsonObject root = new JsonObject();
        root.addProperty("code", code);
        root.addProperty("message", message);
        // no "data" key when there is none: Gson cannot read a JSON null into a JsonObject-typed data
        if (!data.isJsonNull()) root.add("data", data);
        return root.toString();
    }

    private static MockResponse ok(JsonElement data) {
        return json(envelope(0, "ok", data));
    }

    private static MockResponse error(int code, String message) {
        return json(envelope(code, message, JsonNull.INSTANCE));
    }

    private static MockResponse unknownToken() {
        return error(1001, "unknown token");
    }

    private static MockResponse json(String text) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(text);
    }
}
