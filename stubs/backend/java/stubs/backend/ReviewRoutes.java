// Stand-in for the app's REST backend (the real one can't be had here): app ratings, messages to support and
// the app subscription bought in the store.
package stubs.backend;

import static stubs.backend.BackendStub.AUTH;

import com.google.gson.JsonObject;
import stubs.backend.BackendStub.Reply;
import stubs.backend.BackendStub.Req;

/** Routes of the app review, support and the app subscription; rows keep the user and business that sent them. */
final class ReviewRoutes {
    private ReviewRoutes() {
    }

    static void register(BackendStub s) {
        s.route("POST", "/api/settings/review", AUTH, ReviewRoutes::review);
        s.route("POST", "/api/settings/support", AUTH, ReviewRoutes::support);
        s.route("POST", "/api/support", AUTH, ReviewRoutes::support);
        s.route("POST", "/api/settings/setappsubscription", AUTH, ReviewRoutes::setSubscription);
        s.route("GET", "/api/settings/appsubscription", AUTH, ReviewRoutes::subscription);
    }

    private static JsonObject row(Req r) {
        JsonObject row = r.body.deepCopy();
        row.addProperty("userId", Json.str(r.user, "_id"));
        row.addProperty("businessId", Json.str(r.user, "businessId"));
        return row;
    }

    static Reply review(Req r) {
        int rating = Json.num(r.body, "rating");
        if (rating < 1 || rating > 5) {
            return Reply.fail(400, "Rating must be from 1 to 5");
        }
        r.store.insert("reviews", row(r));
        return Reply.ok(new JsonObject(), "Thank you for your rating");
    }

    static Reply support(Req r) {
        if (Json.blank(r.body("description"))) {
            return Reply.fail(400, "Please enter a message");
        }
        r.store.insert("supportRequests", row(r));
        return Reply.ok(new JsonObject(), "Thank you, we will get back to you");
    }

    /** One subscription per business: a new purchase replaces the last and puts the business on the paid plan. */
    static Reply setSubscription(Req r) {
        if (Json.blank(r.body("orderId")) || Json.blank(r.body("purchaseToken"))) {
            return Reply.fail(400, "orderId and purchaseToken are required");
        }
        synchronized (r.store) {
            r.store.table("appSubscriptions").removeIf(x -> Json.str(r.user, "businessId").equals(Json.str(x, "businessId")));
            r.store.insert("appSubscriptions", row(r));
            r.store.find("businesses", Json.str(r.user, "businessId")).addProperty("plan", "pro");
        }
        r.store.touch("menu");
        return Reply.ok(new JsonObject(), "Subscription saved");
    }

    static Reply subscription(Req r) {
        JsonObject sub = r.store.where("appSubscriptions", "businessId", Json.str(r.user, "businessId")).stream()
                .findFirst().orElse(null);
        return sub == null ? Reply.ok(null, "No subscription")
                : Reply.ok(Json.obj("orderId", Json.str(sub, "orderId"), "purchaseToken", Json.str(sub, "purchaseToken"),
                        "purchaseTime", Json.str(sub, "purchaseTime"), "productId", Json.str(sub, "productId"),
                        "packageName", Json.str(sub, "packageName")), "Subscription fetched");
    }
}
