/*
 * Wraps a nullable "list" array of WastageStockItem entries from a response.
 */
package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName

class WastageStockResponseModel {
    @SerializedName("list")
    var list: ArrayList<WastageStockItem>? = null
}
