package com.daldadex.customui.apiresponsemodels

/**
 * A one-off check reminder from the server, fired at date (epoch milliseconds).
 */
class DateNotificationConfigModel {
    var title: String? = null
    var description: String? = null
    var templateId: String? = null
    var view: String? = null
    var type: String? = null
    var date: Long = 0
}
