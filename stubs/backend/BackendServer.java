// Stand-in of the SDK's backend server, for tests and local runs (the real one is not part of this project).
// POST form fields to /<name>; answers {"code":0,"msg":"","data":...}. Apps come from backend/backend-data.json
// on the class path; accounts, orders and roles live in memory. Run alone: java backend.BackendServer [port].
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private static final class Account {
        String appId, userId, email, password, token;
        boolean guest;
    }

    private static final class Order {
        String appId, userId, productId, channel;
        boolean verified;
    }

    /** A request that ends with an error code. */
    private static final class Fail extends Exception {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final JsonObject apps;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, Map<String, String>> roles = new HashMap<>();
    private long nextUserId = 100001;
    private HttpServer server;
    private ExecutorService executor;

    private BackendServer() throws IOException {
        try (InputStream in = BackendServer.class.getClassLoader().getResourceAsStream("backend/backend-data.json")) {
            if (in == null) {
                throw new IOException("backend/backend-data.json is not on the class path");
            }
            apps = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("apps");
        }
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer();
        backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        backend.executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        backend.server.setExecutor(backend.executor);
        backend.server.createContext("/", backend::handle);
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public synchronized Map<String, String> getRole(String userId) {
        Map<String, String> role = roles.get(userId);
        return role == null ? null : new LinkedHashMap<>(role);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18680;
        start(port);
        System.out.println("Backend stand-in at http://127.0.0.1:" + port + "/ (Ctrl-C to stop)");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> form = parseForm(ex.getRequestURI().getRawQuery());
            form.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            if (path.equals("pay")) {
                servePayPage(ex, form.get("orderId"));
                return;
            }
            JsonObject answer = new JsonObject();
            try {
                String host = ex.getRequestHeaders().getFirst("Host");
                if (host == null) {
                    host = "127.0.0.1:" + server.getAddress().getPort();
                }
                JsonElement data = answer(path, form, "http://" + host + "/");
                answer.addProperty("code", 0);
                answer.addProperty("msg", "");
                answer.add("data", data);
            } catch (Fail f) {
                answer.addProperty("code", f.code);
                answer.addProperty("msg", f.getMessage());
                answer.add("data", null);
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", "server error: " + e);
        }
    }

    private synchronized JsonElement answer(String path, Map<String, String> f, String serverUrl) throws Fail {
        switch (path) {
            case "init": {
                JsonObject app = app(f);
                if (!app.get("appKey").getAsString().equals(f.get("appKey"))) {
                    throw new Fail(2, "wrong app key");
                }
                JsonObject info = app.deepCopy();
                info.remove("appKey");
                info.remove("products");
                return info;
            }
            case "register": {
                JsonObject app = app(f);
                String email = f.getOrDefault("email", "");
                String password = f.getOrDefault("password", "");
                if (email.isEmpty() || password.isEmpty()) {
                    throw new Fail(9, "email and password are required");
                }
                for (Account a : accounts.values()) {
                    if (a.appId.equals(f.get("appId")) && a.email.equalsIgnoreCase(email)) {
                        throw new Fail(28, "email already registered");
                    }
                }
                Account a = new Account();
                a.appId = f.get("appId");
                a.userId = String.valueOf(nextUserId++);
                a.email = email;
                a.password = password;
                a.token = UUID.randomUUID().toString().replace("-", "");
                a.guest = "1".equals(f.get("guest"));
                accounts.put(a.userId, a);
                return userInfo(a, app);
            }
            case "login": {
                JsonObject app = app(f);
                Account a;
                if (!f.getOrDefault("userId", "").isEmpty()) {
                    a = user(f);
                } else {
                    a = null;
                    for (Account c : accounts.values()) {
                        if (c.appId.equals(f.get("appId")) && c.email.equalsIgnoreCase(f.getOrDefault("email", ""))
                                && c.password.equals(f.get("password"))) {
                            a = c;
                        }
                    }
                    if (a == null) {
                        throw new Fail(3, "wrong email or password");
                    }
                }
                return userInfo(a, app);
            }
            case "payitems": {
                JsonArray products = app(f).getAsJsonArray("products");
                StringBuilder ids = new StringBuilder();
                for (JsonElement p : products) {
                    ids.append(ids.length() == 0 ? "" : ",").append(p.getAsString());
                }
                return GSON.toJsonTree(ids.toString());
            }
            case "order": {
                JsonObject app = app(f);
                Account a = user(f);
                String orderId = f.getOrDefault("orderId", "");
                String productId = f.getOrDefault("productId", "");
                if (orderId.isEmpty()) {
                    throw new Fail(9, "orderId is required");
                }
                if (!app.getAsJsonArray("products").contains(GSON.toJsonTree(productId))) {
                    throw new Fail(4, "unknown product " + productId);
                }
                Order old = orders.get(orderId);
                if (old != null && old.verified) {
                    throw new Fail(7, "order already verified");
                }
                Order o = new Order();
                o.appId = a.appId;
                o.userId = a.userId;
                o.productId = productId;
                o.channel = f.getOrDefault("channel", "");
                orders.put(orderId, o);
                if (o.channel.equals("18")) {
                    return null;
                }
                JsonObject data = new JsonObject();
                data.addProperty("payUrl", serverUrl + "pay?orderId=" + URLEncoder.encode(orderId, StandardCharsets.UTF_8));
                return data;
            }
            case "verify": {
                app(f);
                Order o = orders.get(f.getOrDefault("orderId", ""));
                if (o == null || !o.appId.equals(f.get("appId")) || !o.userId.equals(f.get("userId"))) {
                    throw new Fail(5, "unknown order");
                }
                if (!o.productId.equals(f.get("productId"))) {
                    throw new Fail(6, "product does not match the order");
                }
                if (o.verified) {
                    throw new Fail(7, "order already verified");
                }
                o.verified = true;
                return null;
            }
            case "role": {
                app(f);
                String userId = f.getOrDefault("userId", "");
                Account a = accounts.get(userId);
                if (a == null || !a.appId.equals(f.get("appId"))) {
                    throw new Fail(3, "unknown user");
                }
                Map<String, String> role = new LinkedHashMap<>();
                for (String k : new String[]{"roleId", "roleName", "zoneId", "zoneName", "roleLevel", "roleVipLevel"}) {
                    role.put(k, f.get(k));
                }
                roles.put(userId, role);
                return null;
            }
            default:
                throw new Fail(404, "unknown request " + path);
        }
    }

    private JsonObject app(Map<String, String> f) throws Fail {
        String appId = f.getOrDefault("appId", "");
        if (!apps.has(appId)) {
            throw new Fail(1, "unknown app " + appId);
        }
        return apps.getAsJsonObject(appId);
    }

    /** The account named by userId + token, in the request's app. */
    private Account user(Map<String, String> f) throws Fail {
        Account a = accounts.get(f.getOrDefault("userId", ""));
        if (a == null || !a.appId.equals(f.get("appId")) || !a.token.equals(f.get("token"))) {
            throw new Fail(3, "wrong user or token");
        }
        return a;
    }

    private static JsonObject userInfo(Account a, JsonObject app) {
        JsonObject u = new JsonObject();
        u.addProperty("userId", a.userId);
        u.addProperty("email", a.email);
        u.addProperty("token", a.token);
        u.addProperty("tpOpen", app.get("tpOpen").getAsInt());
        return u;
    }

    private void servePayPage(HttpExchange ex, String orderId) throws IOException {
        Order o;
        synchronized (this) {
            o = orderId == null ? null : orders.get(orderId);
        }
        if (o == null) {
            send(ex, 404, "text/html; charset=utf-8", "<html><body><h1>Unknown order</h1></body></html>");
            return;
        }
        send(ex, 200, "text/html; charset=utf-8", "<html><head><title>Pay</title></head><body><h1>Order "
                + escape(orderId) + "</h1><p>Product: " + escape(o.productId) + "</p></body></html>");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> form = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return form;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
