/*
 * Mutable holder for sign-up details; text fields start null, while isSelfSignUp and
 * isAgreedToTerms start false.
 */
package com.daldadex.repository.requestmodels

class SignUpRequestModel {

    var password: String? = null

    var email: String? = null

    var mobile: String? = null

    var isSelfSignUp: Boolean = false

    var businessName: String? = null

    var name: String? = null

    var verificationCode: String? = null

    var isAgreedToTerms: Boolean = false

    var countryCode: String? = null

}
