// Stand-in for the app's REST backend (the real one can't be had here): the reading screens (saved logs,
// reports, delivery invoices).
package stubs.backend;

import static stubs.backend.BackendStub.AUTH;
import static stubs.backend.BackendStub.OPEN;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;
import stubs.backend.BackendStub.Reply;
import stubs.backend.BackendStub.Req;

/** Routes of the logs, reports and invoices screens, read from the store's saved checks. */
final class LogsRoutes {
    private LogsRoutes() {
    }

    static void register(BackendStub s) {
        s.route("GET", "/api/checks/invoices", AUTH, LogsRoutes::invoices);
        s.route("POST", "/api/entries/all", AUTH, LogsRoutes::entries);
        s.route("POST", "/api/settings/logs", AUTH, LogsRoutes::logs);
        s.route("GET", "/reports/{name}", OPEN, r -> {
            byte[] pdf = pdf(r.store.find("reports", r.param("name").replace(".pdf", "")));
            return pdf == null ? Reply.error(404, "No such report") : Reply.file(pdf, "application/pdf");
        });
        s.route("POST", "/api/checks/reports/export/{day}/{locationId}", AUTH, r -> report(r, s.baseUrl(), day(r.param("day")), day(r.param("day"))));
        s.route("POST", "/api/checks/reports/export/{locationId}", AUTH,
                r -> report(r, s.baseUrl(), day(r.query("fromentry")), day(r.query("toentry"))));
    }

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    private static LocalDate day(String ddMMyyyy) {
        try {
            return LocalDate.parse(ddMMyyyy, DAY);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The location's saved checks (of the house, when one is asked for), newest first. */
    private static List<JsonObject> checks(Req r, String locationId) {
        String house = r.query("house");
        return r.store.where("savedChecks", "businessId", Json.str(r.user, "businessId")).stream()
                .filter(c -> Objects.equals(locationId, Json.str(c, "locationId")) && (Json.blank(house) || house.equals(Json.str(c, "house"))))
                .sorted(Comparator.comparing((JsonObject c) -> Json.str(c, "entryTime", "")).reversed()).toList();
    }

    /** The check's name, else the title of the menu item of its view (a probe check is "Probe Check"). */
    private static String name(Req r, JsonObject check) {
        String type = Json.str(check, "type");
        return Json.str(check, "name", Json.objects(Json.arr(r.store.config("menu"), "items")).stream()
                .flatMap(i -> Stream.concat(Stream.of(i), Json.objects(Json.arr(i, "children")).stream()))
                .filter(i -> Objects.equals(type, Json.str(i, "view"))).map(i -> Json.str(i, "title")).findFirst().orElse(type));
    }

    private static JsonObject entry(Req r, JsonObject check) {
        String time = Json.str(check, "entryTime", "");
        return Json.obj("entryTime", time, "entryDate", time.length() >= 10 ? time.substring(0, 10) : null,
                "type", name(r, check),
                "createdByName", Json.str(r.store.find("users", Json.str(check, "userId")), "name"),
                "info", check.has("info") ? check.get("info") : new JsonArray());
    }

    /** One page (1-based, limit rows) of the location's saved entries. */
    static Reply entries(Req r) {
        int limit = Math.max(1, Json.num(r.body, "limit")), page = Math.max(1, Json.num(r.body, "page"));
        JsonArray data = new JsonArray();
        checks(r, r.body("locationId")).stream().skip((long) (page - 1) * limit).limit(limit).forEach(c -> data.add(entry(r, c)));
        return Reply.bare(Json.obj("code", 200, "message", "Logs fetched", "shouldShowTime", true, "data", data));
    }

    /** The report of the location's entries from..to: emailed (mode=export, kept in "reportEmails") or built for download. */
    static Reply report(Req r, String baseUrl, LocalDate from, LocalDate to) {
        if (from == null || to == null || to.isBefore(from)) {
            return Reply.bare(Json.obj("code", 400, "message", "Invalid date range"));
        }
        List<JsonObject> rows = checks(r, r.param("locationId")).stream().filter(c -> {
            String time = Json.str(c, "entryTime", "");
            return time.length() >= 10 && !LocalDate.parse(time.substring(0, 10)).isBefore(from) && !LocalDate.parse(time.substring(0, 10)).isAfter(to);
        }).map(c -> entry(r, c)).toList();
        JsonObject report = Json.obj("businessId", Json.str(r.user, "businessId"), "locationId", r.param("locationId"),
                "from", from.toString(), "to", to.toString(), "entries", Json.array(rows));
        if ("export".equals(r.query("mode"))) {
            List<String> emails = Json.strings(r.body, "emails");
            if (emails.isEmpty()) {
                return Reply.bare(Json.obj("code", 400, "message", "Add at least one email"));
            }
            report.add("emails", Json.array(emails));
            r.store.insert("reportEmails", report);
            return Reply.bare(Json.obj("code", 200, "message", "Report sent to " + String.join(", ", emails)));
        }
        r.store.insert("reports", report);
        return Reply.bare(Json.obj("code", 200, "url", baseUrl + "/reports/" + Json.str(report, "_id") + ".pdf", "message", "Report ready"));
    }

    /** The business's delivery checks with an attached file, newest first, each as an invoice with its first file. */
    static Reply invoices(Req r) {
        JsonArray list = new JsonArray();
        r.store.where("savedChecks", "businessId", Json.str(r.user, "businessId")).stream()
                .filter(c -> "delivery".equals(Json.str(c, "type")) && !Json.strings(c, "urls").isEmpty())
                .sorted(Comparator.comparing((JsonObject c) -> Json.str(c, "entryTime", "")).reversed())
                .forEach(c -> list.add(Json.obj("invoiceNumber", Json.str(c, "invoiceNumber"), "locationId", Json.str(c, "locationId"),
                        "invoice", Json.strings(c, "urls").get(0), "entryDt", Json.str(c, "entryTime"),
                        "supplier", Json.obj("name", Json.str(r.store.find("suppliers", Json.str(c, "supplier")), "name")),
                        "temperature", c.get("temperature"), "packagingState", Json.str(c, "packagingState"),
                        "comment", Json.str(c, "comment"))));
        return Reply.ok(list, "Invoices fetched");
    }

    // ---- admin dashboard ----------------------------------------------------------------------------------------

    private static final String[] COLORS = {"#2E7D32", "#1565C0", "#EF6C00", "#6A1B9A", "#C62828"};

    /** The business's saved checks (of one location when the body names it), newest first, one page each as a log line. */
    static Reply logs(Req r) {
        String loc = r.body("locationId");
        int limit = Math.max(1, Json.num(r.body, "limit")), page = Math.max(1, Json.num(r.body, "page"));
        JsonArray logs = new JsonArray();
        r.store.where("savedChecks", "businessId", Json.str(r.user, "businessId")).stream()
                .filter(c -> Json.blank(loc) || loc.equals(Json.str(c, "locationId")))
                .sorted(Comparator.comparing((JsonObject c) -> Json.str(c, "entryTime", "")).reversed())
                .skip((long) (page - 1) * limit).limit(limit)
                .forEach(c -> logs.add(Json.obj("locationName", Json.str(r.store.find("locations", Json.str(c, "locationId")), "name"),
                        "userName", Json.str(r.store.find("users", Json.str(c, "userId")), "name"),
                        "entryTime", Json.str(c, "entryTime"), "checkName", name(r, c))));
        return Reply.bare(Json.obj("status", 200, "message", "Logs fetched", "shouldShowTime", true, "data", Json.obj("logs", logs)));
    }

    /** The location's saved checks of the last seven days, counted per day, one stack per kind of check. */
    static Reply graph(Req r) {
        String loc = r.body("locationId");
        JsonObject location = r.store.find("locations", loc);
        if (location == null || !Json.str(r.user, "businessId").equals(Json.str(location, "businessId"))) {
            return Reply.fail(400, "Unknown location");
        }
        LocalDate first = LocalDate.now().minusDays(6);
        JsonArray xLabels = new JsonArray();
        for (int d = 0; d < 7; d++) {
            xLabels.add(first.plusDays(d).format(DateTimeFormatter.ofPattern("dd MMM")));
        }
        java.util.Map<String, int[]> perKind = new java.util.TreeMap<>();
        for (JsonObject c : r.store.where("savedChecks", "locationId", loc)) {
            String time = Json.str(c, "entryTime", "");
            int day = time.length() < 10 ? -1 : (int) java.time.temporal.ChronoUnit.DAYS.between(first, LocalDate.parse(time.substring(0, 10)));
            if (day >= 0 && day < 7) {
                perKind.computeIfAbsent(Json.str(c, "type", "check"), k -> new int[7])[day]++;
            }
        }
        JsonArray stacks = new JsonArray();
        perKind.forEach((kind, counts) -> stacks.add(Json.obj("label", kind, "colorCode", COLORS[stacks.size() % COLORS.length], "data", counts)));
        return Reply.ok(Json.obj("stackData", stacks, "xLabels", xLabels), "Graph fetched");
    }

    // ---- report file --------------------------------------------------------------------------------------------

    /** A one-page PDF listing the report's entries (time, check, who), or null for an unknown report. */
    static byte[] pdf(JsonObject report) {
        if (report == null) {
            return null;
        }
        List<String> lines = new ArrayList<>();
        lines.add("Log report " + Json.str(report, "from") + " to " + Json.str(report, "to"));
        for (JsonObject e : Json.objects(Json.arr(report, "entries"))) {
            lines.add(Json.str(e, "entryTime", "") + "  " + Json.str(e, "type", "") + "  " + Json.str(e, "createdByName", ""));
        }
        return FoodRoutes.pdf(lines);
    }
}
