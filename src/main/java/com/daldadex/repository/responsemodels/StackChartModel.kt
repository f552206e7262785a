package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field has an empty default, so a no-argument instance is valid.
 */
data class StackChartModel(
    @c_2("label")
    var label: String = "",

    @c_2("colorCode")
    var colorCode: String = "",

    @c_2("data")
    var data: List<Float> = listOf()
)
