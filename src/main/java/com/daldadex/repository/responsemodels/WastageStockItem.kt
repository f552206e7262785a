/*
 * Serializable stock entry for one dish, mapped from JSON by Gson, with its stock count and fresh,
 * grocery and frozen flags.
 */
package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class WastageStockItem : Serializable {
    @SerializedName("dishId")
    var dishId: String? = null

    @SerializedName("dishName")
    var dishName: String? = null

    @SerializedName("stock")
    var stock = 0

    @SerializedName("isFresh")
    var isFresh = false

    @SerializedName("isGrocery")
    var isGrocery = false

    @SerializedName("isFrozen")
    var isFrozen = false
    /**
     * The text form shows only the id, name and stock; the three category flags are left out.
     */
    override fun toString(): String {
        return "WastageStockItem{" +
            "dishId='" + dishId + '\'' +
            ", dishName='" + dishName + '\'' +
            ", stock=" + stock +
            '}'
    }
}
