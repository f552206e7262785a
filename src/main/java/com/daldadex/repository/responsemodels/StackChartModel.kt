/*
 * One stacked-chart series mapped by Gson: a label, a color code and float values, all defaulting
 * to empty.
 */
package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName

data class StackChartModel(
    @SerializedName("label")
    var label: String = "",

    @SerializedName("colorCode")
    var colorCode: String = "",

    @SerializedName("data")
    var data: List<Float> = listOf()
)
