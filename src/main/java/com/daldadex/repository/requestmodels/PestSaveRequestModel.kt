/*
 * Mutable holder for one pest sighting entry; all six fields start null, including the optional
 * URL list.
 */
package com.daldadex.repository.requestmodels

import java.util.ArrayList

class PestSaveRequestModel {
    var businessId: String? = null
    var entryTime: String? = null
    var locationId: String? = null
    var signofPest: String? = null
    var summary: String? = null
    var urls: ArrayList<String>? = null
}
