package com.daldadex.repository.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * <p>Post Model for Login
 *
 */
@Keep
class LoginPost(@field:SerializedName("email") var email: String, @field:SerializedName("password") var password: String,    @field:SerializedName("token")
var token: String)
