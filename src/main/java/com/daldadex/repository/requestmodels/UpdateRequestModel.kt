/*
 * Describes the device and the app build: OS, brand, app version name, integer version code and a
 * device token.
 */
package com.daldadex.repository.requestmodels

import com.google.gson.annotations.SerializedName

class UpdateRequestModel {
    /**
     * The Kotlin name is oS, but the value is read and written under the key "os".
     */
    @SerializedName("os")
    var oS: String? = null

    @SerializedName("brand")
    var brand: String? = null

    @SerializedName("appVersion")
    var appVersion: String? = null

    var deviceToken: String? = null

    @SerializedName("versionCode")
    var versionCode = 0
}
