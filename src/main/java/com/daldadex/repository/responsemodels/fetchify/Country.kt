/*
 * Holds a country's code, name and short code, each nullable and defaulting to empty.
 */
package com.daldadex.repository.responsemodels.fetchify

data class Country(
    val code : String? = "",
    val country_name : String? = "",
    val short_code : String? = "",
)
