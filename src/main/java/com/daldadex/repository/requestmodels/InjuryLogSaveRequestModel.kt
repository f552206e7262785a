/*
 * Holds one injury entry's type, time, summary, business id and location id.
 */
package com.daldadex.repository.requestmodels

class InjuryLogSaveRequestModel {
    var injuryType: String? = null
    var entryTime: String? = null
    var summary: String? = null
    var businessId: String? = null
    var locationId: String? = null
}
