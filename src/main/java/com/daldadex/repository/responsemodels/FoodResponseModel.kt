/*
 * Parses a food check reply: a status code plus foodCheckItems, which default to an empty list.
 */
package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName
import com.daldadex.customui.apiresponsemodels.FoodCheckItemResponseModel

class FoodResponseModel {

    @SerializedName("status")
    var status = 0

    @SerializedName("foodCheckItems")
    var list: List<FoodCheckItemResponseModel> = emptyList()

    /**
     * Only status 200 counts, so the default 0 reads as failure.
     */
    fun isSuccess(): Boolean = status == 200
}
