package com.daldadex.repository.requestmodels

import com.google.gson.annotations.SerializedName as c_2

/**
 * Both ids default to null and stay null unless assigned.
 */
class GraphRequestModel {
    @c_2("businessId")
    var businessId: String? = null

    @c_2("locationId")
    var locationId: String? = null
}
