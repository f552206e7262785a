package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName as c_2

import com.daldadex.component.viewmodel.AbstractAdminViewModel

class LocationInfoModel : AbstractAdminViewModel {
    @c_2("locationName")
    var locationName: String = ""

    @c_2("completionPercentage")
    var completionPercentage = 0f

    @c_2("locationId")
    var locationId: String = ""

    /**
     * type is fixed at 0 and only this class can set it. LogsModel reports 1.
     */
    override var type: Int = 0
        private set

    override fun toString(): String = locationName ?: ""
}
