// Stand-in for the app's REST backend (the real one can't be had here): employees, the day's menu, templates,
// the location dashboard and the weather host.
package stubs.backend;

import static stubs.backend.BackendStub.AUTH;
import static stubs.backend.BackendStub.OPEN;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import stubs.backend.BackendStub.Reply;
import stubs.backend.BackendStub.Req;

/** Routes of the home screen. Menu status/timesDone come from the store's saved checks of that date/location/house. */
final class HomeRoutes {
    private HomeRoutes() {
    }

    static void register(BackendStub s) {
        s.route("GET", "/api/users/employees/{locationId}", AUTH, HomeRoutes::employees);
        s.route("GET", "/api/customMenu/v2/get/{businessId}/{locationId}", AUTH, HomeRoutes::menu);
        s.route("GET", "/api/custom/v2/get/{businessId}/{locationId}", AUTH, HomeRoutes::templates);
        s.route("POST", "/api/settings/dashboard", AUTH, HomeRoutes::dashboard);
        s.route("GET", "/data/2.5/weather", OPEN, HomeRoutes::weather);
    }

    // ---- scope --------------------------------------------------------------------------------------------------

    /** Why the caller may not see this business/location, or null when it may. */
    static String scopeError(Req r, String businessId, String locationId) {
        String own = Json.str(r.user, "businessId");
        JsonObject loc = r.store.find("locations", locationId);
        if (businessId != null && !businessId.equals(own)) {
            return "Unknown business";
        }
        if (loc == null || !own.equals(Json.str(loc, "businessId"))) {
            return "Unknown location";
        }
        boolean admin = "site-admin".equals(Json.str(r.user, "userType"));
        return admin || Json.strings(r.user, "locationIds").contains(locationId) ? null : "No access to this location";
    }

    private static JsonObject business(Req r) {
        return r.store.find("businesses", Json.str(r.user, "businessId"));
    }

    /** The requested house, else the location's first one ("boh" when it lists none). */
    private static String house(Req r, String locationId) {
        String q = r.query("house");
        List<String> houses = Json.strings(r.store.find("locations", locationId), "houses");
        return !Json.blank(q) ? q : houses.isEmpty() ? "boh" : houses.get(0);
    }

    private static boolean forLocation(JsonObject row, String locationId) {
        String loc = Json.str(row, "locationId");
        return loc == null || loc.equals(locationId);
    }

    // ---- employees ----------------------------------------------------------------------------------------------

    static Reply employees(Req r) {
        String loc = r.param("locationId"), error = scopeError(r, null, loc);
        if (error != null) {
            return Reply.bare(Json.obj("code", "404", "message", error, "data", new JsonArray()));
        }
        return Reply.bare(Json.obj("code", "200", "message", "Employees fetched", "lastUpdated", r.store.stamp("users"),
                "data", AccountRoutes.employees(r, Json.str(r.user, "businessId"), Set.of(loc))));
    }

    // ---- menu ---------------------------------------------------------------------------------------------------

    static Reply menu(Req r) {
        String loc = r.param("locationId"), error = scopeError(r, r.param("businessId"), loc);
        if (error != null) {
            return Reply.bare(Json.obj("status", 400, "message", error));
        }
        LocalDate date = date(r.query("selectedDate"));
        JsonObject biz = business(r);
        JsonObject data = Json.obj("_id", "menu-" + loc + "-" + house(r, loc), "userId", Json.str(r.user, "_id"),
                "businessId", Json.str(biz, "_id"), "locationId", loc, "isGreyedOut", false,
                "items", menuItems(r, loc, house(r, loc), date));
        JsonArray list = new JsonArray();
        list.add(data);
        return Reply.bare(Json.obj("status", 200, "message", "Menu fetched", "data", list,
                "isBackDate", Json.bool(biz, "allowBackDate"),
                "displayMessage", Json.str(biz, "bannerMessage", ""), "config", reportConfig(biz),
                "lastUpdated", Math.max(r.store.stamp("menu"), r.store.stamp("savedChecks"))));
    }

    /** The business's report settings; the custom report range is open on a paid plan only. */
    private static JsonObject reportConfig(JsonObject biz) {
        JsonObject config = Json.child(biz, "reportConfig");
        if (config != null) {
            config = config.deepCopy();
            config.addProperty("isCustomReportEnabled", !"free".equals(Json.str(biz, "plan")));
        }
        return config;
    }

    /** The yyyy-MM-dd part of the app's selectedDate ("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"), today when absent. */
    static LocalDate date(String selectedDate) {
        try {
            return Json.blank(selectedDate) ? LocalDate.now() : LocalDate.parse(selectedDate.substring(0, 10));
        } catch (DateTimeParseException | IndexOutOfBoundsException e) {
            return LocalDate.now();
        }
    }

    /** The menu for a location/house/date: filtered by house, role and template scope, with status and timesDone. */
    static JsonArray menuItems(Req r, String loc, String house, LocalDate date) {
        String defaultHouse = house(r.store, loc);
        List<JsonObject> checks = r.store.savedChecks().stream()
                .filter(c -> loc.equals(Json.str(c, "locationId"))
                        && house.equals(Json.str(c, "house", Json.str(c, "houseType", defaultHouse)))
                        && Json.str(c, "entryTime", "").startsWith(date.toString()))
                .toList();
        boolean free = "free".equals(Json.str(business(r), "plan"));
        return items(Json.arr(r.store.config("menu"), "items"), r, loc, house, date, checks, free);
    }

    static String house(Store store, String loc) {
        List<String> houses = Json.strings(store.find("locations", loc), "houses");
        return houses.isEmpty() ? "boh" : houses.get(0);
    }

    private static JsonArray items(JsonArray source, Req r, String loc, String house, LocalDate date,
            List<JsonObject> checks, boolean free) {
        JsonArray out = new JsonArray();
        for (JsonObject item : Json.objects(source)) {
            String templateId = Json.str(item, "templateId");
            JsonObject template = templateId == null ? null : r.store.find("templates", templateId);
            if (!allows(item, "houses", house) || !allows(item, "roles", Json.str(r.user, "userType"))
                    || templateId != null && (template == null || !forLocation(template, loc))) {
                continue;
            }
            JsonObject copy = item.deepCopy();
            copy.remove("houses");
            copy.remove("roles");
            copy.remove("premium");
            copy.addProperty("isGreyedOut", free && Json.bool(item, "premium"));
            if ("check".equals(Json.str(item, "type"))) {
                long done = checks.stream().filter(c -> templateId != null ? templateId.equals(Json.str(c, "templateId"))
                        : Json.str(item, "view", "").equals(Json.str(c, "type"))).count();
                copy.addProperty("timesDone", done);
                copy.addProperty("status", done > 0 ? "DONE" : date.isBefore(LocalDate.now()) ? "NOT DONE" : "PENDING");
            }
            if (item.has("children")) {
                JsonArray children = items(Json.arr(item, "children"), r, loc, house, date, checks, free);
                if (children.isEmpty()) {
                    continue;
                }
                copy.add("children", children);
            }
            out.add(copy);
        }
        return out;
    }

    /** True when the item has no such restriction list or the list holds the value. */
    private static boolean allows(JsonObject item, String key, String value) {
        return !item.has(key) || Json.strings(item, key).contains(value);
    }

    // ---- templates ----------------------------------------------------------------------------------------------

    static Reply templates(Req r) {
        String loc = r.param("locationId"), error = scopeError(r, r.param("businessId"), loc);
        if (error != null) {
            return Reply.bare(Json.obj("success", false, "status", 400, "message", error));
        }
        JsonObject biz = business(r);
        String bizId = Json.str(biz, "_id"), house = house(r, loc);
        JsonArray templates = select(r, "templates", bizId, loc, t -> {
            if (!house.equals(Json.str(t, "houseType", "boh"))) {
                return null;
            }
            JsonObject copy = t.deepCopy();
            copy.addProperty("locationId", loc);
            copy.addProperty("canResetDefault", Json.bool(t, "canResetDefault"));
            copy.addProperty("isDeleted", false);
            return copy;
        });
        List<JsonObject> allergens = r.store.table("allergens");
        JsonArray dishes = select(r, "dishes", bizId, loc, d -> {
            JsonObject states = Json.child(d, "allergens");
            JsonArray list = new JsonArray();
            allergens.forEach(a -> list.add(Json.obj("_id", Json.str(a, "_id"), "name", Json.str(a, "name"),
                    "icon", Json.str(a, "icon"), "state", Json.str(states, Json.str(a, "_id"), "disabled"))));
            return Json.obj("_id", Json.str(d, "_id"), "name", Json.str(d, "name"), "businessId", bizId,
                    "approvedDeletion", Json.bool(d, "approvedDeletion"), "allergens", list);
        });
        JsonArray suppliers = select(r, "suppliers", bizId, loc, s -> Json.obj("_id", Json.str(s, "_id"),
                "name", Json.str(s, "name"), "address", Json.str(s, "address"), "businessId", bizId,
                "isTraceabilityMandatory", Json.bool(s, "traceabilityMandatory")));
        return Reply.bare(Json.obj("success", true, "status", 200, "message", "Templates fetched",
                "timeOut", Json.num(biz, "timeOut"), "timeOutMessage", Json.str(biz, "timeOutMessage"),
                "data", templates, "dishes", dishes, "suppliers", suppliers,
                "foodCheckItems", select(r, "foodItems", bizId, loc, JsonObject::deepCopy),
                "wastage", select(r, "wastageItems", bizId, loc, JsonObject::deepCopy),
                "tempConfig", Json.child(biz, "tempConfig"), "weightConfig", Json.child(biz, "weightConfig"),
                "notificationConfig", ReminderRoutes.daily(r.store, loc, house),
                "dateNotificationConfig", ReminderRoutes.dated(r.store, loc, house),
                "isCustomFoodFilteringEnabled", Json.bool(biz, "isCustomFoodFilteringEnabled")));
    }

    /** Rows of a table for the business and location (rows without locationId count everywhere), mapped; null drops. */
    private static JsonArray select(Req r, String table, String bizId, String loc, Function<JsonObject, JsonObject> view) {
        JsonArray out = new JsonArray();
        for (JsonObject row : r.store.where(table, "businessId", bizId)) {
            JsonObject v = forLocation(row, loc) ? view.apply(row) : null;
            if (v != null) {
                out.add(v);
            }
        }
        return out;
    }

    // ---- dashboard ----------------------------------------------------------------------------------------------

    static Reply dashboard(Req r) {
        if (r.body.has("locationId")) {
            return LogsRoutes.graph(r);
        }
        String bizId = Json.str(r.body, "businessId", Json.str(r.user, "businessId"));
        if (!bizId.equals(Json.str(r.user, "businessId"))) {
            return Reply.fail(400, "Unknown business");
        }
        JsonArray infos = new JsonArray();
        Set<String> houses = new LinkedHashSet<>();
        LocalDate today = LocalDate.now();
        for (JsonObject loc : r.store.where("locations", "businessId", bizId)) {
            String id = Json.str(loc, "_id");
            if (scopeError(r, bizId, id) != null) {
                continue;
            }
            int[] doneTotal = new int[2];
            for (String house : Json.strings(loc, "houses")) {
                houses.add(house);
                count(menuItems(r, id, house, today), doneTotal);
            }
            float percent = doneTotal[1] == 0 ? 0f : Math.round(1000f * doneTotal[0] / doneTotal[1]) / 10f;
            infos.add(Json.obj("locationName", Json.str(loc, "name"), "completionPercentage", percent, "locationId", id));
        }
        return Reply.ok(Json.obj("locationsInfo", infos, "houses", Json.array(houses)), "Dashboard fetched");
    }

    /** Adds done and total counts of the check items (children included) to doneTotal. */
    private static void count(JsonArray items, int[] doneTotal) {
        for (JsonObject item : Json.objects(items)) {
            if ("check".equals(Json.str(item, "type"))) {
                doneTotal[0] += Json.num(item, "timesDone") > 0 ? 1 : 0;
                doneTotal[1]++;
            }
            count(Json.arr(item, "children"), doneTotal);
        }
    }

    // ---- weather (OpenWeatherMap-shaped, no auth) ---------------------------------------------------------------

    static Reply weather(Req r) {
        // The appid key is never read, so a request without one is answered, unlike
        // OpenWeatherMap, which rejects a missing or invalid key with a 401 error.
        List<JsonObject> places = r.store.table("weather");
        JsonObject place = null;
        String q = r.query("q");
        if (!Json.blank(q)) {
            String name = q.split(",")[0].trim();
            place = places.stream().filter(p -> name.equalsIgnoreCase(Json.str(p, "name"))).findFirst().orElse(null);
        } else if (r.query("lat") != null && r.query("lon") != null) {
            try {
                double lat = Double.parseDouble(r.query("lat")), lon = Double.parseDouble(r.query("lon"));
                double best = 150; // km: farther than this counts as unknown
                for (JsonObject p : places) {
                    double d = km(lat, lon, p.get("lat").getAsDouble(), p.get("lon").getAsDouble());
                    if (d < best) {
                        best = d;
                        place = p;
                    }
                }
            } catch (NumberFormatException e) {
                return Reply.error(400, "wrong latitude or longitude");
            }
        }
        // A city name that matches no seeded place, or coordinates farther than 150 km from all of
        // them, still gets an answer here: the configured default place, else the table's first
        // row. OpenWeatherMap instead answers an unknown city with a 404 error, and returns
        // weather for the exact coordinates asked for.
        if (place == null) {
            String fallback = Json.str(r.store.config("weatherDefault"), "name");
            place = places.stream().filter(p -> Json.str(p, "name").equalsIgnoreCase(fallback)).findFirst().orElse(places.get(0));
        }
        JsonArray weather = new JsonArray();
        weather.add(Json.obj("id", Json.num(place, "id"), "main", Json.str(place, "main"),
                "description", Json.str(place, "description"), "icon", Json.str(place, "icon")));
        return Reply.bare(Json.obj("coord", Json.obj("lat", place.get("lat"), "lon", place.get("lon")), "weather", weather,
                "main", Json.obj("temp", place.get("temp"), "feels_like", place.get("feels_like"),
                        "humidity", Json.num(place, "humidity"), "pressure", Json.num(place, "pressure")),
                "name", Json.str(place, "name"), "sys", Json.obj("country", Json.str(place, "country")), "cod", 200));
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double x = Math.toRadians(lon2 - lon1) * Math.cos(Math.toRadians((lat1 + lat2) / 2)), y = Math.toRadians(lat2 - lat1);
        return Math.sqrt(x * x + y * y) * 6371;
    }
}
