/*
 * Holds one user record that Gson reads from JSON, with keys mapped by SerializedName annotations
 * on the fields. It also supplies a toString that lists most of those fields by name.
 */
package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class GetUsersResponseItemModel : Serializable {
    @SerializedName("name")
    var name: String? = null

    @SerializedName("locationIds")
    var locationIds: List<String>? = null

    @SerializedName("businessId")
    var businessId: String? = null

    @SerializedName("businessName")
    var businessName: String? = null

    @SerializedName("houses")
    var houses: List<String>? = null

    /**
     * The JSON key locationsStrings fills the property named locations, so the payload and the
     * code use different names here.
     */
    @SerializedName("locationsStrings")
    var locations: String? = null

    @SerializedName("_id")
    var id: String? = null

    @SerializedName("userType")
    var userType: String? = null

    /**
     * pin and housesString carry no SerializedName key, unlike every other field here.
     */
    var pin: String? = null

    @SerializedName("email")
    var email: String? = null

    @SerializedName("status")
    var status: String? = null

    @SerializedName("username")
    var username: String? = null

    @SerializedName("phone")
    var phone: String? = null

    @SerializedName("token")
    var token: String? = null

    /**
     * With no annotation, Gson matches this field by its own name, housesString, if the payload
     * carries that key.
     */
    var housesString: String? = null

    /**
     * Builds name = 'value' pairs joined by commas. Null fields print as null, and lists print
     * through their own toString. The id is labelled _id after its JSON key. Phone, pin and
     * housesString are left out of the text.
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
