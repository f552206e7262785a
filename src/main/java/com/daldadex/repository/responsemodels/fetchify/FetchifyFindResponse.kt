/*
 * Wraps the list of AddressFindData results, which has no default value.
 */
package com.daldadex.repository.responsemodels.fetchify

data class FetchifyFindResponse(
    val results: List<AddressFindData>
)
