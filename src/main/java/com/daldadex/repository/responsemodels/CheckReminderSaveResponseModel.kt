package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName as c_2

import com.daldadex.customui.apiresponsemodels.DateNotificationConfigModel

import notification.NotificationConfigModel

data class CheckReminderSaveResponseModel(

    @c_2("notificationConfig")
    var notificationResponseModels: List<NotificationConfigModel>? = null,

    @c_2("dateNotificationConfig")
    var dateNotificationResponseModels: List<DateNotificationConfigModel>? = null

)
