/*
 * Maps the JSON key ctatObjects onto a nullable list of CtatViewModel entries.
 */
package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName
import com.daldadex.component.viewmodel.CtatViewModel

data class CtatResponseModel(
    @SerializedName("ctatObjects")
    val ctatViewModels: ArrayList<CtatViewModel>? = null
)
