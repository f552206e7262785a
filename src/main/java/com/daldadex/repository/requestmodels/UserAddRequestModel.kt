/*
 * Holds a user to create or edit: contact details, PIN, login credentials, user type, and the ids
 * of the locations and houses assigned to the user.
 */
package com.daldadex.repository.requestmodels

class UserAddRequestModel {

    var name: String? = null
    var email: String? = null
    var phone: String? = null
    var pin: String? = null
    var locationIds: List<String>? = null
    var houses: List<String>? = null
    var _id: String? = null
    var userType: String? = null
    var username: String? = null
    var password: String? = null

    /**
     * Prints only the pin, location ids, houses, user type and username, under the label
     * EmployeeAddRequestModel; name, email, phone, _id and password are left out.
     */
    override fun toString(): String {
        return "EmployeeAddRequestModel{" +
                "pin = '" + pin + '\'' +
                ",locationIds = '" + locationIds + '\'' +
                ",houses = '" + houses + '\'' +
                ",userType = '" + userType + '\'' +
                ",username = '" + username + '\'' +
                "}"
    }
}
