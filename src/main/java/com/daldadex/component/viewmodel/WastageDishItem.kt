package com.daldadex.component.viewmodel

import com.google.gson.annotations.SerializedName as c_2

/**
 * Equality still covers every field even though toString shows only name.
 */
data class WastageDishItem(
    @c_2("name")
    var name: String? = null,
    @c_2("_id")
    var id: String? = null,
    @c_2("locationId")
    var locationId: String? = null,
    @c_2("isGlobal")
    var isGlobal: Boolean = false,
    @c_2("itemCostPrice")
    var itemCostPrice: Float? = 0f,
    @c_2("itemSellingPrice")
    var itemSellingPrice: Float? = 0f,
    @c_2("sku")
    var sku: String? = null,
    @c_2("unitType")
    var unitType: String? = null
) {
    /**
     * Shows "-" when name is null, so display never prints "null".
     */
    override fun toString(): String {
        return name ?: "-"
    }
}
