package com.daldadex.repository.requestmodels

import com.google.gson.annotations.SerializedName as c_2

/**
 * All fields default to null; callers may pass any subset by name.
 */
data class ForgotPasswordRequestModel(
        @c_2("email")
        val email: String? = null,
        @c_2("verificationCode")
        val verificationCode: String? = null,
        @c_2("password")
        val password: String? = null
)
