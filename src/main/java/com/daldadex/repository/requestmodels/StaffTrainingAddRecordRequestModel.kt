package com.daldadex.repository.requestmodels

import com.google.gson.annotations.SerializedName as c_2

class StaffTrainingAddRecordRequestModel {
    /**
     * All fields are nullable strings; nothing here checks their format or presence.
     */
    @c_2("locationId")
    var locationId: String? = null

    var trainingDate: String? = null

    var safeMethodCategory: String? = null

    var safeMethod: String? = null

    var employeeId: String? = null

    var employeeName: String? = null
}
