// Stand-in for the app's REST backend (the real one can't be had here): check reminders, and the alarms they
// give, which the save reply and the templates reply carry.
package stubs.backend;

import static stubs.backend.BackendStub.AUTH;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.Locale;
import stubs.backend.BackendStub.Reply;
import stubs.backend.BackendStub.Req;

/**
 * Routes of the check reminders. Every check of a location/house has a reminder: the stored one, else an
 * unset default (off, 09:00, every day). An enabled reminder fires at its time and then `repeat` more times,
 * `interval` apart, the same day: every day as a daily alarm, or on its weekdays or monthly weekday as dated
 * alarms over the next DAYS_AHEAD days.
 */
final class ReminderRoutes {
    private static final int DAYS_AHEAD = 31;
    private static final List<String> ORDINALS = List.of("first", "second", "third", "fourth");

    private ReminderRoutes() {
    }

    static void register(BackendStub s) {
        s.route("GET", "/api/settings/notification/{locationId}", AUTH, ReminderRoutes::list);
        s.route("POST", "/api/settings/notification/{locationId}", AUTH, ReminderRoutes::save);
    }

    private static boolean ownLocation(Req r, String loc) {
        JsonObject location = r.store.find("locations", loc);
        return location != null && Json.str(r.user, "businessId", "").equals(Json.str(location, "businessId"));
    }

    /** The requested house, else the location's first one ("boh" when it lists none). */
    private static String house(Req r, String loc) {
        List<String> houses = Json.strings(r.store.find("locations", loc), "houses");
        return !Json.blank(r.query("house")) ? r.query("house") : houses.isEmpty() ? "boh" : houses.get(0);
    }

    static Reply list(Req r) {
        String loc = r.param("locationId");
        if (!ownLocation(r, loc)) {
            return Reply.bare(Json.obj("status", 400, "message", "Unknown location", "data", new JsonArray()));
        }
        JsonArray data = new JsonArray();
        reminders(r.store, loc, house(r, loc)).forEach(data::add);
        return Reply.bare(Json.obj("status", 200, "message", "Reminders fetched", "data", data));
    }

    static Reply save(Req r) {
        String loc = r.param("locationId"), house = house(r, loc), templateId = r.body("templateId");
        if (!ownLocation(r, loc)) {
            return Reply.fail(400, "Unknown location");
        }
        if (checks(r.store, loc, house).stream().noneMatch(t -> Json.str(t, "_id").equals(templateId))) {
            return Reply.fail(400, "Unknown check");
        }
        JsonObject row = r.body.deepCopy();
        row.addProperty("locationId", loc);
        row.addProperty("house", house);
        row.addProperty("businessId", Json.str(r.user, "businessId"));
        synchronized (r.store) {
            JsonObject old = stored(r.store, loc, house, templateId);
            if (old != null) {
                row.addProperty("_id", Json.str(old, "_id"));
                r.store.table("reminders").remove(old);
            }
            r.store.insert("reminders", row);
        }
        return Reply.ok(Json.obj("notificationConfig", daily(r.store, loc, house),
                "dateNotificationConfig", dated(r.store, loc, house)), "Reminder saved");
    }

    /** The location/house's checks: templates of the business for that location and house. */
    private static List<JsonObject> checks(Store store, String loc, String house) {
        String biz = Json.str(store.find("locations", loc), "businessId");
        return store.table("templates").stream()
                .filter(t -> Json.str(t, "businessId", "").equals(biz) && Json.str(t, "locationId", loc).equals(loc)
                        && house.equals(Json.str(t, "houseType", "boh")))
                .toList();
    }

    private static JsonObject stored(Store store, String loc, String house, String templateId) {
        return store.table("reminders").stream()
                .filter(x -> loc.equals(Json.str(x, "locationId")) && house.equals(Json.str(x, "house", "boh"))
                        && Json.str(x, "templateId", "").equals(templateId))
                .findFirst().orElse(null);
    }

    /** Each check's reminder, with the view and type of the menu item that opens the check. */
    private static List<JsonObject> reminders(Store store, String loc, String house) {
        return checks(store, loc, house).stream().map(t -> {
            String id = Json.str(t, "_id");
            JsonObject row = stored(store, loc, house, id);
            if (row != null) {
                return row.deepCopy();
            }
            JsonObject item = menuItem(Json.arr(store.config("menu"), "items"), id);
            return Json.obj("templateId", id, "name", Json.str(t, "name"), "locationId", loc,
                    "businessId", Json.str(t, "businessId"), "type", Json.str(item, "type", "check"),
                    "view", Json.str(item, "view", "custom"), "repeatType", "", "repeat", 0, "isMonthly", false,
                    "isDone", false, "days", Json.array(List.of(Json.obj("monday", true, "tuesday", true,
                            "wednesday", true, "thursday", true, "friday", true, "saturday", true, "sunday", true))),
                    "reminder", Json.obj("hour", 9, "minute", 0, "second", 0), "interval", Json.obj("hour", 0, "minute", 0),
                    "customFrequency", Json.obj("times", 1));
        }).toList();
    }

    private static JsonObject menuItem(JsonArray items, String templateId) {
        for (JsonObject item : Json.objects(items)) {
            JsonObject found = templateId.equals(Json.str(item, "templateId")) ? item : menuItem(Json.arr(item, "children"), templateId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean monthly(JsonObject x) {
        return "monthly".equalsIgnoreCase(Json.str(x, "repeatType"));
    }

    private static boolean on(JsonObject x, DayOfWeek day) {
        JsonArray days = Json.arr(x, "days");
        return days != null && !days.isEmpty() && days.get(0).isJsonObject()
                && Json.bool(days.get(0).getAsJsonObject(), day.name().toLowerCase(Locale.ROOT));
    }

    private static boolean everyDay(JsonObject x) {
        for (DayOfWeek d : DayOfWeek.values()) {
            if (!on(x, d)) {
                return false;
            }
        }
        return !monthly(x);
    }

    /** Minutes after midnight at which an enabled reminder fires each day it fires. */
    private static List<Integer> minutes(JsonObject x) {
        JsonObject at = Json.child(x, "reminder"), every = Json.child(x, "interval");
        int start = Json.num(at, "hour") * 60 + Json.num(at, "minute");
        int step = Json.num(every, "hour") * 60 + Json.num(every, "minute");
        int more = step > 0 ? Json.num(x, "repeat") : 0;
        return java.util.stream.IntStream.rangeClosed(0, more).map(i -> start + i * step).filter(m -> m < 24 * 60)
                .boxed().toList();
    }

    private static JsonObject alarm(JsonObject x, String key, Object value) {
        String name = Json.str(x, "name");
        return Json.obj("title", name, "description", "Time to complete " + name, "templateId", Json.str(x, "templateId"),
                "view", Json.str(x, "view"), "type", Json.str(x, "type"), key, value);
    }

    /** Daily alarms (notificationConfig) of the enabled every-day reminders: hour and minute. */
    static JsonArray daily(Store store, String loc, String house) {
        JsonArray out = new JsonArray();
        reminders(store, loc, house).stream().filter(x -> Json.bool(x, "isDone") && everyDay(x)).forEach(x ->
                minutes(x).forEach(m -> {
                    JsonObject a = alarm(x, "hour", m / 60);
                    a.addProperty("minute", m % 60);
                    out.add(a);
                }));
        return out;
    }

    /** Dated alarms (dateNotificationConfig, epoch milliseconds) of the other enabled reminders, still to come. */
    static JsonArray dated(Store store, String loc, String house) {
        JsonArray out = new JsonArray();
        LocalDateTime now = LocalDateTime.now();
        reminders(store, loc, house).stream().filter(x -> Json.bool(x, "isDone") && !everyDay(x)).forEach(x -> {
            for (int i = 0; i < DAYS_AHEAD; i++) {
                LocalDate day = now.toLocalDate().plusDays(i);
                if (!(monthly(x) ? monthlyDay(Json.child(x, "monthly"), day) : on(x, day.getDayOfWeek()))) {
                    continue;
                }
                for (int m : minutes(x)) {
                    LocalDateTime at = day.atStartOfDay().plusMinutes(m);
                    if (at.isAfter(now)) {
                        out.add(alarm(x, "date", at.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()));
                    }
                }
            }
        });
        return out;
    }

    /** Whether day is the monthly reminder's weekday ("Monday") in its week of the month ("First" ... "Last"). */
    private static boolean monthlyDay(JsonObject monthly, LocalDate day) {
        String weekday = Json.str(monthly, "day", ""), which = Json.str(monthly, "repeat", "").toLowerCase(Locale.ROOT);
        if (!day.getDayOfWeek().name().equalsIgnoreCase(weekday)) {
            return false;
        }
        return which.equals("last") ? day.plusDays(7).getMonth() != day.getMonth()
                : ORDINALS.indexOf(which) == (day.getDayOfMonth() - 1) / 7;
    }
}
