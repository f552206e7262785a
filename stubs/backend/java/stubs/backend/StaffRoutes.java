// Stand-in for the app's REST backend (the real one can't be had here): staff temperature records and staff training.
package stubs.backend;

import static stubs.backend.BackendStub.AUTH;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import stubs.backend.BackendStub.Reply;
import stubs.backend.BackendStub.Req;

/** Routes of the staff screens. Records live in the store tables "temperatureRecords" and "trainings". */
final class StaffRoutes {
    private StaffRoutes() {
    }

    static void register(BackendStub s) {
        s.route("GET", "/api/settings/gettemperaturerecord", AUTH, StaffRoutes::temperatureRecords);
        s.route("POST", "/api/settings/savetemperaturerecord", AUTH, StaffRoutes::saveTemperatureRecord);
        s.route("POST", "/api/settings/gettraining", AUTH, StaffRoutes::trainings);
        s.route("POST", "/api/settings/training", AUTH, StaffRoutes::saveTraining);
    }

    /** Rows of a table for one location, newest first by the given date key. */
    static List<JsonObject> newestFirst(Req r, String table, String locationId, String dateKey) {
        return r.store.where(table, "locationId", locationId).stream()
                .sorted(Comparator.comparing((JsonObject o) -> Json.str(o, dateKey, "")).reversed()).toList();
    }

    // ---- staff temperature records ------------------------------------------------------------------------------

    /** Bare {status, data, users}: the location's records and its employees. */
    static Reply temperatureRecords(Req r) {
        String loc = r.query("locationId"), error = HomeRoutes.scopeError(r, null, loc);
        if (error != null) {
            return Reply.bare(Json.obj("status", 400, "message", error, "data", new JsonArray(), "users", new JsonArray()));
        }
        return Reply.bare(Json.obj("status", 200, "message", "Temperature records fetched",
                "data", Json.array(newestFirst(r, "temperatureRecords", loc, "entryTime")),
                "users", AccountRoutes.employees(r, Json.str(r.user, "businessId"), Set.of(loc))));
    }

    static Reply saveTemperatureRecord(Req r) {
        String loc = r.body("locationId"), error = HomeRoutes.scopeError(r, null, loc);
        if (error != null) {
            return Reply.fail(400, error);
        }
        if (Json.blank(r.body("name")) || !r.body.has("temperature")) {
            return Reply.fail(400, "Name and temperature are required");
        }
        JsonObject row = Json.obj("businessId", Json.str(r.user, "businessId"), "locationId", loc,
                "name", r.body("name").trim(), "designation", r.body("designation"),
                "temperature", r.body.get("temperature").getAsDouble(), "unit", Json.str(r.body, "unit", "C"),
                "comment", r.body("comment"), "entryTime", Instant.now().toString(), "createdBy", Json.str(r.user, "_id"));
        r.store.insert("temperatureRecords", row);
        return Reply.ok(Json.obj("_id", Json.str(row, "_id")), "Temperature record saved");
    }

    // ---- staff training -----------------------------------------------------------------------------------------

    /** One page (1-based, limit rows) of the location's training records, newest training date first. */
    static Reply trainings(Req r) {
        String loc = r.body("locationId"), error = HomeRoutes.scopeError(r, null, loc);
        if (error != null) {
            return Reply.fail(400, error);
        }
        int limit = Math.max(1, Json.num(r.body, "limit")), page = Math.max(1, Json.num(r.body, "page"));
        List<JsonObject> rows = newestFirst(r, "trainings", loc, "trainingDate");
        List<JsonObject> slice = rows.subList(Math.min(rows.size(), (page - 1) * limit), Math.min(rows.size(), page * limit));
        return Reply.ok(Json.obj("trainings", Json.array(slice), "total", rows.size()), "Training records fetched");
    }

    static Reply saveTraining(Req r) {
        String loc = r.body("locationId"), error = HomeRoutes.scopeError(r, null, loc);
        if (error != null) {
            return Reply.fail(400, error);
        }
        JsonObject employee = r.store.find("users", r.body("employeeId"));
        if (employee == null || !Json.str(r.user, "businessId").equals(Json.str(employee, "businessId"))) {
            return Reply.fail(400, "Unknown employee");
        }
        if (Json.blank(r.body("safeMethod"))) {
            return Reply.fail(400, "Method is required");
        }
        String date = r.body("trainingDate");
        try {
            Instant.parse(date);
        } catch (DateTimeParseException | NullPointerException e) {
            return Reply.fail(400, "Training date is required");
        }
        JsonObject row = Json.obj("businessId", Json.str(r.user, "businessId"), "locationId", loc,
                "employeeId", Json.str(employee, "_id"), "employeeName", Json.str(employee, "name"),
                "safeMethodCategory", r.body("safeMethodCategory"), "safeMethod", r.body("safeMethod"),
                "trainingDate", date, "createdBy", Json.str(r.user, "_id"));
        r.store.insert("trainings", row);
        return Reply.ok(Json.obj("_id", Json.str(row, "_id")), "Training record saved");
    }
}
