/*
 * Wraps the JSON "list" array of ProductionLogItem entries for Gson.
 */
package com.daldadex.component.viewmodel

import com.google.gson.annotations.SerializedName

data class ProductionLogs(
    @SerializedName("list") val list: List<ProductionLogItem>
)
