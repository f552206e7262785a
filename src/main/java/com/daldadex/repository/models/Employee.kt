package com.daldadex.repository.models

import com.google.gson.annotations.SerializedName

class Employee {
    @SerializedName("_id")
    var id: String? = null

    @SerializedName("username")
    var username: String? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("pin")
    var pin: String? = null

    @SerializedName("phone")
    var phone: String? = null

    @SerializedName("jobTitle")
    var jobTitle: String? = null

    @SerializedName("userType")
    var userType: String? = null

    @SerializedName("email")
    var email: String? = null

    /**
     * Defaults to false when the flag is not set.
     */
    @SerializedName("master")
    var isMaster: Boolean = false

    @SerializedName("token")
    var token: String? = null

    @SerializedName("status")
    var status: String? = null

    /**
     * Returns only the name, so string conversion shows it; returns an empty string when name
     * was never set.
     */
    override fun toString(): String {
        return name ?: ""
    }

}
