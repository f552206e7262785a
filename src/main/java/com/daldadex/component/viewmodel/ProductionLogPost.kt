package com.daldadex.component.viewmodel

import com.google.gson.annotations.SerializedName as c_2

/**
 * unitType starts as "UNITS"; every other field stays null until set.
 */
data class ProductionLogPost(
    @c_2("locationId")
    var locationId: String? = null,
    @c_2("entryTime")
    var entryTime: String? = null,
    @c_2("unitValue")
    var unitValue: Double? = null,
    @c_2("unitType")
    var unitType:String? = "UNITS",
    @c_2("dishId")
    var dishId: String? = null,
    @c_2("name")
    var name: String? = null,
    @c_2("productionDate")
    var productionDate: String? = null,
    @c_2("sku")
    var sku: String? = null,
)
