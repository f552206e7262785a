package com.daldadex.customui.apiresponsemodels

import com.google.gson.annotations.SerializedName

/**
 * Status defaults to 0 and isBackDate to false. lastUpdated alone has no SerializedName key.
 */
data class CustomMenuResponse(
    @SerializedName("status")
    var status: Int = 0,
    @SerializedName("message")
    var message: String? = null,
    @SerializedName("data")
    var data: List<CustomMenuDataModel>? = null,
    @SerializedName("isBackDate")
    var isBackDate: Boolean= false,
    @SerializedName("displayMessage")
    var displayMessage: String? = null,
    @SerializedName("config")
    var config: MenuItemConfig? = null,
    var lastUpdated : Long = 0
)
