package com.daldadex.component.viewmodel

import com.google.gson.annotations.SerializedName as c_2

/**
 * The key given to c_2 is "id", while ProductionLogItem reads its id from "_id".
 */
data class DeleteProductionPost(
    @c_2("id")
    var id: String
)
