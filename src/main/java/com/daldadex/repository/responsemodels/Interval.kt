package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName as c_2

/**
 * hour and minute default to 0, so an unset Interval reads as 0:00.
 */
class Interval {
    @c_2("hour")
    var hour = 0

    @c_2("_id")
    var id: String? = null

    @c_2("minute")
    var minute = 0
    override fun toString(): String {
        return "Interval{" +
                "hour = '" + hour + '\''.toString() +
                ",_id = '" + id + '\''.toString() +
                ",minute = '" + minute + '\''.toString() +
                "}"
    }
}
