/*
 * Describes one wastage log entry read or written through Gson, tying an item to its dish or food,
 * location and business. Every property has a default, so Kotlin generates a no-argument
 * constructor that Gson can use, leaving quantity at 0.0 and amount at 0 when the JSON omits them;
 * the "_id" key maps to id.
 */
package com.daldadex.component.viewmodel

import com.google.gson.annotations.SerializedName

data class WastageCalculatorLogModel(
    @SerializedName("itemName")
    var itemName: String? = null,
    @SerializedName("wastageId")
    var wastageId: String? = null,
    @SerializedName("dishId")
    var dishId: String? = null,
    @SerializedName("foodId")
    var foodId: String? = null,
    @SerializedName("locationId")
    var locationId: String? = null,
    @SerializedName("entryTime")
    var entryTime: String? = null,
    @SerializedName("reason")
    var reason: String? = null,
    @SerializedName("_id")
    var id: String? = null,
    @SerializedName("quantity")
    var quantity: Double? = 0.0,
    @SerializedName("amount")
    var amount: Float? = 0f,
    @SerializedName("businessId")
    var businessId: String? = null,
    @SerializedName("wastageDate")
    var wastageDate: String? = null,
    @SerializedName("unitType")
    var unitType: String? = null,
    @SerializedName("sku")
    var sku: String? = null
)
