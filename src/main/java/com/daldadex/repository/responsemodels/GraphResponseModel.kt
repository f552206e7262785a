/*
 * Carries stacked chart series and their x-axis labels; both lists default to empty.
 */
package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName

data class GraphResponseModel(

	@field:SerializedName("stackData")
	var stackData: List<StackChartModel> = emptyList(),

	@field:SerializedName("xLabels")
	var xLabels: List<String> = emptyList(),
)
