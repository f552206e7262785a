/*
 * Holds one search result: an id, a count and its label strings.
 */
package com.daldadex.repository.responsemodels.fetchify

data class AddressFindData(
    val id: String,
    val count: Int,
    val labels: List<String>
)
