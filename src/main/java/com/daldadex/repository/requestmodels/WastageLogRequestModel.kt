package com.daldadex.repository.requestmodels

import com.google.gson.annotations.SerializedName as c_2

/**
 * Dates are plain strings, so no format or order is enforced here.
 */
class WastageLogRequestModel {
    @c_2("startDate")
    var startDate: String? = null

    @c_2("endDate")
    var endDate: String? = null
}
