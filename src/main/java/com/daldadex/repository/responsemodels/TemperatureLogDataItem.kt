package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName as c_2

class TemperatureLogDataItem {

    @c_2("businessId")
    var businessId: String? = null

    @c_2("unit")
    var unit: String? = null

    @c_2("comment")
    var comment: String? = null

    @c_2("name")
    var name: String? = null

    @c_2("temperature")
    var temperature: Float = 0.0f
        /**
         * Writes from outside go through setTemperature, which takes whole numbers only.
         */
        private set

    @c_2("locationId")
    var locationId: String? = null

    @c_2("entryTime")
    var entryTime: String? = null

    @c_2("designation")
    var designation: String? = null

    @c_2("_id")
    var id: String? = null

    /**
     * Converts an Int, so 4 stores 4.0f and fractional readings cannot be set this way.
     */
    fun setTemperature(m: Int) {
        temperature = m.toFloat()
    }
}
