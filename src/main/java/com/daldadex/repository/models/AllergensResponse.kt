/*
 * Gson model of the allergen list reply; data starts as an empty list, not null.
 */
package com.daldadex.repository.models

import com.google.gson.annotations.SerializedName
import com.daldadex.customui.apiresponsemodels.AllergenResponseModel

class AllergensResponse {
    @SerializedName("code")
    var code: String? = null

    @SerializedName("allergens")
    var data = listOf<AllergenResponseModel>()
}
