/*
 * Handles sync notifications for the current location. handleSyncRequest ignores other store ids,
 * then either broadcasts a local intent for menu or check data changes, or fetches the employees
 * from the API. Fetched employees are saved in the session, their last-updated time is stored, and
 * "employee_changed" is broadcast. init must run first, because every step reads the static
 * context it stores.
 */
package app.support;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import api.callback.ApiCallback;

import app.session.SessionStore;
import app.settings.PreferenceStore;

import com.daldadex.repository.models.EmployeeResponse;
import com.daldadex.repository.restinterface.UserAPIRepository;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;

public class SyncUtils {
    public static final SyncUtils INSTANCE = new SyncUtils();

    public String TAG = "SYNCUTILS";

    /**
     * Static, so it is shared by every caller and is read through getContext in the employee
     * callback.
     */
    public static Context context;

    public static SyncUtils init(Context applicationContext) {
        context = applicationContext;
        return INSTANCE;
    }

    public void handleSyncRequest(String storeId, String syncType, String update) {
        Log.d(TAG, "syncChooser: " + syncType + " " + storeId);
        PreferenceStore preferenceStoreForFirebase = PreferenceStore.fromContext(context);
        // Compares case-insensitively, so notifications for any other location change nothing.
        if (preferenceStoreForFirebase.getLocationId().equalsIgnoreCase(storeId)) {

            // parseLong throws NumberFormatException on null or non-numeric text, so such a
            // request ends before any sync runs.
            long serverUpdateTime = Long.parseLong(update);

            // Unknown sync types do nothing.
            switch (syncType) {
                case "custommenu":
                    sendLocalBroadcast("menu_changed");
                    break;
                case "employees":
                    syncEmployees();
                    break;
                case "checkdata":
                    sendLocalBroadcast("check_data_changed");
                    break;
                default:
                    break;
            }
        }
    }

    public final void sendLocalBroadcast(String action) {

        // The intent carries only the action string and is delivered through
        // LocalBroadcastManager.
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent(action));
    }

    public final void syncEmployees() {
        Log.d(TAG, "syncEmployees: ");
        UserAPIRepository.getEmployees(PreferenceStore.fromContext(context).getLocationId(), new ApiCallback<EmployeeResponse>() {
            @Override
            public void onSuccess(EmployeeResponse productResponseModels) {
                // Only code "200" with a non-empty list replaces the employees. An empty list
                // keeps the stored employees and timestamp and sends no broadcast.
                if (productResponseModels.getCode().equals("200") && !productResponseModels.getData().isEmpty()) {
                    SessionStore.requireInstance().saveEmployees(productResponseModels.getData());
                    PreferenceStore.fromContext(getContext()).setEmployeeLastUpdated(productResponseModels.getLastUpdated());
                    broadcastFrom(SyncUtils.this, "employee_changed");
                }
            }

            @Override
            public void onError(VolleyError productResponseModels, String message) {

            }
        });
    }

    public static void broadcastFrom(SyncUtils syncUtils, String employee_changed) {
       syncUtils.sendLocalBroadcast(employee_changed);
    }

    public static Context getContext() {
        return context;
    }
}
