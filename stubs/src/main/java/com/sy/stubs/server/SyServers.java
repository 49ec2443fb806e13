// Stand-in for the SDK's servers (sign-in, billing, config, push over SSE, hotfix and plugin updates): one loopback
// HTTP server that answers the calls the SDK makes from the apps, users, orders, pushed messages and builds it keeps.
package com.sy.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SyServers {
    /** The hosts the SDK reads, by lower-case ReqServer name */
    private static final String[] SERVERS = {"sy_server", "web_server", "ad_server", "ad_patch_server", "log_server",
            "sy_ipv6_server", "cloud_app_server", "sy_hotfix_server", "sy_behavior_server", "sy_host_urls", "im_server"};
    private static final Gson GSON = new Gson();

    public static class User {
        public final int userId;
        public final String userName;
        public final String accessToken;
        /** Issued with each sign-in, for the game's account server to check the login */
        public final String authorizeCode = UUID.randomUUID().toString();
        final String appKey;
        final String password = UUID.randomUUID().toString().substring(0, 12);

        User(int userId, String userName, String accessToken, String appKey) {
            this.userId = userId;
            this.userName = userName;
            this.accessToken = accessToken;
            this.appKey = appKey;
        }
    }

    private static class App {
        final String secret, signSha256;
        final int suitAge;

        App(String secret, String signSha256, int suitAge) {
            this.secret = secret;
            this.signSha256 = signSha256;
            this.suitAge = suitAge;
        }
    }

    private static class Order {
        final int userId;
        boolean paid;
        int checks;

        Order(int userId) {
            this.userId = userId;
        }
    }

    private static class Pushed {
        final int userId;
        final String data;
        int acks;

        Pushed(int userId, String data) {
            this.userId = userId;
            this.data = data;
        }
    }

    private static class Stream {
        final int userId;
        final HttpExchange exchange;

        Stream(int userId, HttpExchange exchange) {
            this.userId = userId;
            this.exchange = exchange;
        }
    }

    private final HttpServer http;
    private final ScheduledExecutorService heartbeat = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "sy-servers-heartbeat");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<String, App> apps = new HashMap<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, Pushed> pushed = new LinkedHashMap<>();
    private final List<Stream> streams = new CopyOnWriteArrayList<>();
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private final List<String> reports = new ArrayList<>();
    /** Feedback kept per app and user ("appKey/userId"), and the menu/icon flags per app and call ("appKey/gameMenuShow") */
    private final Map<String, List<JsonObject>> feedback = new HashMap<>();
    private final Map<String, Map<String, Object>> showFlags = new HashMap<>();
    /** The plugin build offered as an update (its package is read when downloaded), and the key pair that signs it */
    private File pluginFile;
    private Map<String, Object> pluginInfo;
    private KeyPair pluginKeys;
    private int nextUserId = 10001;
    private int nextOrder = 1;

    private SyServers(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "sy-servers");
            thread.setDaemon(true);
            return thread;
        }));
        http.createContext("/", this::handle);
        http.start();
        // The client tears the stream down when no heartbeat comes within 100 s
        heartbeat.scheduleAtFixedRate(() -> {
            for (Stream stream : streams) write(stream, "{\"type\":\"ping\"}");
        }, 30, 30, TimeUnit.SECONDS);
    }

    /** Starts on a loopback port; 0 picks a free one. */
    public static SyServers start(int port) throws IOException {
        return new SyServers(port);
    }

    /** Runs until killed: port [appKey appSecret]; prints the base URL and the hosts setting. */
    public static void main(String[] args) throws Exception {
        SyServers servers = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        if (args.length > 2) servers.app(args[1], args[2], "", 12);
        System.out.println(servers.url());
        System.out.println(servers.hostsJson());
        Thread.currentThread().join();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /**
     * Every host at this server: the JSON the SDK caches in SharedPreferences "sy_business_cache_sp" under
     * "sy_business_list" (PluginPlatformConfig.PREF_BUSINESS_NAME / KEY_BUSINESS_LIST), which both the plugin's
     * requests and the host's hotfix download prefer over their built-in hosts.
     */
    public String hostsJson() {
        Map<String, String> hosts = new TreeMap<>();
        for (String server : SERVERS) hosts.put(server, url());
        return GSON.toJson(hosts);
    }

    public void stop() {
        heartbeat.shutdownNow();
        http.stop(0);
    }

    /** Registers a game: its key and secret, the SHA-256 of its signing certificates and its suitable age. */
    public synchronized SyServers app(String appKey, String appSecret, String signSha256, int suitAge) {
        apps.put(appKey, new App(appSecret, signSha256, suitAge));
        return this;
    }

    /**
     * Publishes a plugin build: the package is served here and offered by sdkVersionInfo with its id, URL, SHA-256
     * and a signature of that SHA-256's hex text made with this server's key pair.
     */
    public synchronized SyServers publishPlugin(File file, String id) throws Exception {
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(pluginKeys().getPrivate());
        String sha256 = hex("SHA-256", Files.readAllBytes(file.toPath()));
        signer.update(sha256.getBytes(StandardCharsets.UTF_8));
        pluginFile = file;
        pluginInfo = map("id", id, "url", url() + "plugins/" + id, "status", "1", "sha256", sha256,
                "signature", Base64.getEncoder().encodeToString(signer.sign()));
        return this;
    }

    /** The public key that checks a published build's signature, X.509 DER in base64: the deployment's setting. */
    public synchronized String pluginPublicKey() throws Exception {
        return Base64.getEncoder().encodeToString(pluginKeys().getPublic().getEncoded());
    }

    private KeyPair pluginKeys() throws Exception {
        if (pluginKeys == null) pluginKeys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        return pluginKeys;
    }

    /** Sets an app's flags for the game menu ("gameMenuShow") or game icon ("gameIconShow") call. */
    public synchronized SyServers showFlags(String appKey, String call, Map<String, Object> flags) {
        showFlags.put(appKey + "/" + call, flags);
        return this;
    }

    /** The login page's sign-in: the app's user of that name (new if unknown) with a fresh token and authorize code. */
    public synchronized User signIn(String appKey, String userName) {
        if (!apps.containsKey(appKey)) throw new IllegalArgumentException("unknown app " + appKey);
        int userId = nextUserId++;
        for (User user : users.values()) {
            if (user.appKey.equals(appKey) && user.userName.equals(userName)) userId = user.userId;
        }
        User user = new User(userId, userName, UUID.randomUUID().toString(), appKey);
        users.put(userId, user);
        return user;
    }

    /** The pay page's order creation; returns the order number. */
    public synchronized String createOrder(int userId, String accessToken) {
        if (user(userId, accessToken) == null) throw new IllegalArgumentException("unknown user " + userId);
        String orderSn = "SY" + System.currentTimeMillis() + nextOrder++;
        orders.put(orderSn, new Order(userId));
        return orderSn;
    }

    /** The payment completes: the order is paid and PAY_SUCCESS is pushed to its user; returns the traceId. */
    public synchronized String pay(String orderSn) {
        Order order = orders.get(orderSn);
        if (order == null || order.paid) throw new IllegalStateException("no unpaid order " + orderSn);
        order.paid = true;
        Map<String, Object> extra = new LinkedHashMap<>();
        extra.put("event", "PAY_SUCCESS");
        extra.put("orderSn", orderSn);
        extra.put("payTime", String.valueOf(System.currentTimeMillis()));
        return push(order.userId, "PAY_SUCCESS", extra);
    }

    /** Sends a pushed message again, as the server does for messages it holds. */
    public synchronized void resend(String traceId) {
        Pushed message = pushed.get(traceId);
        for (Stream stream : streams) {
            if (stream.userId == message.userId) write(stream, message.data);
        }
    }

    public synchronized int acks(String traceId) {
        return pushed.get(traceId).acks;
    }

    public synchronized int checks(String orderSn) {
        return orders.get(orderSn).checks;
    }

    /** Each call answered, in order: method, path and answer. */
    public List<String> calls() {
        return calls;
    }

    /** Each hotfix report received, in order: call name and request body. */
    public synchronized List<String> reports() {
        return new ArrayList<>(reports);
    }

    private String push(int userId, String code, Map<String, Object> extra) {
        User user = users.get(userId);
        int appkey = Integer.parseInt(user.appKey);
        extra.put("appkey", appkey);
        extra.put("userId", userId);
        Map<String, Object> business = new LinkedHashMap<>();
        business.put("userId", userId);
        business.put("appkey", appkey);
        business.put("messageCode", code);
        business.put("extraData", extra);
        Map<String, Object> message = new LinkedHashMap<>();
        String traceId = UUID.randomUUID().toString();
        message.put("msgType", "business");
        message.put("traceId", traceId);
        message.put("userId", userId);
        message.put("appkey", appkey);
        message.put("sendTime", System.currentTimeMillis());
        message.put("messageCode", code);
        message.put("businessMessage", business);
        pushed.put(traceId, new Pushed(userId, GSON.toJson(message)));
        resend(traceId);
        return traceId;
    }

    private void write(Stream stream, String data) {
        try {
            OutputStream out = stream.exchange.getResponseBody();
            synchronized (stream) {
                out.write(("data: " + data + "\n\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException e) {
            streams.remove(stream);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/plugins/")) {
            servePlugin(exchange, name);
            return;
        }
        // Values come as the client writes them, not URL-encoded (the SSE URL is built by hand)
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject body = text.isEmpty() ? new JsonObject() : GSON.fromJson(text, JsonObject.class);
        Object answer;
        int status = 200;
        synchronized (this) {
            switch (name) {
                case "stream":
                    answer = openStream(exchange, query);
                    if (answer == null) return;
                    status = 401;
                    break;
                case "queryHostList": answer = queryHostList(query); break;
                case "checkThirdSDK": answer = checkThirdSDK(query.get("appKey"), str(body, "signSha256")); break;
                case "clientPrepareConfig": answer = clientPrepareConfig(body); break;
                case "checkOrder": answer = checkOrder(body); break;
                case "getSuitAge": answer = suitAge(str(body, "appKey")); break;
                case "thirdLogin": answer = thirdLogin(body); break;
                case "imBusinessMsgAck": answer = ack(body); break;
                case "ip": answer = ok(map("ip", exchange.getRemoteAddress().getAddress().getHostAddress(), "oaid_cert", "")); break;
                case "begin": answer = pangolinBegin(body); break;
                case "submitFeedback": answer = submitFeedback(body); break;
                case "gameMenuShow":
                case "gameIconShow":
                    answer = apps.containsKey(str(body, "appKey"))
                            ? ok(showFlags.getOrDefault(str(body, "appKey") + "/" + name, new HashMap<>())) : err(0, "unknown app");
                    break;
                case "sdkVersionInfo":
                case "downloadSuccessCallback":
                case "fixSuccessCallback":
                case "fixFailCallback": answer = hotfix(name, body, text); break;
                default:
                    answer = err(404, "no such call");
                    status = 404;
            }
        }
        String json = GSON.toJson(answer);
        calls.add(exchange.getRequestMethod() + " " + path + " -> " + json);
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** Opens the push stream (answered headers, kept open) and sends the user's unacknowledged messages; an error otherwise. */
    private Object openStream(HttpExchange exchange, Map<String, String> query) throws IOException {
        Map<String, Object> signed = new TreeMap<>();
        for (String key : new String[]{"sendMode", "type", "userId", "appkey", "token", "connectType"}) {
            signed.put(key, query.get(key));
        }
        User user = user(parseInt(query.get("userId")), query.get("token"));
        if (user == null || !user.appKey.equals(query.get("appkey"))) return err(501, "token invalid");
        if (!sign(signed).equals(query.get("sign"))) return err(0, "sign mismatch");
        exchange.getResponseHeaders().set("Content-Type", "text/event-stream");
        exchange.sendResponseHeaders(200, 0);
        Stream stream = new Stream(user.userId, exchange);
        streams.add(stream);
        calls.add("GET " + exchange.getRequestURI().getPath() + " -> stream open for " + user.userId);
        for (Pushed message : pushed.values()) {
            if (message.userId == user.userId && message.acks == 0) write(stream, message.data);
        }
        return null;
    }

    private Object queryHostList(Map<String, String> query) {
        String appKey = query.get("appkey");
        if (!apps.containsKey(appKey)) return err(0, "unknown app");
        if (!md5("appkey=" + appKey + "&type=AndroidYW_VERIFY_SIGN").equals(query.get("sign"))) return err(0, "sign mismatch");
        // Each service on its own base path here
        Map<String, String> hosts = new TreeMap<>();
        for (String server : SERVERS) hosts.put(server, url() + server + "/");
        return ok(hosts);
    }

    private Object checkThirdSDK(String appKey, String signSha256) {
        App app = apps.get(appKey);
        if (app == null) return err(0, "unknown app");
        if (!app.signSha256.equals(signSha256)) return err(4001, "signature mismatch");
        // The game runs on this platform itself (ySdkStatus 1), not a third party's
        return ok(map("os", "android", "useYSdkDayStatus", false, "ySdkStatus", 1));
    }

    private Object clientPrepareConfig(JsonObject body) {
        if (!apps.containsKey(str(body, "appkey"))) return err(0, "unknown app");
        if (body.has("user_id") && !users.containsKey(body.get("user_id").getAsInt())) return err(0, "unknown user");
        return ok(map("refreshSecond", 3600, "features", new ArrayList<>()));
    }

    private Object checkOrder(JsonObject body) {
        User user = user(parseInt(str(body, "userId")), str(body, "accessToken"));
        if (user == null) return err(501, "token invalid");
        Order order = orders.get(str(body, "orderSn"));
        if (order == null || order.userId != user.userId) return err(0, "no such order");
        order.checks++;
        return ok(map("payStatus", order.paid ? 1 : 0));
    }

    private Object suitAge(String appKey) {
        App app = apps.get(appKey);
        if (app == null) return err(0, "unknown app");
        return ok(map("status", 1, "suitAge", app.suitAge, "content", "本游戏适合" + app.suitAge + "岁以上的用户"));
    }

    /** An app-market user signs in by its unique id; the password goes back DES-encrypted with the app secret. */
    private Object thirdLogin(JsonObject body) {
        String appKey = str(body, "appKey");
        App app = apps.get(appKey);
        if (app == null) return err(0, "unknown app");
        String src = str(body, "uniqueId") + str(body, "sdkId") + str(body, "time") + appKey;
        if (!md5(src + md5(src + app.secret) + app.secret).equals(str(body, "sign"))) return err(0, "sign mismatch");
        User user = signIn(appKey, "am_" + str(body, "uniqueId"));
        try {
            Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
            des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(app.secret.substring(0, 8).getBytes(StandardCharsets.UTF_8), "DES"));
            String password = Base64.getEncoder().encodeToString(des.doFinal(user.password.getBytes(StandardCharsets.UTF_8)));
            return ok(map("accountId", user.userName, "password", password));
        } catch (Exception e) {
            return err(0, e.toString());
        }
    }

    private Object ack(JsonObject body) {
        Map<String, Object> signed = new TreeMap<>();
        for (String key : new String[]{"userId", "appkey", "traceId", "sendTime"}) signed.put(key, str(body, key));
        if (!users.containsKey(parseInt(str(body, "userId")))) return err(0, "unknown user");
        if (!sign(signed).equals(str(body, "sign"))) return err(0, "sign mismatch");
        Pushed message = pushed.get(str(body, "traceId"));
        if (message == null || message.userId != parseInt(str(body, "userId"))) return ok(false);
        message.acks++;
        return ok(true);
    }

    /** A rewarded ad may start: a reward order is opened for the user. */
    private Object pangolinBegin(JsonObject body) {
        if (!apps.containsKey(str(body, "appKey"))) return err(0, "unknown app");
        Integer userId = parseInt(str(body, "userId"));
        if (!users.containsKey(userId)) return err(0, "unknown user");
        String orderSn = "AD" + System.currentTimeMillis() + nextOrder++;
        orders.put(orderSn, new Order(userId));
        return ok(map("status", 1, "orderSn", orderSn));
    }

    /** Keeps the feedback under its app and user (none when not logged in) and acknowledges it with its number. */
    private Object submitFeedback(JsonObject body) {
        if (!apps.containsKey(str(body, "appKey"))) return err(0, "unknown app");
        List<JsonObject> kept = feedback.computeIfAbsent(str(body, "appKey") + "/" + str(body, "userId"), k -> new ArrayList<>());
        kept.add(body);
        return ok("feedback #" + kept.size() + " received");
    }

    /** Hotfix server, its own envelope: the published build is offered as the update (none until one is); reports are kept. */
    private Object hotfix(String name, JsonObject body, String text) {
        boolean known = apps.containsKey(str(body, "appkey"));
        if (known && !"sdkVersionInfo".equals(name)) reports.add(name + " " + text);
        Object data = known && "sdkVersionInfo".equals(name) ? pluginInfo : null;
        return map("code", known ? 200 : 404, "msg", known ? "success" : "unknown app", "success", known, "data", data);
    }

    /** The published build's package as it is now on disk, streamed in chunks with no length up front. */
    private void servePlugin(HttpExchange exchange, String id) throws IOException {
        byte[] bytes;
        synchronized (this) {
            bytes = pluginInfo != null && id.equals(pluginInfo.get("id")) ? Files.readAllBytes(pluginFile.toPath()) : null;
        }
        calls.add("GET " + exchange.getRequestURI().getPath() + " -> " + (bytes == null ? "404" : bytes.length + " bytes"));
        exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : 0);
        if (bytes != null) exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private User user(Integer userId, String token) {
        User user = users.get(userId);
        return user != null && user.accessToken.equals(token) ? user : null;
    }

    private static Map<String, Object> ok(Object content) {
        return map("ret", 1, "msg", "success", "content", content);
    }

    private static Map<String, Object> err(int ret, String msg) {
        return map("ret", ret, "msg", msg, "content", null);
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    private static String str(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static Integer parseInt(String value) {
        try {
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** MD5 of the entries sorted by key, joined as "k1=v1&k2=v2" */
    private static String sign(Map<String, Object> sorted) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Object> entry : sorted.entrySet()) {
            if (builder.length() > 0) builder.append('&');
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return md5(builder.toString());
    }

    private static String md5(String src) {
        return hex("MD5", src.getBytes(StandardCharsets.UTF_8));
    }

    /** The digest in lower-case hex */
    private static String hex(String algorithm, byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
