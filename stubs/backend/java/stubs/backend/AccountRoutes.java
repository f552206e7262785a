// Stand-in for the app's REST backend (the real one can't be had here): login, tokens, device/session settings,
// forgotten password and sign-up.
package stubs.backend;

import static stubs.backend.BackendStub.AUTH;
import static stubs.backend.BackendStub.OPEN;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import stubs.backend.BackendStub.Reply;
import stubs.backend.BackendStub.Req;

/**
 * Account routes. Refusals are HTTP 200 envelopes with status/code 400 and a message, which the app shows; the forgotten
 * password's steps, which move on in onSuccess, refuse with an HTTP error status.
 */
final class AccountRoutes {
    /** Offered to the app after sign-up verification: ten days, in ms. */
    static final long OFFLINE_VALIDITY_MS = 10L * 24 * 60 * 60 * 1000;

    private AccountRoutes() {
    }

    static void register(BackendStub s) {
        s.route("POST", "/auth/login", OPEN, AccountRoutes::login);
        s.route("POST", "/api/matrix/exchangeToken", OPEN, AccountRoutes::exchangeToken);
        s.route("POST", "/api/settings/registerdevice", AUTH, AccountRoutes::registerDevice);
        s.route("POST", "/api/settings/checkupdate", AUTH, AccountRoutes::checkUpdate);
        // Open: the app clears its session before posting logout, so the header says "Bearer null"; the body has the token.
        s.route("POST", "/api/settings/logout", OPEN, AccountRoutes::logout);
        s.route("POST", "/api/forgot-password", OPEN, AccountRoutes::forgotPassword);
        s.route("POST", "/api/verifyuserforpassword", OPEN, AccountRoutes::verifyForPassword);
        s.route("POST", "/api/change-password", OPEN, AccountRoutes::changePassword);
        s.route("POST", "/api/signup", OPEN, AccountRoutes::signUp);
        s.route("POST", "/api/users/verifyuser", OPEN, AccountRoutes::verifyUser);
    }

    // ---- views of a user ----------------------------------------------------------------------------------------

    /** UserData as the app stores it after login (string fields never null; business.name always present). */
    static JsonObject userData(Req r, JsonObject u, String token) {
        JsonObject biz = r.store.find("businesses", Json.str(u, "businessId"));
        return Json.obj("_id", Json.str(u, "_id"), "phone", Json.str(u, "phone", ""), "name", displayName(u),
                "businessId", Json.str(u, "businessId", ""), "email", Json.str(u, "email", Json.str(u, "username", "")),
                "userType", Json.str(u, "userType"), "token", token, "master", Json.bool(u, "master"),
                "isAdmin", Json.bool(u, "isAdmin"), "locationIds", Json.arr(u, "locationIds"),
                "deviceToken", Json.str(u, "deviceToken", ""),
                "business", Json.obj("id", Json.str(biz, "_id"), "name", Json.str(biz, "name", ""),
                        "createdAt", Json.str(biz, "createdAt"), "logo", Json.str(biz, "logo", ""),
                        "createdByEmail", Json.str(biz, "createdByEmail")));
    }

    /** Employee (PIN switch list entry) with a live token the app switches to. */
    static JsonObject employee(Req r, JsonObject u) {
        return Json.obj("_id", Json.str(u, "_id"), "username", Json.str(u, "username"), "name", displayName(u),
                "pin", Json.str(u, "pin"), "phone", Json.str(u, "phone"), "jobTitle", Json.str(u, "jobTitle"),
                "userType", Json.str(u, "userType"), "email", Json.str(u, "email"), "master", Json.bool(u, "master"),
                "token", r.store.liveToken(u), "status", Json.str(u, "status"));
    }

    /** Active users of the business with a PIN (no tablets) working at any of the given locations. */
    static JsonArray employees(Req r, String businessId, Set<String> locationIds) {
        JsonArray list = new JsonArray();
        for (JsonObject u : r.store.where("users", "businessId", businessId)) {
            boolean here = Json.strings(u, "locationIds").stream().anyMatch(locationIds::contains);
            if (here && active(u) && !Json.blank(Json.str(u, "pin")) && !"tablet".equals(Json.str(u, "userType"))) {
                list.add(employee(r, u));
            }
        }
        return list;
    }

    private static String displayName(JsonObject u) {
        return Json.str(u, "name", Json.str(u, "username", ""));
    }

    private static boolean active(JsonObject u) {
        return "active".equals(Json.str(u, "status", "active"));
    }

    // ---- login and tokens ---------------------------------------------------------------------------------------

    static Reply login(Req r) {
        String id = r.body("email"), password = r.body("password");
        if (Json.blank(id) || Json.blank(password)) {
            return Reply.fail(400, "Email and password are required");
        }
        JsonObject u = r.store.user(id);
        if (u == null || !password.equals(Json.str(u, "password"))) {
            return Reply.fail(400, "Invalid email or password");
        }
        if (!active(u)) {
            return Reply.fail(400, "pending".equals(Json.str(u, "status"))
                    ? "Please verify your email address before logging in" : "This account is disabled");
        }
        String token = r.store.issueToken(u);
        JsonArray users = employees(r, Json.str(u, "businessId"), new LinkedHashSet<>(Json.strings(u, "locationIds")));
        JsonArray data = new JsonArray();
        data.add(Json.obj("token", token, "user", userData(r, u, token), "users", users));
        return Reply.ok(data, "Login successful");
    }

    /**
     * Bare RefreshTokenResponse: a token the server issued (even expired, not logged out) is swapped for a new one. The old
     * one stays valid until its own expiry, so calls the app sent with it meanwhile still go through.
     */
    static Reply exchangeToken(Req r) {
        String old = r.body("token");
        Store.Session s = r.store.session(old);
        JsonObject u = s == null || s.revoked ? null : r.store.find("users", s.userId);
        if (u == null || !active(u)) {
            return Reply.bare(Json.obj("code", 401, "message", "Invalid token, please log in again"));
        }
        return Reply.bare(Json.obj("code", 200, "message", "Token refreshed", "newToken", r.store.issueToken(u)));
    }

    static Reply registerDevice(Req r) {
        if (Json.blank(r.body("fcmToken"))) {
            return Reply.fail(400, "fcmToken is required");
        }
        r.user.addProperty("deviceToken", r.body("fcmToken"));
        r.user.addProperty("deviceOS", r.body("deviceOS"));
        return Reply.ok(new JsonObject(), "Device registered");
    }

    static Reply checkUpdate(Req r) {
        JsonObject cfg = r.store.config("appUpdate");
        String version = r.body("appVersion"), latest = Json.str(cfg, "latestVersion", "0");
        if (Json.blank(version)) {
            return Reply.fail(400, "appVersion is required");
        }
        boolean available = compareVersions(version, latest) < 0;
        boolean mandatory = compareVersions(version, Json.str(cfg, "minVersion", "0")) < 0;
        return Reply.ok(Json.obj("link", Json.str(cfg, "link"), "isUpdateAvailable", available, "isMandatory", mandatory,
                "latestVersion", latest, "displayText", available ? Json.str(cfg, "displayText") : ""),
                available ? "Update available" : "App is up to date");
    }

    /** Compares dotted versions numerically ("3.10" > "3.9"); non-digits are ignored. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? number(x[i]) : 0, q = i < y.length ? number(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int number(String s) {
        String digits = s.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    static Reply logout(Req r) {
        r.store.revoke(r.token);
        r.store.revoke(r.body("token"));
        return Reply.ok(new JsonObject(), "Logged out");
    }

    // ---- forgotten password: request code -> verify code (+ password) -> change password ----------------------

    static Reply forgotPassword(Req r) {
        JsonObject u = passwordUser(r);
        if (u == null) {
            return Reply.error(400, "No account found with this email address");
        }
        u.addProperty("resetCode", r.store.newCode());
        u.addProperty("resetVerified", false);
        u.remove("resetDone");
        return Reply.ok(new JsonObject(), "A verification code has been sent to " + r.body("email"));
    }

    static Reply verifyForPassword(Req r) {
        JsonObject u = passwordUser(r);
        if (u == null) {
            return Reply.error(400, "No account found with this email address");
        }
        String code = Json.str(u, "resetCode");
        if (code == null || !code.equals(Json.str(r.body, "verificationCode", "").trim())) {
            return Reply.error(400, "Invalid verification code");
        }
        u.addProperty("resetVerified", true);
        if (Json.blank(r.body("password"))) {
            return Reply.ok(new JsonObject(), "Code verified, please enter a new password");
        }
        setPassword(u, r.body("password"));
        return Reply.ok(new JsonObject(), "Code verified and password updated");
    }

    static Reply changePassword(Req r) {
        JsonObject u = passwordUser(r);
        if (u == null) {
            return Reply.error(400, "No account found with this email address");
        }
        if (Json.blank(r.body("password"))) {
            return Json.bool(u, "resetDone") ? Reply.ok(new JsonObject(), "Password updated")
                    : Reply.error(400, "A new password is required");
        }
        if (!Json.bool(u, "resetVerified")) {
            return Reply.error(400, "Please verify the code sent to your email first");
        }
        setPassword(u, r.body("password"));
        return Reply.ok(new JsonObject(), "Password updated");
    }

    private static JsonObject passwordUser(Req r) {
        JsonObject u = r.store.user(r.body("email"));
        return u != null && Json.str(u, "email") != null && Json.str(u, "password") != null ? u : null;
    }

    private static void setPassword(JsonObject u, String password) {
        u.addProperty("password", password);
        u.remove("resetCode");
        u.addProperty("resetVerified", false);
        u.addProperty("resetDone", true);
    }

    // ---- self sign-up: details -> code -> verify --------------------------------------------------------------

    static Reply signUp(Req r) {
        List<String> missing = new ArrayList<>();
        for (String key : new String[] {"name", "businessName", "email", "password"}) {
            if (Json.blank(r.body(key))) {
                missing.add(key);
            }
        }
        if (!missing.isEmpty()) {
            return Reply.fail(400, "Missing " + String.join(", ", missing));
        }
        String email = r.body("email").trim();
        JsonObject u = r.store.user(email);
        if (u != null && !"pending".equals(Json.str(u, "status"))) {
            return Reply.fail(400, "An account with this email already exists");
        }
        if (u == null) {
            JsonObject biz = r.store.config("defaults").deepCopy();
            biz.remove("_comment");
            biz.addProperty("status", "pending");
            biz.addProperty("createdAt", Instant.now().toString());
            biz.addProperty("logo", "");
            biz.addProperty("createdByEmail", email);
            r.store.insert("businesses", biz);
            u = r.store.insert("users", Json.obj("businessId", Json.str(biz, "_id"), "userType", "site-admin",
                    "master", false, "isAdmin", true, "status", "pending", "email", email, "locationIds", new JsonArray()));
        }
        for (String key : new String[] {"name", "password", "countryCode"}) {
            u.addProperty(key, r.body(key));
        }
        u.addProperty("phone", Json.str(r.body, "countryCode", "") + Json.str(r.body, "mobile", ""));
        r.store.find("businesses", Json.str(u, "businessId")).addProperty("name", r.body("businessName").trim());
        u.addProperty("signupCode", r.store.newCode());
        return Reply.ok(new JsonObject(), "A verification code has been sent to " + email);
    }

    static Reply verifyUser(Req r) {
        JsonObject u = r.store.user(r.body("email"));
        String code = Json.str(u, "signupCode");
        if (u == null || code == null) {
            return Reply.fail(400, "No pending sign-up for this email address");
        }
        if (!Json.bool(r.body, "isAgreedToTerms")) {
            return Reply.fail(400, "Please accept the terms and conditions");
        }
        if (!code.equals(Json.str(r.body, "verificationCode", "").trim())) {
            return Reply.fail(400, "Invalid verification code");
        }
        u.remove("signupCode");
        u.addProperty("status", "active");
        String countryCode = Json.str(r.body, "countryCode", Json.str(u, "countryCode", ""));
        String signUpToken = r.store.issueToken(u);
        u.addProperty("signUpToken", signUpToken);
        return Reply.ok(Json.obj("signUpToken", signUpToken, "offlineValidity", OFFLINE_VALIDITY_MS,
                "token", r.store.issueToken(u), "shouldShowNewLocationSearch", !"+44".equals(countryCode),
                "countryCode", countryCode), "Email verified, let's set up your business");
    }
}
