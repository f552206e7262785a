/*
 * Pairs an Id with a Name; both are required, non-null strings.
 */
package com.daldadex.repository.responsemodels.fetchify

data class WindowsTimeZones(
    val Id: String,
    val Name: String)
