// Stand-in for the platform API server behind http://api.example/, which cannot be had.
// A JDK HTTP server on this machine; start() points http.proxyHost/http.proxyPort at it, so the code's
// unchanged api.example URLs reach it. Bodies both ways are gzip(Base64(UTF-8 JSON)), decoded here with
// its own code. Accounts, codes and coins live in memory; the test-only calls below stand in for an
// SMS being read and for an admin's settings.
package com.example.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer implements HttpHandler {

    public static final int RATE = 10; // 平台币/元
    private static final String DOWNLOAD = "/download/update.apk";

    private final HttpServer server;
    private final Map<String, String> accounts = new HashMap<>(); // 用户名 -> 密码
    private final Set<String> online = new HashSet<>();
    private final Set<String> verified = new HashSet<>();
    private final Map<String, Double> coins = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>(); // 手机号 -> 验证码
    private final Map<String, JSONObject> roles = new HashMap<>();
    private final Set<String> broken = new HashSet<>();
    private final Random random = new Random();
    private int serial = 100000;
    private int certificate;
    private int payCertificate;
    private boolean giftReady;
    private String version;
    private byte[] file;

    private ApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Starts on a free loopback port and makes it the HTTP proxy. */
    public static ApiServer start() throws IOException {
        ApiServer s = new ApiServer();
        InetSocketAddress address = s.server.getAddress();
        System.setProperty("http.proxyHost", address.getAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(address.getPort()));
        return s;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    // ---- test-only calls ----

    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized void credit(String username, double amount) {
        coins.put(username, balance(username) + amount);
    }

    public synchronized double balance(String username) {
        Double b = coins.get(username);
        return b == null ? 0 : b;
    }

    /** Real-name level of the login/register answer: 0 none, 1 may skip, 2 must. */
    public synchronized void setCertificate(int level) {
        certificate = level;
    }

    /** show_realname_window of queryPayDiscountAmount.php. */
    public synchronized void setPayCertificate(int level) {
        payCertificate = level;
    }

    public synchronized void setGiftReady(boolean ready) {
        giftReady = ready;
    }

    /** Offers a newer channel version; file is served at http://api.example/download/update.apk. */
    public synchronized void offerVersion(String version, byte[] file) {
        this.version = version;
        this.file = file;
    }

    public synchronized JSONObject lastRole(String username) {
        return roles.get(username);
    }

    public synchronized boolean isLoggedIn(String username) {
        return online.contains(username);
    }

    /** From now on the path answers 404, as a fault at the server would. */
    public synchronized void breakPath(String path) {
        broken.add(path);
    }

    // ---- HTTP ----

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out = null;
        try {
            if ("GET".equals(ex.getRequestMethod())) {
                out = DOWNLOAD.equals(path) ? file : null;
            } else {
                JSONObject answer = broken.contains(path.substring(1)) ? null
                        : answer(path.substring(1), read(ex.getRequestBody()));
                if (answer != null) {
                    String text = Base64.getEncoder().encodeToString(answer.toString().getBytes(StandardCharsets.UTF_8));
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    try (GZIPOutputStream gos = new GZIPOutputStream(bos)) {
                        gos.write(text.getBytes(StandardCharsets.US_ASCII));
                    }
                    out = bos.toByteArray();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (out == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
        ex.close();
    }

    private static JSONObject read(InputStream body) throws IOException, JSONException {
        byte[] zipped = body.readAllBytes();
        if (zipped.length == 0) {
            return new JSONObject();
        }
        byte[] text = new GZIPInputStream(new ByteArrayInputStream(zipped)).readAllBytes();
        byte[] json = Base64.getMimeDecoder().decode(text);
        return new JSONObject(new String(json, StandardCharsets.UTF_8));
    }

    private JSONObject answer(String path, JSONObject in) throws JSONException {
        switch (path) {
            case "login.php":
                return login(in.optString("a"), in.optString("b"));
            case "registernew.php":
                return register(in.optString("a"), in.optString("b"), in.optString("j"), in.optString("k"));
            case "switchlogin.php":
            case "switchregister.php": {
                // a 当前用户，g 新账号，h 新密码，j 注册方式，k 验证码
                String current = in.optString("a");
                if (!online.contains(current)) {
                    return fail("请先登录");
                }
                JSONObject r = path.equals("switchlogin.php")
                        ? login(in.optString("g"), in.optString("h"))
                        : register(in.optString("g"), in.optString("h"), in.optString("j"), in.optString("k"));
                if (r.optInt("code") == 1 && !current.equals(r.optString("username"))) {
                    online.remove(current);
                }
                return r;
            }
            case "guestlogin.php": {
                String name = freeName("guest");
                String pwd = String.format("%08d", random.nextInt(100000000));
                accounts.put(name, pwd);
                return ok("游客账号创建成功").put("username", name).put("password", pwd);
            }
            case "oneRegister.php":
                return ok("").put("username", freeName("dy"));
            case "smsVerifyCode.php": {
                String phone = in.optString("m");
                if (!phone.matches("1\\d{10}")) {
                    return fail("请填写有效的手机号码");
                }
                smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
                return ok("验证码已发送");
            }
            case "user/realname_verify.php": {
                String name = in.optString("username");
                if (!accounts.containsKey(name)) {
                    return fail("用户不存在");
                }
                if (!in.optString("realname").matches("[\\u4e00-\\u9fa5]{2,}")
                        || !in.optString("idcard").matches("\\d{17}[\\dXx]")) {
                    return fail("姓名或身份证号码不正确");
                }
                verified.add(name);
                return ok("实名认证成功");
            }
            case "user/realname_query.php": {
                String name = in.optString("username");
                JSONObject r = verified.contains(name) ? ok("已实名认证") : fail("未实名认证");
                return r.put("username", name);
            }
            case "queryGift.php":
                return ok("").put("isCanGetGift", giftReady);
            case "logout.php":
                return online.remove(in.optString("a")) ? ok("退出成功") : fail("用户未登录");
            case "ttbpay/getTTB.php":
                return ok("").put("data", String.valueOf(balance(in.optString("b"))));
            case "ttbpay/ttbnew.php": {
                // b 金额（元），f 用户名
                String name = in.optString("f");
                double cost = in.optDouble("b", 0) * RATE;
                if (cost > balance(name)) {
                    return fail("平台币余额不足");
                }
                coins.put(name, balance(name) - cost);
                return ok("支付成功").put("data", String.valueOf(balance(name)));
            }
            case "roleinfo.php":
                roles.put(in.optString("k"), in);
                return ok("角色信息已保存");
            case "getKefu.php": {
                JSONObject kefu = new JSONObject().put("a", "400-000-0000").put("b", "800000000")
                        .put("c", RATE).put("d", "欢迎来到游戏").put("e", giftReady ? 1 : 0);
                return ok("").put("data", kefu.toString());
            }
            case "queryPayDiscountAmount.php": {
                double amount = in.optDouble("amount", 0);
                int show = verified.contains(in.optString("username")) ? 0 : payCertificate;
                JSONObject amounts = new JSONObject().put("ptb", amount).put("wxpay", amount).put("alipay", amount);
                return new JSONObject().put("status", 1).put("show_realname_window", show).put("amount", amounts);
            }
            case "queryChannelVersion.php":
                if (version == null || version.equals(in.optString("v"))) {
                    return fail("已是最新版本");
                }
                return ok("发现新版本").put("version", version).put("url", "http://api.example" + DOWNLOAD);
            default:
                return null;
        }
    }

    private JSONObject login(String name, String pwd) throws JSONException {
        String known = accounts.get(name);
        if (known == null) {
            return fail("用户不存在");
        }
        if (!known.equals(pwd)) {
            return fail("密码错误");
        }
        online.add(name);
        long time = System.currentTimeMillis() / 1000;
        return ok("登录成功").put("username", name).put("password", pwd)
                .put("ptbkey", UUID.randomUUID().toString().replace("-", ""))
                .put("logintime", time).put("sign", md5(name + time))
                .put("certificate", verified.contains(name) ? 0 : certificate);
    }

    private JSONObject register(String name, String pwd, String type, String code) throws JSONException {
        if (accounts.containsKey(name)) {
            return fail("用户名已存在");
        }
        if ("mobile".equals(type)) {
            if (code.isEmpty() || !code.equals(smsCodes.get(name))) {
                return fail("验证码错误");
            }
            smsCodes.remove(name);
        }
        accounts.put(name, pwd);
        return login(name, pwd);
    }

    private String freeName(String prefix) {
        while (accounts.containsKey(prefix + serial)) {
            serial++;
        }
        return prefix + serial++;
    }

    private static JSONObject ok(String msg) throws JSONException {
        return new JSONObject().put("code", 1).put("msg", msg);
    }

    private static JSONObject fail(String msg) throws JSONException {
        return new JSONObject().put("code", 0).put("msg", msg);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
