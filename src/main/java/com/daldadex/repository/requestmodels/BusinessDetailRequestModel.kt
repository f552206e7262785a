package com.daldadex.repository.requestmodels

import com.google.gson.annotations.SerializedName as c_2

/**
 * No defaults, so all five nullable values must be passed explicitly.
 */
data class BusinessDetailRequestModel(
    @field:c_2("billingAddress") val billingAddress: String?,
    @field:c_2("vatNumber") val vatNumber: String?,
    @field:c_2("businessLogo") val businessLogo: String?,
    @field:c_2("tempUnit") val tempUnit: String?,
    @field:c_2("weightUnit") val weightUnit: String?

)
