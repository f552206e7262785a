/*
 * Wraps a response's "list" array of wastage dish items, which stays empty if the key is missing.
 */
package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName
import com.daldadex.component.viewmodel.WastageDishItem

class WastageItemResponseModel {
    @SerializedName("list")
    var list: List<WastageDishItem> = emptyList()
}
