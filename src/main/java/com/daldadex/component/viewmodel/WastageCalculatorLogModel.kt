package com.daldadex.component.viewmodel

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every parameter has a default, so it can be built with no arguments. quantity and amount default
 * to zero, not null. Fields are mutable and feed equals and hashCode, so changing one alters the
 * hash.
 */
data class WastageCalculatorLogModel(
    @c_2("itemName")
    var itemName: String? = null,
    @c_2("wastageId")
    var wastageId: String? = null,
    @c_2("dishId")
    var dishId: String? = null,
    @c_2("foodId")
    var foodId: String? = null,
    @c_2("locationId")
    var locationId: String? = null,
    @c_2("entryTime")
    var entryTime: String? = null,
    @c_2("reason")
    var reason: String? = null,
    @c_2("_id")
    var id: String? = null,
    @c_2("quantity")
    var quantity: Double? = 0.0,
    @c_2("amount")
    var amount: Float? = 0f,
    @c_2("businessId")
    var businessId: String? = null,
    @c_2("wastageDate")
    var wastageDate: String? = null,
    @c_2("unitType")
    var unitType: String? = null,
    @c_2("sku")
    var sku: String? = null
)
