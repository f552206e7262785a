// Stand-in for the app's REST backend (the real one can't be had here): the sign-up wizard's calls, set password and
// deleting a temporary business; and a stand-in for the outside address look-up service (countries, find, retrieve)
// that answers from addresses.json.
package stubs.backend;

import static stubs.backend.BackendStub.AUTH;
import static stubs.backend.BackendStub.OPEN;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.List;
import java.util.Locale;
import stubs.backend.BackendStub.Reply;
import stubs.backend.BackendStub.Req;

/** Sign-up wizard routes. Refusals are HTTP 200 envelopes with status/code 400 and a message, which the app shows. */
final class SignUpRoutes {
    private static final JsonObject ADDRESSES = Json.resource("/stubs/backend/addresses.json");

    private SignUpRoutes() {
    }

    static void register(BackendStub s) {
        s.route("GET", "/api/settings/establishments", OPEN, r -> establishments(r, false));
        s.route("GET", "/api/settings/bizbypostcode", OPEN, r -> establishments(r, true));
        s.route("POST", "/api/settings/savedata", AUTH, SignUpRoutes::saveData);
        s.route("POST", "/api/set-password", AUTH, SignUpRoutes::setPassword);
        s.route("GET", "/api/users/delbiz", AUTH, SignUpRoutes::deleteBusiness);
        s.route("GET", "/address/1.1/countries", OPEN, SignUpRoutes::countries);
        s.route("GET", "/address/1.1/find", OPEN, SignUpRoutes::find);
        s.route("GET", "/address/1.1/retrieve", OPEN, SignUpRoutes::retrieve);
    }

    // ---- UK establishments by post code -------------------------------------------------------------------------

    private static String postCode(String s) {
        return s == null ? "" : s.replace(" ", "").toUpperCase(Locale.ROOT);
    }

    /** Post codes starting with the typed one (whole post code when exact), names containing the typed name. */
    static Reply establishments(Req r, boolean exact) {
        String code = postCode(r.query("postCode")), name = r.query.getOrDefault("businessName", "").trim().toLowerCase(Locale.ROOT);
        JsonArray list = new JsonArray();
        for (JsonObject e : r.store.table("establishments")) {
            String at = postCode(Json.str(e, "postCode"));
            if (!code.isEmpty() && (exact ? at.equals(code) : at.startsWith(code))
                    && Json.str(e, "businessName", "").toLowerCase(Locale.ROOT).contains(name)) {
                list.add(e);
            }
        }
        return Reply.ok(Json.obj("list", list), list.isEmpty() ? "No establishments found" : "Establishments found");
    }

    // ---- the wizard's data: location, hours, fridges, freezers, food; two chef PINs back -----------------------

    static Reply saveData(Req r) {
        JsonObject u = r.user;
        if (!Json.strings(u, "locationIds").isEmpty()) {
            return Reply.fail(400, "This sign-up has already been completed");
        }
        if (Json.blank(r.body("locationName"))) {
            return Reply.fail(400, "Location name is required");
        }
        if (Json.objects(Json.arr(r.body, "timings")).stream().noneMatch(t -> Json.bool(t, "isOpening"))) {
            return Reply.fail(400, "Location should be open at least one day");
        }
        String businessId = Json.str(u, "businessId");
        JsonObject location = r.store.insert("locations", Json.obj("businessId", businessId, "name", r.body("locationName").trim(),
                "address", r.body("locationAddress"), "country", r.body("country"), "timezone", r.body("timezone"),
                "fHRSID", r.body("fHRSID"), "timings", Json.arr(r.body, "timings"), "houses", List.of("boh"),
                "fridges", names(Json.child(r.body, "fridges")), "freezers", names(Json.child(r.body, "freezers")),
                "foodItems", Json.arr(r.body, "foodItems"), "referralCode", r.body("referralCode")));
        String locationId = Json.str(location, "_id");
        u.add("locationIds", Json.array(List.of(locationId)));
        if (!Json.blank(r.body("businessName"))) {
            r.store.find("businesses", businessId).addProperty("name", r.body("businessName").trim());
        }
        JsonObject data = new JsonObject();
        for (String chef : new String[] {"chef1", "chef2"}) {
            String name = "Chef " + chef.charAt(4), pin = r.store.newCode().substring(2);
            r.store.insert("users", Json.obj("businessId", businessId, "userType", "employee", "master", false, "isAdmin", false,
                    "status", "active", "name", name, "pin", pin, "locationIds", List.of(locationId), "houses", List.of("boh")));
            data.add(chef, Json.obj("name", name, "pin", pin));
        }
        r.store.touch("locations");
        return Reply.ok(data, "Your business has been set up");
    }

    private static List<String> names(JsonObject fridges) {
        return Json.strings(fridges, "names");
    }

    // ---- set a password; delete a temporary (self signed-up, not yet approved) business --------------------------

    static Reply setPassword(Req r) {
        if (Json.blank(r.body("email")) || Json.blank(r.body("password"))) {
            return Reply.fail(400, "Email and password are required");
        }
        JsonObject u = r.store.user(r.body("email"));
        if (u == null || !Json.str(u, "businessId", "").equals(Json.str(r.user, "businessId"))) {
            return Reply.fail(400, "No account found with this email address");
        }
        u.addProperty("password", r.body("password"));
        return Reply.ok(new JsonObject(), "Password set");
    }

    static Reply deleteBusiness(Req r) {
        String businessId = r.query("businessId");
        JsonObject biz = r.store.find("businesses", businessId);
        if (biz == null || !businessId.equals(Json.str(r.user, "businessId"))) {
            return Reply.fail(400, "No such business");
        }
        if (!"temp".equals(r.query("type")) || !"pending".equals(Json.str(biz, "status"))) {
            return Reply.fail(400, "Only a temporary account can be deleted");
        }
        r.store.table("businesses").remove(biz);
        for (String table : new String[] {"users", "locations"}) {
            r.store.table(table).removeIf(row -> businessId.equals(Json.str(row, "businessId")));
            r.store.touch(table);
        }
        return Reply.ok(new JsonObject(), "Account deleted");
    }

    // ---- the address look-up service (bare replies, as that service gives) ---------------------------------------

    private static Reply keyed(Req r, java.util.function.Supplier<Reply> reply) {
        return Json.blank(r.query("key")) ? Reply.error(401, "An access key is required") : reply.get();
    }

    static Reply countries(Req r) {
        return keyed(r, () -> Reply.bare(Json.obj("countries", Json.arr(ADDRESSES, "countries"))));
    }

    /** Addresses of the country named by its code or its short code. */
    private static List<JsonObject> addresses(Req r) {
        String given = r.query.getOrDefault("country", "");
        String country = Json.objects(Json.arr(ADDRESSES, "countries")).stream()
                .filter(c -> given.equalsIgnoreCase(Json.str(c, "code")) || given.equalsIgnoreCase(Json.str(c, "short_code")))
                .map(c -> Json.str(c, "code")).findFirst().orElse("");
        return Json.objects(Json.arr(ADDRESSES, "addresses")).stream().filter(a -> country.equals(Json.str(a, "country"))).toList();
    }

    private static String label(JsonObject a) {
        return Json.str(a, "line_1") + ", " + Json.str(a, "locality") + ", " + Json.str(a, "province_name") + " " + Json.str(a, "postal_code");
    }

    /** Addresses of the country whose text holds every word of the query. */
    static Reply find(Req r) {
        return keyed(r, () -> {
            String[] words = r.query.getOrDefault("query", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
            JsonArray results = new JsonArray();
            for (JsonObject a : addresses(r)) {
                String text = label(a).toLowerCase(Locale.ROOT);
                if (java.util.Arrays.stream(words).allMatch(text::contains)) {
                    results.add(Json.obj("id", Json.str(a, "id"), "count", 1, "labels", List.of(Json.str(a, "line_1"), label(a))));
                }
            }
            return Reply.bare(Json.obj("results", results));
        });
    }

    static Reply retrieve(Req r) {
        return keyed(r, () -> {
            JsonObject a = addresses(r).stream().filter(x -> Json.str(x, "id").equals(r.query("id"))).findFirst().orElse(null);
            if (a == null) {
                return Reply.error(404, "No address with this id");
            }
            JsonObject result = a.deepCopy();
            result.remove("id");
            result.remove("country");
            return Reply.bare(Json.obj("result", result));
        });
    }
}
