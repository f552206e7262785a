package com.daldadex.repository.models

import com.google.gson.annotations.SerializedName

/**
 *
 * Post Model for Refresh Token
 *
 */
class RefreshTokenPost internal constructor(@field:SerializedName("token") private val token: String)
