/*
 * Holds four temperature thresholds and their unit as nullable strings, so a key missing from the
 * JSON leaves its field null.
 */
package com.daldadex.component.viewmodel

import com.google.gson.annotations.SerializedName

data class TempConfig(
    @SerializedName("hotHoldingTemperature") val hotHoldingTemperature: String?,
    @SerializedName("reHeatingTemperature") val reHeatingTemperature: String?,
    @SerializedName("cookedTemperature") val cookedTemperature: String?,
    @SerializedName("coldTemperature") val coldTemperature: String?,
    @SerializedName("tempUnit") val tempUnit: String?
)
