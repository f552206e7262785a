package com.daldadex.component.viewmodel

import com.google.gson.annotations.SerializedName

/**
 * The key given to SerializedName is "id", while ProductionLogItem reads its id from "_id".
 */
data class DeleteProductionPost(
    @SerializedName("id")
    var id: String
)
