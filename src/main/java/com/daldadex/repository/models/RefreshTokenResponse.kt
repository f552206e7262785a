/*
 * Gson model of a token refresh reply. The setters are private, so only Gson fills these fields,
 * mapping newToken to tokenStr.
 */
package com.daldadex.repository.models

import com.google.gson.annotations.SerializedName

class RefreshTokenResponse {

    @SerializedName("code")
    var code = 0
        private set

    @SerializedName("message")
    var message: String? = null
        private set

    @SerializedName("newToken")
    var tokenStr: String? = null
        private set
}
