package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName as c_2

class ReminderResponseItemModel {

    @c_2("repeatType")
    var repeatType: String? = null

    @c_2("locationId")
    var locationId: String? = null

    @c_2("monthly")
    var monthly: MonthlyReminderModel? = null

    @c_2("name")
    var name: String? = null

    @c_2("repeat")
    var repeat: Int = 0

    @c_2("isMonthly")
    var isMonthly: Boolean = false

    @c_2("templateId")
    var templateId: String? = null

    @c_2("isDone")
    var isIsDone: Boolean = false

    /**
     * Defaults to one DaysItem rather than an empty list, so code reading days finds an element
     * unless it is replaced.
     */
    @c_2("days")
    var days: List<DaysItem> = listOf(DaysItem())

    @c_2("businessId")
    var businessId: String? = null

    @c_2("interval")
    var interval: Interval? = null

    /**
     * type and view carry no c_2 key, unlike the fields around them.
     */
    var type: String? = null

    var view: String? = null

    @c_2("customFrequency")
    var customFrequency: CustomFrequency? = null

    @c_2("reminder")
    var reminder: Reminder? = null
}
