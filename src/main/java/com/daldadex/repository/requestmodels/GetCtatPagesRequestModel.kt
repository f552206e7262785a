package com.daldadex.repository.requestmodels

import com.google.gson.annotations.SerializedName

class GetCtatPagesRequestModel {
    @SerializedName("page")
    var page = 0
    @SerializedName("limit")
    var limit = 0
    /**
     * locationId is the only field here without a SerializedName annotation.
     */
    var locationId: String? = null
}
