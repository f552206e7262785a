/*
 * Receives Firebase Cloud Messaging pushes and token refreshes. A data message is acted on only
 * while the web client holds a non-empty auth token. A notificationType of sync hands locationId,
 * changeType and lastUpdated to SyncUtils, and unauth logs the session out when a current activity
 * is cached. A new token is stored in preferences first and then posted to the server as an
 * android device registration, with errors ignored.
 */
package com.daldadex.notifications

import android.app.Activity
import android.util.Log
import api.callback.ApiCallback
import app.settings.PreferenceStore
import app.support.SessionManager
import app.support.SyncUtils
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.daldadex.DaldaDex
import com.daldadex.repository.requestmodels.FCMRequestModel
import com.daldadex.repository.responsemodels.GeneralResponseModel
import com.daldadex.repository.responsemodels.ResponseModel
import com.daldadex.repository.restinterface.MiscRepository
import cache.AppCache
import com.android.volley.VolleyError as ApiError

class FCMMessageReceivedService : FirebaseMessagingService() {

    var TAG: String = "FCMMessagingService"

    /**
     * True only when the key exists and its value matches ignoring case, so a missing key never
     * counts.
     */
    private fun isKeyPresentAndEqual(map: Map<String, String>, key: String, value: String): Boolean {
        return map.containsKey(key) && map[key].equals(value, true)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.from)

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            Log.d(TAG, "Message data payload: " + remoteMessage.data)

            val params = remoteMessage.data

            // Pushes that arrive with no stored auth token are logged and otherwise ignored.
            val token = DaldaDex.appDependenciesProvider.provideWebClient().authToken
            if (token != null && token.isNotEmpty()) {
                if (isKeyPresentAndEqual(
                        params,
                        "notificationType",
                        "sync"
                    )
                ) {
                    Log.d(TAG, "onMessageReceived: in sync ")
                    SyncUtils.init(this)
                        .handleSyncRequest(params["locationId"], params["changeType"], params["lastUpdated"])
                } else if (isKeyPresentAndEqual(
                        params,
                        "notificationType",
                        "unauth"
                    )
                ) {
                    Log.d(TAG, "onMessageReceived: in unauth ")
                    // The logout needs a live activity from AppCache; if none is cached, the
                    // unauth push does nothing.
                    val activity: Activity? = AppCache.currentActivity
                    if (activity != null) {
                        SessionManager.getInstance(activity).logoutFromContext(this)
                    }
                }
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.notification != null) {
            Log.d(TAG, "Message Notification Body: ${remoteMessage.notification?.body}")
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // Saving before the network call keeps the token even when the post fails, since onError
        // does nothing.
        PreferenceStore.fromContext(this).setFcmToken(token)
        sendRegistrationToServer(token)
    }

    private fun sendRegistrationToServer(token: String) {
        val request = FCMRequestModel()
        request.fcmToken = token
        request.deviceOS = "android"
        MiscRepository.postFCM(request, object : ApiCallback<ResponseModel<GeneralResponseModel>> {
            override fun onSuccess(response: ResponseModel<GeneralResponseModel>) {
                Log.d(TAG, "onSuccess: ")
            }

            override fun onError(error: ApiError?, message: String) {

            }

        })
    }

}
