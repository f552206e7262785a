/*
 * Mutable body naming a business and a location, each under its matching JSON key.
 */
package com.daldadex.repository.requestmodels

import com.google.gson.annotations.SerializedName

class GraphRequestModel {
    @SerializedName("businessId")
    var businessId: String? = null

    @SerializedName("locationId")
    var locationId: String? = null
}
