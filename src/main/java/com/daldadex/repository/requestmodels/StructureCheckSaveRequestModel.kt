/*
 * Holds the business id, location id, check type, entry time and summary of one structure check
 * entry.
 */
package com.daldadex.repository.requestmodels

class StructureCheckSaveRequestModel {
    var businessId: String? = null
    var locationId: String? = null
    var structureCheckType: String? = null
    var entryTime: String? = null
    var summary: String? = null

}
