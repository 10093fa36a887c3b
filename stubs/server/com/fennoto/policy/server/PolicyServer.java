/*
 * Stand-in for the app's server (NOT the real one): a small HTTP server on loopback that answers the
 * JSON API the app calls (AppConfig *_URL, POST {"header": {token, channel, appSys, versionCode},
 * "data": {params}}) with {"code": 200, "msg": "ok", "data": ...}, or HTTP 4xx {"code": 4xx, "msg": ...}.
 * It keeps users, SMS codes and tokens in memory, and stands in for the SMS gateway: a sent code is
 * printed to this console ("SMS to <mobile>: <code>"). Home content comes from content.json beside it.
 * GET /download/policy.apk serves the update file, GET /img/<name> a small PNG.
 *
 * Seeded accounts (log in: send a code for the phone, read it here, log in with phone + code):
 *   13800000001  customer manager  userType "1", id "101" (scan-bind QR text "codeText=101" binds to it)
 *   13800000002  enterprise user   userType "2", id "102", verified, company set (exact match YES), not bound;
 *                                  the JVerification stand-in's default phone (operator token "op-13800000002")
 *   13800000003  service provider  userType "3", id "103", 5 open orders, order tip pending
 *   13800000004  enterprise user   userType "2", id "104", not verified (login opens the guide page), no company
 * A new phone registers as an enterprise user (userType "2", isVerify "0"). No WeChat id is bound at start.
 * Run: java -cp <test classpath> com.fennoto.policy.server.PolicyServer [port]   (port defaults to 8080)
 * Latest version: -Dpolicy.appVersion=<int> (default 1), -Dpolicy.appForced=Y|N, or the public fields.
 */
package com.fennoto.policy.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import javax.imageio.ImageIO;

public class PolicyServer {

    /** A user as USER_INFO_URL answers it (UserInfoBean.DataBean); transient fields stay server-side. */
    public static class User {
        public String id, nickname, contact, status = "1", username, mobile, isVerify = "0", name, openid,
                unionid, remark, tip, channel = "app", crtTime, uptTime, userType = "2", deleteFlg = "0", token,
                companyName, bind = "0", bindTip = "0";
        public transient String managerId, isTip = "0";
        public transient int openOrders, shareCount;
    }

    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** Every request received, as "path body". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** Latest version VERSION_URL answers; appVersion null = no version data ("data": null). */
    public volatile Integer appVersion = Integer.getInteger("policy.appVersion", 1);
    public volatile String appUrl, appNo = "policy", isTrue = System.getProperty("policy.appForced", "N"),
            updateinf = "1. 修复已知问题\n2. 优化使用体验", msgInf = "发现新版本";
    /** Bytes served at /download/policy.apk (the default appUrl). */
    public volatile byte[] apk = new byte[64 * 1024];

    private final Map<String, User> users = new LinkedHashMap<>(); // by mobile
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new SecureRandom();
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final JsonObject content;
    private final HttpServer server;
    private int nextId = 101;

    public PolicyServer(int port) {
        try (InputStream in = PolicyServer.class.getResourceAsStream("content.json")) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            content = JsonParser.parseString(text.replace("{base}", baseUrl())).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        User u = addUser("13800000001", "1");
        u.isVerify = "1";
        u.username = "张经理";
        u = addUser("13800000002", "2");
        u.isVerify = "1";
        u.companyName = "示例科技有限公司";
        u = addUser("13800000003", "3");
        u.isVerify = "1";
        u.companyName = "示例财税服务有限公司";
        u.openOrders = 5;
        u.isTip = "1";
        addUser("13800000004", "2");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The code last sent to that phone and not yet used, or null. */
    public synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    public synchronized User user(String mobile) {
        return users.get(mobile);
    }

    public synchronized User userById(String id) {
        for (User u : users.values()) {
            if (u.id.equals(id)) return u;
        }
        return null;
    }

    /** The user a token belongs to, or null. */
    public synchronized User userOfToken(String token) {
        return tokens.get(token);
    }

    /** Signs a known user in as TOKEN_URL would, answering token, channel, id, userType and isVerify. */
    public synchronized Map<String, Object> signIn(String mobile) {
        return session(users.get(mobile));
    }

    public synchronized void setLatestVersion(Integer appVersion, boolean forced) {
        this.appVersion = appVersion;
        this.isTrue = forced ? "Y" : "N";
    }

    private User addUser(String mobile, String userType) {
        User u = new User();
        u.id = String.valueOf(nextId++);
        u.mobile = u.contact = mobile;
        u.userType = userType;
        u.crtTime = u.uptTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        users.put(mobile, u);
        return u;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(path + " " + body);
        try {
            if ("GET".equals(ex.getRequestMethod())) {
                serveFile(ex, path);
                return;
            }
            JsonObject req = JsonParser.parseString(body).getAsJsonObject();
            JsonObject h = req.has("header") ? req.getAsJsonObject("header") : new JsonObject();
            JsonObject d = req.has("data") && req.get("data").isJsonObject() ? req.getAsJsonObject("data") : new JsonObject();
            Map<String, Object> reply;
            synchronized (this) {
                reply = api(path, h, d);
            }
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Fail f) {
            error(ex, f.code, f.getMessage());
        } catch (RuntimeException e) {
            error(ex, 400, "bad request: " + e);
        }
    }

    private Map<String, Object> api(String path, JsonObject h, JsonObject d) {
        switch (path) {
            case "/api/user/sendApplyCode": {
                String mobile = s(d, "mobile");
                if (mobile == null || !mobile.matches("1\\d{10}")) throw new Fail(400, "请输入正确的手机号码");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(mobile, code);
                System.out.println("SMS to " + mobile + ": " + code);
                return ok(null);
            }
            case "/api/user/token":
                if (s(d, "mobile") != null) {
                    checkCode(s(d, "mobile"), s(d, "code"));
                    return ok(session(userOf(s(d, "mobile"))));
                } else if (s(d, "loginToken") != null) {
                    String t = s(d, "loginToken");
                    if (!t.matches("op-1\\d{10}")) throw new Fail(400, "invalid operator token");
                    return ok(session(userOf(t.substring(3))));
                } else if (s(d, "unionId") != null) {
                    for (User u : users.values()) {
                        if (s(d, "unionId").equals(u.unionid)) return ok(session(u));
                    }
                    return ok(null);
                }
                throw new Fail(400, "mobile+code, loginToken or unionId required");
            case "/api/user/bindWechat": {
                String unionId = s(d, "unionId");
                if (unionId == null) throw new Fail(400, "unionId required");
                checkCode(s(d, "mobile"), s(d, "code"));
                for (User other : users.values()) {
                    if (unionId.equals(other.unionid)) other.unionid = null;
                }
                User u = userOf(s(d, "mobile"));
                u.unionid = unionId;
                if (s(d, "nickname") != null) u.nickname = s(d, "nickname");
                return ok(session(u));
            }
            case "/api/user/info":
                return ok(me(h, d));
            case "/api/user/logout":
                me(h, d);
                tokens.remove(token(h, d));
                return ok(null);
            case "/api/home/selectByIndex":
                return ok(content.get("index"));
            case "/api/home/productList": {
                JsonArray list = new JsonArray();
                for (JsonElement e : content.getAsJsonArray("products")) {
                    JsonObject p = e.getAsJsonObject();
                    if (p.get("typeId").getAsString().equals(s(d, "typeId"))
                            && (s(d, "pushStatus") == null || p.get("pushStatus").getAsString().equals(s(d, "pushStatus")))) {
                        list.add(p);
                    }
                }
                return ok(list);
            }
            case "/api/tender/newest": {
                List<JsonElement> list = new ArrayList<>();
                content.getAsJsonArray("tenders").forEach(list::add);
                list.sort((a, b) -> s(b.getAsJsonObject(), "release_date").compareTo(s(a.getAsJsonObject(), "release_date")));
                return ok(list);
            }
            case "/api/app/version": {
                Map<String, Object> v = null;
                if (appVersion != null) {
                    v = new LinkedHashMap<>();
                    v.put("id", 1);
                    v.put("appNo", appNo);
                    v.put("appSys", s(d, "appSys"));
                    v.put("appTyp", "1");
                    v.put("appUrl", appUrl != null ? appUrl : baseUrl() + "/download/policy.apk");
                    v.put("appVersion", appVersion);
                    v.put("updateinf", updateinf);
                    v.put("msgInf", msgInf);
                    v.put("isTrue", isTrue);
                }
                Map<String, Object> r = ok(v);
                r.put("status", "1");
                return r;
            }
            case "/api/manager/bind":
            case "/api/manager/bindShare": {
                User u = me(h, d);
                User manager = userById(s(d, "shareId"));
                if (manager == null || !"1".equals(manager.userType)) throw new Fail(404, "no such customer manager");
                u.managerId = manager.id;
                u.bind = "1";
                u.bindTip = "0";
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("managerId", manager.id);
                m.put("bind", u.bind);
                m.put("bindTip", u.bindTip);
                return ok(m);
            }
            case "/api/manager/closeBindTip":
                me(h, d).bindTip = "1";
                return ok(null);
            case "/api/policy/exactMatch": {
                User u = me(h, d);
                return ok(Collections.singletonMap("isDoMatch", u.companyName != null && !u.companyName.isEmpty() ? "YES" : "NO"));
            }
            case "/api/order/tip":
                return ok(Collections.singletonMap("isTip", me(h, d).isTip));
            case "/api/order/closeTip":
                me(h, d).isTip = "0";
                return ok(null);
            case "/api/order/parentStatusCount":
                return ok(Collections.singletonList(Collections.singletonMap("count", me(h, d).openOrders)));
            case "/api/share/updateCount": {
                User u = me(h, d);
                u.shareCount++;
                return ok(Collections.singletonMap("shareCount", u.shareCount));
            }
            default:
                throw new Fail(404, "no such api: " + path);
        }
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", 200);
        r.put("msg", "ok");
        r.put("data", data);
        return r;
    }

    private void checkCode(String mobile, String code) {
        if (mobile == null || code == null || !code.equals(codes.get(mobile))) throw new Fail(400, "验证码错误");
        codes.remove(mobile);
    }

    private User userOf(String mobile) {
        User u = users.get(mobile);
        return u != null ? u : addUser(mobile, "2");
    }

    private Map<String, Object> session(User u) {
        u.token = String.format("%016x%016x", random.nextLong(), random.nextLong());
        tokens.put(u.token, u);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("token", u.token);
        m.put("channel", u.channel);
        m.put("id", u.id);
        m.put("userType", u.userType);
        m.put("isVerify", u.isVerify);
        return m;
    }

    /** The header's token, else the one sent in data (USER_INFO_URL and UPDATE_SHARE_COUNT_URL send it). */
    private static String token(JsonObject h, JsonObject d) {
        String t = s(h, "token");
        return t != null && !t.isEmpty() ? t : s(d, "token");
    }

    private User me(JsonObject h, JsonObject d) {
        User u = tokens.get(token(h, d));
        if (u == null) throw new Fail(401, "请先登录");
        return u;
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        if (path.equals("/download/policy.apk")) {
            send(ex, 200, "application/vnd.android.package-archive", apk);
        } else if (path.startsWith("/img/")) {
            BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 64; i++) img.setRGB(i % 8, i / 8, path.hashCode());
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            send(ex, 200, "image/png", png.toByteArray());
        } else {
            error(ex, 404, "not found: " + path);
        }
    }

    private void error(HttpExchange ex, int code, String msg) throws IOException {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        r.put("msg", msg);
        send(ex, code, "application/json; charset=utf-8", gson.toJson(r).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) {
        PolicyServer server = new PolicyServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("Policy stand-in server at " + server.baseUrl()
                + " (run the app with -Dpolicy.server=" + server.baseUrl() + ")");
    }
}
