package com.daldadex.customui.apiresponsemodels

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The three report flags default to true. Only alertMessage carries a SerializedName key.
 */
data class MenuItemConfig(
    val isEmailReportEnabled: Boolean = true,
    val isViewReportEnabled: Boolean = true,
    val isCustomReportEnabled: Boolean = true,
    val shareText: String? = null,
    @SerializedName("alertMessage")
    val alertMessage: String? = null
) : Serializable
