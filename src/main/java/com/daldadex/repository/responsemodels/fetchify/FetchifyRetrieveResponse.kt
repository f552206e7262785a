/*
 * Wraps a single AddressData result, which must be given at construction.
 */
package com.daldadex.repository.responsemodels.fetchify

data class FetchifyRetrieveResponse(
    val result: AddressData
)
