// Stand-in for the app's REST backend (the real one can't be had here): the in-memory store, seeded from seed.json.
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Every top-level array of the seed becomes a table of JSON objects (users, locations, templates, savedChecks, ...),
 * every top-level object a config entry (appUpdate, menu). Tables are live and mutable; all access to the store from
 * the server is serialised on the store, so tests should synchronise on it too when they change it concurrently.
 */
public final class Store {
    /** One issued bearer token. */
    public static final class Session {
        public final String userId;
        public boolean expired;
        public boolean revoked;

        Session(String userId) {
            this.userId = userId;
        }
    }

    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, JsonObject> configs = new HashMap<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final Map<String, Long> stamps = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final AtomicLong ids = new AtomicLong(1000);

    Store(JsonObject seed) {
        for (Map.Entry<String, JsonElement> e : seed.deepCopy().entrySet()) {
            if (e.getValue().isJsonArray() && !e.getKey().startsWith("_")) {
                List<JsonObject> rows = new ArrayList<>();
                e.getValue().getAsJsonArray().forEach(v -> rows.add(v.isJsonObject() ? v.getAsJsonObject() : Json.obj("value", v)));
                tables.put(e.getKey(), rows);
            } else if (e.getValue().isJsonObject()) {
                configs.put(e.getKey(), e.getValue().getAsJsonObject());
            }
        }
        // Seeded saved checks may give "daysAgo" instead of a fixed entryTime, so the seed stays relative to today.
        for (JsonObject check : table("savedChecks")) {
            if (check.has("daysAgo") && !check.has("entryTime")) {
                check.addProperty("entryTime", LocalDate.now().minusDays(Json.num(check, "daysAgo")) + "T09:00:00.000Z");
            }
        }
    }

    /** A store loaded from the class-path seed /stubs/backend/seed.json plus weather.json (table "weather"). */
    public static Store fromSeed() {
        JsonObject seed = Json.resource("/stubs/backend/seed.json"), weather = Json.resource("/stubs/backend/weather.json");
        seed.add("weather", Json.arr(weather, "places"));
        seed.add("weatherDefault", Json.obj("name", Json.str(weather, "default")));
        return new Store(seed);
    }

    // ---- tables -------------------------------------------------------------------------------------------------

    /** The live rows of a table (created empty when unknown), e.g. "users", "savedChecks". */
    public synchronized List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** A top-level seed object, e.g. "appUpdate" or "menu"; an empty one when unknown. */
    public synchronized JsonObject config(String name) {
        return configs.computeIfAbsent(name, k -> new JsonObject());
    }

    public synchronized JsonObject find(String table, String id) {
        return id == null ? null : table(table).stream().filter(r -> id.equals(Json.str(r, "_id"))).findFirst().orElse(null);
    }

    /** Rows whose key equals value, or whose key is missing when value is null. */
    public synchronized List<JsonObject> where(String table, String key, String value) {
        return table(table).stream().filter(r -> Objects.equals(value, Json.str(r, key))).toList();
    }

    /** Adds a row, giving it an _id when it has none; returns the row. */
    public synchronized JsonObject insert(String table, JsonObject row) {
        if (!row.has("_id")) {
            row.addProperty("_id", newId(table));
        }
        table(table).add(row);
        touch(table);
        return row;
    }

    /** The user whose email or username matches (case-insensitive). */
    public synchronized JsonObject user(String emailOrUsername) {
        if (Json.blank(emailOrUsername)) {
            return null;
        }
        String key = emailOrUsername.trim();
        return table("users").stream()
                .filter(u -> key.equalsIgnoreCase(Json.str(u, "email")) || key.equalsIgnoreCase(Json.str(u, "username")))
                .findFirst().orElse(null);
    }

    /** The pending password-reset code of a user, or null. */
    public synchronized String resetCode(String email) {
        return Json.str(user(email), "resetCode");
    }

    /** The pending sign-up verification code of a user, or null. */
    public synchronized String signupCode(String email) {
        return Json.str(user(email), "signupCode");
    }

    /** Saved check entries (what the menu's status/timesDone is computed from). */
    public List<JsonObject> savedChecks() {
        return table("savedChecks");
    }

    /** Time (ms) a table last changed, used as the replies' lastUpdated. */
    public synchronized long stamp(String table) {
        return stamps.computeIfAbsent(table, k -> System.currentTimeMillis());
    }

    public synchronized void touch(String table) {
        stamps.put(table, System.currentTimeMillis());
    }

    // ---- tokens -------------------------------------------------------------------------------------------------

    /** Issues a fresh random token for the user. */
    public synchronized String issueToken(JsonObject user) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String token = HexFormat.of().formatHex(bytes);
        sessions.put(token, new Session(Json.str(user, "_id")));
        return token;
    }

    /** A live token of the user if there is one, else a fresh one (used for employee lists). */
    public synchronized String liveToken(JsonObject user) {
        String id = Json.str(user, "_id");
        for (Map.Entry<String, Session> e : sessions.entrySet()) {
            if (e.getValue().userId.equals(id) && !e.getValue().expired && !e.getValue().revoked) {
                return e.getKey();
            }
        }
        return issueToken(user);
    }

    /** The session of a token the server issued (also when expired or revoked), or null. */
    public synchronized Session session(String token) {
        return token == null ? null : sessions.get(token);
    }

    /** The user a live token belongs to, or null for an unknown, expired or revoked token. */
    public synchronized JsonObject userForToken(String token) {
        Session s = session(token);
        return s == null || s.expired || s.revoked ? null : find("users", s.userId);
    }

    public synchronized void revoke(String token) {
        Session s = session(token);
        if (s != null) {
            s.revoked = true;
        }
    }

    /** Marks every issued token expired (they can still be exchanged for new ones). */
    public synchronized void expireTokens() {
        sessions.values().forEach(s -> s.expired = true);
    }

    // ---- ids and codes ------------------------------------------------------------------------------------------

    public String newId(String prefix) {
        return prefix + "-" + ids.incrementAndGet();
    }

    /** A random 6-digit verification code. */
    public synchronized String newCode() {
        return String.format("%06d", random.nextInt(1_000_000));
    }
}
