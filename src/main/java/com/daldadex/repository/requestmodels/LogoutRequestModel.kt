/*
 * Carries a location id, app and device details, and a token, each null until assigned.
 */
package com.daldadex.repository.requestmodels

class LogoutRequestModel {
    var locationId: String? = null
    var appVersion: String? = null
    var deviceModel: String? = null
    var deviceOS: String? = null
    var oSVersion: String? = null
    var token: String? = null
}
