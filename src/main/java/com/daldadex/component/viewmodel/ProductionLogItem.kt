/*
 * Gson maps each JSON key to the field of the same name, except _id, which fills id. unitValue
 * defaults to null, and every other field must be passed when the object is built in code.
 */
package com.daldadex.component.viewmodel

import com.google.gson.annotations.SerializedName

data class ProductionLogItem(
    @SerializedName("name")
    val name: String?,
    @SerializedName("locationId")
    val locationId: String?,
    @SerializedName("sku")
    val sku: String?,
    @SerializedName("_id")
    val id: String?,
    @SerializedName("productionDate")
    val productionDate: String?,
    @SerializedName("unitType")
    val unitType: String?,
    @SerializedName("unitValue")
    val unitValue: Double? = null,
    @SerializedName("entryTime")
    val entryTime: String?,
)
