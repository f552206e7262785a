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
        s.route("POST", "/api/users/delete/{id}", AUTH, r -> remove(r, "users", "User"));
        s.route("POST", "/api/suppliers/all", AUTH, AdminRoutes::suppliers);
        s.route("POST", "/api/suppliers", AUTH, AdminRoutes::saveSupplier);
        s.route("DELETE", "/api/suppliers/{id}", AUTH, r -> remove(r, "suppliers", "Supplier"));
        s.route("GET", "/api/checks/deliverybysupplier/{id}", AUTH, AdminRoutes::supplierInvoices);
        s.route("GET", "/api/settings/getsubscriptions", AUTH, AdminRoutes::subscriptions);
        s.route("POST", "/api/settings/savesubscription", AUTH, AdminRoutes::saveSubscription);
        s.route("POST", "/api/settings/deletesubscription", AUTH, AdminRoutes::deleteSubscription);
        s.route("GET", "/api/settings/getcontract", AUTH, AdminRoutes::contracts);
        s.route("POST", "/api/settings/savecontract", AUTH, AdminRoutes::saveContract);
        s.route("GET", "/api/settings/globalsettings/{id}", AUTH, AdminRoutes::dailyStatus);
        s.route("POST", "/api/settings/globalsettings", AUTH, AdminRoutes::saveDailyStatus);
        s.route("POST", "/api/settings/businessdetails", AUTH, AdminRoutes::saveBusinessDetails);
        s.route("GET", "/api/settings/documents", AUTH, AdminRoutes::documents);
        s.route("POST", "/api/settings/savedocument", AUTH, AdminRoutes::saveDocument);
        s.route("POST", "/api/settings/removedoc", AUTH, AdminRoutes::removeDocument);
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

    /** Copies the given keys that the body holds (strings, flags, lists alike) into the row. */
    private static void copy(Req r, JsonObject row, String... keys) {
        for (String key : keys) {
            if (r.body.has(key) && !r.body.get(key).isJsonNull()) {
                row.add(key, r.body.get(key).deepCopy());
            }
        }
    }

    /** Inserts a new row of the caller's business, or marks the table changed after an edit. */
    private static void keep(Req r, String table, JsonObject row, boolean isNew) {
        if (isNew) {
            row.addProperty("businessId", businessId(r));
            r.store.insert(table, row);
        } else {
            r.store.touch(table);
        }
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

    /** Removes the caller's row of the table named by the path's id; what names it in the reply. */
    static Reply remove(Req r, String table, String what) {
        JsonObject row = own(r, table, r.param("id"));
        if (row == null) {
            return Reply.fail(404, what + " not found");
        }
        r.store.table(table).remove(row);
        r.store.touch(table);
        return Reply.ok(new JsonObject(), what + " deleted");
    }

    // ---- suppliers and their invoices ---------------------------------------------------------------------------

    static Reply suppliers(Req r) {
        return Reply.bare(Json.obj("status", 200, "message", "Suppliers fetched", "data", Json.array(ownRows(r, "suppliers"))));
    }

    static Reply saveSupplier(Req r) {
        String id = r.body("_id");
        JsonObject supplier = Json.blank(id) ? new JsonObject() : own(r, "suppliers", id);
        if (supplier == null) {
            return Reply.fail(404, "Supplier not found");
        }
        if (Json.blank(r.body("name"))) {
            return Reply.fail(400, "Supplier name is required");
        }
        copy(r, supplier, "name", "phone", "address", "salesContact", "accountNumber", "traceabilityMandatory", "global", "locationId");
        if (Json.bool(supplier, "global")) {
            supplier.remove("locationId");
        }
        if (Json.blank(id)) {
            supplier.addProperty("createdById", Json.str(r.user, "_id"));
            supplier.addProperty("createdByName", Json.str(r.user, "name"));
            supplier.addProperty("createdAt", java.time.Instant.now().toString());
        }
        keep(r, "suppliers", supplier, Json.blank(id));
        return Reply.ok(new JsonObject(), Json.blank(id) ? "Supplier added" : "Supplier updated");
    }

    /** Invoices of the delivery checks saved with this supplier; an id that names no supplier gives them all. */
    static Reply supplierInvoices(Req r) {
        JsonObject supplier = own(r, "suppliers", r.param("id"));
        JsonArray list = new JsonArray();
        for (JsonObject check : r.store.where("savedChecks", "type", "delivery")) {
            JsonObject from = own(r, "suppliers", Json.str(check, "supplier"));
            if (businessId(r).equals(Json.str(check, "businessId")) && (supplier == null || supplier == from)) {
                JsonArray urls = Json.arr(check, "urls");
                list.add(Json.obj("invoiceNumber", Json.str(check, "invoiceNumber"), "locationId", Json.str(check, "locationId"),
                        "invoice", urls.isEmpty() ? null : urls.get(0).getAsString(), "entryDt", Json.str(check, "entryTime"),
                        "supplier", from == null ? null : Json.obj("_id", Json.str(from, "_id"), "name", Json.str(from, "name")),
                        "packagingState", Json.str(check, "packagingState"), "comment", Json.str(check, "comment"),
                        "temperature", Json.child(check, "temperature")));
            }
        }
        return Reply.ok(Json.obj("list", list), "Invoices fetched");
    }

    // ---- email report subscriptions -----------------------------------------------------------------------------

    /** Every report type, switched off. */
    private static JsonArray reportsOff(Req r) {
        JsonArray list = new JsonArray();
        r.store.table("reportTypes").forEach(t -> list.add(Json.obj("name", Json.str(t, "value"), "isEnabled", false)));
        return list;
    }

    /** The stored subscription of a location, or of a recipient's email, made from the report types when new. */
    private static JsonObject subscription(Req r, String type, String key, String value) {
        for (JsonObject row : ownRows(r, "subscriptions")) {
            if (type.equals(Json.str(row, "type")) && value.equalsIgnoreCase(Json.str(row, key, ""))) {
                return row;
            }
        }
        JsonObject row = Json.obj("type", type, key, value, "subscriptions", reportsOff(r));
        keep(r, "subscriptions", row, true);
        return row;
    }

    /** The caller's locations first (its own first location leading), then the additional recipients. */
    static Reply subscriptions(Req r) {
        List<String> own = Json.strings(r.user, "locationIds");
        boolean admin = "site-admin".equals(Json.str(r.user, "userType"));
        JsonArray locations = new JsonArray(), emails = new JsonArray();
        for (String id : own) {
            JsonObject loc = r.store.find("locations", id);
            if (loc != null) {
                JsonObject row = subscription(r, "location", "locationId", id).deepCopy();
                row.addProperty("locationName", Json.str(loc, "name"));
                locations.add(row);
            }
        }
        for (JsonObject row : ownRows(r, "subscriptions")) {
            if ("email".equals(Json.str(row, "type")) && admin) {
                emails.add(row);
            }
        }
        return Reply.ok(Json.obj("subscriptions", locations, "defaultSubscriptions", reportsOff(r), "additionalSubscriptions", emails),
                "Subscriptions fetched");
    }

    static Reply saveSubscription(Req r) {
        boolean email = "email".equals(r.body("type"));
        String value = r.body(email ? "emailId" : "locationId");
        if (Json.blank(value) || email && !value.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Reply.fail(400, email ? "A valid email is required" : "locationId is required");
        }
        if (email && !"site-admin".equals(Json.str(r.user, "userType"))) {
            return Reply.fail(400, "Only site admins can add recipients");
        }
        if (!email && !Json.strings(r.user, "locationIds").contains(value)) {
            return Reply.fail(400, "No access to this location");
        }
        JsonObject row = subscription(r, email ? "email" : "location", email ? "emailId" : "locationId", value);
        copy(r, row, "subscriptions");
        r.store.touch("subscriptions");
        return subscriptions(r);
    }

    static Reply deleteSubscription(Req r) {
        JsonObject row = own(r, "subscriptions", r.body("_id"));
        if (row == null || !"email".equals(Json.str(row, "type"))) {
            return Reply.fail(404, "Recipient not found");
        }
        r.store.table("subscriptions").remove(row);
        r.store.touch("subscriptions");
        return subscriptions(r);
    }

    // ---- contracts ----------------------------------------------------------------------------------------------

    static Reply contracts(Req r) {
        String loc = r.query("locationId");
        JsonArray list = new JsonArray(), types = new JsonArray();
        for (JsonObject c : ownRows(r, "contracts")) {
            String at = Json.str(c, "locationId");
            if (Json.blank(at) || at.equals(loc)) {
                list.add(c);
            }
        }
        r.store.table("contractTypes").forEach(t -> types.add(Json.str(t, "value")));
        return Reply.ok(Json.obj("contracts", list, "contractType", types), "Contracts fetched");
    }

    static Reply saveContract(Req r) {
        String id = r.body("_id");
        JsonObject contract = Json.blank(id) ? new JsonObject() : own(r, "contracts", id);
        if (contract == null) {
            return Reply.fail(404, "Contract not found");
        }
        if (Json.blank(r.body("typeOfContract")) || Json.blank(r.body("supplierName")) || Json.blank(r.body("contractNumber"))) {
            return Reply.fail(400, "Type, supplier name and contract number are required");
        }
        copy(r, contract, "name", "typeOfContract", "supplierName", "supplierAddress", "supplierTelephoneNumber", "supplierEmail",
                "contractNumber", "contractDetails", "cost", "paymentFrequency", "startDate", "endDate", "dueDate", "dueType", "dueValue",
                "alertSettingSelected", "locationId");
        keep(r, "contracts", contract, Json.blank(id));
        return Reply.ok(new JsonObject(), Json.blank(id) ? "Contract added" : "Contract updated");
    }

    // ---- daily status notification time -------------------------------------------------------------------------

    static Reply dailyStatus(Req r) {
        JsonObject business = r.store.find("businesses", r.param("id"));
        if (business == null || !r.param("id").equals(businessId(r))) {
            return Reply.fail(404, "Unknown business");
        }
        JsonObject status = Json.child(business, "dailyStatus");
        return Reply.ok(status != null ? status : Json.obj("dailyStatusNotificationEnabled", false, "dailyStatusHr", 0, "dailyStatusMin", 0),
                "Settings fetched");
    }

    static Reply saveDailyStatus(Req r) {
        int hour = Json.num(r.body, "dailyStatusHr"), minute = Json.num(r.body, "dailyStatusMin");
        if (hour < 0 || hour > 23 || minute < 0 || minute > 59) {
            return Reply.fail(400, "Time must be between 00:00 and 23:59");
        }
        r.store.find("businesses", businessId(r)).add("dailyStatus", Json.obj("dailyStatusNotificationEnabled",
                Json.bool(r.body, "dailyStatusNotificationEnabled"), "dailyStatusHr", hour, "dailyStatusMin", minute));
        return Reply.ok(new JsonObject(), "Daily status time saved");
    }

    // ---- business details ---------------------------------------------------------------------------------------

    static Reply saveBusinessDetails(Req r) {
        String temp = r.body("tempUnit"), weight = r.body("weightUnit");
        if (!"site-admin".equals(Json.str(r.user, "userType"))) {
            return Reply.fail(400, "Only site admins can change business details");
        }
        if (!Set.of("C", "F").contains(temp) || !Set.of("kg", "gram", "lbs").contains(weight)) {
            return Reply.fail(400, "Unknown temperature or weight unit");
        }
        JsonObject business = r.store.find("businesses", businessId(r));
        business.addProperty("billingAddress", r.body("billingAddress"));
        business.addProperty("vatNumber", r.body("vatNumber"));
        if (!Json.blank(r.body("businessLogo"))) {
            business.addProperty("logo", r.body("businessLogo"));
        }
        business.add("tempConfig", business.has("tempConfig") ? business.get("tempConfig") : new JsonObject());
        Json.child(business, "tempConfig").addProperty("tempUnit", temp);
        business.add("weightConfig", Json.obj("weightUnit", weight));
        r.store.touch("businesses");
        return Reply.ok(new JsonObject(), "Business details saved");
    }

    // ---- business documents -------------------------------------------------------------------------------------

    static Reply documents(Req r) {
        return Reply.bare(Json.obj("code", "200", "message", "Documents fetched", "data", Json.array(ownRows(r, "documents"))));
    }

    static Reply saveDocument(Req r) {
        String id = r.body("_id");
        JsonObject document = Json.blank(id) ? new JsonObject() : own(r, "documents", id);
        if (document == null) {
            return Reply.fail(404, "Document not found");
        }
        if (Json.blank(r.body("name")) || Json.blank(r.body("url"))) {
            return Reply.fail(400, "Document name and file are required");
        }
        copy(r, document, "name", "url", "type");
        if (Json.blank(id)) {
            document.addProperty("createdAt", java.time.LocalDate.now().toString());
        }
        keep(r, "documents", document, Json.blank(id));
        return Reply.ok(new JsonObject(), Json.blank(id) ? "Document saved" : "Document renamed");
    }

    static Reply removeDocument(Req r) {
        r.params.put("id", r.body("_id"));
        return remove(r, "documents", "Document");
    }
}
