// Stand-in for the app's REST backend (the real one can't be had here): HTTP server, routing, auth and replies.
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small working backend for the app: plain JDK HTTP server on 127.0.0.1, JSON bodies via Gson, every reply computed
 * from an in-memory {@link Store} seeded from /stubs/backend/seed.json. Routes live in AccountRoutes and HomeRoutes;
 * add more with {@link #route}.
 */
public final class BackendStub {
    /** Whether a route needs a live bearer token. */
    static final boolean OPEN = false, AUTH = true;

    /** One request as the handlers see it. */
    static final class Req {
        final String method, path, token;
        final Map<String, String> query, params = new HashMap<>();
        final JsonObject body;
        final Store store;
        JsonObject user;
        /** The raw body and its Content-Type when it is not JSON (multipart uploads). */
        byte[] raw;
        String contentType;

        Req(String method, String path, Map<String, String> query, String token, JsonObject body, Store store) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.token = token;
            this.body = body;
            this.store = store;
        }

        String param(String name) {
            return params.get(name);
        }

        String query(String name) {
            return query.get(name);
        }

        String body(String key) {
            return Json.str(body, key);
        }
    }

    /** An HTTP status and a JSON object body. */
    record Reply(int status, JsonObject body, byte[] bytes, String type) {
        Reply(int status, JsonObject body) {
            this(status, body, null, null);
        }

        /** Raw bytes of the given content type (a stored upload). */
        static Reply file(byte[] bytes, String type) {
            return new Reply(200, null, bytes, type);
        }

        /** The ResponseModel envelope for a success: status and code 200, message, data. */
        static Reply ok(Object data, String message) {
            return new Reply(200, Json.obj("status", 200, "code", 200, "message", message, "data", data));
        }

        /** The ResponseModel envelope for a refusal, sent with HTTP 200 so the app shows the message. */
        static Reply fail(int code, String message) {
            return new Reply(200, Json.obj("status", code, "code", code, "message", message));
        }

        /** A bare model (the caller parses the model itself, not the envelope). */
        static Reply bare(JsonObject body) {
            return new Reply(200, body);
        }

        static Reply error(int status, String message) {
            return new Reply(status, Json.obj("status", status, "code", status, "message", message));
        }
    }

    @FunctionalInterface
    interface Handler {
        Reply handle(Req req);
    }

    private record Route(String method, String[] parts, boolean auth, Handler handler) {
        boolean literal() {
            for (String p : parts) {
                if (p.startsWith("{")) {
                    return false;
                }
            }
            return true;
        }

        /** Fills req.params and returns true when the path fits this route. */
        boolean matches(String method, String[] path, Map<String, String> params) {
            if (!this.method.equals(method) || parts.length != path.length) {
                return false;
            }
            Map<String, String> found = new HashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{")) {
                    found.put(parts[i].substring(1, parts[i].length() - 1), path[i]);
                } else if (!parts[i].equals(path[i])) {
                    return false;
                }
            }
            params.putAll(found);
            return true;
        }
    }

    private final Store store;
    private final HttpServer server;
    private final ExecutorService executor;
    private final List<Route> routes = new ArrayList<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private BackendStub(Store store, int port) throws IOException {
        this.store = store;
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::exchange);
        server.createContext("/externalapp.asmx", new CloudStub(requests)::exchange);
        AccountRoutes.register(this);
        HomeRoutes.register(this);
        ChecksRoutes.register(this);
        StaffRoutes.register(this);
        WastageRoutes.register(this);
        AdminRoutes.register(this);
        ReminderRoutes.register(this);
        CustomRoutes.register(this);
        FoodRoutes.register(this);
        LogsRoutes.register(this);
        SignUpRoutes.register(this);
        ReviewRoutes.register(this);
    }

    /** Starts a stub on 127.0.0.1:port (0 = a free port) with a fresh store from the seed. */
    public static BackendStub start(int port) {
        try {
            BackendStub stub = new BackendStub(Store.fromSeed(), port);
            stub.server.start();
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** "METHOD /path" (no query) of every request received, in order. */
    public List<String> requests() {
        synchronized (requests) {
            return List.copyOf(requests);
        }
    }

    public Store store() {
        return store;
    }

    /** Expires every token issued so far: the next authenticated call answers 401. */
    public void expireTokens() {
        store.expireTokens();
    }

    /** Registers a route; path segments written {name} are captured. Literal paths win over patterns. */
    void route(String method, String pattern, boolean auth, Handler handler) {
        routes.add(new Route(method, split(pattern), auth, handler));
    }

    public static void main(String[] args) {
        BackendStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stub listening on " + stub.baseUrl());
    }

    // ---- request handling ---------------------------------------------------------------------------------------

    private void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        Reply reply;
        try {
            reply = dispatch(ex, path);
        } catch (RuntimeException e) {
            reply = Reply.error(500, "Server error: " + e);
        }
        // Recorded once handled, so that a test which sees the request also sees what it stored.
        requests.add(ex.getRequestMethod().toUpperCase() + " " + path);
        byte[] bytes = reply.bytes() != null ? reply.bytes() : Json.GSON.toJson(reply.body()).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.bytes() != null ? reply.type() : "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.status(), bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private Reply dispatch(HttpExchange ex, String path) throws IOException {
        String method = ex.getRequestMethod().toUpperCase();
        JsonObject body;
        byte[] raw = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        boolean multipart = type != null && type.startsWith("multipart/");
        try {
            String text = multipart ? "" : new String(raw, StandardCharsets.UTF_8);
            JsonElement parsed = text.isBlank() ? new JsonObject() : JsonParser.parseString(text);
            if (!parsed.isJsonObject()) {
                return Reply.error(400, "Request body must be a JSON object");
            }
            body = parsed.getAsJsonObject();
        } catch (JsonParseException e) {
            return Reply.error(400, "Malformed JSON body");
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
        Req req = new Req(method, path, query(ex.getRequestURI().getRawQuery()), token, body, store);
        if (multipart) {
            req.raw = raw;
            req.contentType = type;
        }
        Route route = find(method, split(path), req.params);
        if (route == null) {
            return Reply.error(404, "No route for " + method + " " + path);
        }
        synchronized (store) {
            req.user = store.userForToken(token);
            if (route.auth() && req.user == null) {
                Store.Session s = store.session(token);
                if (s != null && !s.revoked && store.find("users", s.userId) == null) {
                    return Reply.error(403, "User no longer exists");
                }
                return Reply.error(401, s != null && s.expired && !s.revoked ? "Token expired" : "Invalid token");
            }
            return route.handler().handle(req);
        }
    }

    private Route find(String method, String[] path, Map<String, String> params) {
        for (boolean literalPass : new boolean[] {true, false}) {
            for (Route r : routes) {
                if (r.literal() == literalPass && r.matches(method, path, params)) {
                    return r;
                }
            }
        }
        return null;
    }

    private static String[] split(String path) {
        return path.replaceAll("^/+|/+$", "").split("/+");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return q;
    }
}
