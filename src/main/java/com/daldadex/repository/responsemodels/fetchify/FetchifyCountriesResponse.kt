/*
 * Wraps a nullable list of Country entries that defaults to an empty list.
 */
package com.daldadex.repository.responsemodels.fetchify

data class FetchifyCountriesResponse (
    val countries: List<Country>? = emptyList()
)
