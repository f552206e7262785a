/*
 * Sends the admin dashboard, graph and log requests through a new ApiClient on each call. Each
 * reply is parsed into the type given by an anonymous TypeToken and handed to the caller's
 * listener, so results arrive only through that callback. postViewLogs reads AppCache.house when
 * it runs, so the house stored before the call decides which entries are requested.
 */
package com.daldadex.repository.restinterface

import api.callback.ApiCallback
import api.callback.ApiClient
import cache.AppCache
import com.google.gson.reflect.TypeToken
import com.daldadex.repository.models.ViewLogsResponse
import com.daldadex.repository.requestmodels.GraphRequestModel
import com.daldadex.repository.requestmodels.LogsRequestModel
import com.daldadex.repository.responsemodels.GraphResponseModel
import com.daldadex.repository.responsemodels.LocationsInfoResponseModel
import com.daldadex.repository.responsemodels.LogsResponseModel
import com.daldadex.repository.responsemodels.ResponseModel
import org.json.JSONException
import org.json.JSONObject

object AdminRepository {

    @JvmStatic
    fun postDashboardLocations(
        businessId: String,
        listener: ApiCallback<ResponseModel<LocationsInfoResponseModel>>
    ) {
        // putOpt would leave out a null value. A JSONException is caught and printed, so the
        // request still goes out with whatever the body holds instead of the call failing.
        val jsonObject = JSONObject().apply {
            try {
                putOpt("businessId", businessId)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        ApiClient().postWithType(
            listener,
            "/api/settings/dashboard",
            object : TypeToken<ResponseModel<LocationsInfoResponseModel>>() {
            }.type, jsonObject
        )
    }

    @JvmStatic
    fun postGraph(
        graphRequestModel: GraphRequestModel,
        listener: ApiCallback<ResponseModel<GraphResponseModel>>
    ) {
        // This posts to the same endpoint as postDashboardLocations, but through postShortTimeout.
        // The body is the GraphRequestModel converted by ApiClient.toJsonObject, and the reply is
        // parsed as a graph response.
        ApiClient().postShortTimeout(
            listener,
            "/api/settings/dashboard",
            object : TypeToken<ResponseModel<GraphResponseModel>>() {
            }.type, ApiClient.toJsonObject(graphRequestModel)
        )
    }

    @JvmStatic
    fun postLogs(// POST /api/settings/logs
        logsRequestModel: LogsRequestModel,
        listener: ApiCallback<LogsResponseModel>
    ) {
        ApiClient().postWithType(
            listener, "/api/settings/logs",
            object : TypeToken<LogsResponseModel>() {
            }.type, ApiClient.toJsonObject(
                logsRequestModel
            )
        )
    }

    @JvmStatic
    fun postViewLogs(// POST /api/entries/all
        logsRequestModel: LogsRequestModel,
        listener: ApiCallback<ViewLogsResponse>
    ) {
        // With AppCache.house "kitchen" the path becomes /api/entries/all?house=kitchen, while an
        // empty house adds nothing. "?" is used because the path has no other query parameter.
        val housePart = if (AppCache.house != "") "?house=" + AppCache.house else ""

        ApiClient().postWithType(
            listener,
            "/api/entries/all$housePart",
            object : TypeToken<ViewLogsResponse>() {
            }.type, ApiClient.toJsonObject(
                logsRequestModel
            )
        )
    }
}
