/*
 * Gson model of a user, holding identity, role flags, location ids, a device token and an auth
 * token. updateToken replaces authToken on this same instance and returns it, so calls can be
 * chained.
 */
package com.daldadex.repository.models

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class UserData(
        @field:SerializedName("_id")
        val mid: String,
        @field:SerializedName("phone") val phone: String,
        // Employee name
        @field:SerializedName("name") val name: String,

        @field:SerializedName("businessId") val businessId: String,

        @field:SerializedName("email") val email: String,

        @field:SerializedName("userType") val userType: String,

        @field:SerializedName("token") var authToken: String,

        @field:SerializedName("master") val isMaster: Boolean,

        @field:SerializedName("isAdmin") val isAdmin: Boolean,

        @field:SerializedName("locationIds") val locationIds: ArrayList<String>,

        @field:SerializedName("deviceToken") val deviceToken: String,

        ) {

    /**
     * Method to update authentication token
     */
    fun updateToken(token: String): UserData = apply { authToken = token }

    /**
     * Lives outside the constructor, so it is not a constructor argument; it starts null and is
     * filled by Gson or assigned later.
     */
    @SerializedName("business")
    var business:Business?=null
}
