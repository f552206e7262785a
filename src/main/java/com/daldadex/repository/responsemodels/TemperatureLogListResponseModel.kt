/*
 * Gson-mapped response holding a status code, temperature log entries and employees; both lists
 * start empty, so a missing key leaves an empty list.
 */
package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName
import com.daldadex.repository.models.Employee

class TemperatureLogListResponseModel {
    @SerializedName("status")
    var status = 0

    @SerializedName("data")
    var data: List<TemperatureLogDataItem> = ArrayList()

    // list of users
    @SerializedName("users")
    var users: List<Employee> = ArrayList()
}
