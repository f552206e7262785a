// Stand-in for the app's REST backend (the real one can't be had here): the reading screens (saved logs,
// reports, delivery invoices).
package stubs.backend;

import static stubs.backend.BackendStub.AUTH;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.Comparator;
import stubs.backend.BackendStub.Reply;
import stubs.backend.BackendStub.Req;

/** Routes of the logs, reports and invoices screens, read from the store's saved checks. */
final class LogsRoutes {
    private LogsRoutes() {
    }

    static void register(BackendStub s) {
        s.route("GET", "/api/checks/invoices", AUTH, LogsRoutes::invoices);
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
}
