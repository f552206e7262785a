package com.daldadex.repository.requestmodels

import com.google.gson.JsonObject as m_2
import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field defaults to null, so a no-argument instance is possible.
 */
data class BatchCheckRequestItem(
    @field:c_2("locationId") var locationId: String? = null,
    @field:c_2("token") var token: String? = null,
    @field:c_2("type") var type: String? = null,
    @field:c_2("data") var data: m_2? = null
)
