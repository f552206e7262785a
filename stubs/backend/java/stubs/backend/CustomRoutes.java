// Stand-in for the app's REST backend (the real one can't be had here): saving a filled-in check,
// editing the templates and the menu order.
package stubs.backend;

import static stubs.backend.BackendStub.AUTH;

import com.google.gson.JsonObject;
import stubs.backend.BackendStub.Reply;
import stubs.backend.BackendStub.Req;

/** Routes of the template checks, the template editor and the menu order editor. */
final class CustomRoutes {
    private CustomRoutes() {
    }

    static void register(BackendStub s) {
        s.route("POST", "/api/custom/v1/saveCheck", AUTH, CustomRoutes::saveCheck);
    }

    /** The template when it belongs to the caller's business, else null. */
    private static JsonObject template(Req r, String id) {
        JsonObject t = r.store.find("templates", id);
        return t != null && Json.str(r.user, "businessId", "").equals(Json.str(t, "businessId")) ? t : null;
    }

    private static boolean mayUse(Req r, String locationId) {
        JsonObject loc = r.store.find("locations", locationId);
        return loc != null && Json.str(r.user, "businessId", "").equals(Json.str(loc, "businessId"))
                && ("site-admin".equals(Json.str(r.user, "userType")) || Json.strings(r.user, "locationIds").contains(locationId));
    }

    // ---- saving a check -----------------------------------------------------------------------------------------

    /** Keeps the entry as a saved check of its template, which the day's menu then counts as done. */
    static Reply saveCheck(Req r) {
        JsonObject template = template(r, r.body("templateId"));
        if (template == null) {
            return Reply.fail(400, "Unknown check");
        }
        if (!mayUse(r, r.body("locationId"))) {
            return Reply.fail(400, "No access to this location");
        }
        if (Json.blank(r.body("entryTime")) || Json.arr(r.body, "sections").isEmpty()) {
            return Reply.fail(400, "Entry time and sections are required");
        }
        JsonObject check = r.body.deepCopy();
        check.addProperty("type", "custom");
        check.addProperty("businessId", Json.str(template, "businessId"));
        check.addProperty("house", Json.str(r.body, "houseType", Json.str(template, "houseType", "boh")));
        check.addProperty("userId", Json.str(r.user, "_id"));
        r.store.insert("savedChecks", check);
        return Reply.ok(new JsonObject(), "Check saved");
    }
}
