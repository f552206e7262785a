/*
 * Holds one address's fields, each defaulting to an empty string; only displayValue is a var, so
 * it can change after construction.
 */
package com.daldadex.repository.responsemodels.fetchify

data class AddressData(
    val province_name: String = "",
    val country_name: String = "",
    val line_1: String = "",
    val locality: String = "",
    val postal_code: String = "",
    val street_name: String = "",
    var displayValue: String = ""
)
