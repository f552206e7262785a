package app.support;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.daldadex.DaldaDex;

public class AnalyticsManager {

    public FirebaseAnalytics firebaseAnalytics;

    /**
     * Built eagerly at class load, so DaldaDex.appDependenciesProvider.provideContext() must already return a
     * context when this class is first used.
     */
    public static final AnalyticsManager INSTANCE = new AnalyticsManager();

    public AnalyticsManager() {
        firebaseAnalytics = FirebaseAnalytics.getInstance(DaldaDex.appDependenciesProvider.provideContext());
    }

    public static AnalyticsManager getInstance() {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        firebaseAnalytics.logEvent(name, params);
    }
}
