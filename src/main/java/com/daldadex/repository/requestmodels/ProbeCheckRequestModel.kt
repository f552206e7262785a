/*
 * Mutable holder for a probe check entry; hrs and mins start at zero and all three flags start
 * false.
 */
package com.daldadex.repository.requestmodels

class ProbeCheckRequestModel {
    var businessId: String? = null
    var date: String? = null
    var entryTime: String? = null
    var hrs = 0
    var isBatteryChanged = false
    var isBoilingWaterTestWorking = false
    var isIceTestWorking = false
    var locationId: String? = null
    var mins = 0
}
