/*
 * Mutable request body whose fields all start null, with annotations pinning each JSON key to the
 * property's own name.
 */
package com.daldadex.repository.requestmodels

import com.google.gson.annotations.SerializedName

/**
 * locationId is the only field here without a SerializedName annotation.
 */
class FoodRequestModel {
    var locationId: String? = null

    /**
     * Float? rather than Float, so an unset temperature stays null instead of becoming 0.
     */
    @SerializedName("temperature")
    var temperature: Float? = null

    @SerializedName("entryTime")
    var entryTime: String? = null

    @SerializedName("comment")
    var comment: String? = null

    @SerializedName("foodCheckItemId")
    var foodCheckItemId: String? = null

    @SerializedName("type")
    var type: String? = null
}
