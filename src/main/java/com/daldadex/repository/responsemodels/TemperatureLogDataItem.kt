/*
 * Gson-mapped temperature log entry tied to business and location ids, with unit, comment, entry
 * time and designation kept as nullable strings.
 */
package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName

class TemperatureLogDataItem {

    @SerializedName("businessId")
    var businessId: String? = null

    @SerializedName("unit")
    var unit: String? = null

    @SerializedName("comment")
    var comment: String? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("temperature")
    var temperature: Float = 0.0f
        /**
         * Outside code can set only whole numbers, through setTemperature(Int), while Gson still
         * writes the float field directly.
         */
        private set

    @SerializedName("locationId")
    var locationId: String? = null

    @SerializedName("entryTime")
    var entryTime: String? = null

    @SerializedName("designation")
    var designation: String? = null

    @SerializedName("_id")
    var id: String? = null

    /**
     * Widens the int to a float, so 21 becomes 21.0f.
     */
    fun setTemperature(m: Int) {
        temperature = m.toFloat()
    }
}
