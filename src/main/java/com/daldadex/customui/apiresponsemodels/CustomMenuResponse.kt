package com.daldadex.customui.apiresponsemodels

import com.google.gson.annotations.SerializedName as c_2

/**
 * Status defaults to 0 and isBackDate to false. lastUpdated alone has no c_2 key.
 */
data class CustomMenuResponse(
    @c_2("status")
    var status: Int = 0,
    @c_2("message")
    var message: String? = null,
    @c_2("data")
    var data: List<CustomMenuDataModel>? = null,
    @c_2("isBackDate")
    var isBackDate: Boolean= false,
    @c_2("displayMessage")
    var displayMessage: String? = null,
    @c_2("config")
    var config: MenuItemConfig? = null,
    var lastUpdated : Long = 0
)
