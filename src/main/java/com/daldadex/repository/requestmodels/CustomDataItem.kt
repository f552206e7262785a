/*
 * Describes one custom field with its unit and optional min and max bounds, each bound switched on
 * by its own flag.
 */
package com.daldadex.repository.requestmodels

import com.google.gson.annotations.SerializedName

class CustomDataItem {
    @SerializedName("unit")
    var unit: String? = null

    /**
     * The annotation keeps the JSON key minCheck although the property is named isMinCheck, and
     * the same holds for maxCheck.
     */
    @SerializedName("minCheck")
    var isMinCheck = false

    @SerializedName("fieldName")
    var fieldName: String? = null

    @SerializedName("min")
    var min = 0

    @SerializedName("max")
    var max = 0

    @SerializedName("maxCheck")
    var isMaxCheck = false

    @SerializedName("_id")
    var _id: String? = null
    override fun toString(): String {
        return "CustomDataItem{" + "unit='" + unit + '\'' + ", minCheck=" + isMinCheck + ", fieldName='" + fieldName + '\'' + ", min=" + min + ", max=" + max + ", maxCheck=" + isMaxCheck + ", _id='" + _id + '\'' + '}'
    }
}
