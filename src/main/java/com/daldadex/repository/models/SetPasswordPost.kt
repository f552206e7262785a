/*
 * Request body carrying a password and email under those exact JSON keys.
 */
package com.daldadex.repository.models

import com.google.gson.annotations.SerializedName

data class SetPasswordPost(
    @field:SerializedName("password")
    val password: String,
    @field:SerializedName("email")
    val email: String
)
