/*
 * Reads and saves the notification reminder settings of one location. Both calls use the same path
 * under /api/settings/notification and differ only in using GET or POST. Each call reads
 * AppCache.house when it runs and appends it as the only query parameter.
 */
package com.daldadex.repository.restinterface

import api.callback.ApiCallback
import api.callback.ApiClient
import cache.AppCache
import com.google.gson.reflect.TypeToken
import com.daldadex.repository.responsemodels.CheckReminderResponseModel
import com.daldadex.repository.responsemodels.CheckReminderSaveResponseModel
import com.daldadex.repository.responsemodels.ReminderResponseItemModel
import com.daldadex.repository.responsemodels.ResponseModel

object CheckReminderRepository {

    fun getReminders(
        locationId: String,
        listener: ApiCallback<CheckReminderResponseModel>
    ) {
        // For example, locationId "L1" and house "bar" give
        // /api/settings/notification/L1?house=bar, and an empty house gives just
        // /api/settings/notification/L1.
        val housePart = if (AppCache.house != "") "?house=" + AppCache.house else ""

        ApiClient().getWithType(
            listener,
            "/api/settings/notification/" + locationId + housePart,
            object : TypeToken<CheckReminderResponseModel>() {
            }.type
        )
    }

    fun saveReminder(
        locationId: String,
        reminderResponseItemModel: ReminderResponseItemModel,
        listener: ApiCallback<ResponseModel<CheckReminderSaveResponseModel>>
    ) {
        // The save reply is parsed inside the ResponseModel wrapper, while getReminders parses
        // CheckReminderResponseModel directly.
        val housePart = if (AppCache.house != "") "?house=" + AppCache.house else ""

        ApiClient().postWithType(
            listener,
            "/api/settings/notification/" + locationId + housePart,
            object : TypeToken<ResponseModel<CheckReminderSaveResponseModel>>() {
            }.type, ApiClient.toJsonObject(
                reminderResponseItemModel
            )
        )
    }
}
