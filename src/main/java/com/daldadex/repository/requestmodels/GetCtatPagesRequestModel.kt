package com.daldadex.repository.requestmodels

import com.google.gson.annotations.SerializedName as c_2

class GetCtatPagesRequestModel {
    @c_2("page")
    var page = 0
    @c_2("limit")
    var limit = 0
    /**
     * locationId is the only field here without a c_2 annotation.
     */
    var locationId: String? = null
}
