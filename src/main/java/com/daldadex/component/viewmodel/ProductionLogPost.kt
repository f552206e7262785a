/*
 * Gson serializes this object under the keys shown. Every field has a default, so it can be built
 * empty and filled in later. unitType starts as "UNITS" unless it is overwritten.
 */
package com.daldadex.component.viewmodel

import com.google.gson.annotations.SerializedName

data class ProductionLogPost(
    @SerializedName("locationId")
    var locationId: String? = null,
    @SerializedName("entryTime")
    var entryTime: String? = null,
    @SerializedName("unitValue")
    var unitValue: Double? = null,
    @SerializedName("unitType")
    var unitType:String? = "UNITS",
    @SerializedName("dishId")
    var dishId: String? = null,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("productionDate")
    var productionDate: String? = null,
    @SerializedName("sku")
    var sku: String? = null,
)
