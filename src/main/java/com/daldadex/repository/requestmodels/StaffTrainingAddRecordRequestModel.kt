/*
 * Mutable holder for one staff training record; only locationId is annotated, so the other fields
 * use their property names as keys.
 */
package com.daldadex.repository.requestmodels

import com.google.gson.annotations.SerializedName

class StaffTrainingAddRecordRequestModel {
    @SerializedName("locationId")
    var locationId: String? = null

    var trainingDate: String? = null

    var safeMethodCategory: String? = null

    var safeMethod: String? = null

    var employeeId: String? = null

    var employeeName: String? = null
}
