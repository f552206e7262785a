/*
 * Holds two notification config lists that Gson reads from the notificationConfig and
 * dateNotificationConfig keys into properties with different names. Either list stays null when
 * its key is absent.
 */
package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName

import com.daldadex.customui.apiresponsemodels.DateNotificationConfigModel

import notification.NotificationConfigModel

data class CheckReminderSaveResponseModel(

    @SerializedName("notificationConfig")
    var notificationResponseModels: List<NotificationConfigModel>? = null,

    @SerializedName("dateNotificationConfig")
    var dateNotificationResponseModels: List<DateNotificationConfigModel>? = null

)
