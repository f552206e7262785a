/*
 * Paging query for logs, filtered by business and location, where limit and page stay at 0 until
 * set.
 */
package com.daldadex.repository.requestmodels

import com.google.gson.annotations.SerializedName

class LogsRequestModel {
    @SerializedName("businessId")
    var businessId: String? = null
    @SerializedName("locationId")
    var locationId: String? = null
    @SerializedName("limit")
    var limit = 0
    @SerializedName("page")
    var page = 0
}
