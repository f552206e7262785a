/*
 * Gson-mapped unit and value pair, both kept as nullable strings.
 */
package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName

class TemperatureInvoiceModel {

    @SerializedName("unit")
    var unit: String? = null

    @SerializedName("value")
    var value: String? = null
}
