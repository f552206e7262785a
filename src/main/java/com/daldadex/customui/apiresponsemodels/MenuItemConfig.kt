package com.daldadex.customui.apiresponsemodels

import com.google.gson.annotations.SerializedName as c_2
import java.io.Serializable

/**
 * The three report flags default to true. Only alertMessage carries a c_2 key.
 */
data class MenuItemConfig(
    val isEmailReportEnabled: Boolean = true,
    val isViewReportEnabled: Boolean = true,
    val isCustomReportEnabled: Boolean = true,
    val shareText: String? = null,
    @c_2("alertMessage")
    val alertMessage: String? = null
) : Serializable
