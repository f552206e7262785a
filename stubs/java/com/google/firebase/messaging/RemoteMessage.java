// Stand-in for com.google.firebase.messaging.RemoteMessage (firebase-messaging), written from
// the app's calls; not the library's code. A push message read from the extras of the intent
// that delivered it: "from", the notification title and body ("gcm.notification.title",
// "gcm.notification.body"), and every other string extra as the data payload.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteMessage {

    private static final String TITLE = "gcm.notification.title";
    private static final String BODY = "gcm.notification.body";

    /** The notification part of a message. */
    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    @SuppressWarnings("deprecation") // Bundle.get: extras of any type are looked at
    public RemoteMessage(Bundle bundle) {
        Bundle b = bundle == null ? new Bundle() : bundle;
        from = b.getString("from");
        Map<String, String> map = new LinkedHashMap<>();
        for (String key : b.keySet()) {
            Object value = b.get(key);
            if (value instanceof String && !key.equals("from") && !key.startsWith("google.")
                    && !key.startsWith("gcm.") && !key.equals("collapse_key")
                    && !key.equals("message_type")) {
                map.put(key, (String) value);
            }
        }
        data = Collections.unmodifiableMap(map);
        String title = b.getString(TITLE);
        String body = b.getString(BODY);
        notification = title != null || body != null ? new Notification(title, body) : null;
    }

    public String getFrom() {
        return from;
    }

    /** The data payload; empty when the message has none. */
    public Map<String, String> getData() {
        return data;
    }

    /** The notification part, or null for a data-only message. */
    public Notification getNotification() {
        return notification;
    }
}
