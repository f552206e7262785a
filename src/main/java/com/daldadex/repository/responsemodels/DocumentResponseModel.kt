/*
 * Wraps a coded reply whose data array parses into DocumentModel items.
 */
package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName
import com.daldadex.repository.models.DocumentModel

/**
 * The JSON key data lands in the field named list.
 */
data class DocumentResponseModel(
    @SerializedName("code")
    var code: String? = null,

    @SerializedName("data")
    var list: ArrayList<DocumentModel>? = null,
)
