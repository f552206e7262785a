package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName as c_2

/**
 * Both lists default to empty, never null, when the constructor is used.
 */
data class GraphResponseModel(

	@field:c_2("stackData")
	var stackData: List<StackChartModel> = emptyList(),

	@field:c_2("xLabels")
	var xLabels: List<String> = emptyList(),
)
