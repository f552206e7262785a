/*
 * Holds the url string read from an allergen chart download reply.
 */
package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName

data class DownloadAllergenChartResponseModel(
    @SerializedName("url")
    var url: String? = null
)
