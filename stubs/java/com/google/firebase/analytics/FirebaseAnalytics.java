// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (firebase-analytics), written
// from the app's calls; not the library's code. Nothing is sent anywhere: logged events and
// user properties are kept in memory (package-private, for tests to read back).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    /** Logged events in order: name and a copy of the parameters. */
    final List<Map.Entry<String, Bundle>> events = new ArrayList<>();
    final Map<String, String> userProperties = new LinkedHashMap<>();

    private FirebaseAnalytics() {
    }

    /** The one instance for the app; the context is not needed without a backend. */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        events.add(new AbstractMap.SimpleImmutableEntry<>(name,
                params == null ? new Bundle() : new Bundle(params)));
    }

    /** Sets a user property; a null value removes it. */
    public synchronized void setUserProperty(String name, String value) {
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
    }
}
