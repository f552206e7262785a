/*
 * Holds an hour and minute pair with its record id, read from JSON by Gson; the two numbers stay 0
 * when their keys are missing.
 */
package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Interval : Serializable {
    @SerializedName("hour")
    var hour = 0

    @SerializedName("_id")
    var id: String? = null

    @SerializedName("minute")
    var minute = 0
    /**
     * Lists all three fields, each value wrapped in single quotes.
     */
    override fun toString(): String {
        return "Interval{" +
                "hour = '" + hour + '\''.toString() +
                ",_id = '" + id + '\''.toString() +
                ",minute = '" + minute + '\''.toString() +
                "}"
    }
}
