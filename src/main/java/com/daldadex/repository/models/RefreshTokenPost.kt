package com.daldadex.repository.models

import b8.SerializedName

/**
 *
 * Post Model for Refresh Token
 *
 */
class RefreshTokenPost internal constructor(@field:SerializedName("token") private val token: String)
