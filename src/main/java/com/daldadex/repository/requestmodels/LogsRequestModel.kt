package com.daldadex.repository.requestmodels

import com.google.gson.annotations.SerializedName as c_2

class LogsRequestModel {
    @c_2("businessId")
    var businessId: String? = null
    @c_2("locationId")
    var locationId: String? = null
    /**
     * limit and page both start at 0 until the caller sets them.
     */
    @c_2("limit")
    var limit = 0
    @c_2("page")
    var page = 0
}
