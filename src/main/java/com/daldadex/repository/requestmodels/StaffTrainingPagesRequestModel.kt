package com.daldadex.repository.requestmodels

import com.google.gson.annotations.SerializedName as c_2

/**
 * limit and page both default to 0 until the caller sets them.
 */
class StaffTrainingPagesRequestModel {

    @c_2("limit")
    var limit = 0

    @c_2("locationId")
    var locationId: String? = null

    @c_2("page")
    var page = 0
}
