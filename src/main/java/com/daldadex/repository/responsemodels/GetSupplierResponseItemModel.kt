package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor. The three
 * flags default to false rather than null.
 */
data class GetSupplierResponseItemModel(
    @field:c_2("_id")
    var id: String? = null,

    @field:c_2("createdByName")
    var createdByName: String? = null,

    @field:c_2("createdById")
    var createdById: String? = null,

    @field:c_2("createdAt")
    var createdAt: String? = null,

    @field:c_2("name")
    var name: String? = null,

    @field:c_2("traceabilityMandatory")
    var traceabilityMandatory: Boolean = false,

    @field:c_2("isShowIcons")
    var isShowIcons: Boolean = false,

    @field:c_2("global")
    var global: Boolean = false,

    @field:c_2("phone")
    var phone: String? = null,

    @field:c_2("address")
    var address: String? = null,

    @field:c_2("salesContact")
    var salesContact: String? = null,

    @field:c_2("accountNumber")
    var accountNumber: String? = null,

    @field:c_2("locationId")
    var locationId: String? = null
)
