/*
 * Immutable data class bundling an email, a verification code and a password, each defaulting to
 * null, so any subset can be constructed.
 */
package com.daldadex.repository.requestmodels

import com.google.gson.annotations.SerializedName

data class ForgotPasswordRequestModel(
        @SerializedName("email")
        val email: String? = null,
        @SerializedName("verificationCode")
        val verificationCode: String? = null,
        @SerializedName("password")
        val password: String? = null
)
