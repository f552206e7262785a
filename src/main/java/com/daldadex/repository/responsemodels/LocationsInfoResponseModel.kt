/*
 * Carries per-location completion info plus a list of house strings, each defaulting to an empty
 * list.
 */
package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName

class LocationsInfoResponseModel {
    @SerializedName("locationsInfo")
    var locationInfoModels: List<LocationInfoModel> = emptyList()

    @SerializedName("houses")
    var houses: List<String> = emptyList()
}
