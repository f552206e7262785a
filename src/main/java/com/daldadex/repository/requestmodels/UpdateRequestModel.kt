package com.daldadex.repository.requestmodels

import com.google.gson.annotations.SerializedName as c_2

class UpdateRequestModel {
    @c_2("os")
    var oS: String? = null

    @c_2("brand")
    var brand: String? = null

    @c_2("appVersion")
    var appVersion: String? = null

    var deviceToken: String? = null

    @c_2("versionCode")
    var versionCode = 0
}
