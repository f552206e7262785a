// Stand-in for the app's REST backend (the real one can't be had here): file uploads and the fixed daily checks.
package stubs.backend;

import static stubs.backend.BackendStub.AUTH;
import static stubs.backend.BackendStub.OPEN;

import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import stubs.backend.BackendStub.Reply;
import stubs.backend.BackendStub.Req;

/** Routes of the checks: uploads are kept in the store's "files" table and served back by id. */
final class ChecksRoutes {
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)"),
            NAME = Pattern.compile("name=\"([^\"]*)\""), FILENAME = Pattern.compile("filename=\"([^\"]*)\""),
            TYPE = Pattern.compile("(?i)content-type:\\s*(\\S+)");

    private ChecksRoutes() {
    }

    static void register(BackendStub s) {
        s.route("POST", "/api/upload", AUTH, r -> upload(r, s.baseUrl()));
        s.route("GET", "/files/{id}", OPEN, ChecksRoutes::file);
        s.route("POST", "/api/checks/v2/miscchecks/{type}", AUTH, r -> MISC.contains(r.param("type"))
                ? save(r, r.param("type"), r.body) : Reply.fail(404, "Unknown check " + r.param("type")));
        s.route("POST", "/api/checks/v4/delivery", AUTH, ChecksRoutes::delivery);
        s.route("POST", "/api/settings/fourweekly", AUTH, r -> save(r, "fourweekly", r.body));
        s.route("POST", "/api/settings/sync", AUTH, ChecksRoutes::sync);
    }

    // ---- checks -------------------------------------------------------------------------------------------------

    private static final Set<String> MISC = Set.of("probe", "injury", "structure", "pest");

    /**
     * Stores a check as a saved check of the user's business (what the menu's status and the logs read): the sent
     * fields plus type, userId, house and entryTime (now when not sent).
     */
    static Reply save(Req r, String type, JsonObject data) {
        String business = Json.str(data, "businessId"), loc = Json.str(data, "locationId");
        String error = HomeRoutes.scopeError(r, Json.blank(business) ? null : business, loc);
        if (error != null) {
            return Reply.fail(400, error);
        }
        JsonObject row = data.deepCopy();
        row.addProperty("type", type);
        row.addProperty("businessId", Json.str(r.user, "businessId"));
        row.addProperty("userId", Json.str(r.user, "_id"));
        row.addProperty("house", Json.str(data, "houseType", HomeRoutes.house(r.store, loc)));
        if (Json.blank(Json.str(data, "entryTime"))) {
            row.addProperty("entryTime", Instant.now().truncatedTo(ChronoUnit.MILLIS).toString());
        }
        r.store.insert("savedChecks", row);
        return Reply.ok(new JsonObject(), "Check saved");
    }

    /** A delivery names one of the business's suppliers; its uploaded files come as urls. */
    static Reply delivery(Req r) {
        JsonObject supplier = r.store.find("suppliers", r.body("supplier"));
        if (supplier == null || !Json.str(supplier, "businessId", "").equals(Json.str(r.user, "businessId"))) {
            return Reply.fail(400, "Unknown supplier");
        }
        return save(r, "delivery", r.body);
    }

    private static final Set<String> QUEUED = Set.of("custom", "food", "delivery", "probe", "injury", "structure", "pest");

    /**
     * The checks queued offline, each stored as if saved then by the user of its own token (the caller's when that
     * token is no longer live). Nothing is stored when one of them may not be.
     */
    static Reply sync(Req r) {
        List<Req> saves = new ArrayList<>();
        for (JsonObject record : Json.objects(Json.arr(r.body, "offlineRecords"))) {
            String type = Json.str(record, "type"), token = Json.str(record, "token", "").replaceFirst("^Bearer ", "");
            JsonObject data = Json.child(record, "data") == null ? new JsonObject() : Json.child(record, "data").deepCopy();
            if (Json.blank(Json.str(data, "locationId"))) {
                data.addProperty("locationId", Json.str(record, "locationId"));
            }
            Req save = new Req(r.method, r.path, r.query, token, data, r.store);
            JsonObject user = r.store.userForToken(token);
            save.user = user != null && Json.str(user, "businessId", "").equals(Json.str(r.user, "businessId")) ? user : r.user;
            String error = QUEUED.contains(type) ? HomeRoutes.scopeError(save, null, Json.str(data, "locationId")) : "Unknown check " + type;
            if (error != null) {
                return Reply.fail(400, error);
            }
            save.params.put("type", type);
            saves.add(save);
        }
        for (Req save : saves) {
            String type = save.param("type");
            Reply reply = "delivery".equals(type) ? delivery(save) : save(save, type, save.body);
            if (Json.num(reply.body(), "status") != 200) {
                return reply;
            }
        }
        return Reply.ok(new JsonObject(), saves.size() + " offline checks saved");
    }

    // ---- uploads ------------------------------------------------------------------------------------------------

    /** Keeps the multipart part "document"; replies {code:"200", url} (code a string, as the app reads it). */
    static Reply upload(Req r, String baseUrl) {
        Matcher b = r.contentType == null ? null : BOUNDARY.matcher(r.contentType);
        if (b == null || !b.find()) {
            return Reply.bare(Json.obj("code", "400", "message", "Expected a multipart body"));
        }
        // ISO-8859-1 maps each byte to one char, so the part's bytes come back unchanged.
        String body = new String(r.raw, StandardCharsets.ISO_8859_1), delimiter = "--" + b.group(1);
        for (String part : body.split(Pattern.quote(delimiter))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            Matcher name = NAME.matcher(head), file = FILENAME.matcher(head), type = TYPE.matcher(head);
            if (!name.find() || !"document".equals(name.group(1))) {
                continue;
            }
            byte[] data = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            String fileName = file.find() ? file.group(1) : "document";
            var row = r.store.insert("files", Json.obj("name", fileName, "type", type.find() ? type.group(1) : "application/octet-stream",
                    "size", data.length, "data", Base64.getEncoder().encodeToString(data), "businessId", Json.str(r.user, "businessId"),
                    "forBusiness", r.query("businessId")));
            return Reply.bare(Json.obj("code", "200", "message", "File uploaded", "url", baseUrl + "/files/" + Json.str(row, "_id")));
        }
        return Reply.bare(Json.obj("code", "400", "message", "No document in the upload"));
    }

    static Reply file(Req r) {
        var row = r.store.find("files", r.param("id").replaceFirst("\\.pdf$", ""));
        return row == null ? Reply.error(404, "No such file")
                : Reply.file(Base64.getDecoder().decode(Json.str(row, "data")), Json.str(row, "type"));
    }
}
