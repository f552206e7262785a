package com.daldadex.repository.responsemodels

/**
 * Holds the settings for ReminderResponseItemModel.monthly; both fields may be null.
 */
class MonthlyReminderModel {

    var day: String? = null

    var repeat: String? = null
}
