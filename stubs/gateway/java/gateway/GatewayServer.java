/*
 * Stand-in for the app's backend gateway (C2 OAuth sign-in, the /appif command envelope and the REST
 * paths), on loopback, with its state in memory seeded from stubs/gateway/data/seed.json.
 */
package gateway;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

@SuppressWarnings({"unchecked", "rawtypes"})
public class GatewayServer {

    /** A failed command or request: the /appif head code, or the HTTP status of a REST reply. */
    public static class Failure extends RuntimeException {
        public final int code;
        public final String errorCode;

        public Failure(int code, String errorCode, String message) {
            super(message);
            this.code = code;
            this.errorCode = errorCode;
        }
    }

    /** The signed-in caller and what was sent. */
    public static class Request {
        public String method;
        public String path;
        public String userId;
        public Map<String, String> query = new HashMap<>();
        public Object body;
        public List<String> pathParams = new ArrayList<>();
        /** Multipart file parts: form field name, file name, content. */
        public List<Object[]> files = new ArrayList<>();

        public Map<String, Object> bodyMap() {
            return body instanceof Map ? (Map<String, Object>) body : new HashMap<>();
        }
    }

    public interface Command {
        Object run(Request request);
    }

    private static GatewayServer running;

    public static final Gson gson = new Gson();
    public final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    public final Map<String, Object> seed;
    private final Map<String, String> settings;
    private final String desKey;
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    /** Users whose sign-in was revoked: their tokens are refused until they sign in again. */
    private final Set<String> revoked = ConcurrentHashMap.newKeySet();
    private final Map<String, Command> commands = new ConcurrentHashMap<>();
    private final Map<Pattern, Command> routes = new LinkedHashMap<>();
    private final Set<Command> openCommands = new HashSet<>();
    private final HttpServer server;
    public Contacts contacts;
    public FileStore files;
    public Approvals approvals;
    public Im im;
    public Push push;
    public Accounts accounts;
    public Mail mail;
    public Portal portal;
    public final Wallet wallet;

    /**
     * Starts the stand-in once per class loader that uses it: Robolectric loads it anew in each of
     * its sandboxes, so a stand-in that another loader started gives up the port first.
     */
    public static synchronized GatewayServer start() {
        Object current = System.getProperties().get(GatewayServer.class.getName());
        if (running == null || current != running) {
            try {
                if (current != null) {
                    current.getClass().getMethod("stop").invoke(current);
                }
                running = new GatewayServer();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.getProperties().put(GatewayServer.class.getName(), running);
        }
        return running;
    }

    public void stop() {
        server.stop(0);
        push.stop();
        mail.stop();
    }

    /** This server's own address, for the URLs it hands out. */
    public String baseUri() {
        return settings.get("server_gateway_uri");
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("gateway stand-in on " + running.settings.get("server_gateway_uri"));
        Thread.currentThread().join();
    }

    private GatewayServer() throws Exception {
        settings = readSettings();
        Properties keys = new Properties();
        try (InputStream in = Files.newInputStream(Paths.get("src/main/cpp/keys.properties"))) {
            keys.load(in);
        }
        desKey = keys.getProperty("remak3");
        wallet = new Wallet(keys.getProperty("walletKey"));
        seed = gson.fromJson(new String(Files.readAllBytes(Paths.get("stubs/gateway/data/seed.json")), StandardCharsets.UTF_8), Map.class);
        for (Map<String, Object> user : (List<Map<String, Object>>) seed.get("users")) {
            users.put((String) user.get("userId"), user);
        }
        registerAll();
        URI uri = URI.create(settings.get("server_gateway_uri"));
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private static Map<String, String> readSettings() throws IOException {
        String xml = new String(Files.readAllBytes(Paths.get("src/main/res/values/settings.xml")), StandardCharsets.UTF_8);
        Map<String, String> values = new HashMap<>();
        Matcher m = Pattern.compile("<string name=\"(\\w+)\"[^>]*>([^<]*)</string>").matcher(xml);
        while (m.find()) {
            values.put(m.group(1), m.group(2));
        }
        return values;
    }

    /** An /appif command, by its command_id. */
    public void command(String name, Command command) {
        commands.put(name, command);
    }

    /** A REST path: "GET /cp/v2/contacts/{}" — each {} is one path segment, handed on in pathParams. */
    public synchronized void route(String methodAndPath, Command command) {
        routes.put(Pattern.compile(Pattern.quote(methodAndPath).replace("{}", "\\E([^/]+)\\Q")), command);
    }

    /** A REST path that answers without a signed-in user (sign-up and password reset). */
    public synchronized void openRoute(String methodAndPath, Command command) {
        route(methodAndPath, command);
        openCommands.add(command);
    }

    private void registerAll() throws Exception {
        command("queryDict", r -> {
            Map<String, Object> dicts = (Map<String, Object>) seed.get("dicts");
            Map<String, Object> result = new HashMap<>();
            for (String name : String.valueOf(r.bodyMap().get("dictTypeNames")).split(",")) {
                if (dicts.containsKey(name)) {
                    result.put(name, dicts.get(name));
                }
            }
            return result;
        });
        contacts = new Contacts(this);
        files = new FileStore(this);
        approvals = new Approvals(this);
        new Notices(this);
        new Signins(this);
        im = new Im(this);
        push = new Push(this);
        accounts = new Accounts(this);
        mail = new Mail(this, settings);
        portal = new Portal(this);
    }

    public Map<String, Object> user(String userId) {
        Map<String, Object> user = users.get(userId);
        if (user == null) {
            throw new Failure(404, "user_not_found", "用户不存在");
        }
        return user;
    }

    public static Map<String, Object> publicUser(Map<String, Object> user) {
        Map<String, Object> copy = new LinkedHashMap<>(user);
        copy.remove("password");
        return copy;
    }

    /** The user an access token was issued to, or null. */
    public String userOfToken(String accessToken) {
        String userId = accessToken == null ? null : accessTokens.get(accessToken);
        return userId == null || revoked.contains(userId) ? null : userId;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/c2/oauth2/")) {
                c2(exchange, path.substring("/c2/oauth2/".length()), query);
            } else if (path.equals("/appif")) {
                appif(exchange, query);
            } else if (path.startsWith("/wallet/trade/")) {
                Map<String, Object> reply = wallet.handle(path.substring("/wallet/trade".length()), parseForm(readBody(exchange)));
                sendJson(exchange, reply == null ? 404 : 200, reply == null ? error("not_found", path) : reply);
            } else if (path.startsWith("/files/")) {
                byte[] file = files.read(exchange.getRequestURI().getRawPath()); // stored under the URL-encoded path
                exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
                if (file != null) {
                    exchange.getResponseBody().write(file);
                }
            } else {
                rest(exchange, path, query);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "application/json", gson.toJson(error("server_error", String.valueOf(e))));
        } finally {
            exchange.close();
        }
    }

    private void c2(HttpExchange exchange, String action, Map<String, String> query) throws IOException {
        if (action.equals("authorize")) {
            if (exchange.getRequestMethod().equals("POST")) {
                query.putAll(parseForm(readBody(exchange)));
                String userId = findUser(query.get("username"), query.get("password"));
                if (userId != null && settings.get("c2_client_id").equals(query.get("client_id"))) {
                    String code = UUID.randomUUID().toString();
                    codes.put(code, userId);
                    exchange.getResponseHeaders().add("Location", query.get("redirect_uri") + "?code=" + code);
                    send(exchange, 302, "text/html", "");
                    return;
                }
                query.put("error", "用户名或密码错误");
            }
            send(exchange, 200, "text/html; charset=utf-8", authorizePage(query));
            return;
        }
        boolean client = settings.get("c2_client_id").equals(query.get("client_id"))
                && settings.get("c2_client_secret").equals(query.get("client_secret"));
        String userId;
        switch (action) {
            case "access_token":
                userId = client ? codes.remove(String.valueOf(query.get("code"))) : null;
                if (userId == null) {
                    sendJson(exchange, 400, error("invalid_grant", "授权码无效"));
                } else {
                    revoked.remove(userId);
                    sendJson(exchange, 200, issueTokens(userId));
                }
                return;
            case "refresh_token":
                userId = client ? refreshTokens.get(String.valueOf(query.get("refresh_token"))) : null; // reusable, as the app refreshes from several places at once
                if (userId == null || revoked.contains(userId)) {
                    sendJson(exchange, 400, error("invalid_grant", "刷新口令无效"));
                } else {
                    sendJson(exchange, 200, issueTokens(userId));
                }
                return;
            case "introspect":
                Map<String, Object> active = new HashMap<>();
                active.put("active", userOfToken(query.get("access_token")) != null);
                sendJson(exchange, 200, active);
                return;
            case "user_info":
                userId = userOfToken(query.get("access_token"));
                if (userId == null) {
                    sendJson(exchange, 401, error("invalid_token", "口令无效"));
                } else {
                    sendJson(exchange, 200, publicUser(users.get(userId)));
                }
                return;
            case "applogout":
                sendJson(exchange, 200, new HashMap<>());
                return;
            default:
                sendJson(exchange, 404, error("not_found", action));
        }
    }

    private String findUser(String loginName, String password) {
        for (Map<String, Object> user : users.values()) {
            if (user.get("loginName").equals(loginName) && (user.get("password").equals(password)
                    || user.get("password").equals(Accounts.registered(password)))) {
                return (String) user.get("userId");
            }
        }
        return null;
    }

    private Map<String, Object> issueTokens(String userId) {
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, userId);
        refreshTokens.put(refresh, userId);
        Map<String, Object> tokens = new HashMap<>();
        tokens.put("access_token", access);
        tokens.put("refresh_token", refresh);
        tokens.put("sso_token", UUID.randomUUID().toString());
        tokens.put("token_type", "bearer");
        tokens.put("expires_in", 7200);
        return tokens;
    }

    /** Revokes the user's sign-in: every token of theirs, and any refresh still on its way, is refused. */
    public void revokeTokens(String userId) {
        revoked.add(userId);
        accessTokens.values().removeIf(userId::equals);
        refreshTokens.values().removeIf(userId::equals);
    }

    /** Ends the access token's validity, as its expiry would. */
    public void expireToken(String accessToken) {
        accessTokens.remove(accessToken);
    }

    private static String authorizePage(Map<String, String> query) {
        StringBuilder page = new StringBuilder("<html><body><h3>C2 登录</h3>");
        if (query.containsKey("error")) {
            page.append("<p>").append(query.get("error")).append("</p>");
        }
        page.append("<form method=\"post\" action=\"/c2/oauth2/authorize\">");
        for (String name : new String[]{"client_id", "response_type", "redirect_uri"}) {
            page.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"")
                    .append(String.valueOf(query.get(name)).replace("\"", "&quot;")).append("\">");
        }
        return page.append("<input name=\"username\"><input name=\"password\" type=\"password\">")
                .append("<button type=\"submit\">登录</button></form></body></html>").toString();
    }

    private void appif(HttpExchange exchange, Map<String, String> query) throws IOException {
        Map<String, Object> envelope = gson.fromJson(des(Cipher.DECRYPT_MODE, query.get("string")), Map.class);
        Map<String, Object> head = (Map<String, Object>) envelope.get("head");
        Request request = new Request();
        request.method = "CMD";
        request.path = String.valueOf(head.get("command_id"));
        request.userId = (String) head.get("user_id");
        request.body = envelope.get("data");
        Map<String, Object> replyHead = new HashMap<>();
        Map<String, Object> reply = new HashMap<>();
        reply.put("head", replyHead);
        Command command = commands.get(request.path);
        try {
            if (command == null) {
                throw new Failure(404, "unknown_command", "未知命令 " + request.path);
            }
            reply.put("data", command.run(request));
            replyHead.put("code", 0);
            replyHead.put("desc", "成功");
        } catch (Failure f) {
            replyHead.put("code", f.code);
            replyHead.put("desc", f.getMessage());
        }
        send(exchange, 200, "text/plain", des(Cipher.ENCRYPT_MODE, gson.toJson(reply)));
    }

    private void rest(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = path;
        request.query = query;
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        Matcher c2at = Pattern.compile("C2AT=([^;]+)").matcher(cookie == null ? "" : cookie);
        request.userId = userOfToken(auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : c2at.find() ? c2at.group(1) : null);
        byte[] bytes = readBytes(exchange);
        String body = new String(bytes, StandardCharsets.UTF_8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            request.files = FileStore.parseMultipart(bytes, type.replaceAll(".*boundary=", ""));
        } else {
            request.body = type != null && type.startsWith("application/x-www-form-urlencoded") ? parseForm(body)
                    : body.isEmpty() ? null : gson.fromJson(body, Object.class);
        }
        Command command = null;
        synchronized (this) {
            for (Map.Entry<Pattern, Command> route : routes.entrySet()) {
                Matcher m = route.getKey().matcher(request.method + " " + path);
                if (m.matches()) {
                    for (int i = 1; i <= m.groupCount(); i++) {
                        request.pathParams.add(URLDecoder.decode(m.group(i), "UTF-8"));
                    }
                    command = route.getValue();
                    break;
                }
            }
        }
        if (command == null) {
            sendJson(exchange, 404, error("not_found", request.method + " " + path));
        } else if (request.userId == null && !openCommands.contains(command)) {
            sendJson(exchange, 401, error("invalid_token", "口令无效"));
        } else {
            try {
                Object result = command.run(request);
                if (result == null) {
                    send(exchange, 204, "application/json", "");
                } else {
                    sendJson(exchange, 200, result);
                }
            } catch (Failure f) {
                sendJson(exchange, f.code, error(f.errorCode, f.getMessage()));
            }
        }
    }

    public static Map<String, Object> error(String code, String message) {
        Map<String, Object> error = new HashMap<>();
        error.put("errorCode", code);
        error.put("errorMessage", message);
        return error;
    }

    // ---- helpers ----

    private String des(int mode, String text) {
        try {
            byte[] key = desKey.getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)), new IvParameterSpec(key, 0, 8));
            if (mode == Cipher.ENCRYPT_MODE) {
                return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            }
            return new String(cipher.doFinal(Base64.getDecoder().decode(text.replace(' ', '+'))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Failure(400, "bad_envelope", "报文无法解密");
        }
    }

    public static Map<String, String> parseForm(String raw) throws IOException {
        Map<String, String> values = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return values;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        return new String(readBytes(exchange), StandardCharsets.UTF_8);
    }

    private static byte[] readBytes(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        InputStream in = exchange.getRequestBody();
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, int status, Object body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", gson.toJson(body));
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
