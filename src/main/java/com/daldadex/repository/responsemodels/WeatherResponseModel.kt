package com.daldadex.repository.responsemodels

import com.google.gson.JsonObject as m_2
import com.google.gson.annotations.SerializedName

/**
 * A missing "weather" key gives an empty list, and a missing "main" gives null.
 */
data class WeatherResponseModel(
    @SerializedName("weather") var weather: List<m_2> = emptyList(),
    @SerializedName("main") var main: m_2? = null
)
