/*
 * Gson model wrapping a list of employees with a code and message.
 */
package com.daldadex.repository.models

import com.google.gson.annotations.SerializedName

class EmployeeResponse {

    @SerializedName("data")
    var data = listOf<Employee>()
  @SerializedName("code")
    var code: String? = null

    @SerializedName("message")
    var message: String? = null
    /**
     * Has no SerializedName, so Gson uses the field name itself; it starts at 0.
     */
    var lastUpdated: Long = 0
}
