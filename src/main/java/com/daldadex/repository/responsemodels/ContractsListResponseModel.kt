/*
 * Holds a parsed contracts list reply: contract view models plus contract type strings.
 */
package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName
import com.daldadex.component.viewmodel.ContractsViewModel

/**
 * Both lists stay null when their keys are missing from the JSON.
 */
data class ContractsListResponseModel(
    @SerializedName("contracts")
    var contracts: List<ContractsViewModel>? = null,

    @SerializedName("contractType")
    var contractType: List<String>? = null,
)
