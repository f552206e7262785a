/*
 * Holds one log entry naming a check, the user who entered it, the location and the entry time. It
 * turns that time into display text through DateFormatter and acts as the admin view item of type
 * 1.
 */
package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName

import com.daldadex.component.viewmodel.AbstractAdminViewModel

import app.support.DateFormatter

import java.util.Date

class LogsModel : AbstractAdminViewModel {
    @SerializedName("locationName")
    var locationName: String? = null

    @SerializedName("userName")
    var userName: String? = null

    @SerializedName("entryTime")
    var entryTime: String? = null

    @SerializedName("checkName")
    var checkName: String? = null

    override val type: Int = 1

    /**
     * Passes the parsed entryTime to formatWithOrdinalDay to produce the grouping text. A null or
     * empty entryTime falls back to the current time instead.
     */
    fun getGroupingParameter(): String {
        val localDate = Date()
        val dateTimeStr = entryTime
        val date =
            if (dateTimeStr != null && dateTimeStr != "") {
                DateFormatter.parseIso8601(dateTimeStr)
            } else {
                localDate
            }
        return DateFormatter.formatWithOrdinalDay(date)
    }

    /**
     * Uses the same fallback as getGroupingParameter, but formats the time of day through
     * formatTime12.
     */
    fun getTimeString(): String {
        val localDate = Date()
        val dateTimeStr = entryTime
        val date =
            if (dateTimeStr != null && dateTimeStr != "") {
                DateFormatter.parseIso8601(dateTimeStr)
            } else {
                localDate
            }
        return DateFormatter.formatTime12(date)
    }

    override fun toString(): String =
        "LogsModel{" +
            "checkName='$checkName'" +
            ", userName='$userName'" +
            ", entryTime='$entryTime'" +
            ", locationName='$locationName'" +
            "}"
}
