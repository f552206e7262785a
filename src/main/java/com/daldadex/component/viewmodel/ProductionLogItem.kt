package com.daldadex.component.viewmodel

import com.google.gson.annotations.SerializedName as c_2

/**
 * The server id arrives under "_id". unitValue defaults to null when not passed.
 */
data class ProductionLogItem(
    @c_2("name")
    val name: String?,
    @c_2("locationId")
    val locationId: String?,
    @c_2("sku")
    val sku: String?,
    @c_2("_id")
    val id: String?,
    @c_2("productionDate")
    val productionDate: String?,
    @c_2("unitType")
    val unitType: String?,
    @c_2("unitValue")
    val unitValue: Double? = null,
    @c_2("entryTime")
    val entryTime: String?,
)
