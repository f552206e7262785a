/*
 * Gson fills the postCode, businessName and fHRSID strings for one establishment, and each stays
 * null when absent.
 */
package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName

data class EstablishmentResponseModel(
    @SerializedName("postCode")
    var postCode: String? = null,

    @SerializedName("businessName")
    var businessName: String? = null,

    @SerializedName("fHRSID")
    var fHRSID: String? = null
)
