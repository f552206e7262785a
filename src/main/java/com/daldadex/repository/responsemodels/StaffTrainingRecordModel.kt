/*
 * Has no SerializedName keys, so Gson matches JSON fields to these property names.
 */
package com.daldadex.repository.responsemodels

class StaffTrainingRecordModel {

    var employeeId: String? = null

    var employeeName: String? = null

    var safeMethod: String? = null

    var safeMethodCategory: String? = null

    var trainingDate: String? = null
}
