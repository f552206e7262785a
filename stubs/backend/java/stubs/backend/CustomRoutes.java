// Stand-in for the app's REST backend (the real one can't be had here): saving a filled-in check,
// editing the templates and the menu order.
package stubs.backend;

import static stubs.backend.BackendStub.AUTH;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import stubs.backend.BackendStub.Reply;
import stubs.backend.BackendStub.Req;

/** Routes of the template checks, the template editor and the menu order editor. */
final class CustomRoutes {
    private CustomRoutes() {
    }

    static void register(BackendStub s) {
        s.route("POST", "/api/custom/v1/saveCheck", AUTH, CustomRoutes::saveCheck);
        s.route("GET", "/api/custom/gettemplates", AUTH, CustomRoutes::listTemplates);
        s.route("POST", "/api/custom/v1/save", AUTH, CustomRoutes::saveTemplate);
        s.route("POST", "/api/custom/v1/delete/{templateId}", AUTH, CustomRoutes::deleteTemplate);
        s.route("POST", "/api/custom/resetcheck", AUTH, CustomRoutes::resetTemplates);
        s.route("GET", "/api/customMenu/getconfig", AUTH, CustomRoutes::menuConfig);
        s.route("POST", "/api/customMenu/setmenuconfig", AUTH, CustomRoutes::saveMenuConfig);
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

    // ---- editing templates --------------------------------------------------------------------------------------

    /** The business's templates for a location (those without one count everywhere) and house ("boh" when none). */
    static Reply listTemplates(Req r) {
        String loc = r.query("locationId"), house = Json.blank(r.query("house")) ? "boh" : r.query("house");
        if (!mayUse(r, loc)) {
            return Reply.bare(Json.obj("success", false, "status", 400, "message", "No access to this location"));
        }
        JsonArray data = new JsonArray();
        for (JsonObject t : r.store.where("templates", "businessId", Json.str(r.user, "businessId"))) {
            String own = Json.str(t, "locationId");
            if ((own == null || own.equals(loc)) && house.equals(Json.str(t, "houseType", "boh"))) {
                JsonObject copy = t.deepCopy();
                copy.addProperty("locationId", loc);
                copy.addProperty("canResetDefault", Json.bool(t, "canResetDefault"));
                for (JsonObject section : Json.objects(Json.arr(copy, "sections"))) {
                    for (JsonObject list : Json.objects(Json.arr(section, "checkLists"))) {
                        list.add("simpleData", Json.arr(list, "simpleData"));
                        list.add("customData", Json.arr(list, "customData"));
                    }
                }
                data.add(copy);
            }
        }
        return Reply.bare(Json.obj("success", true, "status", 200, "message", "Templates fetched", "data", data));
    }

    /** Adds a template (and its item on the menu), or replaces the name and sections of the one with that _id. */
    static Reply saveTemplate(Req r) {
        if (Json.blank(r.body("name")) || Json.arr(r.body, "sections").isEmpty()) {
            return Reply.fail(400, "Check name and sections are required");
        }
        if (!mayUse(r, r.body("locationId"))) {
            return Reply.fail(400, "No access to this location");
        }
        JsonArray sections = new JsonArray();
        for (JsonObject section : Json.objects(Json.arr(r.body, "sections"))) {
            JsonArray lists = new JsonArray();
            for (JsonObject list : Json.objects(Json.arr(section, "checkLists"))) {
                JsonArray simple = new JsonArray();
                for (JsonObject item : Json.objects(Json.arr(list, "simpleData"))) {
                    JsonObject copy = withId(r, item, "i");
                    JsonArray info = new JsonArray();
                    for (String[] part : new String[][] {{"detergentsRequired", "Detergents required"},
                            {"cleaningInstruments", "Cleaning Instruments"}, {"protectionMethods", "Protection Methods"}}) {
                        if (!Json.blank(Json.str(item, part[0]))) {
                            info.add(Json.obj("title", part[1], "desc", Json.str(item, part[0])));
                        }
                    }
                    copy.add("info", info);
                    simple.add(copy);
                }
                JsonArray custom = new JsonArray();
                for (JsonObject item : Json.objects(Json.arr(list, "customData"))) {
                    JsonObject copy = withId(r, item, "f");
                    copy.addProperty("shortUnit", "Fahrenheit".equals(Json.str(item, "unit")) ? "°F" : "°C");
                    custom.add(copy);
                }
                lists.add(Json.obj("_id", r.store.newId("c"), "name", Json.str(list, "name"), "type", Json.str(list, "type", "simple"),
                        "simpleData", simple, "customData", custom));
            }
            JsonObject copy = withId(r, section, "s");
            copy.add("checkLists", lists);
            sections.add(copy);
        }
        JsonObject template = template(r, r.body("_id"));
        if (template == null) {
            template = r.store.insert("templates", Json.obj("_id", r.store.newId("t"), "businessId", Json.str(r.user, "businessId"),
                    "locationId", r.body("locationId"), "houseType", Json.str(r.body, "houseType", "boh"), "viewType", "custom",
                    "isMandatory", false, "canResetDefault", false, "isOptionalEnabled", false));
            JsonArray menu = Json.arr(r.store.config("menu"), "items");
            menu.add(Json.obj("_id", "m-" + Json.str(template, "_id"), "title", r.body("name"), "icon", "checks", "type", "check",
                    "view", "custom", "templateId", Json.str(template, "_id"), "maxFrequency", 0, "isPresentInHomeScreen", true,
                    "positionInHomeScreen", menu.size(), "isPresentInDrawer", true,
                    "houses", List.of(Json.str(template, "houseType"))));
            r.store.config("menu").add("items", menu);
            r.store.touch("menu");
        }
        template.addProperty("name", r.body("name"));
        template.add("sections", sections);
        r.store.touch("templates");
        return Reply.ok(new JsonObject(), "Check saved successfully");
    }

    private static JsonObject withId(Req r, JsonObject item, String prefix) {
        JsonObject copy = item.deepCopy();
        if (Json.blank(Json.str(copy, "_id"))) {
            copy.addProperty("_id", r.store.newId(prefix));
        }
        return copy;
    }

    static Reply deleteTemplate(Req r) {
        JsonObject template = template(r, r.param("templateId"));
        if (template == null) {
            return Reply.fail(400, "Unknown check");
        }
        r.store.table("templates").remove(template);
        r.store.touch("templates");
        return Reply.ok(new JsonObject(), "Check deleted successfully");
    }

    /** Puts the seed's version of each resettable template with one of the fixed ids back. */
    static Reply resetTemplates(Req r) {
        List<String> fixedIds = Json.strings(r.body, "fixedIds");
        if (fixedIds.isEmpty() || !mayUse(r, r.body("locationId"))) {
            return Reply.fail(400, "Select checks of your location to reset");
        }
        for (JsonObject seeded : Json.objects(Json.arr(Json.resource("/stubs/backend/seed.json"), "templates"))) {
            JsonObject live = template(r, Json.str(seeded, "_id"));
            if (fixedIds.contains(Json.str(seeded, "fixedId")) && Json.bool(seeded, "canResetDefault")
                    && Json.str(r.user, "businessId", "").equals(Json.str(seeded, "businessId"))) {
                if (live == null) {
                    r.store.insert("templates", seeded);
                } else {
                    live.add("name", seeded.get("name"));
                    live.add("sections", seeded.get("sections"));
                }
            }
        }
        r.store.touch("templates");
        return Reply.ok(new JsonObject(), "Checks reset successful");
    }

    // ---- the menu order -----------------------------------------------------------------------------------------

    /** What identifies a menu entry to the editor: its template, else the entry's own id. */
    private static String key(JsonObject item) {
        return Json.str(item, "templateId", Json.str(item, "_id"));
    }

    private static String houseOf(Req r) {
        return Json.blank(r.query("house")) ? "boh" : r.query("house");
    }

    /** The menu's entries of a house, as the editor takes them: top level in order, each group with its checks. */
    private static JsonArray config(JsonArray items, String house) {
        JsonArray out = new JsonArray();
        for (JsonObject item : Json.objects(items)) {
            if (item.has("houses") && !Json.strings(item, "houses").contains(house)) {
                continue;
            }
            boolean group = "group".equals(Json.str(item, "type"));
            out.add(Json.obj("title", Json.str(item, "title"), "type", Json.str(item, "type"), "view", Json.str(item, "view"),
                    "templateId", key(item), "canReorder", true, "canRename", true, "canDelete", group,
                    "children", config(Json.arr(item, "children"), house)));
        }
        return out;
    }

    static Reply menuConfig(Req r) {
        if (!mayUse(r, r.query("locationId"))) {
            return Reply.fail(400, "No access to this location");
        }
        return Reply.ok(config(Json.arr(r.store.config("menu"), "items"), houseOf(r)), "Menu fetched");
    }

    /**
     * Puts the menu in the posted order: each posted entry (renamed as posted) with the posted checks under it,
     * new sections added; entries the editor was not shown (other houses) follow in their order.
     */
    static Reply saveMenuConfig(Req r) {
        if (!mayUse(r, r.query("locationId"))) {
            return Reply.fail(400, "No access to this location");
        }
        JsonObject menu = r.store.config("menu");
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject item : Json.objects(Json.arr(menu, "items"))) {
            all.add(item);
            all.addAll(Json.objects(Json.arr(item, "children")));
        }
        List<String> posted = new ArrayList<>();
        JsonArray items = arrange(r, Json.arr(r.body, "data"), all, posted);
        keepHidden(r, Json.arr(menu, "items"), items, posted);
        for (int i = 0; i < items.size(); i++) {
            items.get(i).getAsJsonObject().addProperty("positionInHomeScreen", i);
        }
        menu.add("items", items);
        r.store.touch("menu");
        return Reply.ok(config(items, houseOf(r)), "Menu saved");
    }

    private static JsonArray arrange(Req r, JsonArray entries, List<JsonObject> all, List<String> posted) {
        JsonArray out = new JsonArray();
        for (JsonObject entry : Json.objects(entries)) {
            String key = Json.str(entry, "templateId");
            JsonObject known = all.stream().filter(i -> key != null && key.equals(key(i))).findFirst().orElse(null);
            JsonObject item = known != null ? known.deepCopy() : Json.obj("_id", r.store.newId("m"), "icon", "checks",
                    "type", "group", "view", "group", "isPresentInHomeScreen", true, "isPresentInDrawer", true);
            posted.add(key);
            item.addProperty("title", Json.str(entry, "title"));
            if ("group".equals(Json.str(item, "type"))) {
                JsonArray children = arrange(r, Json.arr(entry, "children"), all, posted);
                keepHidden(r, Json.arr(known, "children"), children, posted);
                item.add("children", children);
            }
            out.add(item);
        }
        return out;
    }

    /** Adds the entries of another house, which the editor was not shown, after the posted ones. */
    private static void keepHidden(Req r, JsonArray before, JsonArray after, List<String> posted) {
        for (JsonObject item : Json.objects(before)) {
            if (!posted.contains(key(item)) && item.has("houses") && !Json.strings(item, "houses").contains(houseOf(r))) {
                after.add(item);
            }
        }
    }
}
