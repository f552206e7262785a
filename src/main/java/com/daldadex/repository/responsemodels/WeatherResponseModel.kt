/*
 * Weather reply whose "weather" array and "main" object stay raw JsonObjects, with no typed
 * fields.
 */
package com.daldadex.repository.responsemodels

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class WeatherResponseModel(
    @SerializedName("weather") var weather: List<JsonObject> = emptyList(),
    @SerializedName("main") var main: JsonObject? = null
)
