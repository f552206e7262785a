package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName as c_2

class LocationsInfoResponseModel {
    /**
     * Both lists start empty rather than null.
     */
    @c_2("locationsInfo")
    var locationInfoModels: List<LocationInfoModel> = emptyList()

    @c_2("houses")
    var houses: List<String> = emptyList()
}
