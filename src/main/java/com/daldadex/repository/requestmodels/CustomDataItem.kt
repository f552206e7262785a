package com.daldadex.repository.requestmodels

import com.google.gson.annotations.SerializedName as c_2

class CustomDataItem {
    @c_2("unit")
    var unit: String? = null

    /**
     * The key "minCheck" omits the property's "is" prefix.
     */
    @c_2("minCheck")
    var isMinCheck = false

    @c_2("fieldName")
    var fieldName: String? = null

    /**
     * Both bounds default to 0, and min <= max is not enforced.
     */
    @c_2("min")
    var min = 0

    @c_2("max")
    var max = 0

    @c_2("maxCheck")
    var isMaxCheck = false

    @c_2("_id")
    var _id: String? = null
    override fun toString(): String {
        return "CustomDataItem{" + "unit='" + unit + '\'' + ", minCheck=" + isMinCheck + ", fieldName='" + fieldName + '\'' + ", min=" + min + ", max=" + max + ", maxCheck=" + isMaxCheck + ", _id='" + _id + '\'' + '}'
    }
}
