/*
 * Holds a daily status time as separate hour and minute integers plus an on/off notification flag,
 * starting at zero, zero and false.
 */
package com.daldadex.repository.requestmodels

import com.google.gson.annotations.SerializedName

class DailyCheckStatusRequestModel{

    @SerializedName("dailyStatusHr")
    var dailyStatusHr: Int = 0

    /**
     * The key stays dailyStatusNotificationEnabled even though the property adds an is prefix.
     */
    @SerializedName("dailyStatusNotificationEnabled")
    var isDailyStatusNotificationEnabled: Boolean = false

    @SerializedName("dailyStatusMin")
    var dailyStatusMin: Int = 0

    override fun toString(): String {
        return "DailyCheckStatusRequestModel{" +
                "dailyStatusNotificationEnabled = '" + isDailyStatusNotificationEnabled + '\'' +
                ",dailyStatusMin = '" + dailyStatusMin + '\'' +
                ",dailyStatusHr = '" + dailyStatusHr + '\'' +
                "}"
    }
}
