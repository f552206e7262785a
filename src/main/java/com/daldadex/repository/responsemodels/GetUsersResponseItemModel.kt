package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName as c_2

class GetUsersResponseItemModel {
    @c_2("name")
    var name: String? = null

    @c_2("locationIds")
    var locationIds: List<String>? = null

    @c_2("businessId")
    var businessId: String? = null

    @c_2("businessName")
    var businessName: String? = null

    @c_2("houses")
    var houses: List<String>? = null

    /**
     * The property is named locations, but its key is "locationsStrings".
     */
    @c_2("locationsStrings")
    var locations: String? = null

    @c_2("_id")
    var id: String? = null

    @c_2("userType")
    var userType: String? = null

    /**
     * pin and housesString carry no c_2 key, unlike every other field here.
     */
    var pin: String? = null

    @c_2("email")
    var email: String? = null

    @c_2("status")
    var status: String? = null

    @c_2("username")
    var username: String? = null

    @c_2("phone")
    var phone: String? = null

    @c_2("token")
    var token: String? = null

    var housesString: String? = null

    /**
     * This omits pin, phone and housesString. Null fields print as null inside the quotes.
     */
    override fun toString(): String {
        return "GetUsersResponseItemModel{" +
                "name = '" + name + '\''.toString() +
                ",locationIds = '" + locationIds + '\''.toString() +
                ",businessId = '" + businessId + '\''.toString() +
                ",businessName = '" + businessName + '\''.toString() +
                ",houses = '" + houses + '\''.toString() +
                ",locations = '" + locations + '\''.toString() +
                ",_id = '" + id + '\''.toString() +
                ",userType = '" + userType + '\''.toString() +
                ",email = '" + email + '\''.toString() +
                ",status = '" + status + '\''.toString() +
                ",username = '" + username + '\''.toString() +
                ",token = '" + token + '\''.toString() +
                "}"
    }
}
