/*
 * Immutable set of nullable business details and unit choices; Gson writes each field under the
 * key that matches its property name.
 */
package com.daldadex.repository.requestmodels

import com.google.gson.annotations.SerializedName

data class BusinessDetailRequestModel(
    @field:SerializedName("billingAddress") val billingAddress: String?,
    @field:SerializedName("vatNumber") val vatNumber: String?,
    @field:SerializedName("businessLogo") val businessLogo: String?,
    @field:SerializedName("tempUnit") val tempUnit: String?,
    @field:SerializedName("weightUnit") val weightUnit: String?

)
