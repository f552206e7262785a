/*
 * Applies the template response to the home activity. A status of 200 updates the view model,
 * schedules notifications, applies tempConfig, weightConfig and timeout settings, saves the
 * response as JSON, then processes intent extras. On a request error the last saved JSON is reused
 * if present, and intent extras are processed either way.
 */
package com.daldadex

import android.util.Log
import com.daldadex.customui.apiresponsemodels.CustomTemplateResponse
import api.callback.ApiCallback
import app.support.JsonManager
import app.settings.PreferenceStore
import sync.SyncManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.android.volley.VolleyError

class TemplateResponseCallback(
    private val tag: String,
    private val activity: HomeActivity
) : ApiCallback<CustomTemplateResponse> {

    override fun onSuccess(response: CustomTemplateResponse) {
        Log.d(tag, "Success :$response")
        // Any other status does nothing, including not processing intent extras.
        if (response.status == 200) {
            FirebaseCrashlytics.getInstance().setCustomKey("template response", true)
            val viewModel = activity.viewModel
            viewModel?.setCustomTemplate(response)
            SyncManager(activity).scheduleNotifications(
                    response.notificationResponseModels,
                    response.dateNotificationResponseModels,
                    activity)
            val tempConfig = response.tempConfig
            if (tempConfig != null) {
                activity.onTempConfigChanged(tempConfig)
            }
            val weightConfig = response.weightConfig
            if (weightConfig != null) {
                activity.onWeightConfigChanged(weightConfig)
            }
            // A timeout of 0 keeps the stored timeout and the inactivity timer as they were; a
            // blank message keeps the stored one.
            if (response.timeOut != 0) {
                Log.d(tag,
                    "onSuccess:TimeOut " + response.timeOut + " " + response.timeOutMessage)
                val preferenceStore = PreferenceStore.fromContext(activity)
                preferenceStore.timeOut = response.timeOut
                if (!activity.isBlankString(response.timeOutMessage)) {
                    preferenceStore.setTimeOutMessage(response.timeOutMessage)
                }
                activity.setRefreshIntervalMs(response.timeOut)
                activity.initInactivityTimer()
            }

            // Saved after the configs are applied; onError here and in MenuResponseCallback read
            // this stored JSON back.
            PreferenceStore.fromContext(activity).setTemplateResponse(JsonManager.getInstance().toJson(response))
            activity.processIntentExtrasFromListener()
        }
    }

    override fun onError(error: VolleyError?, message: String) {
        FirebaseCrashlytics.getInstance().setCustomKey("template response", false)
        val item: PreferenceStore = PreferenceStore.fromContext(activity)
        val json = item.getTemplateResponse()
        // With nothing stored, the view model keeps its current template.
        if (!activity.isBlankString(json)) {
            val response = JsonManager.getInstance().fromJson(json, CustomTemplateResponse::class.java)
            Log.d(tag, "onError: $response")
            activity.viewModel?.setCustomTemplate(response)
        }
        activity.processIntentExtrasFromListener()
    }
}
