/*
 * Describes a dish offered for wastage logging, with prices, SKU and unit mapped from JSON by
 * Gson.
 */
package com.daldadex.component.viewmodel

import com.google.gson.annotations.SerializedName

data class WastageDishItem(
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("_id")
    var id: String? = null,
    @SerializedName("locationId")
    var locationId: String? = null,
    @SerializedName("isGlobal")
    var isGlobal: Boolean = false,
    @SerializedName("itemCostPrice")
    var itemCostPrice: Float? = 0f,
    @SerializedName("itemSellingPrice")
    var itemSellingPrice: Float? = 0f,
    @SerializedName("sku")
    var sku: String? = null,
    @SerializedName("unitType")
    var unitType: String? = null
) {
    /**
     * Returns only the name, or "-" when it is null, so string-based displays show a label instead
     * of the data-class field dump.
     */
    override fun toString(): String {
        return name ?: "-"
    }
}
