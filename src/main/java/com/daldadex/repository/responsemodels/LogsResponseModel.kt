/*
 * Gson-mapped log response wrapping a status, message and LogsResponseModelItem payload.
 */
package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName

data class LogsResponseModel(
    @SerializedName("status")
    var status: Int = 0,

    @SerializedName("message")
    var message: String,

    @SerializedName("data")
    var data: LogsResponseModelItem,

    @SerializedName("shouldShowTime")
    var isShouldShowTime: Boolean = false
) {

    /**
     * True only for status 200, so the default 0 counts as failure.
     */
    val isSuccess: Boolean
        get() = status == 200
}
