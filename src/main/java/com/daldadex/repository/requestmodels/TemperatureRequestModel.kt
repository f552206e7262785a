/*
 * Pairs a numeric temperature value, defaulting to 0f, with its unit string.
 */
package com.daldadex.repository.requestmodels

class TemperatureRequestModel {
    var value = 0f
    var unit: String? = null
}
