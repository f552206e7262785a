/*
 * Gson model holding the code and message returned for a dish add or edit.
 */
package com.daldadex.repository.models

import com.google.gson.annotations.SerializedName

class DishesAddEditResponse {
    @SerializedName("code")
    var code: String? = null

    @SerializedName("message")
    var message: String? = null

}
