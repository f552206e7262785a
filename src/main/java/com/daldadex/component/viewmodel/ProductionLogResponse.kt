package com.daldadex.component.viewmodel

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field is nullable, so check status and data before using them.
 */
data class ProductionLogResponse(
    @c_2("status")
    val status: Int?,
    @c_2("message")
    val message: String?,
    @c_2("data")
    val data: ProductionLogs?

)
