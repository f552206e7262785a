/*
 * Serializable time of day that Gson fills from the hour, minute and second keys, each defaulting
 * to 0.
 */
package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Reminder : Serializable {

    @SerializedName("minute")
    var minute: Int = 0

    @SerializedName("hour")
    var hour: Int = 0

    @SerializedName("second")
    var second: Int = 0

    /**
     * Prints hour first, then minute, then second, so 9:30:00 gives Reminder{hour = '9',minute =
     * '30',second = '0'}.
     */
    override fun toString(): String {
        return "Reminder{" +
                "hour = '" + hour + '\''.toString() +
                ",minute = '" + minute + '\''.toString() +
                ",second = '" + second + '\''.toString() +
                "}"
    }
}
