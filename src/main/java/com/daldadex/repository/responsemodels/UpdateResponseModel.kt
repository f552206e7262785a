/*
 * Gson-mapped reply to an update check, with flags for whether an update exists and whether it is
 * mandatory, plus a link, version and display text.
 */
package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName

class UpdateResponseModel {
    @SerializedName("link")
    var link: String? = null

    @SerializedName("isUpdateAvailable")
    var isUpdateAvailable = false

    @SerializedName("isMandatory")
    var isMandatory = false

    @SerializedName("latestVersion")
    var latestVersion: String? = null

    @SerializedName("displayText")
    var displayText: String? = null
}
