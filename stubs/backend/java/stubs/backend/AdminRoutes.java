// Stand-in for the app's REST backend (the real one can't be had here): the admin screens (users, suppliers,
// business details, report subscriptions, contracts, documents, the daily status time).
package stubs.backend;

import static stubs.backend.BackendStub.AUTH;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.List;
import java.util.Set;
import stubs.backend.BackendStub.Reply;
import stubs.backend.BackendStub.Req;

/** Routes of the admin screens; every save changes the store and every list is read from it. */
final class AdminRoutes {
    private static final Set<String> USER_TYPES = Set.of("site-admin", "manager", "employee", "tablet");

    private AdminRoutes() {
    }

    static void register(BackendStub s) {
        s.route("GET", "/api/users", AUTH, AdminRoutes::users);
        s.route("POST", "/api/users", AUTH, r -> saveUser(r, null));
        s.route("POST", "/api/users/{id}", AUTH, r -> saveUser(r, r.param("id")));
        s.route("POST", "/api/users/delete/{id}", AUTH, AdminRoutes::deleteUser);
    }

    private static String businessId(Req r) {
        return Json.str(r.user, "businessId");
    }

    /** The row of the caller's business with this id, or null. */
    private static JsonObject own(Req r, String table, String id) {
        JsonObject row = r.store.find(table, id);
        return row != null && businessId(r).equals(Json.str(row, "businessId")) ? row : null;
    }

    private static List<JsonObject> ownRows(Req r, String table) {
        return r.store.where(table, "businessId", businessId(r));
    }

    // ---- users --------------------------------------------------------------------------------------------------

    static Reply users(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject u : ownRows(r, "users")) {
            JsonObject copy = u.deepCopy();
            copy.remove("password");
            list.add(copy);
        }
        return Reply.ok(Json.obj("list", list), "Users fetched");
    }

    static Reply saveUser(Req r, String id) {
        JsonObject user = id == null ? new JsonObject() : own(r, "users", id);
        String type = r.body("userType");
        if (user == null) {
            return Reply.fail(404, "User not found");
        }
        if (!USER_TYPES.contains(type)) {
            return Reply.fail(400, "Unknown user type");
        }
        String username = r.body("username"), pin = r.body("pin");
        if ("employee".equals(type) ? Json.blank(r.body("name")) || Json.blank(pin) : Json.blank(username)) {
            return Reply.fail(400, "employee".equals(type) ? "Name and PIN are required" : "Username is required");
        }
        JsonObject taken = r.store.user(username);
        if (taken != null && taken != user) {
            return Reply.fail(400, "Username already exists");
        }
        for (JsonObject other : ownRows(r, "users")) {
            if (other != user && pin != null && pin.equals(Json.str(other, "pin"))) {
                return Reply.fail(400, "PIN already in use");
            }
        }
        if (id == null && !"employee".equals(type) && Json.blank(r.body("password"))) {
            return Reply.fail(400, "Password is required");
        }
        for (String key : new String[] {"name", "email", "phone", "pin", "username", "password", "userType"}) {
            if (r.body(key) != null) {
                user.addProperty(key, r.body(key));
            }
        }
        for (String key : new String[] {"locationIds", "houses"}) {
            if (r.body.has(key)) {
                user.add(key, r.body.get(key).deepCopy());
            }
        }
        if (id == null) {
            user.addProperty("businessId", businessId(r));
            user.addProperty("status", "active");
            user.addProperty("master", "tablet".equals(type));
            user.addProperty("isAdmin", "site-admin".equals(type));
            r.store.insert("users", user);
        } else {
            r.store.touch("users");
        }
        return Reply.ok(new JsonObject(), id == null ? "User added" : "User updated");
    }

    static Reply deleteUser(Req r) {
        JsonObject user = own(r, "users", r.param("id"));
        if (user == null) {
            return Reply.fail(404, "User not found");
        }
        r.store.table("users").remove(user);
        r.store.touch("users");
        return Reply.ok(new JsonObject(), "User deleted");
    }
}
