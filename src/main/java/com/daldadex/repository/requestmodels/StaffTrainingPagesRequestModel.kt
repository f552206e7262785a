/*
 * Carries a page number, a page size limit and a location id, each sent under the JSON key named
 * in its annotation.
 */
package com.daldadex.repository.requestmodels

import com.google.gson.annotations.SerializedName

class StaffTrainingPagesRequestModel {

    @SerializedName("limit")
    var limit = 0

    @SerializedName("locationId")
    var locationId: String? = null

    @SerializedName("page")
    var page = 0
}
