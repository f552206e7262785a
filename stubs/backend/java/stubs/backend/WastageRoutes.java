// Stand-in for the app's REST backend (the real one can't be had here): wastage items, the production log and
// the wastage calculator (stock, transactions and their logs).
package stubs.backend;

import static stubs.backend.BackendStub.AUTH;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import stubs.backend.BackendStub.Reply;
import stubs.backend.BackendStub.Req;

/**
 * Routes of the wastage screens. Stock is what the business's wastage transactions leave of each item; an item with no
 * group flag (the app's add form sets none) is in the fresh group.
 */
final class WastageRoutes {
    private WastageRoutes() {
    }

    static void register(BackendStub s) {
        s.route("GET", "/api/dishes/list", AUTH, WastageRoutes::items);
        s.route("POST", "/api/dishes/wastageitem", AUTH, WastageRoutes::saveItem);
        s.route("POST", "/api/dishes/wastageitem/delete", AUTH, r -> delete(r, "wastageItems", r.body("_id"), "Item deleted"));
        s.route("GET", "/api/dishes/productionItems", AUTH, WastageRoutes::productionLogs);
        s.route("POST", "/api/dishes/addproductionItem", AUTH, WastageRoutes::addProduction);
        s.route("POST", "/api/dishes/deleteproductionItem", AUTH, r -> delete(r, "productionLogs", r.body("id"), "Production log deleted"));
        s.route("POST", "/api/wastage/list", AUTH, WastageRoutes::stock);
        s.route("POST", "/api/wastage", AUTH, WastageRoutes::addTransaction);
        s.route("POST", "/api/wastage/logs", AUTH, WastageRoutes::logs);
    }

    private static String biz(Req r) {
        return Json.str(r.user, "businessId");
    }

    /** The business's items for the location: global ones and those of that location. */
    private static List<JsonObject> itemsFor(Req r, String loc) {
        return r.store.where("wastageItems", "businessId", biz(r)).stream()
                .filter(i -> Json.bool(i, "isGlobal") || !i.has("locationId") || Json.str(i, "locationId").equals(loc)).toList();
    }

    private static JsonObject item(Req r, String id) {
        JsonObject item = r.store.find("wastageItems", id);
        return item != null && biz(r).equals(Json.str(item, "businessId")) ? item : null;
    }

    // ---- wastage items ------------------------------------------------------------------------------------------

    static Reply items(Req r) {
        return Reply.ok(Json.obj("list", Json.array(itemsFor(r, r.query("locationId")))), "Items fetched");
    }

    static Reply saveItem(Req r) {
        if (Json.blank(r.body("name"))) {
            return Reply.fail(400, "Name is required");
        }
        JsonObject item = r.body("_id") == null ? null : item(r, r.body("_id"));
        if (r.body("_id") != null && item == null) {
            return Reply.fail(404, "Unknown item");
        }
        JsonObject row = r.body.deepCopy();
        row.addProperty("businessId", biz(r));
        if (item == null) {
            r.store.insert("wastageItems", row);
            return Reply.ok(new JsonObject(), "Item added");
        }
        row.entrySet().forEach(e -> item.add(e.getKey(), e.getValue()));
        r.store.touch("wastageItems");
        return Reply.ok(new JsonObject(), "Item updated");
    }

    private static Reply delete(Req r, String table, String id, String message) {
        JsonObject row = r.store.find(table, id);
        if (row == null || !biz(r).equals(Json.str(row, "businessId"))) {
            return Reply.fail(404, "Not found");
        }
        r.store.table(table).remove(row);
        r.store.touch(table);
        return Reply.ok(new JsonObject(), message);
    }

    // ---- production log -----------------------------------------------------------------------------------------

    static Reply productionLogs(Req r) {
        List<JsonObject> rows = r.store.where("productionLogs", "businessId", biz(r)).stream()
                .filter(p -> Json.str(p, "locationId", "").equals(r.query("locationId"))).toList();
        return Reply.bare(Json.obj("status", 200, "message", "Production logs fetched", "data", Json.obj("list", Json.array(rows))));
    }

    static Reply addProduction(Req r) {
        JsonObject item = item(r, r.body("dishId"));
        if (item == null) {
            return Reply.fail(400, "Unknown dish item");
        }
        if (!r.body.has("unitValue") || r.body.get("unitValue").getAsDouble() <= 0) {
            return Reply.fail(400, "Quantity must be more than 0");
        }
        JsonObject row = r.body.deepCopy();
        row.addProperty("businessId", biz(r));
        row.addProperty("name", Json.str(item, "name"));
        r.store.insert("productionLogs", row);
        return Reply.ok(new JsonObject(), "Production log saved");
    }

    // ---- calculator ---------------------------------------------------------------------------------------------

    private static int sum(List<JsonObject> rows, String key) {
        return rows.stream().mapToInt(t -> Json.num(t, key)).sum();
    }

    static Reply stock(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject item : r.store.where("wastageItems", "businessId", biz(r))) {
            List<JsonObject> done = r.store.where("wastageTransactions", "dishId", Json.str(item, "_id"));
            list.add(Json.obj("dishId", Json.str(item, "_id"), "dishName", Json.str(item, "name"),
                    "stock", sum(done, "quantityProduced") - sum(done, "quantitySold") - sum(done, "quantityWasted"),
                    "isFresh", Json.bool(item, "isFresh") || !Json.bool(item, "isFrozen") && !Json.bool(item, "isGrocery"), "isFrozen", Json.bool(item, "isFrozen"), "isGrocery", Json.bool(item, "isGrocery")));
        }
        return Reply.ok(Json.obj("list", list), "Stock fetched");
    }

    static Reply addTransaction(Req r) {
        if (item(r, r.body("dishId")) == null) {
            return Reply.fail(400, "Unknown dish item");
        }
        for (String key : new String[] {"quantityProduced", "quantitySold", "quantityWasted"}) {
            if (Json.num(r.body, key) < 0) {
                return Reply.fail(400, "Quantities can't be negative");
            }
        }
        JsonObject row = r.body.deepCopy();
        row.addProperty("businessId", biz(r));
        r.store.insert("wastageTransactions", row);
        return Reply.ok(new JsonObject(), "Wastage saved");
    }

    private static LocalDate day(String iso) {
        return Instant.parse(iso).atZone(ZoneOffset.UTC).toLocalDate();
    }

    /** Each item's transactions from the start date's day to the end date's day (UTC), summed, with profit and loss. */
    static Reply logs(Req r) {
        LocalDate from = day(r.body("startDate")), to = day(r.body("endDate"));
        Map<String, List<JsonObject>> byDish = new LinkedHashMap<>();
        for (JsonObject t : r.store.where("wastageTransactions", "businessId", biz(r))) {
            LocalDate d = day(Json.str(t, "entryTime"));
            if (!d.isBefore(from) && !d.isAfter(to)) {
                byDish.computeIfAbsent(Json.str(t, "dishId"), k -> new java.util.ArrayList<>()).add(t);
            }
        }
        JsonArray list = new JsonArray();
        byDish.forEach((dishId, rows) -> {
            JsonObject item = r.store.find("wastageItems", dishId);
            double cost = item == null || !item.has("itemCostPrice") ? 0 : item.get("itemCostPrice").getAsDouble();
            double sell = item == null || !item.has("itemSellingPrice") ? 0 : item.get("itemSellingPrice").getAsDouble();
            int sold = sum(rows, "quantitySold"), wasted = sum(rows, "quantityWasted");
            list.add(Json.obj("dishId", dishId, "dishName", Json.str(item, "name"), "quantityProduced", sum(rows, "quantityProduced"),
                    "quantitySold", sold, "quantityWasted", wasted,
                    "profit", Math.round(sold * (sell - cost) * 100) / 100.0, "loss", Math.round(wasted * cost * 100) / 100.0));
        });
        return Reply.ok(Json.obj("list", list), "Logs fetched");
    }
}
