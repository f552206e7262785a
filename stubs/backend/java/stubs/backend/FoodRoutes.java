// Stand-in for the app's REST backend (the real one can't be had here): catering events, food temperature checks,
// the cooling log and allergens.
package stubs.backend;

import static stubs.backend.BackendStub.AUTH;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.time.Instant;
import java.time.format.DateTimeParseException;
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
}
