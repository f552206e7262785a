/*
 * Limits a wastage log request to a date range given as start and end strings under the keys
 * startDate and endDate.
 */
package com.daldadex.repository.requestmodels

import com.google.gson.annotations.SerializedName

class WastageLogRequestModel {
    @SerializedName("startDate")
    var startDate: String? = null

    @SerializedName("endDate")
    var endDate: String? = null
}
