package com.daldadex.component.viewmodel

import com.google.gson.annotations.SerializedName as c_2

/**
 * Temperatures are held as strings, each possibly null, with the unit kept separately.
 */
data class TempConfig(
    @c_2("hotHoldingTemperature") val hotHoldingTemperature: String?,
    @c_2("reHeatingTemperature") val reHeatingTemperature: String?,
    @c_2("cookedTemperature") val cookedTemperature: String?,
    @c_2("coldTemperature") val coldTemperature: String?,
    @c_2("tempUnit") val tempUnit: String?
)
