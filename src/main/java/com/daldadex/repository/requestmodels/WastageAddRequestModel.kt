package com.daldadex.repository.requestmodels

import com.google.gson.annotations.SerializedName as c_2

class WastageAddRequestModel {
    @c_2("dishId")
    var dishId: String? = null

    /**
     * Quantities default to 0, and nothing here checks wasted or sold against produced.
     */
    @c_2("quantityProduced")
    var quantityProduced = 0

    @c_2("quantityWasted")
    var quantityWasted = 0

    @c_2("quantitySold")
    var quantitySold = 0

    @c_2("entryTime")
    var entryTime: String? = null
}
