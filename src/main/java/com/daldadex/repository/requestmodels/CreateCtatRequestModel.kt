/*
 * Holds nullable ids, start and end times as strings, and start and end temperatures as Float for
 * one Ctat entry.
 */
package com.daldadex.repository.requestmodels

class CreateCtatRequestModel {
    var dishId: String? = null
    var locationId: String? = null
    var ctatId: String? = null
    var startTime: String? = null
    var endTime: String? = null
    var startTemperature: Float? = null
    var endTemperature: Float? = null
    var methodName: String? = null
    var foodCheckItemId: String? = null
}
