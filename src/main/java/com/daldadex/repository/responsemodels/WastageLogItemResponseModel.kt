/*
 * Wraps the "list" array of wastage calculator logs; the list stays null when the key is missing.
 */
package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName
import com.daldadex.component.viewmodel.WastageCalculatorLogModel

class WastageLogItemResponseModel {
    @SerializedName("list")
    var list: List<WastageCalculatorLogModel>? = null
}
