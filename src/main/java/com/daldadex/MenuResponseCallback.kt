/*
 * Applies the result of the menu request to the home activity. On success it stores the menu in
 * the view model and preferences, rebuilds the navigation menu, may show a banner, saves share
 * text and update time, and only for a non-cached response goes on to load templates. On error it
 * either falls back to the stored template JSON and continues with intent extras, or shows an
 * error dialog with a retry.
 */
package com.daldadex

import android.util.Log
import com.daldadex.customui.apiresponsemodels.CustomMenuResponse
import com.daldadex.customui.apiresponsemodels.CustomTemplateResponse
import com.daldadex.customui.apiresponsemodels.MenuItemConfig
import api.callback.ApiCallback
import app.support.JsonManager
import app.settings.PreferenceStore
import com.android.volley.VolleyError
import com.google.firebase.crashlytics.FirebaseCrashlytics
import cache.AppCache

class MenuResponseCallback(
    private val tag: String,
    private val activity: HomeActivity,
    private val fromCache: Boolean,
    private val showError: Boolean
) : ApiCallback<CustomMenuResponse> {

    override fun onSuccess(response: CustomMenuResponse) {
        Log.d(tag, "Success :$response")
        FirebaseCrashlytics.getInstance().setCustomKey("menu response", true)
        AppCache.backDate = response.isBackDate

        val viewModel = activity.viewModel
        viewModel?.setCustomMenu(response)
        val preferenceStore: PreferenceStore = PreferenceStore.fromContext(activity)
        preferenceStore.setMenuResponse(JsonManager.getInstance().toJson(response))
        activity.loadNavigationMenu()
        val message = response.displayMessage

        // A non-blank message is shown only while the activity's stopped flag is set; clearing the
        // flag keeps the next response from showing it again. Otherwise the pending message is
        // emptied.
        if (!activity.isBlankString(message) && HomeActivity.isStopped()) {
            HomeActivity.setStopped(false)
            activity.showBannerFromListener(message)
            activity.pendingBannerMessage = message
        } else {
            activity.pendingBannerMessage = ""
        }
        val config: MenuItemConfig? = response.config
        if (config != null) {
            val code: String? = config.shareText
            // A blank share text leaves the stored one unchanged.
            if (!activity.isBlankString(code)) {
                PreferenceStore.fromContext(activity).shareText = config.shareText
            }
        }
        PreferenceStore.fromContext(activity).setMenuLastUpdated(response.lastUpdated)
        if (!fromCache) {
            activity.loadCustomTemplatesFromListener()
        }
    }

    override fun onError(apiError: VolleyError?, message: String) {
        Log.d(tag, "Error :$message")
        FirebaseCrashlytics.getInstance().setCustomKey("menu response", false)
        // With showError false the user sees no error; the last saved template response, if any,
        // is reused.
        if (!showError) {
            val response: CustomTemplateResponse
            val item: PreferenceStore =
                PreferenceStore.fromContext(activity)
            val json = item.getTemplateResponse()
            if (!activity.isBlankString(json)) {
                response = JsonManager.getInstance().fromJson(json, CustomTemplateResponse::class.java)
                Log.d(tag, "onError: $response")
                activity.viewModel?.setCustomTemplate(response)
            }
            activity.processIntentExtrasFromListener()
        } else {
            activity.showErrorDialog(onRetry = HideLoadingCallback(activity))
        }
    }
}
