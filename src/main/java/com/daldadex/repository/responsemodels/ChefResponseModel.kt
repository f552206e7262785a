package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName as c_2

/**
 * name and pin both default to null, so callers must null-check.
 */
data class ChefResponseModel(
    @c_2("name")
    var name: String? = null,

    @c_2("pin")
    var pin: String? = null,
)
