/*
 * Parses a catering functions reply into CateringEventItem data, a message and a status.
 */
package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName

class GetCateringFunctionsResponse {
    @SerializedName("data")
    var data: List<CateringEventItem>? = null

    @SerializedName("message")
    var message: String? = null

    @SerializedName("status")
    var status = 0

    /**
     * True only when status equals 200, so the default 0 fails.
     */
    fun isSuccess(): Boolean = status == 200
}
