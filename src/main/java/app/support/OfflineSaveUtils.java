/*
 * Sends the queued offline check records to the server in one batch. Each JSON string in the
 * preference queue is parsed into a BatchCheckRequestItem and added to a request tagged with the
 * session user's business id. When the server reports success, the entries read at the start are
 * removed from the stored queue and the optional callback is told. Errors and non-success replies
 * only log, and the callback is not called.
 */
package app.support;

import com.google.gson.Gson;

import android.content.Context;
import android.util.Log;

import com.daldadex.repository.models.UserData;
import com.daldadex.repository.requestmodels.BatchCheckRequestItem;
import com.daldadex.repository.requestmodels.BatchCheckRequestModel;
import com.daldadex.repository.responsemodels.GeneralResponseModel;
import com.daldadex.repository.responsemodels.ResponseModel;
import com.daldadex.repository.restinterface.OfflineRepository;

import api.callback.ApiCallback;

import listener.OfflineSaveCallback;
import app.session.SessionStore;
import app.settings.PreferenceStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import com.android.volley.VolleyError;

public class OfflineSaveUtils {
    public static String TAG = OfflineSaveUtils.class.getSimpleName();

    /**
     * Posts all queued offline checks as one batch for the current business; the entries sent are
     * cleared only on a successful response, so failed posts leave them in place.
     */
    public static void saveOfflineRecords(Context context, OfflineSaveCallback callback) {
        PreferenceStore preferenceStore = PreferenceStore.fromContext(context);
        // One-time reset: while the migration flag is false, the queue is emptied and the flag
        // set, so the first call after that sends nothing.
        if (!preferenceStore.getMigrateToKotlin()) {
            preferenceStore.clearOfflineQueue();
            preferenceStore.setMigrateToKotlin(true);
        }
        HashSet<String> offlineQueue = preferenceStore.getOfflineQueue();
        List<String> queue = new ArrayList<>();
        // A null queue becomes an empty list, and nothing is posted.
        if (offlineQueue != null) {
            queue = new ArrayList<>(offlineQueue);
        }
        BatchCheckRequestModel checkRequestModel = new BatchCheckRequestModel();
        UserData userData = SessionStore.requireInstance().getUserData();
        // Without session user data no request is built, and the queue is kept.
        if (userData != null) {
            checkRequestModel.setBusinessId(userData.getBusinessId());
            for (String s : queue) {
                try {
                    if(s != null) {
                        // An entry that cannot be parsed is logged and skipped. It is still in
                        // offlineQueue, so a successful post removes it along with the sent ones.
                        BatchCheckRequestItem item = new Gson().fromJson(s, BatchCheckRequestItem.class);
                        checkRequestModel.addItemsInList(item);
                        Log.d(TAG, "startOfflineSave: " + item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Sends no request for an empty batch, for example when every entry failed to parse.
            if (!checkRequestModel.getOfflineRecords().isEmpty()) {
                OfflineRepository.postOfflineChecks(checkRequestModel, new ApiCallback<ResponseModel<GeneralResponseModel>>() {
                    @Override
                    public void onSuccess(ResponseModel<GeneralResponseModel> response) {
                        // A reply that is not a success leaves the queue untouched and skips the
                        // callback.
                        if (response.isSuccess()) {
                            // Only the entries read for this batch are cleared; one queued while
                            // the request was under way stays for the next batch.
                            PreferenceStore store = PreferenceStore.fromContext(context);
                            HashSet<String> unsent = new HashSet<>(store.getOfflineQueue());
                            unsent.removeAll(offlineQueue);
                            store.clearOfflineQueue();
                            // Rebuilds the stored queue from what is left, e.g. stored {a,b,c}
                            // minus read {a,b} keeps only c.
                            for (String entry : unsent) store.addOfflineQueueItem(entry);
                            if (callback != null) {
                                callback.onSaved();
                            }
                        }

                        Log.d(TAG, "onSuccess() called with: response = [" + response + "]");
                    }

                    @Override
                    public void onError(VolleyError error, String errorBody) {
                        // Network or server failures are only logged, so the entries stay queued
                        // for a later call.
                        Log.d(TAG, "onError() called with: error = [" + error + "], message = [" + errorBody + "]");
                    }
                });
            }
        }
    }
}
