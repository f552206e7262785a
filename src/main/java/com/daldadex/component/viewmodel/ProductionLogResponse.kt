/*
 * Gson-mapped wrapper for a status code, a message and a ProductionLogs payload under data. Any of
 * the three may be null.
 */
package com.daldadex.component.viewmodel

import com.google.gson.annotations.SerializedName

data class ProductionLogResponse(
    @SerializedName("status")
    val status: Int?,
    @SerializedName("message")
    val message: String?,
    @SerializedName("data")
    val data: ProductionLogs?

)
