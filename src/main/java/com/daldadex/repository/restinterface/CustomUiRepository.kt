/*
 * Fetches and edits custom menus and check templates for a business location, using a fresh
 * ApiClient and the caller's listener on every call. Reads use getTyped with a plain class, while
 * writes use postWithType with a TypeToken for the generic ResponseModel wrapper. Several URLs
 * depend on AppCache.house and AppCache.selectedDate as they stand at call time, so those fields
 * must be set before calling. Only postCustomTemplate goes through postOffline, with the caller's
 * Activity and the tag "custom".
 */
package com.daldadex.repository.restinterface

import android.app.Activity
import api.callback.ApiCallback
import api.callback.ApiClient
import cache.AppCache
import com.google.gson.reflect.TypeToken
import com.daldadex.customui.apiresponsemodels.CustomMenuResponse
import com.daldadex.customui.apiresponsemodels.CustomTemplateResponse
import com.daldadex.repository.requestmodels.CreateEditTemplateRequestModel
import com.daldadex.repository.requestmodels.ResetCheckRequest
import com.daldadex.repository.responsemodels.GeneralResponseModel
import com.daldadex.repository.responsemodels.ResponseModel
import org.json.JSONObject
import app.support.DateFormatter

object CustomUiRepository {

    @JvmStatic
    fun getCustomMenu(
        businessId: String,
        locationId: String,
        listener: ApiCallback<CustomMenuResponse>
    ) {
        // "&" is used here because selectedDate has already opened the query string. For example,
        // business B, location L and house "bar" give
        // /api/customMenu/v2/get/B/L?selectedDate=<formatted date>&house=bar.
        val housePart = if (AppCache.house != "") "&house=" + AppCache.house else ""

        ApiClient().getTyped(
            listener,
            "/api/customMenu/v2/get/" + businessId + '/' + locationId + "?selectedDate=" + DateFormatter.formatIso8601(
                AppCache.selectedDate
            ) + housePart, CustomMenuResponse::class.java
        )
    }

    @JvmStatic
    fun getCustomTemplates(
        businessId: String,
        locationId: String,
        listener: ApiCallback<CustomTemplateResponse>
    ) {
        // Here house is the first query parameter, so it starts with "?" and is left out entirely
        // when empty.
        val housePart = if (AppCache.house != "") "?house=" + AppCache.house else ""

        ApiClient().getTyped(
            listener,
            "/api/custom/v2/get/" + businessId + '/' + locationId + housePart,
            CustomTemplateResponse::class.java
        )
    }

    @JvmStatic
    fun postCustomTemplatesEditing(
        createEditTemplateRequestModel: CreateEditTemplateRequestModel,
        listener: ApiCallback<ResponseModel<GeneralResponseModel>>
    ) {
        ApiClient().postWithType(
            listener, "/api/custom/v1/save",
            object : TypeToken<ResponseModel<GeneralResponseModel>>() {
            }.type, ApiClient.toJsonObject(
                createEditTemplateRequestModel
            )
        )
    }

    @JvmStatic
    fun postCustomTemplate(
        activity: Activity?,
        jsonObject: JSONObject?,
        listener: ApiCallback<ResponseModel<GeneralResponseModel>>
    ) {
        // The Activity, which may be null, and the "custom" tag are passed to postOffline. The
        // JSONObject is sent as the caller built it, not converted from a model.
        ApiClient().postOffline(
            activity,
            listener,
            "/api/custom/v1/saveCheck/",
            object : TypeToken<ResponseModel<GeneralResponseModel>>() {
            }.type,
            jsonObject,
            "custom"
        )
    }

    @JvmStatic
    fun resetTemplates(
        checks: List<String>,
        locationId: String,
        listener: ApiCallback<ResponseModel<GeneralResponseModel>>
    ) {
        val request = ResetCheckRequest(checks, locationId) // new request model
        ApiClient().postWithType(
            listener,                          // callback
            "/api/custom/resetcheck",          // the endpoint
            object : TypeToken<ResponseModel<GeneralResponseModel>>() {
            }.type,          // explicit response type
            ApiClient.toJsonObject(request)    // payload converted to JSONObject
        )
    }

    @JvmStatic
    fun deleteTemplate(checkID: String, listener: ApiCallback<ResponseModel<GeneralResponseModel>>) {
        // The check id goes into the path, and the POST body is an empty JSONObject. The id in the
        // URL is therefore the only data sent.
        val url = String.format("/api/custom/v1/delete/%s", checkID)

        ApiClient().postWithType(
            listener,
            url,
            object : TypeToken<ResponseModel<GeneralResponseModel>>() {
            }.type,
            JSONObject()
        )
    }

    @JvmStatic
    fun getCustomTemplatesEditing(
        locationId: String,
        listener: ApiCallback<CustomTemplateResponse>
    ) {
        // Unlike the other calls, an empty AppCache.house is not left out here but replaced with
        // boh, so this URL always carries a house parameter.
        ApiClient().getTyped(
            listener, "/api/custom/gettemplates?locationId=" + locationId + (if (AppCache.house == "") "&house=boh" else "&house=" + AppCache.house),
            CustomTemplateResponse::class.java
        )
    }
}
