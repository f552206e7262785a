/*
 * Carries the id read from a create-or-update Ctat reply, or null when absent.
 */
package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName

data class CreateUpdateCtatResponseModel(
    @SerializedName("id")
    val id: String? = null
)
