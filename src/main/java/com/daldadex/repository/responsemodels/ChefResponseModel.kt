/*
 * Pairs a chef's name and PIN, bound to the Gson keys name and pin.
 */
package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName

data class ChefResponseModel(
    @SerializedName("name")
    var name: String? = null,

    @SerializedName("pin")
    var pin: String? = null,
)
