/*
 * Holds a user verification reply; every parameter has a default, so any absent field keeps it.
 */
package com.daldadex.repository.responsemodels

data class VerifyUserResponseModel(
    var signUpToken: String? = null,
    var offlineValidity: Long = 0,
    var token: String? = null,
    var shouldShowNewLocationSearch : Boolean? = null,
    var countryCode: String? = null
)
