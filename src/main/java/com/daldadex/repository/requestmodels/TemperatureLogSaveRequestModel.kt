/*
 * Carries one temperature reading with its unit, the recorder's name and designation, a comment
 * and the location id, each mapped by Gson to the annotated JSON key.
 */
package com.daldadex.repository.requestmodels

import com.google.gson.annotations.SerializedName

class TemperatureLogSaveRequestModel {
    @SerializedName("locationId")
    var locationId: String? = null

    /**
     * Defaults to 0f, so a reading that is never set is sent as zero.
     */
    @SerializedName("temperature")
    var temperature = 0f

    @SerializedName("name")
    var name: String? = null

    @SerializedName("designation")
    var designation: String? = null

    @SerializedName("unit")
    var unit: String? = null

    @SerializedName("comment")
    var comment: String? = null
}
