/*
 * Describes one record in a batch request: nullable location, token and type strings, plus a
 * free-form Gson JsonObject payload.
 */
package com.daldadex.repository.requestmodels

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class BatchCheckRequestItem(
    @field:SerializedName("locationId") var locationId: String? = null,
    @field:SerializedName("token") var token: String? = null,
    @field:SerializedName("type") var type: String? = null,
    @field:SerializedName("data") var data: JsonObject? = null
)
