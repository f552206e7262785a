/*
 * Gathers a help subject, description and email alongside the app version, device details and a
 * location id, all null until set.
 */
package com.daldadex.repository.requestmodels

class HelpRequestModel {
    var appVersion: String? = null
    var deviceModel: String? = null
    var deviceOS: String? = null
    var oSVersion: String? = null
    var subject: String? = null
    var description: String? = null
    var email: String? = null
    var locationId: String? = null
}
