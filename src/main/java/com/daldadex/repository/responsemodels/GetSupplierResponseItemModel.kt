/*
 * Holds one supplier record as Gson reads it from JSON, with each property bound to its JSON key
 * through a field-level SerializedName annotation.
 */
package com.daldadex.repository.responsemodels

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor.
 * When Gson fills the fields, any key missing from the JSON leaves its string null and its three
 * flags false. Serializable lets the whole record be passed where Java serialization is used.
 */
data class GetSupplierResponseItemModel(
    @field:SerializedName("_id")
    var id: String? = null,

    @field:SerializedName("createdByName")
    var createdByName: String? = null,

    @field:SerializedName("createdById")
    var createdById: String? = null,

    @field:SerializedName("createdAt")
    var createdAt: String? = null,

    @field:SerializedName("name")
    var name: String? = null,

    @field:SerializedName("traceabilityMandatory")
    var traceabilityMandatory: Boolean = false,

    @field:SerializedName("isShowIcons")
    var isShowIcons: Boolean = false,

    @field:SerializedName("global")
    var global: Boolean = false,

    @field:SerializedName("phone")
    var phone: String? = null,

    @field:SerializedName("address")
    var address: String? = null,

    @field:SerializedName("salesContact")
    var salesContact: String? = null,

    @field:SerializedName("accountNumber")
    var accountNumber: String? = null,

    @field:SerializedName("locationId")
    var locationId: String? = null
) : Serializable
