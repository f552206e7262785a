package com.daldadex.repository.requestmodels

import com.google.gson.annotations.SerializedName as c_2

/**
 * locationId is the only field here without a c_2 annotation.
 */
class FoodRequestModel {
    var locationId: String? = null

    /**
     * temperature is nullable, so a missing value is kept apart from 0.
     */
    @c_2("temperature")
    var temperature: Float? = null

    @c_2("entryTime")
    var entryTime: String? = null

    @c_2("comment")
    var comment: String? = null

    @c_2("foodCheckItemId")
    var foodCheckItemId: String? = null

    @c_2("type")
    var type: String? = null
}
