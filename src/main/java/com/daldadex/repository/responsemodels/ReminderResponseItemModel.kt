/*
 * Serializable, Gson-mapped reminder that combines a repeat type, optional monthly, interval or
 * custom-frequency settings, per-day entries and a time-of-day Reminder, scoped by business,
 * location and template ids. Most nested objects stay null when their key is missing from the
 * JSON.
 */
package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ReminderResponseItemModel : Serializable {

    @SerializedName("repeatType")
    var repeatType: String? = null

    @SerializedName("locationId")
    var locationId: String? = null

    @SerializedName("monthly")
    var monthly: MonthlyReminderModel? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("repeat")
    var repeat: Int = 0

    @SerializedName("isMonthly")
    var isMonthly: Boolean = false

    @SerializedName("templateId")
    var templateId: String? = null

    @SerializedName("isDone")
    var isIsDone: Boolean = false

    /**
     * When the key is absent, days keeps a one-element list holding a default DaysItem rather than
     * being empty.
     */
    @SerializedName("days")
    var days: List<DaysItem> = listOf(DaysItem())

    @SerializedName("businessId")
    var businessId: String? = null

    @SerializedName("interval")
    var interval: Interval? = null

    /**
     * type and view carry no SerializedName key, unlike the fields around them.
     */
    var type: String? = null

    var view: String? = null

    @SerializedName("customFrequency")
    var customFrequency: CustomFrequency? = null

    @SerializedName("reminder")
    var reminder: Reminder? = null
}
