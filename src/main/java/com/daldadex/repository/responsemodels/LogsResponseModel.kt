package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName as c_2

data class LogsResponseModel(
    @c_2("status")
    var status: Int = 0,

    @c_2("message")
    var message: String,

    @c_2("data")
    var data: LogsResponseModelItem,

    @c_2("shouldShowTime")
    var isShouldShowTime: Boolean = false
) {

    /**
     * Only status 200 counts as success; the default 0 reads as failure.
     */
    val isSuccess: Boolean
        get() = status == 200
}
