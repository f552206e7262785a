package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName as c_2

class TemperatureInvoiceModel {

    @c_2("unit")
    var unit: String? = null

    /**
     * The value is a string, not a number, so parse it before any arithmetic.
     */
    @c_2("value")
    var value: String? = null
}
