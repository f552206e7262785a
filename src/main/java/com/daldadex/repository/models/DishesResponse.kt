/*
 * Gson model of a dish list reply, with a string-to-string config map, a nullable list of dishes,
 * a string code and an integer status.
 */
package com.daldadex.repository.models

import com.google.gson.annotations.SerializedName
import com.daldadex.customui.apiresponsemodels.DishesResponseModel
import java.util.ArrayList

class DishesResponse {
    @SerializedName("tempConfig")
    var tempConfig: Map<String, String>? = null

    @SerializedName("data")
    var data: ArrayList<DishesResponseModel>? = null

    @SerializedName("code")
    var code: String? = null

    /**
     * Unlike code, status is a non-null Int that stays 0 when absent.
     */
    @SerializedName("status")
    var status: Int = 0

}
