package com.daldadex.repository.requestmodels

import com.google.gson.annotations.SerializedName as c_2

class DailyCheckStatusRequestModel{

    /**
     * Hour and minute both default to 0. No range such as 0–23 or 0–59 is checked here.
     */
    @c_2("dailyStatusHr")
    var dailyStatusHr: Int = 0

    @c_2("dailyStatusNotificationEnabled")
    var isDailyStatusNotificationEnabled: Boolean = false

    @c_2("dailyStatusMin")
    var dailyStatusMin: Int = 0

    override fun toString(): String {
        return "DailyCheckStatusRequestModel{" +
                "dailyStatusNotificationEnabled = '" + isDailyStatusNotificationEnabled + '\'' +
                ",dailyStatusMin = '" + dailyStatusMin + '\'' +
                ",dailyStatusHr = '" + dailyStatusHr + '\'' +
                "}"
    }
}
