// Stand-in for the app's REST backend (the real one can't be had here): catering events, food temperature checks,
// the cooling log and allergens.
package stubs.backend;

import static stubs.backend.BackendStub.AUTH;
import static stubs.backend.BackendStub.OPEN;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import stubs.backend.BackendStub.Reply;
import stubs.backend.BackendStub.Req;

/** Routes of the food screens. Events live in the store table "cateringEvents" with their items inside. */
final class FoodRoutes {
    private FoodRoutes() {
    }

    static void register(BackendStub s) {
        s.route("GET", "/api/settings/events", AUTH, FoodRoutes::events);
        s.route("POST", "/api/settings/events", AUTH, FoodRoutes::saveEvent);
        s.route("POST", "/api/settings/deleteevent", AUTH, FoodRoutes::deleteEvent);
        s.route("GET", "/api/dishes/allergens/default", AUTH, FoodRoutes::allergens);
        s.route("GET", "/api/dishes/{businessId}", AUTH, r -> dishes(r, s.baseUrl()));
        s.route("POST", "/api/dishes/{businessId}", AUTH, FoodRoutes::saveDish);
        s.route("DELETE", "/api/dishes", AUTH, FoodRoutes::deleteDish);
        s.route("POST", "/api/dishes/getctat", AUTH, FoodRoutes::coolingLog);
        s.route("POST", "/api/dishes/ctat", AUTH, FoodRoutes::saveCooling);
        s.route("GET", "/api/dishes/getfood/{businessId}", AUTH, FoodRoutes::foodItems);
        s.route("POST", "/api/dishes/dishitem/{businessId}", AUTH, FoodRoutes::addFoodItem);
        s.route("DELETE", "/api/dishes/dishitem/remove/{id}", AUTH, FoodRoutes::removeFoodItem);
        s.route("POST", "/api/dishes/foodtypetemp", AUTH, FoodRoutes::foodCheck);
    }

    /** Removes a row from a table; true when it was there. */
    static boolean remove(Store store, String table, JsonObject row) {
        synchronized (store) {
            boolean removed = row != null && store.table(table).remove(row);
            store.touch(table);
            return removed;
        }
    }

    // ---- catering events ----------------------------------------------------------------------------------------

    /** Bare {status, message, data}: the location's events, newest event date first. */
    static Reply events(Req r) {
        String loc = r.query("locationId"), error = HomeRoutes.scopeError(r, null, loc);
        if (error != null) {
            return Reply.bare(Json.obj("status", 400, "message", error));
        }
        return Reply.bare(Json.obj("status", 200, "message", "Functions fetched",
                "data", Json.array(StaffRoutes.newestFirst(r, "cateringEvents", loc, "date"))));
    }

    /** Adds an event (no _id) or replaces an existing one of the location with its items; new items get an _id. */
    static Reply saveEvent(Req r) {
        String loc = r.query("locationId"), error = HomeRoutes.scopeError(r, null, loc);
        if (error != null) {
            return Reply.fail(400, error);
        }
        if (Json.blank(r.body("venue")) || Json.blank(r.body("client"))) {
            return Reply.fail(400, "Venue and client are required");
        }
        try {
            Instant.parse(r.body("date"));
        } catch (DateTimeParseException | NullPointerException e) {
            return Reply.fail(400, "Event date is required");
        }
        JsonArray items = new JsonArray();
        for (JsonObject item : Json.objects(Json.arr(r.body, "cateringItems"))) {
            if (r.store.find("foodItems", Json.str(item, "dishId")) == null) {
                return Reply.fail(400, "Unknown dish");
            }
            if (!item.has("_id")) {
                item.addProperty("_id", r.store.newId("cateringItem"));
            }
            items.add(item);
        }
        JsonObject event = Json.obj("businessId", Json.str(r.user, "businessId"), "locationId", loc,
                "venue", r.body("venue"), "client", r.body("client"), "date", r.body("date"),
                "state", Json.str(r.body, "state", "In progress"), "cateringItems", items);
        String id = r.body("_id");
        if (id == null) {
            r.store.insert("cateringEvents", event);
            return Reply.ok(Json.obj("_id", Json.str(event, "_id")), "Function created");
        }
        JsonObject old = r.store.find("cateringEvents", id);
        if (old == null || !loc.equals(Json.str(old, "locationId"))) {
            return Reply.fail(400, "Unknown function");
        }
        synchronized (r.store) {
            event.entrySet().forEach(e -> old.add(e.getKey(), e.getValue()));
            r.store.touch("cateringEvents");
        }
        return Reply.ok(Json.obj("_id", id), "Function updated");
    }

    static Reply deleteEvent(Req r) {
        String loc = r.query("locationId"), error = HomeRoutes.scopeError(r, null, loc);
        if (error != null) {
            return Reply.fail(400, error);
        }
        JsonObject event = r.store.find("cateringEvents", r.body("eventId"));
        if (event == null || !loc.equals(Json.str(event, "locationId")) || !remove(r.store, "cateringEvents", event)) {
            return Reply.fail(400, "Unknown function");
        }
        return Reply.ok(new JsonObject(), "Function deleted");
    }

    // ---- allergens and dishes -----------------------------------------------------------------------------------

    /** Bare AllergensResponse {code "200", allergens}: the fourteen allergens, none chosen. */
    static Reply allergens(Req r) {
        JsonArray list = new JsonArray();
        r.store.table("allergens").forEach(a -> list.add(Json.obj("_id", Json.str(a, "_id"), "name", Json.str(a, "name"),
                "icon", Json.str(a, "icon"), "state", "disabled")));
        return Reply.bare(Json.obj("code", "200", "message", "Allergens fetched", "allergens", list));
    }

    /** A dish as the app reads it: every allergen with this dish's state (enabled, optional or disabled). */
    static JsonObject dishView(Store store, JsonObject dish) {
        JsonObject states = Json.child(dish, "allergens");
        JsonArray list = new JsonArray();
        store.table("allergens").forEach(a -> list.add(Json.obj("_id", Json.str(a, "_id"), "name", Json.str(a, "name"),
                "icon", Json.str(a, "icon"), "state", Json.str(states, Json.str(a, "_id"), "disabled"))));
        return Json.obj("_id", Json.str(dish, "_id"), "name", Json.str(dish, "name"), "businessId", Json.str(dish, "businessId"),
                "isGlobal", Json.bool(dish, "isGlobal"), "approvedDeletion", Json.bool(dish, "approvedDeletion"), "allergens", list);
    }

    /** The business's dishes for a location (global ones everywhere); mode=pdf builds the allergen chart instead. */
    static Reply dishes(Req r, String baseUrl) {
        String biz = r.param("businessId"), loc = r.query("locationId"), error = HomeRoutes.scopeError(r, biz, loc);
        if (error != null) {
            return "pdf".equals(r.query("mode")) ? Reply.fail(400, error) : Reply.bare(Json.obj("code", "400", "message", error));
        }
        List<JsonObject> rows = r.store.where("dishes", "businessId", biz).stream()
                .filter(d -> Json.str(d, "locationId", loc).equals(loc)).toList();
        if ("pdf".equals(r.query("mode"))) {
            List<String> lines = new ArrayList<>(List.of("Allergen chart - " + Json.str(r.store.find("locations", loc), "name")));
            for (JsonObject d : rows) {
                List<String> named = new ArrayList<>();
                Json.child(d, "allergens").entrySet().forEach(e -> named.add(Json.str(r.store.find("allergens", e.getKey()), "name")
                        + ("optional".equals(e.getValue().getAsString()) ? " (optional)" : "")));
                lines.add(Json.str(d, "name") + ": " + (named.isEmpty() ? "none" : String.join(", ", named)));
            }
            JsonObject file = r.store.insert("files", Json.obj("type", "application/pdf", "data",
                    Base64.getEncoder().encodeToString(pdf(lines))));
            return Reply.ok(Json.obj("url", baseUrl + "/files/" + Json.str(file, "_id") + ".pdf"), "Allergen chart ready");
        }
        JsonArray data = new JsonArray();
        rows.forEach(d -> data.add(dishView(r.store, d)));
        return Reply.bare(Json.obj("code", "200", "status", 200, "message", "Dishes fetched", "data", data,
                "tempConfig", Json.child(r.store.find("businesses", biz), "tempConfig")));
    }

    /** Adds a dish, or with _id renames it and sets its allergens (matched by name, as the app sends them). */
    static Reply saveDish(Req r) {
        String biz = r.param("businessId");
        if (!biz.equals(Json.str(r.user, "businessId")) || "employee".equals(Json.str(r.user, "userType"))) {
            return Reply.bare(Json.obj("code", "400", "message", "Not allowed to edit dishes"));
        }
        if (Json.blank(r.body("name"))) {
            return Reply.bare(Json.obj("code", "400", "message", "Please enter name for dish!"));
        }
        JsonObject states = new JsonObject();
        for (JsonObject a : Json.objects(Json.arr(r.body, "allergens"))) {
            JsonObject known = r.store.table("allergens").stream()
                    .filter(k -> Json.str(k, "name").equalsIgnoreCase(Json.str(a, "name", ""))).findFirst().orElse(null);
            String state = Json.str(a, "state", "disabled");
            if (known != null && !"disabled".equals(state)) {
                states.addProperty(Json.str(known, "_id"), state);
            }
        }
        String id = r.body("_id");
        if (id == null) {
            boolean global = Json.bool(r.body, "isGlobal");
            String loc = global ? null : r.body("locationId");
            if (!global && HomeRoutes.scopeError(r, biz, loc) != null) {
                return Reply.bare(Json.obj("code", "400", "message", "Unknown location"));
            }
            r.store.insert("dishes", Json.obj("businessId", biz, "locationId", loc, "name", r.body("name").trim(),
                    "isGlobal", global, "approvedDeletion", false, "allergens", states));
            return Reply.bare(Json.obj("code", "200", "message", "Dish added"));
        }
        JsonObject dish = r.store.find("dishes", id);
        if (dish == null || !biz.equals(Json.str(dish, "businessId"))) {
            return Reply.bare(Json.obj("code", "400", "message", "Unknown dish"));
        }
        synchronized (r.store) {
            dish.addProperty("name", r.body("name").trim());
            dish.add("allergens", states);
            r.store.touch("dishes");
        }
        return Reply.bare(Json.obj("code", "200", "message", "Dish updated"));
    }

    static Reply deleteDish(Req r) {
        JsonObject dish = r.store.find("dishes", r.query("id"));
        if (dish == null || !Json.str(r.user, "businessId").equals(Json.str(dish, "businessId"))
                || "employee".equals(Json.str(r.user, "userType")) || !remove(r.store, "dishes", dish)) {
            return Reply.bare(Json.obj("code", "400", "message", "Unknown dish"));
        }
        return Reply.bare(Json.obj("code", "200", "message", "Dish deleted"));
    }

    /** A file the stand-in built (the allergen chart), sent as its bytes. */
    /** A one-page PDF showing the lines as text (Helvetica 11pt). */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 11 Tf 50 800 Td 14 TL");
        lines.forEach(l -> text.append(" (").append(l.replaceAll("[()\\\\]", "\\\\$0")).append(") '"));
        text.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(out.length());
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        offsets.forEach(o -> out.append(String.format("%010d 00000 n \n", o)));
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---- food temperature checks ------------------------------------------------------------------------------

    private static final List<String> CHECK_TYPES = List.of("cooking", "chilled", "reheating", "hotholding");

    /** Bare FoodResponseModel {status, foodCheckItems}: the business's food items for the location (global ones too). */
    static Reply foodItems(Req r) {
        String loc = r.query("locationId"), error = HomeRoutes.scopeError(r, r.param("businessId"), loc);
        if (error != null) {
            return Reply.bare(Json.obj("status", 400, "message", error));
        }
        JsonArray items = new JsonArray();
        r.store.where("foodItems", "businessId", r.param("businessId")).stream()
                .filter(f -> Json.str(f, "locationId", loc).equals(loc)).forEach(f -> items.add(f.deepCopy()));
        return Reply.bare(Json.obj("status", 200, "message", "Food items fetched", "foodCheckItems", items));
    }

    /** Adds a food item to the location; it is checked for every check type. */
    static Reply addFoodItem(Req r) {
        String loc = r.body("locationId"), error = HomeRoutes.scopeError(r, r.param("businessId"), loc);
        if (error != null) {
            return Reply.fail(400, error);
        }
        if (Json.blank(r.body("name"))) {
            return Reply.fail(400, "Please enter name for food item!");
        }
        JsonObject item = r.store.insert("foodItems", Json.obj("businessId", r.param("businessId"), "locationId", loc,
                "name", r.body("name").trim(), "isChilled", true, "isReheating", true, "isHotHolding", true, "isCooking", true));
        return Reply.ok(Json.obj("_id", Json.str(item, "_id")), "Food item added");
    }

    /** Removes a food item of the business; only an admin may (the app shows the delete control to admins alone). */
    static Reply removeFoodItem(Req r) {
        JsonObject item = r.store.find("foodItems", r.param("id"));
        if (item == null || !Json.str(r.user, "businessId").equals(Json.str(item, "businessId"))
                || !Json.bool(r.user, "isAdmin") || !remove(r.store, "foodItems", item)) {
            return Reply.fail(400, "Unknown food item");
        }
        return Reply.ok(new JsonObject(), "Food item removed");
    }

    /** A food item's temperature for a check type: a saved check of type "food" (as when queued offline). */
    static Reply foodCheck(Req r) {
        JsonObject item = r.store.find("foodItems", r.body("foodCheckItemId"));
        if (item == null || !Json.str(r.user, "businessId").equals(Json.str(item, "businessId"))) {
            return Reply.fail(400, "Unknown food item");
        }
        if (!CHECK_TYPES.contains(r.body("type")) || !r.body.has("temperature")) {
            return Reply.fail(400, "Check type and temperature are required");
        }
        JsonObject check = r.body.deepCopy();
        check.addProperty("foodName", Json.str(item, "name"));
        check.addProperty("checkType", r.body("type"));
        return ChecksRoutes.save(r, "food", check);
    }

    // ---- cooling log ("ctat") -----------------------------------------------------------------------------------

    /** One page (1-based) of the location's cooling entries, newest start first; those without an end are pending. */
    static Reply coolingLog(Req r) {
        String loc = r.body("locationId"), error = HomeRoutes.scopeError(r, null, loc);
        if (error != null) {
            return Reply.fail(400, error);
        }
        int limit = Math.max(1, Json.num(r.body, "limit")), page = Math.max(1, Json.num(r.body, "page"));
        List<JsonObject> rows = StaffRoutes.newestFirst(r, "cooling", loc, "startTime");
        JsonArray out = new JsonArray();
        rows.subList(Math.min(rows.size(), (page - 1) * limit), Math.min(rows.size(), page * limit)).forEach(c -> {
            JsonObject view = c.deepCopy();
            view.addProperty("status", c.has("endTime") ? "completed" : "pending");
            out.add(view);
        });
        return Reply.ok(Json.obj("ctatObjects", out), "Cooling log fetched");
    }

    /** Starts an entry (food item, start time and temperature), or with ctatId records the end of a pending one. */
    static Reply saveCooling(Req r) {
        String loc = r.body("locationId"), error = HomeRoutes.scopeError(r, null, loc);
        if (error != null) {
            return Reply.fail(400, error);
        }
        JsonObject food = r.store.find("foodItems", r.body("dishId"));
        if (food == null || Json.blank(r.body("startTime")) || !r.body.has("startTemperature")) {
            return Reply.fail(400, "Food item, start time and start temperature are required");
        }
        boolean ends = r.body.has("endTemperature") && !Json.blank(r.body("endTime"));
        if (ends && r.body("endTime").compareTo(r.body("startTime")) < 0) {
            return Reply.fail(400, "End time is before the start time");
        }
        JsonObject row = Json.obj("businessId", Json.str(r.user, "businessId"), "locationId", loc, "dishId", Json.str(food, "_id"),
                "dishName", Json.str(food, "name"), "startTime", r.body("startTime"), "startTemperature", r.body("startTemperature"));
        if (ends) {
            row.addProperty("endTime", r.body("endTime"));
            row.addProperty("endTemperature", r.body("endTemperature"));
        }
        String id = r.body("ctatId");
        if (id == null) {
            r.store.insert("cooling", row);
            return Reply.ok(Json.obj("id", Json.str(row, "_id")), ends ? "Cooling recorded" : "Cooling started");
        }
        JsonObject old = r.store.find("cooling", id);
        if (old == null || !loc.equals(Json.str(old, "locationId")) || old.has("endTime")) {
            return Reply.fail(400, "No such pending entry");
        }
        synchronized (r.store) {
            // A finished entry keeps the dish it was started with.
            row.entrySet().stream().filter(e -> !e.getKey().startsWith("dish")).forEach(e -> old.add(e.getKey(), e.getValue()));
            r.store.touch("cooling");
        }
        return Reply.ok(Json.obj("id", id), "Cooling recorded");
    }
}
