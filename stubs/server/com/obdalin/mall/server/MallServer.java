/*
 * Stand-in for the app's mall server (NetConstantValue.COMMONURI), which can't be had here. Written from
 * the app's own calls: each endpoint of NetConstantValue takes a JSON POST body signed as
 * SignUtils signs it and answers {"code":0,"msg":"…","data":…}; any other code is a failure whose msg the
 * app shows. State is in memory, seeded from stubs/server/mall-data.json (goods, banners, config, the latest
 * release and a demo account). Verification codes go to this server's log, which stands in for the SMS
 * gateway; payments are only recorded as pending, nothing is ever marked paid.
 *
 * MallServer.start(0) starts it on a free port; baseUrl() is what COMMONURI must be set to.
 */
package com.obdalin.mall.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.obdalin.mall.utils.SignUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs every POST endpoint and every GET resource while holding this instance's lock, so the maps,
 * counters and Account objects below change one request at a time and need no other locking.
 */
public final class MallServer {

    /** The data file, relative to the project root (Maven runs tests there); -Dmall.data overrides it. */
    public static final String DATA_FILE = "stubs/server/mall-data.json";

    /**
     * Milliseconds in a day; load uses it to place the seeded bill and order dates a whole number
     * of days from the start time.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /** A refused request: answered with this code and msg. */
    private static final class Refusal extends RuntimeException {
        /**
         * The value for the answer's "code" field. handle turns each Refusal into an HTTP 200
         * answer built with fail(code, msg), so a refusal reaches the app as ordinary JSON, not as
         * an HTTP error.
         */
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private interface Endpoint {
        /**
         * who comes from session: it is null when the request carries no customer_id, so each
         * endpoint that needs a login passes it through need first.
         */
        JsonObject answer(JsonObject req, Account who);
    }

    /**
     * One customer's state, shared by byMobile and byId. Endpoints change these objects in place,
     * so changes last as long as the server runs. creditLimit and the bill's amounts are whole fen
     * kept as strings.
     */
    private static final class Account {
        String customerId, mobile, password, token, creditLimit;
        JsonObject profile = new JsonObject();
        JsonArray cards = new JsonArray();
        /**
         * The current order or bill, null when the account has none; moveOn is the only code that
         * changes its order_status, from "2" to "3".
         */
        JsonObject bill;
        /** When the bill's count-down ends (ms). */
        long countEndsAt;
        /** The bill's prompt frame is still due in this session. */
        boolean billFrameDue;
        /**
         * Past orders. order() hands out these elements themselves, not copies, so refund's change
         * to one persists.
         */
        JsonArray orders = new JsonArray();
    }

    private static final class Code {
        final String code;
        /**
         * Absolute expiry time in milliseconds since the epoch.
         */
        final long expiresAt;

        Code(String code, long expiresAt) {
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    private final HttpServer http;
    private final String baseUrl;
    /**
     * The data file after each {base} was replaced by baseUrl. Endpoints deep-copy parts of it
     * before putting them into an answer.
     */
    private final JsonObject data;
    /**
     * Keys are request paths without their leading slash, because handle strips it before the
     * lookup.
     */
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    /**
     * Both maps hold the same Account objects, and addAccount puts each account into both.
     */
    private final Map<String, Account> byMobile = new HashMap<>();
    private final Map<String, Account> byId = new HashMap<>();
    /** Verification codes by mobile + "/" + type. */
    private final Map<String, Code> codes = new HashMap<>();
    /** Pending repayments (never paid) by order_id. */
    private final Map<String, JsonObject> repayments = new HashMap<>();
    private final List<String> log = new ArrayList<>();
    /**
     * Source of verification codes, session tokens and nonces.
     */
    private final SecureRandom random = new SecureRandom();
    /**
     * The id the next registered account gets; addAccount keeps it above every id it has seen.
     */
    private int nextCustomerId = 10001;
    /**
     * Appended to repayment order ids, so two repayments made in the same second get different
     * ids.
     */
    private int seq;

    private MallServer(int port, File dataFile) throws IOException {
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        try {
            // a bad data file fails here, before the port is taken
            for (JsonElement e : JsonParser.parseString(text).getAsJsonObject().getAsJsonArray("accounts")) {
                // This first pass only validates. The accounts built here are dropped and
                // addAccount is not called, so nothing is registered and no port is bound if the
                // file is bad.
                load(e.getAsJsonObject());
            }
        } catch (RuntimeException e) {
            throw new IOException("bad data file " + dataFile + ": " + e, e);
        }
        // Binds to the loopback name only. With port 0 the system picks the port, and baseUrl
        // reads the real port back from the bound address.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), port), 0);
        baseUrl = "http://localhost:" + http.getAddress().getPort() + "/";
        // The text is parsed a second time because each {base} needs the final URL, which is known
        // only after binding.
        data = JsonParser.parseString(text.replace("{base}", baseUrl)).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            // The real load. Its bill and order dates are counted from this moment.
            addAccount(load(e.getAsJsonObject()));
        }
        route();
        // One context for "/" sends every path to handle, which dispatches by itself.
        http.createContext("/", this::handle);
        http.start();
        log("mall stand-in server at " + baseUrl + " with " + dataFile);
    }

    /** Starts the server on the port (0 = a free one). */
    public static MallServer start(int port) {
        try {
            return new MallServer(port, new File(System.getProperty("mall.data", DATA_FILE)));
        } catch (IOException e) {
            throw new IllegalStateException("mall stand-in server did not start: " + e, e);
        }
    }

    /** "http://localhost:PORT/", the value for NetConstantValue.COMMONURI. */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
    }

    /** The lines this server wrote, its SMS gateway stand-in's messages among them. */
    public synchronized List<String> log() {
        // Returns a copy, so a caller can read it while later requests keep appending.
        return new ArrayList<>(log);
    }

    private synchronized void log(String line) {
        log.add(line);
        System.out.println("[mall-server] " + line);
    }

    public static void main(String[] args) {
        // Uses the first argument as the port, or 8080 when there is none. An argument that is not
        // a number throws before anything starts.
        MallServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Mall stand-in server running at " + server.baseUrl());
    }

    // ---------------------------------------------------------------- HTTP

    private void route() {
        endpoints.put("Home/User/isRegister", this::isRegister);
        endpoints.put("Home/User/getVerifyCode", this::getVerifyCode);
        endpoints.put("Home/User/resetPassword", this::resetPassword);
        endpoints.put("Home/User/login", this::login);
        endpoints.put("Home/UserCenter/getSelfInfo", this::getSelfInfo);
        endpoints.put("Home/UserCenter/saveSelfInfo", this::saveSelfInfo);
        endpoints.put("Home/UserCenter/getUserAddress", this::getUserAddress);
        endpoints.put("Home/UserCenter/saveIdCardInformationV2", this::saveIdCardInformation);
        endpoints.put("Home/UserCenter/getAuthList", this::getAuthList);
        // ID-card recognition is an outside service no stand-in can do (and the app reaches it only
        // behind the ID-card licence): it refuses, and the app's manual input path remains
        endpoints.put("Home/UserCenter/idCardOcr", (req, who) -> {
            throw new Refusal(1, "身份证识别服务不可用，请手动填写身份证信息");
        });
        endpoints.put("Home/Mall/getHomeData", this::getHomeData);
        endpoints.put("Home/Mall/getProductConfig", this::getProductConfig);
        endpoints.put("Home/Bill/getBillData", this::getBillData);
        endpoints.put("Home/Bill/getWithdrawalsBill", this::getWithdrawalsBill);
        endpoints.put("Home/Index/appInit", this::appInit);
        endpoints.put("Home/Index/checkUpgrade", this::checkUpgrade);
        endpoints.put("Home/Index/getConfig", (req, who) -> ok("成功", data.getAsJsonObject("config").deepCopy()));
        endpoints.put("Home/Bank/getBindBankList", this::getBindBankList);
        endpoints.put("Home/Pay/payChannelSwitch",
                (req, who) -> ok("成功", data.getAsJsonObject("pay_channel_switch").deepCopy()));
        endpoints.put("Home/Pay/repayment", this::repayment);
        endpoints.put("Home/Pay/getWeChatOrder", this::getWeChatOrder);
        endpoints.put("Home/Order/getRefundInfo", this::getRefundInfo);
        endpoints.put("Home/Order/getThirdPro", this::getThirdPro);
        endpoints.put("Home/Order/refund", this::refund);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // Dropping the leading slash makes the path match the route keys.
            String path = ex.getRequestURI().getPath().substring(1);
            // The body is read in full before dispatch, whatever the method.
            byte[] body = readAll(ex.getRequestBody());
            Endpoint endpoint = endpoints.get(path);
            // Only POST reaches an endpoint. A GET to an endpoint path falls through to get, which
            // answers 404 unless the path is one of its own resources.
            if (endpoint != null && "POST".equals(ex.getRequestMethod())) {
                JsonObject answer;
                synchronized (this) {
                    try {
                        JsonObject req = parseBody(body);
                        // The signature is checked before the session, so a badly signed request
                        // gets 1001 even when its token is stale.
                        checkSign(req);
                        answer = endpoint.answer(req, session(req));
                    } catch (Refusal r) {
                        // Only a Refusal becomes a JSON answer. Any other exception leaves the
                        // lock and goes to the outer catch.
                        answer = fail(r.code, r.getMessage());
                    }
                    log("POST " + path + " -> " + answer.get("code") + " " + answer.get("msg").getAsString());
                }
                // The answer is sent after the lock is released.
                send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if ("GET".equals(ex.getRequestMethod())) {
                get(ex, path);
            } else {
                send(ex, 404, "text/plain; charset=utf-8", ("no such endpoint: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            // Any other runtime failure, such as a malformed data-file value or a non-numeric
            // amount, gives an HTTP 500 with the exception text.
            log("error: " + e);
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /**
     * Checks its resources in a fixed order: upload token, release package, generated picture,
     * then the payment page of a recorded repayment. Any other path gets 404.
     */
    private synchronized void get(HttpExchange ex, String path) throws IOException {
        String type;
        byte[] bytes;
        JsonObject release = data.getAsJsonObject("release");
        if (path.equals("Home/UserCenter/getUpTk")) {
            JsonObject answer = new JsonObject();
            // The answer is only {"data": token}, with no code or msg, unlike the POST answers.
            answer.addProperty("data", uploadToken());
            log("GET " + path + " -> upload token");
            type = "application/json; charset=utf-8";
            bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        } else if (path.equals(str(release, "download_path"))) {
            log("GET " + path + " -> release " + str(release, "version"));
            type = "application/vnd.android.package-archive";
            bytes = ("Stand-in release package " + str(release, "version") + " of the mall app\n")
                    .getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("img/") && path.endsWith(".png")) {
            type = "image/png";
            bytes = picture(path);
        } else if (path.equals("pay/alipay.html") && repayments.containsKey(query(ex, "order_id"))) {
            JsonObject r = repayments.get(query(ex, "order_id"));
            type = "text/html; charset=utf-8";
            bytes = ("<html><head><meta charset=\"utf-8\"><title>支付</title></head><body>"
                    + "<h3>在线支付（支付服务替身）</h3><p>订单 " + str(r, "order_id") + "</p><p>金额 "
                    + yuan(str(r, "amount")) + " 元</p><p>状态：待支付。此替身不收款，订单不会变为已支付。</p>"
                    + "</body></html>").getBytes(StandardCharsets.UTF_8);
        } else {
            send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            // Returns early so the 404 is not followed by a second send.
            return;
        }
        send(ex, 200, type, bytes);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // The exact length can be given because the whole body is already in memory.
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // read returns -1 at the end of the stream; it returns 0 only for an empty buffer, which
        // this loop never passes.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Returns the first key=value pair for key, raw and not URL-decoded. The order ids this server
     * makes are digits only, so they need no decoding.
     */
    private static String query(HttpExchange ex, String key) {
        String q = ex.getRequestURI().getQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                // The "=" in the prefix keeps a pair such as "order_idx=5" from matching
                // "order_id".
                if (pair.startsWith(key + "=")) {
                    return pair.substring(key.length() + 1);
                }
            }
        }
        return "";
    }

    private static JsonObject parseBody(byte[] body) {
        try {
            // A body that is not a JSON object gives Refusal 1000.
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Refusal(1000, "请求格式错误");
        }
    }

    private static JsonObject ok(String msg, JsonElement data) {
        // A success is a fail with code 0, so both kinds of answer share the code and msg shape.
        JsonObject o = fail(0, msg);
        // With null data the "data" key is left out entirely; "data": null is never written.
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    private static JsonObject fail(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    // ---------------------------------------------------------------- signature and session

    /** Recomputes SignUtils.signJsonNotContainList's sign over the body as received. */
    private static void checkSign(JsonObject req) {
        String sign = str(req, "sign");
        // A missing sign reads as "" through str and is refused without computing a digest.
        if (sign.isEmpty() || !sign.equals(sign(req))) {
            throw new Refusal(1001, "签名错误");
        }
    }

    /** All keys but "sign", array values left out, sorted; key=value joined by "&", then "&key=" + APP_KEY; MD5 hex. */
    static String sign(JsonObject req) {
        // Example: {"b":2.0,"a":"x","ids":[1],"sign":"…"} gives "a=x&b=2&key=" + APP_KEY before
        // hashing. ids is left out because it is an array, and 2.0 is written as 2.
        List<String> keys = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : req.entrySet()) {
            if (!e.getKey().equals("sign") && !e.getValue().isJsonArray()) {
                keys.add(e.getKey());
            }
        }
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            // Top-level strings go in unquoted; an object value is written as quoted JSON text.
            sb.append(key).append('=').append(asOrgJson(req.get(key), true)).append('&');
        }
        sb.append("key=").append(SignUtils.APP_KEY);
        return md5(sb.toString());
    }

    /** A value as org.json's toString renders it: top-level strings raw, integral numbers as integers. */
    private static String asOrgJson(JsonElement e, boolean top) {
        // A JSON null is written as null, so a null-valued key signs as "key=null".
        if (e == null || e.isJsonNull()) {
            return "null";
        }
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isNumber()) {
                BigDecimal d = p.getAsBigDecimal();
                // Zero is tested first, so 0.00 gives "0". Other integral values give integer
                // digits (5.0 gives "5", 1E+2 gives "100"). Fractions go through double, so 2.50
                // gives "2.5".
                return d.signum() == 0 || d.stripTrailingZeros().scale() <= 0
                        ? d.toBigInteger().toString() : Double.toString(d.doubleValue());
            }
            // A string is quoted only inside an array or object. Booleans come out as true or
            // false through getAsString.
            return p.isString() && !top ? quote(p.getAsString()) : p.getAsString();
        }
        StringBuilder sb = new StringBuilder();
        if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                sb.append(sb.length() == 0 ? "" : ",").append(asOrgJson(item, false));
            }
            return "[" + sb + "]";
        }
        // Members keep the order in which they were received; only the top-level keys are sorted,
        // by sign.
        for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
            sb.append(sb.length() == 0 ? "" : ",").append(quote(m.getKey())).append(':')
                    .append(asOrgJson(m.getValue(), false));
        }
        return "{" + sb + "}";
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': case '\\': case '/': sb.append('\\').append(c); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\f': sb.append("\\f"); break;
                default: sb.append(c <= 0x1f ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
        }
        return sb.append('"').toString();
    }

    /** The customer a request names (null when it names none); it must carry that customer's token. */
    private Account session(JsonObject req) {
        // A request without customer_id is anonymous. Endpoints that need a login refuse it
        // through need.
        String id = str(req, "customer_id");
        if (id.isEmpty()) {
            return null;
        }
        Account a = byId.get(id);
        // token is null until the account logs in during this run, so seeded accounts must log in
        // first. Each login replaces the token, which ends any earlier session of that account.
        if (a == null || a.token == null || !a.token.equals(str(req, "token"))) {
            throw new Refusal(1002, "登录已失效，请重新登录");
        }
        return a;
    }

    private static Account need(Account who) {
        if (who == null) {
            throw new Refusal(1002, "请先登录");
        }
        return who;
    }

    // ---------------------------------------------------------------- accounts

    private JsonObject isRegister(JsonObject req, Account who) {
        JsonObject d = new JsonObject();
        // mobile() validates first, so a malformed number is refused instead of answered with 0.
        d.addProperty("status", byMobile.containsKey(mobile(req)) ? 1 : 0);
        return ok("成功", d);
    }

    private JsonObject getVerifyCode(JsonObject req, Account who) {
        String mobile = mobile(req);
        String type = str(req, "type");
        if (type.isEmpty()) {
            throw new Refusal(1, "验证码类型错误");
        }
        // type "1" registers a new mobile; every other type is for a registered one
        if ("1".equals(type) == byMobile.containsKey(mobile)) {
            throw new Refusal(1, "1".equals(type) ? "该手机号已注册" : "该手机号未注册");
        }
        // The TTL is in seconds and comes from the data file; if the key is missing the request
        // fails with a 500.
        long ttl = data.get("verify_code_ttl_seconds").getAsLong();
        // nextInt gives 0 to 999999, padded to six digits, so 42 becomes "000042".
        String code = String.format("%06d", random.nextInt(1000000));
        // A new code replaces any earlier one for the same mobile and type.
        codes.put(mobile + "/" + type, new Code(code, System.currentTimeMillis() + ttl * 1000));
        // ttl / 60 is integer division, so 90 seconds is announced as 1 minute.
        log("SMS to " + mobile + " (type " + type + "): 您的验证码是 " + code + "，" + ttl / 60 + " 分钟内有效");
        return ok("验证码已发送", null);
    }

    /** type "1" registers with the code of GetVerifyCode type "1"; type "2" resets with the code of type "5". */
    private JsonObject resetPassword(JsonObject req, Account who) {
        String mobile = mobile(req);
        String type = str(req, "type");
        String password = str(req, "password");
        String codeKey = mobile + "/" + ("1".equals(type) ? "1" : "5");
        if (!"1".equals(type) && !"2".equals(type)) {
            throw new Refusal(1, "操作类型错误");
        }
        // The length must be 6 to 18 inclusive; the characters are not checked.
        if (password.length() < 6 || password.length() > 18) {
            throw new Refusal(1, "请输入6~18位密码");
        }
        Code code = codes.get(codeKey);
        if (code == null || System.currentTimeMillis() > code.expiresAt) {
            // The expired code is removed, so every later attempt also finds no code until a new
            // one is requested.
            codes.remove(codeKey);
            throw new Refusal(1, "验证码已失效，请重新获取");
        }
        // A wrong code leaves the stored code in place, so the user can retry until it expires.
        if (!code.code.equals(str(req, "verify_code"))) {
            throw new Refusal(1, "验证码错误");
        }
        Account a = byMobile.get(mobile);
        // Registration (type "1") needs an unknown mobile and a reset (type "2") needs a
        // registered one. This is checked after the code is matched but before the code is used
        // up.
        if ("1".equals(type) != (a == null)) {
            throw new Refusal(1, a == null ? "该手机号未注册" : "该手机号已注册");
        }
        // The code is used up only on success, so one code allows one change.
        codes.remove(codeKey);
        if (a == null) {
            a = new Account();
            // The next free id. addAccount then moves nextCustomerId past it.
            a.customerId = String.valueOf(nextCustomerId);
            a.mobile = mobile;
            // A new account gets the data file's starting limit and no profile, cards, bill or
            // orders.
            a.creditLimit = str(data, "new_account_limit");
            addAccount(a);
            log("registered " + mobile + " as customer " + a.customerId);
        } else {
            log("password reset for " + mobile);
        }
        // The password is stored as plain text, and login compares it exactly.
        a.password = password;
        return ok("1".equals(type) ? "注册成功" : "密码设置成功", null);
    }

    private JsonObject login(JsonObject req, Account who) {
        Account a = byMobile.get(mobile(req));
        if (a == null) {
            throw new Refusal(1, "该手机号未注册");
        }
        if (!a.password.equals(str(req, "password"))) {
            throw new Refusal(1, "手机号或密码错误");
        }
        // 16 random bytes, written as 32 hex characters.
        a.token = hex(16);
        // Makes the one-time bill frame due again for this login.
        a.billFrameDue = true;
        JsonObject d = new JsonObject();
        d.addProperty("token", a.token);
        d.addProperty("customer_id", a.customerId);
        // Gives "" until a qualified saveIdCardInformationV2 call has stored a name.
        d.addProperty("user_name", str(a.profile, "real_name"));
        d.addProperty("id_card_num", str(a.profile, "id_num"));
        d.addProperty("user_mobile", a.mobile);
        d.addProperty("face_pass_score", str(data, "face_pass_score"));
        return ok("登录成功", d);
    }

    // ---------------------------------------------------------------- profile

    private JsonObject getSelfInfo(JsonObject req, Account who) {
        JsonObject d = need(who).profile.deepCopy();
        // The listed keys are always present, "" when unset, and a stored number comes back as a
        // string through str.
        for (String key : new String[]{"qq_num", "user_big_address", "user_address", "company_name",
                "company_phone", "company_big_address", "company_address", "font_img_url"}) {
            d.addProperty(key, str(who.profile, key));
        }
        // Only a qualified ID check stores id_num, and saveSelfInfo cannot, so this reflects that
        // check.
        boolean verified = !str(who.profile, "id_num").isEmpty();
        d.addProperty("id_status", verified ? "1" : "0");
        d.addProperty("alert_msg", verified ? "" : "请先完成身份认证");
        return ok("成功", d);
    }

    /** Keeps every field sent, except the ID record, which only saveIdCardInformationV2 writes. */
    private JsonObject saveSelfInfo(JsonObject req, Account who) {
        need(who);
        for (Map.Entry<String, JsonElement> e : req.entrySet()) {
            String k = e.getKey();
            // The session and signing keys and the two ID fields are skipped. Every other key, a
            // new one included, is added or replaced in the profile.
            if (!k.equals("sign") && !k.equals("token") && !k.equals("timestamp") && !k.equals("customer_id")
                    && !k.equals("id_num") && !k.equals("real_name")) {
                who.profile.add(k, e.getValue().deepCopy());
            }
        }
        return ok("保存成功", null);
    }

    private JsonObject getUserAddress(JsonObject req, Account who) {
        JsonObject d = new JsonObject();
        for (String key : new String[]{"user_name", "user_mobile", "user_address"}) {
            // need runs on each pass, so an anonymous request is refused before the first key.
            d.addProperty(key, str(need(who).profile, key));
        }
        return ok("成功", d);
    }

    private JsonObject saveIdCardInformation(JsonObject req, Account who) {
        need(who);
        String name = str(req, "real_name").trim();
        // Upper-casing lets a trailing lowercase x pass the check.
        String idNum = str(req, "id_num").trim().toUpperCase();
        // Checks run in order and the first failure wins: empty name, then format, then check
        // digit. checkDigit runs only after the format matched, so all 17 leading characters are
        // digits.
        String reason = name.isEmpty() ? "姓名不能为空"
                : !idNum.matches("\\d{17}[0-9X]") ? "身份证号码格式不正确"
                : idNum.charAt(17) != checkDigit(idNum) ? "身份证号码校验失败，请核对" : "";
        JsonObject d = new JsonObject();
        // The answer code is 0 whether or not the ID qualified; the result is in qualified and
        // reason.
        d.addProperty("qualified", reason.isEmpty() ? "1" : "0");
        d.addProperty("reason", reason);
        if (reason.isEmpty()) {
            // Stored only when qualified; a key missing from the request is stored as "".
            for (String key : new String[]{"gender", "nation", "birthday", "birthplace", "sign_organ",
                    "valid_period", "font_img_url", "back_img_url"}) {
                who.profile.addProperty(key, str(req, key));
            }
            who.profile.addProperty("real_name", name);
            who.profile.addProperty("id_num", idNum);
        }
        log("ID check for customer " + who.customerId + ": " + (reason.isEmpty() ? "qualified" : reason));
        return ok("成功", d);
    }

    /** GB 11643 check digit of an 18-character ID number. */
    static char checkDigit(String idNum) {
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idNum.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11);
    }

    private JsonObject getAuthList(JsonObject req, Account who) {
        JsonArray items = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("auth_items")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            boolean done = who != null;
            // needs is removed from the copy, so the app never sees it. For an anonymous request
            // done starts false, and && skips the right side, so who is never dereferenced.
            for (JsonElement need : item.remove("needs").getAsJsonArray()) {
                // "bank_card" needs at least one bound card; any other name needs a non-empty
                // profile field of that name. An item with an empty needs list is done for any
                // logged-in customer.
                done = done && (need.getAsString().equals("bank_card") ? who.cards.size() > 0
                        : !str(who.profile, need.getAsString()).isEmpty());
            }
            item.addProperty("status", done ? "1" : "0");
            items.add(item);
        }
        JsonObject answer = ok("成功", null);
        // Both lists sit at the top level beside code and msg, not under data.
        answer.add("basics_datas", items);
        answer.add("optional_datas", data.get("auth_optional"));
        return answer;
    }

    // ---------------------------------------------------------------- home and bills

    private JsonObject getHomeData(JsonObject req, Account who) {
        JsonObject home = data.getAsJsonObject("home");
        JsonObject init = new JsonObject();
        init.add("commodity", home.get("commodity").deepCopy());
        init.add("banner", home.get("banner").deepCopy());
        // The quota left, in fen, as a string; "0" when anonymous.
        init.addProperty("ava_amount", who == null ? "0" : String.valueOf(available(who)));
        init.addProperty("show_msg", str(home, "show_msg"));
        JsonObject d = billData(who);
        d.add("init_data", init);
        d.add("fb_data", home.get("fb_data").deepCopy());
        if (who != null && str(who.profile, "id_num").isEmpty()) {
            // add replaces billData's closed frame, so a logged-in customer with no stored ID
            // number gets the unverified frame in every home answer.
            d.add("showFrame", home.getAsJsonObject("frames").get("unverified").deepCopy());
        }
        return ok("成功", d);
    }

    /** The data file's bills.frames entry for the bill's order_status comes with the first bills answer of a session. */
    private JsonObject getBillData(JsonObject req, Account who) {
        JsonObject d = billData(who);
        JsonObject frames = data.getAsJsonObject("bills").getAsJsonObject("frames");
        String status = d.get("order_status").getAsString();
        // When the status has no frame, the flag stays set, and a frame can still come once the
        // bill reaches a status that has one. An anonymous request never gets a frame.
        if (who != null && who.billFrameDue && frames.has(status)) {
            d.add("showFrame", frames.get(status).deepCopy());
            // Cleared so that the later bills answers of this login carry the closed frame.
            who.billFrameDue = false;
        }
        return ok("成功", d);
    }

    /** order_status ("0" without an order), order_data with the seconds left to count down, and a closed showFrame. */
    private JsonObject billData(Account who) {
        JsonObject d = new JsonObject();
        JsonObject order = new JsonObject();
        order.add("contents", new JsonArray());
        order.add("commodity", new JsonObject());
        if (who != null && who.bill != null) {
            // The status is advanced before copying, so the status and count_time agree.
            moveOn(who);
            order = who.bill.deepCopy();
            // order_status is removed from the copy because it is given at the top level.
            order.remove("order_status");
            // Seconds left, rounded up and never below 0. 1500 ms left gives (1500 + 999) / 1000 =
            // 2, and 500 ms past the end gives 499 / 1000 = 0.
            order.addProperty("count_time", String.valueOf(Math.max(0, (who.countEndsAt - System.currentTimeMillis() + 999) / 1000)));
            // daichao_info is moved from the order to the top level of the answer.
            if (order.has("daichao_info")) {
                d.add("daichao_info", order.remove("daichao_info"));
            }
        }
        d.addProperty("order_status", who == null || who.bill == null ? "0" : str(who.bill, "order_status"));
        d.add("order_data", order);
        JsonObject frame = new JsonObject();
        frame.addProperty("show", 0);
        d.add("showFrame", frame);
        return d;
    }

    private JsonObject getWithdrawalsBill(JsonObject req, Account who) {
        JsonObject answer = ok("成功", null);
        JsonObject unpaid = unpaidBill(need(who));
        // Type "2" with the consume id while a bill is in repayment. Type "1" otherwise, including
        // while the bill is still in delivery.
        answer.addProperty("type", unpaid != null ? "2" : "1");
        if (unpaid != null) {
            JsonObject small = new JsonObject();
            small.addProperty("consume_id", str(unpaid, "consume_id"));
            answer.add("data_small", small);
        }
        return answer;
    }

    /** An order in delivery (order_status "2") is a bill to repay ("3") once its count-down has ended. */
    private static void moveOn(Account who) {
        // There is no timer. The status changes only when a call reads the bill after the
        // count-down has ended, and any status other than "2" is left as it is.
        if (who.bill != null && "2".equals(str(who.bill, "order_status")) && System.currentTimeMillis() >= who.countEndsAt) {
            who.bill.addProperty("order_status", "3");
        }
    }

    /** The consume still to be repaid (a bill in repayment, order_status "3"), or null. */
    private static JsonObject unpaidBill(Account who) {
        moveOn(who);
        // Returns the live bill, not a copy.
        return who.bill != null && "3".equals(str(who.bill, "order_status")) ? who.bill : null;
    }

    /** Quota left: the credit limit less the unpaid consume, in fen. */
    private static long available(Account who) {
        JsonObject unpaid = unpaidBill(who);
        // Only a bill in status "3" counts, and recording a repayment never lowers repay_amount.
        // Example: limit 500000 and repay_amount 120000 give 380000 fen; a repay_amount above the
        // limit gives 0.
        long used = unpaid == null ? 0 : Long.parseLong(str(unpaid, "repay_amount"));
        return Math.max(0, Long.parseLong(who.creditLimit) - used);
    }

    // ---------------------------------------------------------------- money

    private JsonObject getBindBankList(JsonObject req, Account who) {
        // The cards array itself is the data; reminder goes at the top level.
        JsonObject answer = ok("成功", need(who).cards.deepCopy());
        answer.addProperty("reminder", str(data, "bank_reminder"));
        return answer;
    }

    private JsonObject getRefundInfo(JsonObject req, Account who) {
        JsonObject order = order(need(who), str(req, "order_id"));
        // Refused when no card is bound, even if the order exists. The card number and bank name
        // come from the first card.
        JsonObject card = firstCard(who);
        JsonObject d = new JsonObject();
        for (String key : new String[]{"amount", "time", "service_fee", "arrival", "principal", "interest",
                "repay_amount", "repay_id"}) {
            d.addProperty(key, str(order, key));
        }
        d.addProperty("bank_num", str(card, "card_num"));
        d.addProperty("bank_name", str(card, "bank_name"));
        return ok("成功", d);
    }

    private JsonObject getThirdPro(JsonObject req, Account who) {
        boolean known = false;
        for (JsonElement e : need(who).orders) {
            // Every order is scanned without stopping; any order with an equal repay_id makes the
            // id known.
            known |= str(e.getAsJsonObject(), "repay_id").equals(str(req, "repay_id"));
        }
        if (!known) {
            throw new Refusal(1, "订单不存在");
        }
        JsonObject answer = ok("成功", null);
        answer.add("datas", data.get("third_products").deepCopy());
        return answer;
    }

    private JsonObject refund(JsonObject req, Account who) {
        JsonObject order = order(need(who), str(req, "order_id"));
        if ("refunded".equals(str(order, "status"))) {
            throw new Refusal(1, "该订单已申请退款");
        }
        // Called only for its refusal when no card is bound.
        firstCard(who);
        // order() returned the live element, so the status stays in who.orders and blocks a second
        // refund.
        order.addProperty("status", "refunded");
        log("refund of order " + str(order, "order_id") + " for customer " + who.customerId + " accepted");
        return ok("退款申请已提交", null);
    }

    private static JsonObject order(Account who, String orderId) {
        for (JsonElement e : who.orders) {
            if (str(e.getAsJsonObject(), "order_id").equals(orderId)) {
                return e.getAsJsonObject();
            }
        }
        throw new Refusal(1, "订单不存在");
    }

    private static JsonObject firstCard(Account who) {
        if (who.cards.size() == 0) {
            throw new Refusal(1, "请先绑定银行卡");
        }
        return who.cards.get(0).getAsJsonObject();
    }

    /** PayConfirm: paytype 1 bank card, 13 Alipay, 14 web payment; both web ways get a payment page URL. */
    private JsonObject repayment(JsonObject req, Account who) {
        String payType = str(req, "paytype");
        // paytype is compared as a string. str writes the number 13 as "13", so either form
        // passes.
        if (!payType.equals("1") && !payType.equals("13") && !payType.equals("14")) {
            throw new Refusal(1, "不支持的支付方式");
        }
        if (payType.equals("1")) {
            // Paying by bank card needs a bound card; the web ways do not.
            firstCard(need(who));
        }
        JsonObject r = pendingRepayment(need(who), req, payType);
        JsonObject d = new JsonObject();
        d.addProperty("order_id", str(r, "order_id"));
        if (!payType.equals("1")) {
            // get serves this page for as long as the repayment is recorded, and recorded
            // repayments are never removed.
            d.addProperty("alipay_url", baseUrl + "pay/alipay.html?order_id=" + str(r, "order_id"));
        }
        return ok("还款申请已提交", d);
    }

    private JsonObject getWeChatOrder(JsonObject req, Account who) {
        // Recorded with paytype "2".
        JsonObject r = pendingRepayment(need(who), req, "2");
        JsonObject wx = data.getAsJsonObject("wechat");
        JsonObject d = new JsonObject();
        d.addProperty("partnerid", str(wx, "partnerid"));
        d.addProperty("prepayid", "wx" + str(r, "order_id"));
        d.addProperty("packagevalue", "Sign=WXPay");
        d.addProperty("noncestr", hex(16));
        d.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // Parameters in ascending name order, joined as name=value with "&", then "&key=" and the
        // data file's key. The MD5 of that text is sent as uppercase hex.
        d.addProperty("sign", md5("appid=" + str(wx, "appid") + "&noncestr=" + str(d, "noncestr")
                + "&package=Sign=WXPay&partnerid=" + str(d, "partnerid") + "&prepayid=" + str(d, "prepayid")
                + "&timestamp=" + str(d, "timestamp") + "&key=" + str(wx, "key")).toUpperCase());
        return ok("成功", d);
    }

    /** Checks consume_data against the customer's unpaid consume and records a pending repayment. */
    private JsonObject pendingRepayment(Account who, JsonObject req, String payType) {
        // Looked up (and the status advanced) before the checks, so each entry is compared with
        // the current bill.
        JsonObject unpaid = unpaidBill(who);
        JsonElement consumes = req.get("consume_data");
        if (consumes == null || !consumes.isJsonArray() || consumes.getAsJsonArray().size() == 0) {
            throw new Refusal(1, "请选择要还款的账单");
        }
        long total = 0;
        for (JsonElement e : consumes.getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject();
            // Each entry must name the consume id of the one bill in repayment; with no such bill,
            // every entry is refused. Entries naming the same consume are added together.
            if (unpaid == null || !str(unpaid, "consume_id").equals(str(c, "consume_id"))) {
                throw new Refusal(1, "账单不存在或已还清");
            }
            // Whole fen only: 1 to 12 digits, not zero. str writes the number 100 as "100", but
            // "1.5" or "-3" fail.
            if (!str(c, "amount").matches("\\d{1,12}") || Long.parseLong(str(c, "amount")) == 0) {
                throw new Refusal(1, "还款金额不正确");
            }
            total += Long.parseLong(str(c, "amount"));
        }
        // Example: two entries of 60000 against a repay_amount of 100000 are refused.
        if (total > Long.parseLong(str(unpaid, "repay_amount"))) {
            throw new Refusal(1, "还款金额超过待还金额");
        }
        JsonObject r = new JsonObject();
        // A fixed-width 14-digit time to the second, then seq. Since seq only grows, no id repeats
        // within one run.
        r.addProperty("order_id", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++seq));
        r.addProperty("customer_id", who.customerId);
        r.addProperty("consume_id", str(unpaid, "consume_id"));
        r.addProperty("amount", String.valueOf(total));
        r.addProperty("paytype", payType);
        // Nothing changes this status or the bill afterwards.
        r.addProperty("status", "pending");
        repayments.put(str(r, "order_id"), r);
        log("repayment " + str(r, "order_id") + " pending: customer " + who.customerId + ", consume "
                + str(r, "consume_id") + ", " + total + " fen, paytype " + payType);
        return r;
    }

    // ---------------------------------------------------------------- release, config, upload

    /** The latest release is offered when current_version is absent (the start-up check sends none) or older. */
    private JsonObject checkUpgrade(JsonObject req, Account who) {
        JsonObject release = data.getAsJsonObject("release");
        String current = str(req, "current_version");
        // Example: current "1.2" against release "1.10" is older and gets the offer; a current
        // "1.10" or newer is refused with code 1.
        if (!current.isEmpty() && !older(current, str(release, "version"))) {
            throw new Refusal(1, "当前已是最新版本");
        }
        JsonObject d = new JsonObject();
        // An absolute URL to the path where get serves the release package.
        d.addProperty("download_url", baseUrl + str(release, "download_path"));
        d.addProperty("introduction", str(release, "introduction"));
        d.addProperty("force_upgrade", str(release, "force_upgrade"));
        return ok("发现新版本 " + str(release, "version"), d);
    }

    /** Dotted versions compared part by part; a version that is no such number counts as older. */
    static boolean older(String current, String latest) {
        // current is trimmed; latest is not.
        String[] a = current.trim().split("\\.");
        String[] b = latest.split("\\.");
        try {
            for (int i = 0; i < Math.max(a.length, b.length); i++) {
                // Missing parts count as 0, so "1.2" and "1.2.0" are equal, and the result is not
                // older.
                int x = i < a.length ? Integer.parseInt(a[i]) : 0;
                int y = i < b.length ? Integer.parseInt(b[i]) : 0;
                if (x != y) {
                    return x < y;
                }
            }
            return false;
        } catch (NumberFormatException e) {
            // A non-integer part on either side gives true, so "1.2-beta" counts as older than any
            // release.
            return true;
        }
    }

    private JsonObject appInit(JsonObject req, Account who) {
        log("app init: is_break=" + str(req, "is_break"));
        return ok(str(data, "app_init_msg"), null);
    }

    private JsonObject getProductConfig(JsonObject req, Account who) {
        String id = str(req, "product_id");
        JsonElement product = data.getAsJsonObject("products").get(id);
        if (product == null) {
            throw new Refusal(1, "产品不存在");
        }
        JsonObject d = new JsonObject();
        // The answer is keyed by the id that was asked for.
        d.add(id, product.deepCopy());
        return ok("成功", d);
    }

    /** An upload token shaped as the storage service's: access key, signature, encoded put policy. */
    private String uploadToken() {
        JsonObject up = data.getAsJsonObject("upload");
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", str(up, "bucket"));
        // The deadline is in seconds since the epoch: now plus expires_seconds.
        policy.addProperty("deadline", System.currentTimeMillis() / 1000 + up.get("expires_seconds").getAsLong());
        // The URL-safe alphabet with padding, used for both the policy and the signature.
        Base64.Encoder b64 = Base64.getUrlEncoder();
        String encoded = b64.encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(str(up, "secret_key").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            // HMAC-SHA1 of the encoded policy text, not of the raw JSON.
            String sign = b64.encodeToString(mac.doFinal(encoded.getBytes(StandardCharsets.UTF_8)));
            return str(up, "access_key") + ":" + sign + ":" + encoded;
        } catch (Exception e) {
            // Unchecked, so handle's catch answers it with a 500.
            throw new IllegalStateException(e);
        }
    }

    /** A plain picture in one colour taken from the name (goods, banners and icons of the data file). */
    private static byte[] picture(String path) throws IOException {
        // Any path containing "banner" gets the wide banner size.
        boolean banner = path.contains("banner");
        BufferedImage image = new BufferedImage(banner ? 720 : 240, banner ? 300 : 240, BufferedImage.TYPE_INT_RGB);
        // The hue comes from the low 8 bits of String.hashCode, which is fixed for a given string,
        // so a path always gets the same colour.
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- data

    private Account load(JsonObject o) {
        Account a = new Account();
        a.customerId = str(o, "customer_id");
        a.mobile = str(o, "mobile");
        a.password = str(o, "password");
        a.creditLimit = str(o, "credit_limit");
        // A missing profile, cards or orders entry throws here. During the constructor's first
        // pass that becomes the "bad data file" IOException.
        a.profile = o.getAsJsonObject("profile").deepCopy();
        a.cards = o.getAsJsonArray("cards").deepCopy();
        SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long now = System.currentTimeMillis();
        if (o.has("bill")) {
            // dates are kept relative to today, so the demo bill is never stale
            JsonObject bill = o.getAsJsonObject("bill");
            // Example: order_days_ago 3 gives an order_time three days before the load, to the
            // minute; repay_in_days 7 gives a repay date seven days after it.
            String orderTime = minute.format(new Date(now - bill.get("order_days_ago").getAsLong() * DAY));
            String repayTime = new SimpleDateFormat("yyyy-MM-dd")
                    .format(new Date(now + bill.get("repay_in_days").getAsLong() * DAY));
            // The placeholders are replaced throughout the bill's JSON text before it is parsed
            // again, so nested texts can name the dates too.
            String text = bill.toString().replace("{order_time}", orderTime).replace("{repay_time}", repayTime);
            a.bill = JsonParser.parseString(text).getAsJsonObject();
            a.bill.addProperty("order_time", orderTime);
            a.bill.addProperty("repay_time", repayTime);
            a.bill.addProperty("repay_days", String.valueOf(bill.get("repay_in_days").getAsLong()));
            a.bill.remove("order_days_ago");
            a.bill.remove("repay_in_days");
            // The data file's count_time seconds become an absolute end time; billData turns it
            // back into seconds left.
            a.countEndsAt = now + a.bill.get("count_time").getAsLong() * 1000;
        }
        for (JsonElement e : o.getAsJsonArray("orders")) {
            JsonObject order = e.getAsJsonObject().deepCopy();
            // days_ago is removed and replaced by a formatted time.
            order.addProperty("time", minute.format(new Date(now - order.remove("days_ago").getAsLong() * DAY)));
            a.orders.add(order);
        }
        return a;
    }

    private void addAccount(Account a) {
        byMobile.put(a.mobile, a);
        byId.put(a.customerId, a);
        // Customer ids must be integers. Example: a highest seeded id of 10005 makes the next
        // registration 10006; with no accounts it stays 10001.
        nextCustomerId = Math.max(nextCustomerId, Integer.parseInt(a.customerId) + 1);
    }

    private static String mobile(JsonObject req) {
        String mobile = str(req, "mobile").trim();
        // Exactly 11 digits starting with 1, after surrounding spaces are trimmed.
        if (!mobile.matches("1\\d{10}")) {
            throw new Refusal(1, "请输入正确的手机号码");
        }
        return mobile;
    }

    /** A value as a string: "" when absent or null. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // An absent key or JSON null gives "". Primitives go through asOrgJson at the top level,
        // so the number 5.0 gives "5" and a string comes back unquoted. Objects and arrays give
        // their JSON text.
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? asOrgJson(e, true) : e.toString();
    }

    private static String yuan(String fen) {
        // "12345" gives "123.45" and "5" gives "0.05"; text that is not a number throws.
        return new BigDecimal(fen).movePointLeft(2).toPlainString();
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            // Masking keeps negative bytes to two hex digits, so -1 becomes "ff".
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            // The text is encoded as UTF-8 before hashing, and the digest is written as 32
            // lowercase hex characters.
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
