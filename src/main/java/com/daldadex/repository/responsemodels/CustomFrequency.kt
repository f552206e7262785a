/*
 * Serializable holder for a parsed times count, which defaults to zero.
 */
package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CustomFrequency(
    @SerializedName("times")
    var times: Int = 0
) : Serializable
