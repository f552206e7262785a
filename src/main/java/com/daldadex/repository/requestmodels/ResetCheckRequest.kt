/*
 * Immutable request pairing a required location id with a non-null list of fixedIds.
 */
package com.daldadex.repository.requestmodels

import com.google.gson.annotations.SerializedName

class ResetCheckRequest(
    @SerializedName("fixedIds")
    val fixedIds: List<String>,
    @SerializedName("locationId")
    val locationId: String
)
