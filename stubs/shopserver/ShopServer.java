// Stand-in for the shop's web service, which can't be had here: a small HTTP server on the loopback.
package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Answers the app's calls with the envelope {"code":"200","msg":"...","data":...}. One handler per
 * path; the handler classes add theirs in their register methods. Every form that the app signed
 * with the member's token (it then carries a timestamp or a sign) is checked here before the
 * handler runs.
 */
public class ShopServer {
    public static final int DEFAULT_PORT = 18080;
    static final Charset UTF_8 = Charset.forName("UTF-8");

    static final String CODE_OK = "200";
    static final String CODE_FAILED = "400";
    static final String CODE_NEED_LOGIN = "600";
    static final String MSG_NEED_LOGIN = "登录已失效，请重新登录";

    /** The fields both clients add after signing: never part of the signature. */
    private static final Set<String> CLIENT_FIELDS = new HashSet<>(Arrays.asList("clientScreenWidth",
            "clientScreenHeight", "clientPlatform", "clientAppVersion", "clientPhoneModel", "clientPhoneOS",
            "clientPhoneGUID", "clientPhoneNetwork"));

    interface Handler {
        /** Returns the "data" value (a Gson tree, a String, a number or null). */
        Object handle(Req req) throws ApiException;
    }

    /** A handler's refusal: answered as the envelope's code and msg. */
    static class ApiException extends Exception {
        final String code;

        ApiException(String code, String msg) {
            super(msg);
            this.code = code;
        }

        ApiException(String msg) {
            this(CODE_FAILED, msg);
        }
    }

    /** One request: its form (query and body), its exchange, and the member whose sign checked out. */
    static class Req {
        final String path;
        final Map<String, String> form;
        final HttpExchange exchange;
        JsonObject member;
        String msg = "成功";

        Req(String path, Map<String, String> form, HttpExchange exchange) {
            this.path = path;
            this.form = form;
            this.exchange = exchange;
        }

        String param(String name) {
            return form.get(name);
        }

        String param(String name, String def) {
            String v = form.get(name);
            return v == null || v.isEmpty() ? def : v;
        }

        int intParam(String name, int def) {
            try {
                return Integer.parseInt(form.get(name));
            } catch (Exception e) {
                return def;
            }
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The signed-in member; a request without a valid sign is sent back to the login page. */
        JsonObject member() throws ApiException {
            if (member == null) {
                throw new ApiException(CODE_NEED_LOGIN, MSG_NEED_LOGIN);
            }
            return member;
        }

        long memberId() throws ApiException {
            return member().get("userId").getAsLong();
        }
    }

    private static final Map<String, Handler> ROUTES = new LinkedHashMap<>();
    /** Paths whose sign is the app-key sign the handler checks itself, not the member's. */
    private static final Set<String> APP_SIGNED = new HashSet<>();
    /** Path prefixes answered by a handler of their own, outside the envelope (other services). */
    private static final Map<String, HttpHandler> RAW = new LinkedHashMap<>();

    /** Makes the files under /files/PREFIX from the rest of their name (null: not one of them). */
    interface FileMaker {
        byte[] make(String name);
    }

    private static final Map<String, FileMaker> FILE_MAKERS = new LinkedHashMap<>();

    static {
        MemberHandlers.register();
        SearchHandlers.register();
        TrainHandlers.register();
        PointHandlers.register();
        OrderHandlers.register();
        CommissionHandlers.register();
        ProductHandlers.register();
        PersonalHandlers.register();
    }

    static void on(String path, Handler handler) {
        ROUTES.put(path, handler);
    }

    static void onFiles(String prefix, FileMaker maker) {
        FILE_MAKERS.put(prefix, maker);
    }

    /** A made file, else the seed's "files" entry, else null. */
    private static byte[] file(String name) {
        for (Map.Entry<String, FileMaker> e : FILE_MAKERS.entrySet()) {
            if (name.startsWith(e.getKey())) {
                return e.getValue().make(name.substring(e.getKey().length()));
            }
        }
        return store.file(name);
    }

    static void onAppSigned(String path, Handler handler) {
        ROUTES.put(path, handler);
        APP_SIGNED.add(path);
    }

    static void onRaw(String prefix, HttpHandler handler) {
        RAW.put(prefix, handler);
    }

    private static HttpServer server;
    private static ExecutorService executor;
    static Store store;

    /** Loads the seed afresh and serves on 127.0.0.1:port. */
    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        store = Store.load();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "shopserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", ShopServer::serve);
        for (Map.Entry<String, HttpHandler> e : RAW.entrySet()) {
            server.createContext(e.getKey(), e.getValue());
        }
        server.start();
        System.out.println("[shopserver] listening on http://127.0.0.1:" + port);
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    /** The last captcha sent to this phone by dealNoteMessage.do, or null. */
    public static String lastCaptcha(String phone) {
        return store.captchas.get(phone);
    }

    /** Sets the version getAppStoneVesion.do offers (forced or not) to clients older than it. */
    public static void setAppVersion(String version, boolean force) {
        synchronized (store) {
            store.appVersion.addProperty("version", version);
            store.appVersion.addProperty("forceUpdate", force);
        }
    }

    /** What login.do answers for this member (JSON text of "data"), for tests that start signed in. */
    public static String loginData(String phone) {
        synchronized (store) {
            return store.loginData(store.memberByPhone(phone)).toString();
        }
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        Thread.currentThread().join();
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            if (path.startsWith("/files/")) {
                byte[] body = file(path.substring("/files/".length()));
                send(ex, body == null ? 404 : 200, "application/octet-stream",
                        body == null ? new byte[0] : body);
                return;
            }
            Handler handler = ROUTES.get(path);
            if (handler == null) {
                System.out.println("[shopserver] no handler for " + path);
                send(ex, 404, "application/json;charset=utf-8",
                        envelope(CODE_FAILED, "接口不存在: " + path, null).toString().getBytes(UTF_8));
                return;
            }
            Req req = new Req(path, readForm(ex), ex);
            JsonObject answer;
            synchronized (store) {
                answer = dispatch(req, handler);
            }
            System.out.println("[shopserver] " + path + " -> " + answer.get("code").getAsString()
                    + " " + answer.get("msg").getAsString());
            // Seed URLs name this server as {host}.
            String text = answer.toString().replace("{host}", base);
            send(ex, 200, "application/json;charset=utf-8", text.getBytes(UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        }
    }

    private static JsonObject dispatch(Req req, Handler handler) {
        try {
            if (!APP_SIGNED.contains(req.path)) {
                checkMemberSign(req);
            }
            Object data = handler.handle(req);
            return envelope(CODE_OK, req.msg, data);
        } catch (ApiException e) {
            return envelope(e.code, e.getMessage(), null);
        }
    }

    /**
     * A form the app signed carries timestamp and sign: sign = md5(values sorted by key + plain
     * token), over every field but sign and the client fields. The member is found by userId, else
     * by memberName (some calls send another system's id as userId).
     */
    private static void checkMemberSign(Req req) throws ApiException {
        String sign = req.form.get("sign");
        if (sign == null && !req.form.containsKey("timestamp")) {
            return;
        }
        JsonObject member = store.memberById(req.form.get("userId"));
        if (member == null) {
            member = store.memberByName(req.form.get("memberName"));
        }
        String token = member == null ? null : store.tokens.get(member.get("userId").getAsLong());
        if (token == null || sign == null) {
            throw new ApiException(CODE_NEED_LOGIN, MSG_NEED_LOGIN);
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(req.form).entrySet()) {
            if (!e.getKey().equals("sign") && !CLIENT_FIELDS.contains(e.getKey())) {
                sb.append(e.getValue());
            }
        }
        if (!Store.md5(sb.append(token).toString()).equals(sign)) {
            throw new ApiException(CODE_NEED_LOGIN, MSG_NEED_LOGIN);
        }
        req.member = member;
    }

    private static JsonObject envelope(String code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data instanceof JsonElement) {
            o.add("data", (JsonElement) data);
        } else if (data instanceof String) {
            o.add("data", new JsonPrimitive((String) data));
        } else if (data instanceof Number) {
            o.add("data", new JsonPrimitive((Number) data));
        } else if (data instanceof Boolean) {
            o.add("data", new JsonPrimitive((Boolean) data));
        }
        return o;
    }

    /** The query string and a url-encoded body, merged (the body wins). */
    private static Map<String, String> readForm(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), form);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(bytes.toByteArray(), UTF_8), form);
        }
        return form;
    }

    private static void parseForm(String text, Map<String, String> form) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            form.put(key, value);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
