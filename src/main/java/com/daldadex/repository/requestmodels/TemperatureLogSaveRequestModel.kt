package com.daldadex.repository.requestmodels

import com.google.gson.annotations.SerializedName as c_2

class TemperatureLogSaveRequestModel {
    @c_2("locationId")
    var locationId: String? = null

    /**
     * Defaults to 0f, so an unset reading can't be told apart from a real zero.
     */
    @c_2("temperature")
    var temperature = 0f

    @c_2("name")
    var name: String? = null

    @c_2("designation")
    var designation: String? = null

    @c_2("unit")
    var unit: String? = null

    @c_2("comment")
    var comment: String? = null
}
