/*
 * Holds one location's name, id and completion percentage, and acts as an admin view item of type
 * 0.
 */
package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName

import com.daldadex.component.viewmodel.AbstractAdminViewModel

class LocationInfoModel : AbstractAdminViewModel {
    @SerializedName("locationName")
    var locationName: String = ""

    @SerializedName("completionPercentage")
    var completionPercentage = 0f

    @SerializedName("locationId")
    var locationId: String = ""

    /**
     * Fixed at 0 by this class, unlike the 1 that LogsModel reports.
     */
    override var type: Int = 0
        private set

    /**
     * Displays as the bare location name.
     */
    override fun toString(): String = locationName ?: ""
}
