package com.daldadex.repository.requestmodels

import com.google.gson.annotations.SerializedName as c_2

/**
 * Both fields must be given at construction and cannot be reassigned afterwards.
 */
class ResetCheckRequest(
    @c_2("fixedIds")
    val fixedIds: List<String>,
    @c_2("locationId")
    val locationId: String
)
