/*
 * Gson maps seven lowercase weekday keys onto Boolean flags, and Serializable lets one instance be
 * passed between components as a single object.
 */
package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Fields follow no weekday order, so match them by name; any day missing from the JSON stays
 * false.
 */
data class DaysItem(

    @SerializedName("sunday")
    var isSunday: Boolean = false,

    @SerializedName("tuesday")
    var isTuesday: Boolean = false,

    @SerializedName("saturday")
    var isSaturday: Boolean = false,

    @SerializedName("wednesday")
    var isWednesday: Boolean = false,

    @SerializedName("thursday")
    var isThursday: Boolean = false,

    @SerializedName("friday")
    var isFriday: Boolean = false,

    @SerializedName("monday")
    var isMonday: Boolean = false
) : Serializable
