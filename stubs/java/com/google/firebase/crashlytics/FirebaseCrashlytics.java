// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (firebase-crashlytics),
// written from the app's calls; not the library's code. Nothing is sent anywhere: the custom
// keys, user id and log lines are kept in memory (package-private, for tests to read back).
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    final Map<String, String> customKeys = new LinkedHashMap<>();
    final List<String> logs = new ArrayList<>();
    String userId;

    FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /** Stores a key shown with later crash reports; setting a key again replaces its value. */
    public synchronized void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    public synchronized void setCustomKey(String key, boolean value) {
        customKeys.put(key, Boolean.toString(value));
    }

    public synchronized void setUserId(String identifier) {
        userId = identifier;
    }

    /** Adds a line to the log attached to the next crash report. */
    public synchronized void log(String message) {
        logs.add(message);
    }
}
